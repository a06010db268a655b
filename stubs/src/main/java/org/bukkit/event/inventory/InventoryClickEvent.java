// Stand-in for org.bukkit.event.inventory.InventoryClickEvent of the Bukkit 1.12 API.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {

	private final InventoryView transaction;
	private final int rawSlot;
	private boolean cancel;

	public InventoryClickEvent(InventoryView view, int rawSlot) {
		this.transaction = view;
		this.rawSlot = rawSlot;
	}

	/** The view's top inventory, whichever side was clicked. */
	public Inventory getInventory() {
		return transaction.getTopInventory();
	}

	public HumanEntity getWhoClicked() {
		return transaction.getPlayer();
	}

	public int getRawSlot() {
		return rawSlot;
	}

	/** The slot in the clicked inventory. */
	public int getSlot() {
		return transaction.convertSlot(rawSlot);
	}

	/** The clicked slot's stack, an AIR stack for an empty slot, or null outside the window. */
	public ItemStack getCurrentItem() {
		ItemStack item = transaction.getItem(rawSlot);
		return item == null && rawSlot != InventoryView.OUTSIDE ? new ItemStack(Material.AIR) : item;
	}

	@Override
	public boolean isCancelled() {
		return cancel;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancel = cancel;
	}
}
