/*
 * Handles clicks in three lockpicking windows, told apart by title. In "Lockpicking..." a click by
 * a player the manager lists as lockpicking is cancelled, and slot 12, 13 or 14 becomes a "Slot
 * stopped" redstone block. In "Choose slots to unlock..." a click on a green pane turns it orange
 * and lowers the count on the other green panes. The final pick scrambles the vault's contents,
 * moves the items at the chosen slots into a "Your reward" window and saves the rest back to the
 * vault. In the reward window, red locked panes cannot be taken.
 */
package me.solrador.endervault.events;

import java.util.Random;

import me.solrador.endervault.EnderVault;
import me.solrador.endervault.utils.Vault;
import me.solrador.endervault.utils.VaultManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class EventInventoryInteract implements Listener {

	VaultManager vm = EnderVault.getVaultManager();

	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {

		Player player = (Player) event.getWhoClicked();

		if (event.getInventory().getTitle().equals(ChatColor.BLUE + "Lockpicking...")) {

			if (vm.checkLockPicker(player)) {

				// Cancelling stops items moving in this window; a click on a slot other than 12 to
				// 14 changes nothing.
				event.setCancelled(true);

				ItemStack is = new ItemStack(Material.REDSTONE_BLOCK);
				ItemMeta ism = is.getItemMeta();
				ism.setDisplayName(ChatColor.RED.toString() + ChatColor.BOLD + "Slot stopped");
				is.setItemMeta(ism);

				if (event.getSlot() == 12) {
					event.getInventory().setItem(12, is);
				} else if (event.getSlot() == 13) {
					event.getInventory().setItem(13, is);
				} else if (event.getSlot() == 14) {
					event.getInventory().setItem(14, is);
				}
			}
		}
		if (event.getInventory().getName().equals(ChatColor.GREEN + "Choose slots to unlock...")) {

			// A click outside the window has no current item and picks nothing.
			if (vm.checkLockPicker(player) && event.getCurrentItem() != null) {

				// The green pane is rebuilt with the clicked stack's amount, so equals, which
				// compares amounts, can match a green pane at any remaining count. That count is
				// the number of slots still to choose.
				ItemStack is = new ItemStack(Material.STAINED_GLASS_PANE, event.getCurrentItem().getAmount(), (short) 5);
				ItemMeta ism = is.getItemMeta();
				ism.setDisplayName(ChatColor.GREEN.toString() + ChatColor.BOLD + "Click to unlock this slot");
				is.setItemMeta(ism);

				ItemStack is2 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 12);
				ItemMeta is2m = is2.getItemMeta();
				is2m.setDisplayName(ChatColor.GOLD.toString() + ChatColor.BOLD + "This slot will unlock when you select all slots...");
				is2.setItemMeta(is2m);

				if (event.getCurrentItem().equals(is) && !event.getCurrentItem().equals(is2)) {

					// A pane showing 1 is the last pick and ends the choice. Otherwise the clicked
					// slot turns orange and every green pane with the clicked amount drops by one,
					// e.g. a click on a pane of 3 leaves the other green panes at 2.
					if ((event.getCurrentItem().getAmount() - 1) == 0) {
						event.getInventory().setItem(event.getSlot(), is2);

						Vault lockpickingVault = vm.getLockPickerVault(player);

						Inventory intactInventory = lockpickingVault.getContents();
						Inventory scrambledInventory = Bukkit.createInventory(null, 54, lockpickingVault.getContents().getTitle());
						Inventory newInventory = Bukkit.createInventory(null, 54, ChatColor.GREEN + "Your reward");

						ItemStack is3 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14);
						ItemMeta is3m = is3.getItemMeta();
						is3m.setDisplayName(ChatColor.RED + "This slot is locked");
						is3.setItemMeta(is3m);

						for (int i = 0; i < newInventory.getSize(); i++) {
							newInventory.setItem(i, is3);
						}

						Random random = new Random();

						for (int i = 0; i < intactInventory.getSize(); i++) {
							ItemStack itemStack = intactInventory.getItem(i);
							if (itemStack != null && itemStack.getType() != null) {
								// Each non-empty stack goes to a random slot of the 54-slot copy,
								// or to the first empty slot when the random one is already taken.
								int randomSlot = random.nextInt(scrambledInventory.getSize());
								if (scrambledInventory.getItem(randomSlot) == null) {
									scrambledInventory.setItem(randomSlot, itemStack);
								} else {
									scrambledInventory.setItem(scrambledInventory.firstEmpty(), itemStack);
								}
							}
						}

						// Only slots the player marked orange carry over: each shows the scrambled
						// item at that position, or nothing if it was empty, and all other slots
						// stay locked red panes. The chosen items are cleared from the scrambled
						// copy, so they end up in the reward and are not also kept in the vault.
						for (int i = 0; i < newInventory.getSize(); i++) {
							if (event.getInventory().getItem(i).equals(is2)) {
								newInventory.setItem(i, scrambledInventory.getItem(i));
								scrambledInventory.setItem(i, null);
							}
						}

						// Closing the window first runs the close handler, which removes the
						// player from the manager's lockpickers when it sees this window's title.
						player.closeInventory();
						player.openInventory(newInventory);

						// The scrambled remainder replaces the vault contents in place and is saved,
						// so the owner finds items reshuffled and the reward gone, even in a view
						// that is open now.
						vm.getVault(lockpickingVault.getLocation()).getContents().setContents(scrambledInventory.getContents());
						vm.push();
					} else {
						event.getInventory().setItem(event.getSlot(), is2);
						for (int i = 0; i < event.getInventory().getSize(); i++) {
							if (event.getInventory().getItem(i).equals(is)) {
								// The template's amount is lowered only for the setItem call and
								// then restored, so later equals checks still match the clicked
								// amount.
								is.setAmount(is.getAmount() - 1);
								event.getInventory().setItem(i, is);
								is.setAmount(is.getAmount() + 1);
							}
						}
					}
				}
				event.setCancelled(true);
			}
		}
		if (event.getInventory().getName().equals(ChatColor.GREEN + "Your reward")) {

			ItemStack is3 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14);
			ItemMeta is3m = is3.getItemMeta();
			is3m.setDisplayName(ChatColor.RED + "This slot is locked");
			is3.setItemMeta(is3m);

			// The locked pane has amount 1 and equals also tests amount, so only the red panes are
			// blocked. Reward items and clicks outside the window, which have no item, are not
			// cancelled.
			if (is3.equals(event.getCurrentItem())) {
				event.setCancelled(true);
			}
		}
	}
}
