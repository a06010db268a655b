/*
 * Handles right-clicks that involve lockpicks and vaults. A held eye of ender that matches a
 * configured lockpick has its interaction cancelled. A right-click on a vault block opens the
 * vault's contents for the owner or an admin, and the manager records that player as inside the
 * vault. Anyone else needs a matching lockpick while lockpicking is enabled. Using one consumes
 * one item and registers the player with the manager as a lockpicker, with that pick's
 * success-percent.
 */
package me.solrador.endervault.events;

import java.util.ArrayList;
import java.util.List;

import me.solrador.endervault.EnderVault;
import me.solrador.endervault.utils.Vault;
import me.solrador.endervault.utils.VaultManager;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class EventPlayerInteract implements Listener {

	VaultManager vm = EnderVault.getVaultManager();

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();

		if ((event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR)
				&& player.getItemInHand().getType().equals(Material.EYE_OF_ENDER)) {
			ItemStack itemToAnalyse = player.getItemInHand();

			// Each key under lockpicking.lockpicks describes one lockpick. A held eye is
			// recognised by equality with an item rebuilt from that key's name and lore, with the
			// amount copied from the held stack because equality also compares amounts.
			for (String s : EnderVault.getInstance().getConfig().getConfigurationSection("lockpicking.lockpicks").getKeys(false)) {

				ItemStack is = new ItemStack(Material.EYE_OF_ENDER);
				ItemMeta ism = is.getItemMeta();

				ism.setDisplayName(ChatColor.translateAlternateColorCodes('&',
						EnderVault.getInstance().getConfig().getString("lockpicking.lockpicks." + s + ".name")));

				List<String> lore = new ArrayList<>();
				for (String ss : EnderVault.getInstance().getConfig().getStringList("lockpicking.lockpicks." + s + ".lore")) {
					ss = ChatColor.translateAlternateColorCodes('&', ss);
					lore.add(ss);
				}
				ism.setLore(lore);
				is.setItemMeta(ism);
				is.setAmount(itemToAnalyse.getAmount());

				if (itemToAnalyse.equals(is)) {
					// Cancelling keeps a recognised lockpick from acting as an ordinary eye of
					// ender on this click.
					event.setCancelled(true);
					break;
				}
			}
		}

		if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			Block block = event.getClickedBlock();
			Boolean vaultFound = false;
			if (vm.checkVault(block.getLocation())) {

				Vault v = vm.getVault(block.getLocation());
				// Cancelling stops the frame's own interaction; the checks below decide whether
				// the player gets in.
				event.setCancelled(true);

				if (!player.hasPermission("endervault.admin") && !(v.getOwner().toString().equals(player.getUniqueId().toString()))) {

					if (player.getItemInHand() != null && player.getItemInHand().getType().equals(Material.EYE_OF_ENDER)) {
						ItemStack itemToAnalyse = player.getItemInHand();

						// An eye without lore ends the handling here: the click stays cancelled,
						// no message is sent and the vault stays shut.
						if (!itemToAnalyse.getItemMeta().hasLore()) {
							return;
						}

						int chance = 0;
						boolean found = false;

						for (String s : EnderVault.getInstance().getConfig().getConfigurationSection("lockpicking.lockpicks").getKeys(false)) {

							ItemStack is = new ItemStack(Material.EYE_OF_ENDER);
							ItemMeta ism = is.getItemMeta();

							ism.setDisplayName(ChatColor.translateAlternateColorCodes('&',
									EnderVault.getInstance().getConfig().getString("lockpicking.lockpicks." + s + ".name")));

							List<String> lore = new ArrayList<>();
							for (String ss : EnderVault.getInstance().getConfig().getStringList("lockpicking.lockpicks." + s + ".lore")) {
								ss = ChatColor.translateAlternateColorCodes('&', ss);
								lore.add(ss);
							}
							ism.setLore(lore);
							is.setItemMeta(ism);
							is.setAmount(itemToAnalyse.getAmount());

							if (itemToAnalyse.equals(is)) {
								found = true;
								chance = EnderVault.getInstance().getConfig().getInt("lockpicking.lockpicks." + s + ".success-percent");
								event.setCancelled(true);
								break;
							}
						}

						if (!found) {
							return;
						}
						// The enabled flag is checked only after a pick is identified, so an
						// unrecognised item gets no message. A recognised pick is kept when
						// lockpicking is off.
						if (EnderVault.instance.getConfig().getBoolean("lockpicking.enabled") == false) {
							player.sendMessage(ChatColor.RED + "Lockpicking is disabled.");
							return;
						}

						event.setCancelled(true);

						// One pick is consumed: a stack of 1 empties the hand, and a stack of 5
						// becomes 4.
						if (itemToAnalyse.getAmount() == 1) {
							player.setItemInHand(null);

						} else {
							int newAmount = itemToAnalyse.getAmount() - 1;
							itemToAnalyse.setAmount(newAmount);
							player.setItemInHand(itemToAnalyse);
						}

						// The manager continues from here with the player, the vault and the
						// percent. The vault contents are not opened for a lockpicker, because
						// vaultFound stays false on this path.
						vm.addLockPicker(player, v, chance);

					} else {
						player.sendMessage(ChatColor.RED + "You cannot enter other people's ender vaults!");
					}
				} else {
					if (player.hasPermission("endervault.admin")
							&& !(v.getOwner().toString().equals(player.getUniqueId().toString()))) {
						player.sendMessage(ChatColor.GREEN + "Bypassed lock picking");
					}
					// Only this path sets vaultFound, so the inventory below opens only for the
					// owner or an admin.
					vaultFound = true;
				}
			}
			if (!vaultFound) {
				return;
			}

			// The vault's own contents inventory is opened and the player is marked as inside it,
			// so the close handler can write the closed inventory back to the vault and push it.
			player.openInventory(vm.getVault(block.getLocation()).getContents());
			vm.addInsideVault(player, vm.getVault(block.getLocation()));
		}
	}
}
