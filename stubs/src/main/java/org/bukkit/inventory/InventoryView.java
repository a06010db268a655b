// Stand-in for org.bukkit.inventory.InventoryView of the Bukkit 1.12 API: the open inventory on top
// of the player's own. Raw slots count the top inventory first, then the player's 36.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {

	/** The raw slot of a click outside the window. */
	public final static int OUTSIDE = -999;

	public abstract Inventory getTopInventory();

	public abstract Inventory getBottomInventory();

	public abstract HumanEntity getPlayer();

	public void setItem(int slot, ItemStack item) {
		inventoryOf(slot).setItem(convertSlot(slot), item);
	}

	public ItemStack getItem(int slot) {
		if (slot == OUTSIDE) {
			return null;
		}
		return inventoryOf(slot).getItem(convertSlot(slot));
	}

	public String getTitle() {
		return getTopInventory().getTitle();
	}

	/** The slot in the inventory a raw slot lies in: below the top, the main rows come first, then the hotbar. */
	public int convertSlot(int rawSlot) {
		int top = getTopInventory().getSize();
		if (rawSlot < top) {
			return rawSlot;
		}
		int slot = rawSlot - top;
		return slot < 27 ? slot + 9 : slot - 27;
	}

	private Inventory inventoryOf(int rawSlot) {
		return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
	}
}
