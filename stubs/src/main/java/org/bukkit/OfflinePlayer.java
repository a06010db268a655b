// Stand-in for org.bukkit.OfflinePlayer of the Bukkit 1.12 API: the members the plugin calls.
package org.bukkit;

public interface OfflinePlayer {

	/** The last known name, or null for a player this server has never seen. */
	String getName();
}
