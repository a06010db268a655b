// Stand-in for org.bukkit.Particle of the Bukkit 1.12 API: the particles the plugin shows.
package org.bukkit;

public enum Particle {
	PORTAL,
	ENCHANTMENT_TABLE
}
