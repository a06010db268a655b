package me.solrador.endervault.events;

import me.solrador.endervault.EnderVault;
import me.solrador.endervault.utils.Vault;
import me.solrador.endervault.utils.VaultManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class EventInventoryClose implements Listener {

	VaultManager vm = EnderVault.getVaultManager();

	@EventHandler
	public void inventoryCloseEvent(InventoryCloseEvent event) {
		// Closing the lockpicking view drops the lock picker only at stage 1.
		if (event.getInventory().getTitle().equals(ChatColor.BLUE + "Lockpicking...") && vm.getLockPickerStage((Player) event.getPlayer()) == 1) {
			vm.removeLockPicker((Player) event.getPlayer());
		}
		// Closing the slot-choice screen always ends the attempt.
		if (event.getInventory().getName().equals(ChatColor.GREEN + "Choose slots to unlock...")) {
			vm.removeLockPicker((Player) event.getPlayer());
		}
		// The closed inventory is written back as the contents of the vault now at that spot (a
		// reload makes new vaults; a broken one has none) before the player is unmarked and the
		// data pushed.
		if (vm.isInsideVault((Player) event.getPlayer())) {
			Vault v = vm.getVault(vm.getInsideVault((Player) event.getPlayer()).getLocation());
			if (v != null) {
				v.setContents(event.getInventory());
			}
			vm.removeInsideVault((Player) event.getPlayer());
			vm.push();
		}
	}
}
