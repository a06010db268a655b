/*
 * Handles the breaking of an end portal frame that sits at a stored vault's location. Only a
 * holder of the admin permission or the vault's owner may break it; anyone else gets a refusal
 * message and the break is cancelled. On a permitted break, each non-null stack in the vault's
 * contents is dropped at the block. The vault is then removed and the manager's data is pushed.
 */
package me.solrador.endervault.events;

import me.solrador.endervault.EnderVault;
import me.solrador.endervault.utils.Vault;
import me.solrador.endervault.utils.VaultManager;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class EventBlockBreak implements Listener {

	VaultManager vm = EnderVault.getVaultManager();

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBlockBreak(BlockBreakEvent event) {
		Player player = event.getPlayer();
		Block block = event.getBlock();

		if (block.getType() != Material.ENDER_PORTAL_FRAME)
			return;

		if (event.isCancelled())
			return;

		Location loc = null;

		// The loop keeps the stored location of the last vault whose location equals the block's.
		// If it is still null afterwards, the frame is an ordinary block and the break goes ahead
		// untouched.
		for (Vault v : vm.getVaults()) {
			if (v.getLocation().equals(block.getLocation()))
				loc = v.getLocation();
		}
		if (loc == null)
			return;

		if (!player.hasPermission("endervault.admin")
				&& !(vm.getVault(loc).getOwner().toString().equals(player.getUniqueId().toString()))) {
			player.sendMessage(ChatColor.RED + "You cannot break other people's ender vaults!");
			event.setCancelled(true);
			return;
		}

		for (ItemStack is : vm.getVault(loc).getContents()) {
			if (is != null && is.getType() != null) {
				vm.getVault(loc).getLocation().getWorld().dropItemNaturally(vm.getVault(loc).getLocation(), is);
			}
		}
		vm.removeVault(loc);
		vm.push();

		player.sendMessage(ChatColor.GREEN + "Ender Vault destroyed");
		event.setCancelled(false);
	}

}
