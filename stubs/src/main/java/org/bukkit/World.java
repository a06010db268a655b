// Stand-in for org.bukkit.World of the Bukkit 1.12 API: the members the plugin calls.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {

	String getName();

	Block getBlockAt(int x, int y, int z);

	Block getBlockAt(Location location);

	Item dropItemNaturally(Location location, ItemStack item);

	List<Player> getPlayers();
}
