// Stand-in for org.bukkit.Material of the Bukkit 1.12 API: the materials the plugin names.
package org.bukkit;

public enum Material {
	AIR,
	ACACIA_STAIRS,
	ACTIVATOR_RAIL,
	ANVIL,
	APPLE,
	ARROW,
	BAKED_POTATO,
	BARRIER,
	BLAZE_POWDER,
	BONE,
	BREAD,
	ENDER_PORTAL_FRAME,
	EYE_OF_ENDER,
	INK_SACK,
	LADDER,
	PUMPKIN,
	QUARTZ_BLOCK,
	REDSTONE_BLOCK,
	ROTTEN_FLESH,
	SAPLING,
	STAINED_CLAY,
	STAINED_GLASS_PANE,
	STICK,
	STONE,
	WEB,
	WHEAT,
	YELLOW_FLOWER;

	public int getMaxStackSize() {
		return 64;
	}
}
