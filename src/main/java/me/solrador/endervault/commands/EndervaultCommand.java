/*
 * Handles the endervault admin command. Senders without the endervaults.admin permission get
 * nothing, no arguments prints a usage block, and otherwise the first argument picks a subcommand.
 * debug shows the sweep countdown, list prints each vault's block position, world, owner UUID and
 * owner name, and reload re-reads vaults and the config. vault and lockpick build an item from the
 * config and give it to an online player matched by name. Subcommands are tested in separate if
 * statements, and every path for this command returns true.
 */
package me.solrador.endervault.commands;

import java.util.ArrayList;
import java.util.List;

import me.solrador.endervault.EnderVault;
import me.solrador.endervault.utils.Vault;
import me.solrador.endervault.utils.VaultManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class EndervaultCommand implements CommandExecutor {

	/**
	 * Read once when the executor is built, so EnderVault.onEnable must assign the manager first;
	 * reload calls pull() on this same instance rather than replacing it.
	 */
	VaultManager vm = EnderVault.getVaultManager();

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (cmd.getName().equalsIgnoreCase("endervault")) {
			// Returning true even on refusal stops Bukkit from printing the command's usage
			// message.
			if (!sender.hasPermission("endervaults.admin"))
				return true;
			if (args.length < 1) {
				sender.sendMessage(ChatColor.DARK_GRAY.toString()
						+ ChatColor.STRIKETHROUGH + "-----------------");
				sender.sendMessage(ChatColor.DARK_PURPLE.toString()
						+ ChatColor.BOLD + "EnderVaults v2.0");
				sender.sendMessage(ChatColor.GRAY.toString()
						+ ChatColor.ITALIC);
				sender.sendMessage(ChatColor.GRAY.toString() + ChatColor.ITALIC
						+ "/env vault <player> [amount]");
				sender.sendMessage(ChatColor.GRAY.toString() + ChatColor.ITALIC
						+ "/env lockpick <tier> <player> [amount]");
				sender.sendMessage(ChatColor.GRAY.toString() + ChatColor.ITALIC
						+ "/env list");
				sender.sendMessage(ChatColor.GRAY.toString() + ChatColor.ITALIC
						+ "/env reload");
				sender.sendMessage(ChatColor.GRAY.toString() + ChatColor.ITALIC);
				sender.sendMessage(ChatColor.GRAY.toString() + ChatColor.ITALIC
						+ "Created by quietlantern");
				sender.sendMessage(ChatColor.DARK_GRAY.toString()
						+ ChatColor.STRIKETHROUGH + "-----------------");
			} else if (args.length >= 1) {
				if(args[0].equalsIgnoreCase("debug")){
					sender.sendMessage("Blocks to refesh: " + EnderVault.refreshBlocks);
				}
				if (args[0].equalsIgnoreCase("list")) {
					// With no vaults the notice is shown and the loop below adds nothing after the
					// blank line.
					if (vm.getVaults().isEmpty()) {
						sender.sendMessage(ChatColor.RED
								+ "No one has made a vault yet :(");
					}
					sender.sendMessage(" ");
					for (Vault v : vm.getVaults()) {
						sender.sendMessage(ChatColor.DARK_AQUA.toString()
								+ ChatColor.BOLD + v.getLocation().getBlockX()
								+ ", " + v.getLocation().getBlockY() + ", "
								+ v.getLocation().getBlockZ() + ", "
								+ v.getLocation().getWorld().getName() + "::");
						sender.sendMessage(ChatColor.AQUA + " UUID: "
								+ ChatColor.YELLOW
								+ v.getOwner().toString());
						// The name is looked up from the stored UUID, so owners who are offline
						// are still listed.
						sender.sendMessage(ChatColor.AQUA + " Username: "
								+ ChatColor.YELLOW
								+ Bukkit.getOfflinePlayer(v.getOwner())
										.getName());
						sender.sendMessage(" ");
					}

				}
				if (args[0].equalsIgnoreCase("reload")) {
					// Vaults are reloaded before the config, and neither step sends a reply to the
					// sender.
					vm.pull();
					EnderVault.getInstance().reloadConfig();
				}
				if (args[0].equalsIgnoreCase("vault")) {
					// args[1] is the player name and the optional args[2] the amount, e.g. vault
					// <name> 3 gives a stack of three frames.
					if (args.length > 1) {
						ItemStack itemToGive = new ItemStack(
								Material.ENDER_PORTAL_FRAME);
						ItemMeta itemToGiveM = itemToGive.getItemMeta();
						// The name and lore come from vault.name and vault.lore, with & colour
						// codes translated to section codes.
						itemToGiveM.setDisplayName(ChatColor
								.translateAlternateColorCodes(
										'&',
										EnderVault.getInstance().getConfig()
												.getString("vault.name")));
						List<String> itemToGiveL = new ArrayList<String>();
						for (String s : EnderVault.getInstance().getConfig()
								.getStringList("vault.lore")) {
							itemToGiveL
									.add(ChatColor.translateAlternateColorCodes(
											'&', s));
						}
						itemToGiveM.setLore(itemToGiveL);
						itemToGive.setItemMeta(itemToGiveM);
						if (args.length >= 3) {
							try {
								// A non-numeric amount aborts before any player is looked up.
								itemToGive.setAmount(Integer.parseInt(args[2]));
							} catch (NumberFormatException ex) {
								sender.sendMessage(ChatColor.RED
										+ "That is not a number.");
								return true;
							}
						}
						boolean playerFound = false;
						for (Player player : Bukkit.getOnlinePlayers()) {
							// Names match case-insensitively, and the loop does not stop at the
							// first match.
							if (player.getName().equalsIgnoreCase(args[1])) {
								// firstEmpty() returning -1 means no slot is free; the whole
								// command ends there with an error and nothing is given.
								if (player.getInventory().firstEmpty() == -1) {
									sender.sendMessage(ChatColor.RED
											+ "That player's inventory is full.");
									return true;
								}
								player.sendMessage(ChatColor.GREEN
										+ "You have been given a(n) "
										+ itemToGive.getItemMeta()
												.getDisplayName());
								sender.sendMessage(ChatColor.GREEN
										+ "Given a(n) "
										+ itemToGive.getItemMeta()
												.getDisplayName()
										+ " to "
										+ player.getName());
								// What does not fit drops at the player's feet.
								for (ItemStack left : player.getInventory()
										.addItem(itemToGive).values()) {
									player.getLocation().getWorld()
											.dropItemNaturally(player.getLocation(), left);
								}
								playerFound = true;
							}
						}
						// playerFound stays false only when no online player's name matched
						// args[1].
						if (playerFound == false) {
							sender.sendMessage(ChatColor.RED
									+ "That player is offline.");
							return true;
						}

						return true;
					}
					sender.sendMessage(ChatColor.RED
							+ "/env vault <player> [amount]");
					return true;
				}
				if (args[0].equalsIgnoreCase("lockpick")) {
					// This needs a tier in args[1] and a player in args[2], with args[3] as the
					// optional amount; the tier must exist as a key under lockpicking.lockpicks.
					if (args.length > 2) {
						if (!EnderVault.getInstance()
								.getConfig()
								.contains("lockpicking.lockpicks." + args[1])) {
							sender.sendMessage(ChatColor.RED
									+ "That tier does not exist.");
							return true;
						}
						// The lock pick is an ender eye whose name and lore come from the tier's
						// own keys, e.g. tier basic reads lockpicking.lockpicks.basic.name and
						// .lore.
						ItemStack itemToGive = new ItemStack(
								Material.EYE_OF_ENDER);
						ItemMeta itemToGiveM = itemToGive.getItemMeta();
						itemToGiveM.setDisplayName(ChatColor
								.translateAlternateColorCodes(
										'&',
										EnderVault
												.getInstance()
												.getConfig()
												.getString(
														"lockpicking.lockpicks."
																+ args[1]
																+ ".name")));
						List<String> itemToGiveL = new ArrayList<String>();
						for (String s : EnderVault
								.getInstance()
								.getConfig()
								.getStringList(
										"lockpicking.lockpicks." + args[1]
												+ ".lore")) {
							itemToGiveL
									.add(ChatColor.translateAlternateColorCodes(
											'&', s));
						}
						itemToGiveM.setLore(itemToGiveL);
						itemToGive.setItemMeta(itemToGiveM);
						if (args.length >= 4) {
							try {
								itemToGive.setAmount(Integer.parseInt(args[3]));
							} catch (NumberFormatException ex) {
								sender.sendMessage(ChatColor.RED
										+ "That is not a number.");
								return true;
							}
						}
						boolean playerFound = false;
						for (Player player : Bukkit.getOnlinePlayers()) {
							// Matching and delivery work as in the vault subcommand, but keyed on
							// args[2].
							if (player.getName().equalsIgnoreCase(args[2])) {
								if (player.getInventory().firstEmpty() == -1) {
									sender.sendMessage(ChatColor.RED
											+ "That player's inventory is full.");
									return true;
								}
								player.sendMessage(ChatColor.GREEN
										+ "You have been given a(n) "
										+ itemToGive.getItemMeta()
												.getDisplayName());
								sender.sendMessage(ChatColor.GREEN
										+ "Given a(n) "
										+ itemToGive.getItemMeta()
												.getDisplayName()
										+ " to "
										+ player.getName());
								// What does not fit drops at the player's feet.
								for (ItemStack left : player.getInventory()
										.addItem(itemToGive).values()) {
									player.getLocation().getWorld()
											.dropItemNaturally(player.getLocation(), left);
								}
								playerFound = true;
							}
						}
						if (playerFound == false) {
							sender.sendMessage(ChatColor.RED
									+ "That player is offline.");
							return true;
						}

						return true;
					}
					// Reached with fewer than three arguments; only the usage line is sent.
					sender.sendMessage(ChatColor.RED
							+ "/env lockpick <tier> <player> [amount]");
					return true;
				}
			}
			return true;
		}
		return false;
	}

}
