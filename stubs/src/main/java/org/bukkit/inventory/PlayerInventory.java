// Stand-in for org.bukkit.inventory.PlayerInventory of the Bukkit 1.12 API: a player's 36 slots,
// the hotbar being slots 0 to 8.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
