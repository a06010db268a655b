// Stand-in for org.bukkit.block.Block of the Bukkit 1.12 API: the members the plugin calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {

	Material getType();

	void setType(Material type);

	int getX();

	int getY();

	int getZ();

	World getWorld();

	Location getLocation();
}
