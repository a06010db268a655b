// Stand-in for org.bukkit.entity.HumanEntity of the Bukkit 1.12 API: the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity {

	String getName();

	PlayerInventory getInventory();

	/** The open view; a player with none open looks at the own inventory view. */
	InventoryView getOpenInventory();

	/** Closes the open view first, as the server does. */
	InventoryView openInventory(Inventory inventory);

	void closeInventory();

	/** The held stack, or an AIR stack for an empty hand. */
	ItemStack getItemInHand();

	void setItemInHand(ItemStack item);
}
