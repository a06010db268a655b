// Stand-in for org.bukkit.plugin.PluginManager of the Bukkit 1.12 API.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

	/** Registers every public method of the listener marked with @EventHandler. */
	void registerEvents(Listener listener, Plugin plugin);

	/** Hands the event to each handler for its type, from LOWEST to MONITOR priority. */
	void callEvent(Event event);
}
