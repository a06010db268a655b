// Stand-in for org.bukkit.plugin.Plugin of the Bukkit 1.12 API: the members the server calls.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {

	String getName();

	File getDataFolder();

	void onEnable();

	void onDisable();
}
