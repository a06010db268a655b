/*
 * Boots the plugin by saving the default config, publishing itself and one VaultManager through
 * static getters, hooking the endervault command and five listeners, loading stored vaults with
 * pull(), and starting a repeating task. That task runs every 5 ticks and does two jobs. It counts
 * refreshBlocks down so that, from time to time, vaults whose block has turned to air are dropped
 * and the rest are saved with push(). It also drives stage 1 of each active lock pick by
 * re-rolling three display slots until all three are stopped. On shutdown, players still inside a
 * vault have their inventory closed.
 */
package me.solrador.endervault;

import java.util.ArrayList;
import java.util.Random;

import me.solrador.endervault.commands.EndervaultCommand;
import me.solrador.endervault.events.EventBlockBreak;
import me.solrador.endervault.events.EventBlockPlace;
import me.solrador.endervault.events.EventInventoryClose;
import me.solrador.endervault.events.EventInventoryInteract;
import me.solrador.endervault.events.EventPlayerInteract;
import me.solrador.endervault.utils.Vault;
import me.solrador.endervault.utils.VaultManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class EnderVault extends JavaPlugin {

	/**
	 * Set in onEnable; until then the static getters return null.
	 */
	public static EnderVault instance;

	private static VaultManager vm;

	public static EnderVault getInstance() {
		return instance;
	}

	/**
	 * EndervaultCommand copies this reference into a field when it is constructed, so the value at
	 * that moment is the one it keeps.
	 */
	public static VaultManager getVaultManager() {
		return vm;
	}

	public void onEnable() {
		saveDefaultConfig();
		instance = this;
		// vm must be assigned before the command executor below is built, because
		// EndervaultCommand reads getVaultManager() in a field initializer; built any earlier, its
		// field would hold null.
		vm = new VaultManager();
		Bukkit.getPluginCommand("endervault")
				.setExecutor(new EndervaultCommand());

		Bukkit.getPluginManager().registerEvents(new EventPlayerInteract(),
				this);
		Bukkit.getPluginManager().registerEvents(new EventInventoryInteract(),
				this);
		Bukkit.getPluginManager().registerEvents(new EventInventoryClose(),
				this);
		Bukkit.getPluginManager()
				.registerEvents(new EventBlockPlace(), this);
		Bukkit.getPluginManager().registerEvents(new EventBlockBreak(), this);

		// Vaults are loaded before the repeating task starts, so its sweep and lock-pick checks
		// see the stored data.
		vm.pull();

		lockpicking();
	}

	public void onDisable() {
		// Only players that vm reports as inside a vault are closed; other open inventories are
		// left alone.
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (vm.isInsideVault(p)) {
				p.closeInventory();
			}
		}
	}

	/**
	 * This counts task runs, not ticks. Starting at 10, the first sweep happens on the 11th run;
	 * after that it is reset to 300 and decremented in the same run, so sweeps recur every 300
	 * runs, which is 1500 ticks at the 5-tick period. The debug subcommand prints it.
	 */
	public static int refreshBlocks = 10;

	public void lockpicking() {
		BukkitScheduler scheduler = getServer().getScheduler();
		// A sync task runs on the server's main thread with no initial delay and a 5-tick period,
		// so world and inventory calls here are allowed.
		scheduler.scheduleSyncRepeatingTask(this, new Runnable() {

			public void run() {
				if (refreshBlocks <= 0) {
					// Air locations are gathered first and removed in a second loop so getVaults()
					// is not changed while it is being iterated; push() then saves the pruned set.
					ArrayList<Location> locs = new ArrayList<Location>();
					for (Vault v : vm.getVaults()) {
						if(v.getLocation().getWorld().getBlockAt(v.getLocation()).getType() == Material.AIR){
							locs.add(v.getLocation());
						}
					}
					for(Location l : locs){
						vm.removeVault(l);
					}
					vm.push();
					refreshBlocks = 300;
				}
				refreshBlocks--;
				for (Player player : Bukkit.getOnlinePlayers()) {
					// Only players in stage 1 of a lock pick are driven here. Each of three
					// columns, keyed by process slots 12, 13 and 14, keeps re-rolling its display
					// slot (3, 4 or 5) until that process slot holds a redstone block.
					if (vm.checkLockPicker(player) == true
							&& vm.getLockPickerStage(player) == 1) {

						if (!vm.getLockPickerProcess(player).getItem(12)
								.getType().equals(Material.REDSTONE_BLOCK)) {
							Random r = new Random();
							int low = 1;
							int high = 100;
							// nextInt(99) + 1 yields 1 to 99. A roll below getLockPickerChance
							// shows an ender eye: with a chance of 30, rolls 1–29 win, 29 in 99.
							// Any other roll picks a filler item by band of ten, e.g. 45 gives an
							// apple; with chance 30 the stick and ink sack bands can't be reached,
							// and the arrow shows only on 30.
							int result = r.nextInt(high - low) + low;
							if (result < vm.getLockPickerChance(player)) {
								player.getOpenInventory().setItem(3,
										new ItemStack(Material.EYE_OF_ENDER));
							} else {
								if(result < 11){
									player.getOpenInventory().setItem(3,
											new ItemStack(Material.STICK));
								} else if(result < 21){
									player.getOpenInventory().setItem(3,
											new ItemStack(Material.INK_SACK));
								} else if(result < 31){
									player.getOpenInventory().setItem(3,
											new ItemStack(Material.ARROW));
								} else if(result < 41){
									player.getOpenInventory().setItem(3,
											new ItemStack(Material.LADDER));
								} else if(result < 51){
									player.getOpenInventory().setItem(3,
											new ItemStack(Material.APPLE));
								} else if(result < 61){
									player.getOpenInventory().setItem(3,
											new ItemStack(Material.SAPLING));
								} else if(result < 71){
									player.getOpenInventory().setItem(3,
											new ItemStack(Material.PUMPKIN));
								} else if(result < 81){
									player.getOpenInventory().setItem(3,
											new ItemStack(Material.ANVIL));
								} else if(result < 91){
									player.getOpenInventory().setItem(3,
											new ItemStack(Material.WEB));
								} else if(result < 101){
									player.getOpenInventory().setItem(3,
											new ItemStack(Material.WHEAT));
								}
							}if(player.getOpenInventory().getItem(3) == null){
								// Stone fills slot 3 if no item ended up there.
								player.getOpenInventory().setItem(3,
										new ItemStack(Material.STONE));
							}
						}
						// Same roll as the first column: process slot 13 decides whether display
						// slot 4 keeps changing.
						if (!vm.getLockPickerProcess(player).getItem(13)
								.getType().equals(Material.REDSTONE_BLOCK)) {
							Random r = new Random();
							int low = 1;
							int high = 100;
							int result = r.nextInt(high - low) + low;
							if (result < vm.getLockPickerChance(player)) {
								player.getOpenInventory().setItem(4,
										new ItemStack(Material.EYE_OF_ENDER));
							} else {
								if(result < 11){
									player.getOpenInventory().setItem(4,
											new ItemStack(Material.STICK));
								} else if(result < 21){
									player.getOpenInventory().setItem(4,
											new ItemStack(Material.INK_SACK));
								} else if(result < 31){
									player.getOpenInventory().setItem(4,
											new ItemStack(Material.ARROW));
								} else if(result < 41){
									player.getOpenInventory().setItem(4,
											new ItemStack(Material.LADDER));
								} else if(result < 51){
									player.getOpenInventory().setItem(4,
											new ItemStack(Material.APPLE));
								} else if(result < 61){
									player.getOpenInventory().setItem(4,
											new ItemStack(Material.SAPLING));
								} else if(result < 71){
									player.getOpenInventory().setItem(4,
											new ItemStack(Material.PUMPKIN));
								} else if(result < 81){
									player.getOpenInventory().setItem(4,
											new ItemStack(Material.ANVIL));
								} else if(result < 91){
									player.getOpenInventory().setItem(4,
											new ItemStack(Material.WEB));
								} else if(result < 101){
									player.getOpenInventory().setItem(4,
											new ItemStack(Material.WHEAT));
								}
							}
							// Stone fills slot 4 if no item ended up there.
							if(player.getOpenInventory().getItem(4) == null){
								player.getOpenInventory().setItem(4,
										new ItemStack(Material.STONE));
							}
						}
						// Same roll again: process slot 14 decides whether display slot 5 keeps
						// changing.
						if (!vm.getLockPickerProcess(player).getItem(14)
								.getType().equals(Material.REDSTONE_BLOCK)) {
							Random r = new Random();
							int low = 1;
							int high = 100;
							int result = r.nextInt(high - low) + low;
							if (result < vm.getLockPickerChance(player)) {
								player.getOpenInventory().setItem(5,
										new ItemStack(Material.EYE_OF_ENDER));
							} else {
								if(result < 11){
									player.getOpenInventory().setItem(5,
											new ItemStack(Material.STICK));
								} else if(result < 21){
									player.getOpenInventory().setItem(5,
											new ItemStack(Material.INK_SACK));
								} else if(result < 31){
									player.getOpenInventory().setItem(5,
											new ItemStack(Material.ARROW));
								} else if(result < 41){
									player.getOpenInventory().setItem(5,
											new ItemStack(Material.LADDER));
								} else if(result < 51){
									player.getOpenInventory().setItem(5,
											new ItemStack(Material.APPLE));
								} else if(result < 61){
									player.getOpenInventory().setItem(5,
											new ItemStack(Material.SAPLING));
								} else if(result < 71){
									player.getOpenInventory().setItem(5,
											new ItemStack(Material.PUMPKIN));
								} else if(result < 81){
									player.getOpenInventory().setItem(5,
											new ItemStack(Material.ANVIL));
								} else if(result < 91){
									player.getOpenInventory().setItem(5,
											new ItemStack(Material.WEB));
								} else if(result < 101){
									player.getOpenInventory().setItem(5,
											new ItemStack(Material.WHEAT));
								}
							}
							if(player.getOpenInventory().getItem(5) == null){
								player.getOpenInventory().setItem(5,
										new ItemStack(Material.STONE));
							}
						}
						// Once all three columns are stopped, the outcome is judged from process
						// slots 3, 4 and 5: three ender eyes advance to stage 2, and anything else
						// ends the attempt.
						if (vm.getLockPickerProcess(player).getItem(12)
								.getType().equals(Material.REDSTONE_BLOCK)
								&& vm.getLockPickerProcess(player).getItem(13)
										.getType()
										.equals(Material.REDSTONE_BLOCK)
								&& vm.getLockPickerProcess(player).getItem(14)
										.getType()
										.equals(Material.REDSTONE_BLOCK)) {
							if (vm.getLockPickerProcess(player).getItem(3)
									.getType().equals(Material.EYE_OF_ENDER)
									&& vm.getLockPickerProcess(player)
											.getItem(4).getType()
											.equals(Material.EYE_OF_ENDER)
									&& vm.getLockPickerProcess(player)
											.getItem(5).getType()
											.equals(Material.EYE_OF_ENDER)) {
								// Stage 2 is recorded before the view is swapped, so from the next
								// run on this player fails the stage-1 check and is no longer
								// re-rolled.
								vm.setLockPickersStage(player, 2);
								player.closeInventory();
								// The 54-slot choice screen has no holder, and every slot gets the
								// same green pane stack of 7 named as unlockable.
								Inventory inv = Bukkit.createInventory(null,
										54, ChatColor.GREEN
												+ "Choose slots to unlock...");
								// setup inventory
								ItemStack is = new ItemStack(
										Material.STAINED_GLASS_PANE, 7,
										(short) 5);
								ItemMeta ism = is.getItemMeta();
								ism.setDisplayName(ChatColor.GREEN.toString()
										+ ChatColor.BOLD
										+ "Click to unlock this slot");
								is.setItemMeta(ism);
								ItemStack is2 = new ItemStack(
										Material.STAINED_GLASS_PANE, 1,
										(short) 12);
								ItemMeta is2m = is2.getItemMeta();
								is2m.setDisplayName(ChatColor.GOLD.toString()
										+ ChatColor.BOLD
										+ "This slot will unlock when you select all slots...");
								is2.setItemMeta(is2m);
								for (int i = 0; i < inv.getSize(); i++) {
									inv.setItem(i, is);
								}
								player.openInventory(inv);
							} else {
								// A failed pick closes the view and removes the player's
								// lock-picker state, so the next run skips them.
								player.closeInventory();
								vm.removeLockPicker(player);
							}
						}
					}
				}
			}
		}, 0L, 5L);
	}
}
