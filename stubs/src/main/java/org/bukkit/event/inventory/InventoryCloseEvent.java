// Stand-in for org.bukkit.event.inventory.InventoryCloseEvent of the Bukkit 1.12 API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Bukkit's getView and getViewers are absent from this stub.
 */
public class InventoryCloseEvent extends Event {

	private final InventoryView transaction;

	public InventoryCloseEvent(InventoryView transaction) {
		this.transaction = transaction;
	}

	/** The view's top inventory. */
	public Inventory getInventory() {
		return transaction.getTopInventory();
	}

	public HumanEntity getPlayer() {
		return transaction.getPlayer();
	}
}
