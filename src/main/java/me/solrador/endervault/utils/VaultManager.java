/*
 * Keeps the in-memory list of vaults and the per-player state around them, and mirrors the list to
 * data.yml in the plugin data folder. Vaults are found by scanning the list and comparing
 * locations. pull rebuilds the list from the file and push writes it back, so changes reach the
 * file only when push runs. Lock-picking state is spread over four maps keyed by the same Player,
 * which addLockPicker fills together and removeLockPicker clears together. A separate map tracks
 * which vault each player currently has open.
 */
package me.solrador.endervault.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.solrador.endervault.EnderVault;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class VaultManager {
  
  /**
   * Every vault known in memory, in creation or load order; each lookup scans it linearly.
   */
  private ArrayList<Vault> initializedVaults = new ArrayList<Vault>();
  /**
   * addLockPicker and removeLockPicker touch this map and the next three together, so a player
   * with an entry here normally has one in each.
   */
  private HashMap<Player, Vault> lockPickers = new HashMap<Player, Vault>();
  private HashMap<Player, Integer> lockPickersStage = new HashMap<Player, Integer>();
  private HashMap<Player, Inventory> lockPickersProcess = new HashMap<Player, Inventory>();
  private HashMap<Player, Integer> lockPickersChance = new HashMap<Player, Integer>();
  /**
   * Which vault each player has open, managed apart from the lock-picking maps.
   */
  private HashMap<Player, Vault> insideVault = new HashMap<Player, Vault>();
  
  public void createVault(Location location, UUID uuid) {
    // A fresh, empty 54-slot inventory with no holder, titled the same as the ones pull rebuilds.
    @SuppressWarnings("deprecation")
	Inventory inv = Bukkit.createInventory(null, 54, ChatColor.BLUE + "Ender Vault");
    Vault v = new Vault(location, inv, uuid);
    initializedVaults.add(v);
  }
  
  /**
   * Removes at most the first vault whose location is equal; the break ends the for-each right
   * after the removal, so the loop never continues over the changed list.
   */
  public void removeVault(Location location) {
    for (Vault v : initializedVaults) {
      if (v.getLocation().equals(location)) {
        initializedVaults.remove(v);
        break;
      }
    }
  }
  
  /**
   * Matching relies on Location.equals, so the argument must equal the stored location exactly,
   * like the block locations pull builds.
   */
  public boolean checkVault(Location location) {
    for (Vault v : initializedVaults) {
      if (v.getLocation().equals(location)) {
        return true;
      }
    }
    return false;
  }
  
  @SuppressWarnings("deprecation")
  public void addLockPicker(Player player, Vault vault, Integer chance) {
    lockPickers.put(player, vault);
    lockPickersStage.put(player, 1);
    ItemStack is = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 10);
    ItemMeta ism = is.getItemMeta();
    ism.setDisplayName(ChatColor.BLUE + " ");
    is.setItemMeta(ism);
    ItemStack is2 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14);
    ItemMeta is2m = is2.getItemMeta();
    is2m.setDisplayName(ChatColor.RED.toString() + ChatColor.BOLD + "Stop slot");
    is2.setItemMeta(is2m);
    Inventory inv = Bukkit.createInventory(null, 18, ChatColor.BLUE + "Lockpicking...");
    inv.setItem(0, is);
    inv.setItem(1, is);
    inv.setItem(2, is);
    inv.setItem(6, is);
    inv.setItem(7, is);
    inv.setItem(8, is);
    inv.setItem(9, is);
    inv.setItem(10, is);
    inv.setItem(11, is);
    inv.setItem(12, is2);
    inv.setItem(13, is2);
    inv.setItem(14, is2);
    inv.setItem(15, is);
    inv.setItem(16, is);
    inv.setItem(17, is);
    lockPickersProcess.put(player, inv);
    lockPickersChance.put(player, chance);
    // Opening comes last, so all four maps already hold the player's entry once the menu is shown.
    player.openInventory(inv);
  }
  
  /**
   * Clears all four lock-picking entries; the insideVault entry is left untouched.
   */
  public void removeLockPicker(Player player) {
    lockPickers.remove(player);
    lockPickersStage.remove(player);
    lockPickersProcess.remove(player);
    lockPickersChance.remove(player);
  }
  
  public boolean checkLockPicker(Player player) {
    if (lockPickers.containsKey(player)) {
      return true;
    }
    return false;
  }
  
  public int getLockPickerStage(Player player) {
    // Valid only while checkLockPicker is true; a missing entry unboxes null and throws
    // NullPointerException.
    return lockPickersStage.get(player);
  }
  
  public int getLockPickerChance(Player player) {
    // Same precondition as the stage getter: a missing chance throws on unboxing.
    return lockPickersChance.get(player);
  }
  
  public Inventory getLockPickerProcess(Player player) {
    return lockPickersProcess.get(player);
  }
  
  /**
   * Replaces the stored menu without reopening it for the player.
   */
  public void setLockPickerProcess(Player player, Inventory inv) {
    lockPickersProcess.put(player, inv);
  }
  
  public void setLockPickersStage(Player player, int stage) {
    lockPickersStage.put(player, stage);
  }
  
  public Vault getLockPickerVault(Player player) {
    return lockPickers.get(player);
  }
  
  public ArrayList<Vault> getVaults() {
    // Returns the live list, not a copy, so changes by callers affect lookups and what push saves.
    return initializedVaults;
  }
  
  /**
   * Returns the first vault at exactly that location, or null when none matches.
   */
  public Vault getVault(Location location) {
    for (Vault v : initializedVaults) {
      if (v.getLocation().equals(location)) {
        return v;
      }
    }
    return null;
  }
  
  @SuppressWarnings({ "deprecation", "unchecked" })
  public void pull() {
    // Clearing first makes pull a full reload rather than a merge with vaults already in memory.
    initializedVaults.clear();
    File d = new File(EnderVault.instance.getDataFolder() + File.separator + "data.yml");
    YamlConfiguration data = YamlConfiguration.loadConfiguration(d);
    if (data.contains("blocks")) {
      // Each key has the form "x, y, z, world"
      for (String key : data.getConfigurationSection("blocks").getKeys(false)) {
        String ownerUniqueId = data.getString("blocks." + key + ".ownerUniversallyUniqueIdentifier");
        String[] parts = key.split(", ");
        String dataBlockX = parts[0];
        String dataBlockY = parts[1];
        String dataBlockZ = parts[2];
        String dataWorld = parts[3];
        // For key "10, 64, -3, world", parts are ["10", "64", "-3", "world"]. Bukkit.getWorld
        // returns null when that world is not loaded; such a vault is skipped, and push keeps it.
        if (Bukkit.getWorld(dataWorld) == null) {
          continue;
        }
        // getBlockAt(...).getLocation() gives the whole-block location that later lookups compare
        // against.
        Location loc = Bukkit.getWorld(dataWorld).getBlockAt(Integer.parseInt(dataBlockX), Integer.parseInt(dataBlockY), Integer.parseInt(dataBlockZ)).getLocation();
        @SuppressWarnings("deprecation")
		Inventory inv = Bukkit.createInventory(null, 54, ChatColor.BLUE + "Ender Vault");
        // Contents are saved as an item array but read back from YAML as a list, so they are
        // turned back into an array for setContents.
        ItemStack[] content = ((List<ItemStack>) data.get("blocks." + key + ".contents")).toArray(new ItemStack[0]);
        inv.setContents(content);
        // UUID.fromString throws on a malformed owner string.
        Vault v = new Vault(loc, inv, UUID.fromString(ownerUniqueId));
        initializedVaults.add(v);
      }
    }
  }
  
  public void push() {
    File d = new File(EnderVault.instance.getDataFolder() + File.separator + "data.yml");
    YamlConfiguration data = YamlConfiguration.loadConfiguration(d);
    // The file is loaded first, so only the vaults of loaded worlds are wiped from "blocks". This
    // drops vaults that have since been removed, and keeps those that pull skipped.
    if (data.contains("blocks")) {
      for (String key : data.getConfigurationSection("blocks").getKeys(false)) {
        if (Bukkit.getWorld(key.split(", ")[3]) != null) {
          data.set("blocks." + key, null);
        }
      }
    }
    for (Vault v : initializedVaults) {
      // Builds the same key format that pull splits, e.g. block -5, 70, 12 in world "world" gives
      // "-5, 70, 12, world".
      String location = v.getLocation().getBlockX() + ", " + v.getLocation().getBlockY() + ", " + v.getLocation().getBlockZ() + ", " + v.getLocation().getWorld().getName();
      Inventory inv = v.getContents();
      // The inventory's item array is stored under the key, next to the owner's UUID as a string.
      data.set("blocks." + location + ".contents", inv.getContents());
      data.set("blocks." + location + ".ownerUniversallyUniqueIdentifier", v.getOwner().toString());
    }
    try {
      // On IOException, the stack trace and two severe lines are logged and the vaults in memory
      // are unchanged, so a later push writes them all again.
      data.save(d);
    } catch (IOException e) {
      e.printStackTrace();
      Bukkit.getLogger().severe("///// ERROR ///// Plugin failed to save data.yml!");
      Bukkit.getLogger().severe("///// ERROR ///// PM vaultdev on spigotmc.org with the stacktrace listed above.");
    }
  }
  
  /**
   * Records the vault the player has open and replaces any earlier entry for that player.
   */
  public void addInsideVault(Player player, Vault vault) {
    insideVault.put(player, vault);
  }
  
  public void removeInsideVault(Player player) {
    insideVault.remove(player);
  }
  
  public boolean isInsideVault(Player player) {
    if (insideVault.containsKey(player)) {
      return true;
    }
    return false;
  }
  
  public Vault getInsideVault(Player player) {
    return insideVault.get(player);
  }
  
}
