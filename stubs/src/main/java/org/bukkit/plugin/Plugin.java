// Stand-in for org.bukkit.plugin.Plugin of the Bukkit 1.12 API: the member the server calls.
package org.bukkit.plugin;

public interface Plugin {

	String getName();
}
