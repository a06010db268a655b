// Stand-in for org.bukkit.inventory.Inventory of the Bukkit 1.12 API: the members the plugin calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.ListIterator;

public interface Inventory extends Iterable<ItemStack> {

	int getSize();

	String getName();

	String getTitle();

	/** The stack in the slot, or null for an empty slot. */
	ItemStack getItem(int index);

	/** Stores a copy; null or AIR empties the slot. */
	void setItem(int index, ItemStack item);

	/** Fills similar stacks first, then empty slots; gives back what did not fit, by argument index. */
	HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;

	/** Every slot, null where empty. */
	ItemStack[] getContents();

	void setContents(ItemStack[] items) throws IllegalArgumentException;

	int firstEmpty();

	void clear();

	@Override
	ListIterator<ItemStack> iterator();
}
