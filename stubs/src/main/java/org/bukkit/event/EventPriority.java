// Stand-in for org.bukkit.event.EventPriority of the Bukkit 1.12 API: handlers of a lower priority
// run first. Only the priorities the plugin uses are here.
package org.bukkit.event;

public enum EventPriority {
	NORMAL,
	HIGHEST
}
