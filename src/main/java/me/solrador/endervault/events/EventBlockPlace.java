/*
 * Registers a new vault when a player places an end portal frame that is the configured vault
 * item. The handler rebuilds that item from the vault.name and vault.lore config entries, with '&'
 * colour codes translated, and compares it with the stack in hand. A matching placement within 6
 * blocks of a vault in the same world is cancelled. Otherwise a vault owned by the placer is
 * created at the block and the manager's data is pushed, while plain frames place normally.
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
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class EventBlockPlace implements Listener {

	VaultManager vm = EnderVault.getVaultManager();

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBlockPlace(BlockPlaceEvent event) {
		Player player = event.getPlayer();
		Block block = event.getBlock();

		if (block.getType() != Material.ENDER_PORTAL_FRAME)
			return;

		if (event.isCancelled())
			return;

		ItemStack itemToGive = new ItemStack(Material.ENDER_PORTAL_FRAME);
		ItemMeta itemToGiveM = itemToGive.getItemMeta();

		itemToGiveM.setDisplayName(ChatColor.translateAlternateColorCodes('&', EnderVault.instance.getConfig().getString("vault.name")));

		List<String> itemToGiveL = new ArrayList<>();

		for (String s : EnderVault.instance.getConfig().getStringList("vault.lore")) {
			itemToGiveL.add(ChatColor.translateAlternateColorCodes('&', s));
		}

		itemToGiveM.setLore(itemToGiveL);
		itemToGive.setItemMeta(itemToGiveM);

		if (player.getItemInHand() == null)
			return;

		// ItemStack.equals also compares amounts, so the amount is copied from the held stack and
		// only type, durability and meta decide the match. For example, a held stack of 3 vault
		// frames equals the rebuilt item once it is set to 3.
		itemToGive.setAmount(player.getItemInHand().getAmount());

		if (itemToGive.equals(player.getItemInHand())) {
			for (Vault v : vm.getVaults()) {
				// Any existing vault in the same world closer than 6 blocks cancels the placement.
				if (v.getLocation().getWorld().equals(block.getWorld()) && v.getLocation().distance(block.getLocation()) < 6) {
					player.sendMessage(ChatColor.RED + "This Ender Vault is too close to another one!");
					event.setCancelled(true);
					return;
				}
			}

			// Vault creation happens only on a match, so placing an unnamed frame creates no
			// vault.
			vm.createVault(block.getLocation(), player.getUniqueId());
			vm.push();
			player.sendMessage(ChatColor.GREEN + "Ender Vault placed!");
		}
	}
}
