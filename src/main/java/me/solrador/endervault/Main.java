/*
 * Turns tagged ender portal frames into owned storage vaults and lets players break in with tagged
 * eyes of ender through a three-stage inventory minigame. Each vault lives in data.yml under
 * blocks.<"x, y, z, world"> with its contents, owner UUID and owner name, and every handler
 * reloads, changes and saves that file on each use. The list opened pairs players with the vault
 * window they have open so a close writes it back, and picking holds the running lockpick session.
 * A pick flows from onPlayerInteract through lockPickingProcess's timer tasks, stopped by flags
 * set in onInventoryClick, into lockPickingProcess2.
 */
package me.solrador.endervault;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Implements Listener so onEnable can register this same instance for events; the command handler,
 * the event handlers and the lockpick timer tasks therefore all share the fields below.
 */
public class Main extends JavaPlugin implements Listener {

    /**
     * Stop requests for the three spinning reels of stage one. onInventoryClick sets one when its
     * stop item in slot 12, 13 or 14 is clicked, onCloseInventory sets all three, and each timer
     * task in lockPickingProcess cancels itself on the next run that sees its flag, clearing the
     * flag at the end of that run.
     */
    private boolean slotOneCancel = false;
    private boolean slotTwoCancel = false;
    private boolean slotThreeCancel = false;


    /**
     * Holds the Vault economy provider once setupEconomy finds one and stays null when no provider
     * is registered. Being public and static, it is reachable without a plugin instance.
     */
    public static Economy economy = null;


    /**
     * Entries shaped "playerName, x, y, z, world", one per vault window a player has open.
     * onPlayerInteract adds them, onCloseInventory saves and removes the first one matching the
     * closing player, and onPlayerLeave drops a quitting player's entries. The same string is
     * rebuilt in onPlayerInteract to share a window and in lockPickingProcess2 to close viewers.
     */
    ArrayList<String> opened = new ArrayList<String>();


    /**
     * The lockpick session as "playerName, x, y, z, world, remaining": remaining is 0 during stage
     * one, 6 after a won stage one, and one less after each stage-two pick. onPlayerInteract
     * refuses any attempt while it holds an entry, so one session runs at a time server-wide; it
     * is cleared on a lost stage one, on closing stage two and when rewards open.
     */
    ArrayList<String> picking = new ArrayList<String>();
    /**
     * Keys "x, y, z, world" of the stored vaults, seeded from data.yml in onEnable and kept in
     * step by onBlockPlace and onBlockBreak; only the particle task reads it.
     */
    ArrayList<String> vaults = new ArrayList<String>();

    /**
     * Asks the server's services manager for a registered Economy and stores its provider in
     * economy. Returns true only when economy is non-null afterwards; without a registration the
     * field keeps its earlier value, null at start.
     */
    private boolean setupEconomy()
    {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration( Economy.class );
        if (economyProvider != null ) {
            economy = economyProvider.getProvider();
        }

        return ( economy != null );
    }

    /**
     * Writes a default chat template into messages.yml only when the key is missing, so text an
     * admin has edited survives restarts. The file is loaded and saved on each call, and a failed
     * save only prints the stack trace.
     */
    private void setMessage(String name, String message)
    {

        File f = new File(this.getDataFolder() + File.separator + "messages.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
        if (!config.isSet(name))
        {
            config.set(name, message);
            try {
                config.save(f);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads one string from data.yml, loading the file again on every call so it sees what other
     * handlers saved; a missing path gives null.
     */
    private String readStringData(String path)
    {
        File d = new File(this.getDataFolder() + File.separator + "data.yml");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(d);
        return data.getString(path);
    }
    /**
     * Same fresh read as readStringData, but getInt yields 0 for a missing path, so a stored 0 and
     * an absent value look the same to callers.
     */
    private int readIntData(String path)
    {
        File d = new File(this.getDataFolder() + File.separator + "data.yml");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(d);
        return data.getInt(path);
    }

    /**
     * Loads data.yml, sets one path and saves the whole file. Because it starts from disk, a
     * caller holding its own loaded copy has to save that copy first, or the two saves overwrite
     * each other; onBlockPlace saves the vault contents before calling this for the owner fields.
     */
    private void writeStringData(String path, String dataToWrite)
    {
        File d = new File(this.getDataFolder() + File.separator + "data.yml");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(d);
        data.set(path, dataToWrite);
        try {
            data.save(d);
        } catch (IOException e) {
            e.printStackTrace();
            getLogger().severe("Failed to save data.yml!");
        }
    }

    /**
     * Integer counterpart of writeStringData with the same load, set and save cycle; when the save
     * fails the error is logged as severe and the value stays only in the discarded copy.
     */
    private void writeIntData(String path, int dataToWrite)
    {
        File d = new File(this.getDataFolder() + File.separator + "data.yml");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(d);
        data.set(path, dataToWrite);
        try {
            data.save(d);
        } catch (IOException e) {
            e.printStackTrace();
            getLogger().severe("Failed to save data.yml!");
        }
    }

    /**
     * Treats message as a key into messages.yml, not as text, and sends nothing when the key is
     * missing. Otherwise %payment% becomes String.valueOf(money), so 0 prints as "0.0", %player%
     * becomes the name of the player receiving the message, and %item% the given text, before &
     * colour codes are translated. Example: key item-receive with item "Vault" turns the default
     * "&aReceived %item%" into "&aReceived Vault" before translation.
     */
    private void sendMessage(Player player, String message, double money, String item)
    {
        File f = new File(this.getDataFolder() + File.separator + "messages.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
        message = config.getString(message);
        if (message == null)
        {
            return;
        }
        else
        {
            message = message.replace("%payment%", String.valueOf(money));
            message = message.replace("%player%", player.getName());
            message = message.replace("%item%", item);
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        }
    }

    /**
     * Looks up the messages.yml value under title.<color>, e.g. "red" reads title.red, and returns
     * it with & colour codes translated.
     */
    private String getColor(String color)
    {
        File f = new File(this.getDataFolder() + File.separator + "messages.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
        color = config.getString("title." + color + "");
        color = ChatColor.translateAlternateColorCodes('&', color);
        return color;
    }
    ///////////////////////////////////
    ////On Enable & Disable
    ////////////////////////////////////
    public void onEnable()
    {
        // Start-up order: clear opened, register this instance for its @EventHandler methods,
        // write config defaults, hook the economy, make sure messages.yml and data.yml exist, seed
        // vaults from data.yml, start the particle timer, then fill in default messages. The two
        // files are created before anything loads them so later loads always find a file.
        opened.clear();
        Bukkit.getServer().getPluginManager().registerEvents(this, this);

        // Save the config
        getConfig().options().copyDefaults(true);
        // copyDefaults(true) merges the bundled defaults into the loaded config, so saveConfig
        // writes any missing keys into config.yml.
        saveConfig();

        // If the config file doesn't exist - create it
        File file = new File(this.getDataFolder() + File.separator + "config.yml");
        if (!file.exists())
        {
            saveDefaultConfig();
        }

        // Set up the economy
        setupEconomy();

        // An empty messages.yml is created so setMessage, sendMessage and getColor always have a
        // file to load; the default templates are written at the end of onEnable.
        File f = new File(this.getDataFolder() + File.separator + "messages.yml");
        if (!f.exists())
        {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // data.yml is created empty here; its blocks section appears only when onBlockPlace saves
        // the first vault.
        File d = new File(this.getDataFolder() + File.separator + "data.yml");
        if (!d.exists())
        {
            try {
                d.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        YamlConfiguration data = YamlConfiguration.loadConfiguration(d);
        // Only the direct children of blocks are taken, each a "x, y, z, world" key that the
        // particle task splits back apart; with no blocks section, vaults stays empty until a
        // vault is placed.
        if (data.contains("blocks")) {
            for (String s : data.getConfigurationSection("blocks").getKeys(false))
            {
                vaults.add(s);
            }
        }

        // Timer task that draws PORTAL and ENCHANTMENT_TABLE particles above every vault in vaults
        // on each run, so the list must hold exactly the live vault keys for particles to match
        // the world.
        BukkitRunnable particleEffect = new BukkitRunnable() {
            @Override
            public void run() {
                for (String s : vaults) {
                    // Splitting on ", " recovers the block; "12, 64, 30, world" gives the location
                    // 12.5, 65, 30.5 in that world, the centre of the block's top face.
                    String[] parts = s.split(", ");
                    String blockX = parts[0];
                    String blockY = parts[1];
                    String blockZ = parts[2];
                    String world = parts[3];

                    Location loc = new Location(getServer().getWorld(world), Integer.parseInt(blockX) + 0.5, Integer.parseInt(blockY) + 1, Integer.parseInt(blockZ) + 0.5);

                    // vault.particle.spreadout chooses between the two pairs of calls: true passes
                    // 1 for the first three arguments, false passes 0, and the remaining arguments
                    // match. The flag is read on every run, so reloading the config changes the
                    // effect without restarting the task.
                    if (!getConfig().getBoolean("vault.particle.spreadout")) {
                        ParticleEffect.PORTAL.display(0, 0, 0, 0, 15, loc, 40);
                        ParticleEffect.ENCHANTMENT_TABLE.display(0, 0, 0, 0, 15, loc, 40);
                    }
                    if (getConfig().getBoolean("vault.particle.spreadout")) {
                        ParticleEffect.PORTAL.display(1, 1, 1, 0, 15, loc, 40);
                        ParticleEffect.ENCHANTMENT_TABLE.display(1, 1, 1, 0, 15, loc, 40);
                    }
                }
            }
        };
        // Delay 0 and period 10 ticks: the particles are redrawn twice a second at the normal 20
        // ticks per second.
        particleEffect.runTaskTimer(this, 0, 10);

        // Defaults for three of the keys this class sends. no-permission gets no default here, so
        // the permission refusal in onCommand stays silent unless messages.yml defines that key.
        setMessage("item-receive", "&aReceived %item%");
        setMessage("reload-config", "&aReloaded config.");
        setMessage("item-give", "&aGiven %player% %item%");
        return;
    }
    public void onDisable()
    {
        // Drops every window pairing when the plugin shuts down.
        opened.clear();
    }

    ///////////////////////////////////
    ////Command Handler
    ////////////////////////////////////

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Three branches on the label endervault: a player sender, any other sender such as the
        // console, and a help reply for other labels. Players need endervault.admin for everything
        // except help and shop; the console branch checks no permission and needs explicit target
        // names.
        if (cmd.getLabel().equalsIgnoreCase("endervault") && sender instanceof Player) {
            Player player = (Player) sender;

            // /envault
            switch (args.length) {
                // With no arguments the help menu is the whole answer.
                case 0: {
                    player.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "Ender Vault help menu");
                    player.sendMessage(ChatColor.DARK_AQUA + "<> = required, [] = optional");
                    player.sendMessage(ChatColor.BLUE + "/env :" + ChatColor.AQUA + " view this menu");
                    player.sendMessage(ChatColor.BLUE + "/env vault [player] [amount] :" + ChatColor.AQUA + " receive an ender vault");
                    player.sendMessage(ChatColor.BLUE + "/env lockpick <tier> [player] [amount] :" + ChatColor.AQUA + " receive a lockpick");
                    player.sendMessage(ChatColor.BLUE + "/env list :" + ChatColor.AQUA + " list all ender vaults and their locations");
                    player.sendMessage(ChatColor.BLUE + "/env shop :" + ChatColor.AQUA + " open the lockpick shop <DISABLED>");
                    player.sendMessage(ChatColor.BLUE + "/env reload :" + ChatColor.AQUA + " reload the config");
                    return true;
                }

                // Case 1 only acts on shop; any other single argument falls through the empty
                // default and continues to the subcommand checks below, as do longer argument
                // lists.
                case 1: {
                    if (args[0].equals("shop"))
                    {
                        // Both branches send the same text, so the shop answer does not depend on
                        // the endervault.shop permission.
                        if (!player.hasPermission("endervault.shop"))
                        {
                            player.sendMessage(ChatColor.RED + "The shop is disabled in this version of the plugin.");
                            return true;
                        }
                        // DISABLED SHOP
                        player.sendMessage(ChatColor.RED + "The shop is disabled in this version of the plugin.");
                        return true;
                    }
                }

                default: {}
            }

            // /env <subcommand>
            if (args.length >= 1) {

                // Has permission
                if (!sender.hasPermission("endervault.admin")) {
                    // Every later subcommand, an unknown one included, needs endervault.admin;
                    // without it the no-permission template is sent, which is silent unless
                    // messages.yml defines that key.
                    sendMessage(player, "no-permission", 0, "null");
                    return true;
                }

                // List all enderchests
                if (args[0].equals("list")) {
                    // Reads data.yml fresh and prints one entry per vault key. A missing blocks
                    // section and an empty one give the same reply.
                    File d = new File(this.getDataFolder() + File.separator + "data.yml");
                    YamlConfiguration data = YamlConfiguration.loadConfiguration(d);

                    if (!data.contains("blocks")) {
                        player.sendMessage(ChatColor.RED + "There is no information to collect :C (nobody has created an ender vault :C)");
                        return true;
                    }

                    // getKeys(false) gives only the vault keys themselves, not their contents and
                    // owner children.
                    Set<String> keys = data.getConfigurationSection("blocks").getKeys(false);

                    if (keys.size() == 0)
                    {
                        player.sendMessage(ChatColor.RED + "There is no information to collect :C (nobody has created an ender vault :C)");
                        return true;
                    }

                    player.sendMessage(ChatColor.GREEN + "Getting " + keys.size() + " different sets of information...");

                    for (String key : keys) {
                        // Owner fields come from the two child keys that onBlockPlace writes,
                        // while the coordinates are parsed from the key itself; "12, 64, 30,
                        // world" prints X 12, Y 64, Z 30, W world.
                        String ownerUniqueId = data.getString("blocks." + key + ".ownerUniversallyUniqueIdentifier");
                        String ownerName = data.getString("blocks." + key + ".ownerRecentName");

                        String[] parts = key.split(", ");
                        String blockX = parts[0];
                        String blockY = parts[1];
                        String blockZ = parts[2];
                        String world = parts[3];


                        player.sendMessage(" ");
                        player.sendMessage(ChatColor.DARK_AQUA + "X: " + ChatColor.AQUA + blockX + ChatColor.DARK_AQUA + " Y: " + ChatColor.AQUA + blockY + ChatColor.DARK_AQUA + " Z: " + ChatColor.AQUA + blockZ + ChatColor.DARK_AQUA + " W: " + ChatColor.AQUA + world);
                        player.sendMessage(ChatColor.DARK_AQUA + "UUID: " + ChatColor.AQUA + ownerUniqueId + ChatColor.DARK_AQUA + " Name: " + ChatColor.AQUA + ownerName);
                    }

                    player.sendMessage(" ");
                    player.sendMessage(ChatColor.GREEN + "Total: " + keys.size());
                    return true;
                }

                // Reload config
                if (args[0].equals("reload")) {
                    // Only config.yml is reloaded; messages.yml and data.yml are read from disk on
                    // every use anyway, so edits to them need no reload.
                    this.reloadConfig();
                    sendMessage(player, "reload-config", 0, "null");
                    return true;
                }

                if (args[0].equals("vault")) {
                    // /env vault [player] [amount]: the target defaults to the sender. A second
                    // argument has to name an online player, matched ignoring case, or the command
                    // stops with a not-found message and gives nothing.
                    Player target = player;

                    if (args.length >= 2) {

                        Boolean playerFound = false;
                        // A linear scan of online players; the first case-insensitive name match
                        // wins and ends the loop.
                        for (Player targetfinder : Bukkit.getServer().getOnlinePlayers()) {
                            if (targetfinder.getName().equalsIgnoreCase(args[1])) {
                                target = targetfinder;
                                playerFound = true;
                                break;
                            }
                        }
                        if (!playerFound) {
                            player.sendMessage(ChatColor.RED + "Target (" + args[1] + ") not found");
                            return true;
                        }
                    } else {
                        target = player;
                    }


                    // getItem's vault branch never reads tier, so this value has no effect on the
                    // item.
                    String tier = "1";


                    int amount = 1;

                    // Amount is parsed only when exactly three arguments are given. A non-number
                    // sends a warning but keeps amount at 1 and still gives the item; anything
                    // above 64 is cut to 64, so "/env vault Steve 100" gives 64 vaults.
                    if (args.length == 3) {
                        try {
                            amount = Integer.parseInt(args[2]);
                        } catch (NumberFormatException e) {
                            player.sendMessage(ChatColor.RED + args[2] + " is not a number!");
                        }

                        if (amount > 64) {
                            amount = 64;
                            player.sendMessage(ChatColor.GOLD + "Amount lowered to 64");
                        }

                    }

                    // sendMessage true is allowed here because this branch only runs for player
                    // senders, whom getItem casts to Player for the item-give message.
                    getItem(player, target, tier, false, amount, true);
                    return true;
                }

                // /env lockpick <tier> [player] [amount]: args[1] is the tier, which getItem
                // checks against the configured lockpick tiers.
                if (args[0].equals("lockpick")) {
                    Player target = player;
                    if (args.length == 3) {

                        Boolean playerFound = false;
                        for (Player targetfinder : Bukkit.getServer().getOnlinePlayers()) {
                            if (targetfinder.getName().equalsIgnoreCase(args[2])) {
                                target = targetfinder;
                                playerFound = true;
                                break;
                            }
                        }
                        if (!playerFound) {
                            player.sendMessage(ChatColor.RED + "Target (" + args[2] + ") not found");
                            return true;
                        }
                    } else {
                        target = player;
                    }


                    String tier = args[1];
                    int amount = 1;

                    // Same parsing and 64 cap as the vault branch, read from the fourth argument.
                    if (args.length == 4) {
                        try {
                            amount = Integer.parseInt(args[3]);
                        } catch (NumberFormatException e) {
                            player.sendMessage(ChatColor.RED + args[3] + " is not a number!");
                        }

                        if (amount > 64) {
                            amount = 64;
                            player.sendMessage(ChatColor.GOLD + "Amount lowered to 64");
                        }

                    }

                    // With sendMessage true the giver gets item-give and the target item-receive;
                    // an unknown tier makes getItem reply with an error instead.
                    getItem(player, target, tier, true, amount, true);

                    return true;
                }

            }

            // Reached by any argument list the checks above did not handle, such as an unknown
            // subcommand from an admin, which gets the help menu and a true result.
            player.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "Ender Vault help menu");
            player.sendMessage(ChatColor.DARK_AQUA + "<> = required, [] = optional");
            player.sendMessage(ChatColor.BLUE + "/env :" + ChatColor.AQUA + " view this menu");
            player.sendMessage(ChatColor.BLUE + "/env vault [player] [amount] :" + ChatColor.AQUA + " receive an ender vault");
            player.sendMessage(ChatColor.BLUE + "/env lockpick <tier> [player] [amount] :" + ChatColor.AQUA + " receive a lockpick");
            player.sendMessage(ChatColor.BLUE + "/env list :" + ChatColor.AQUA + " list all ender vaults and their locations");
            player.sendMessage(ChatColor.BLUE + "/env shop :" + ChatColor.AQUA + " open the lockpick shop <DISABLED>");
            player.sendMessage(ChatColor.BLUE + "/env reload :" + ChatColor.AQUA + " reload the config");
            return true;

        } else if (cmd.getLabel().equalsIgnoreCase("endervault") && !(sender instanceof Player)) {


            // Same help menu as players get, listed with [tier] in place of <tier>.
            switch (args.length) {
                case 0: {
                    sender.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "Ender Vault help menu");
                    sender.sendMessage(ChatColor.DARK_AQUA + "<> = required, [] = optional");
                    sender.sendMessage(ChatColor.BLUE + "/env :" + ChatColor.AQUA + " view this menu");
                    sender.sendMessage(ChatColor.BLUE + "/env vault [player] [amount] :" + ChatColor.AQUA + " receive an ender vault");
                    sender.sendMessage(ChatColor.BLUE + "/env lockpick [tier] [player] [amount] :" + ChatColor.AQUA + " receive a lockpick");
                    sender.sendMessage(ChatColor.BLUE + "/env list :" + ChatColor.AQUA + " list all ender vaults and their locations");
                    sender.sendMessage(ChatColor.BLUE + "/env shop :" + ChatColor.AQUA + " open the lockpick shop <DISABLED>");
                    sender.sendMessage(ChatColor.BLUE + "/env reload :" + ChatColor.AQUA + " reload the config");
                    return true;
                }

                default: {}

            }

            // /env <subcommand>
            if (args.length >= 1) {

                // List all enderchests
                if (args[0].equals("list")) {
                    File d = new File(this.getDataFolder() + File.separator + "data.yml");
                    YamlConfiguration data = YamlConfiguration.loadConfiguration(d);

                    if (!data.contains("blocks")) {
                        sender.sendMessage(ChatColor.RED + "There is no information to collect :C (nobody has created an ender vault :C)");
                        return true;
                    }

                    Set<String> keys = data.getConfigurationSection("blocks").getKeys(false);

                    if (keys.size() == 0)
                    {
                        sender.sendMessage(ChatColor.RED + "There is no information to collect :C (nobody has created an ender vault :C)");
                        return true;
                    }

                    sender.sendMessage(ChatColor.GREEN + "Getting " + keys.size() + " different sets of information...");

                    for (String key : keys) {
                        String ownerUniqueId = data.getString("blocks." + key + ".ownerUniversallyUniqueIdentifier");
                        String ownerName = data.getString("blocks." + key + ".ownerRecentName");

                        String[] parts = key.split(", ");
                        String blockX = parts[0];
                        String blockY = parts[1];
                        String blockZ = parts[2];
                        String world = parts[3];


                        sender.sendMessage(" ");
                        sender.sendMessage(ChatColor.DARK_AQUA + "X: " + ChatColor.AQUA + blockX + ChatColor.DARK_AQUA + " Y: " + ChatColor.AQUA + blockY + ChatColor.DARK_AQUA + " Z: " + ChatColor.AQUA + blockZ + ChatColor.DARK_AQUA + " W: " + ChatColor.AQUA + world);
                        sender.sendMessage(ChatColor.DARK_AQUA + "UUID: " + ChatColor.AQUA + ownerUniqueId + ChatColor.DARK_AQUA + " Name: " + ChatColor.AQUA + ownerName);
                    }

                    sender.sendMessage(" ");
                    sender.sendMessage(ChatColor.GREEN + "Total: " + keys.size());
                    return true;
                }

                // Reload config
                if (args[0].equals("reload")) {
                    // The console gets a fixed text rather than the reload-config template, since
                    // sendMessage needs a Player.
                    this.reloadConfig();
                    sender.sendMessage(ChatColor.GREEN + "Reloaded config.");
                    return true;
                }

                if (args[0].equals("vault")) {
                    // target starts null and is assigned by the default case before use, because
                    // the other cases return.
                    Player target = null;

                    // A bare "vault" has length 1 and gets help; two or more arguments require
                    // args[1] to be an online player, found ignoring case.
                    switch (args.length) {
                        case 0:{
                            sender.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "Ender Vault help menu");
                            sender.sendMessage(ChatColor.DARK_AQUA + "<> = required, [] = optional");
                            sender.sendMessage(ChatColor.BLUE + "/env :" + ChatColor.AQUA + " view this menu");
                            sender.sendMessage(ChatColor.BLUE + "/env vault [player] [amount] :" + ChatColor.AQUA + " receive an ender vault");
                            sender.sendMessage(ChatColor.BLUE + "/env lockpick [tier] [player] [amount] :" + ChatColor.AQUA + " receive a lockpick");
                            sender.sendMessage(ChatColor.BLUE + "/env list :" + ChatColor.AQUA + " list all ender vaults and their locations");
                            sender.sendMessage(ChatColor.BLUE + "/env shop :" + ChatColor.AQUA + " open the lockpick shop <DISABLED>");
                            sender.sendMessage(ChatColor.BLUE + "/env reload :" + ChatColor.AQUA + " reload the config");
                            return true;
                        }
                        case 1: {
                            sender.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "Ender Vault help menu");
                            sender.sendMessage(ChatColor.DARK_AQUA + "<> = required, [] = optional");
                            sender.sendMessage(ChatColor.BLUE + "/env :" + ChatColor.AQUA + " view this menu");
                            sender.sendMessage(ChatColor.BLUE + "/env vault [player] [amount] :" + ChatColor.AQUA + " receive an ender vault");
                            sender.sendMessage(ChatColor.BLUE + "/env lockpick [tier] [player] [amount] :" + ChatColor.AQUA + " receive a lockpick");
                            sender.sendMessage(ChatColor.BLUE + "/env list :" + ChatColor.AQUA + " list all ender vaults and their locations");
                            sender.sendMessage(ChatColor.BLUE + "/env shop :" + ChatColor.AQUA + " open the lockpick shop <DISABLED>");
                            sender.sendMessage(ChatColor.BLUE + "/env reload :" + ChatColor.AQUA + " reload the config");
                            return true;
                        }

                        default: {
                            // Same first-match scan as the player branch, but a miss here ends the
                            // command since there is no sender to fall back to.
                            Boolean playerFound = false;
                            for (Player targetfinder : Bukkit.getServer().getOnlinePlayers()) {
                                if (targetfinder.getName().equalsIgnoreCase(args[1])) {
                                    target = targetfinder;
                                    playerFound = true;
                                    break;
                                }
                            }
                            if (!playerFound) {
                                sender.sendMessage(ChatColor.RED + "Target (" + args[1] + ") not found");
                                return true;
                            }
                        }
                    }

                    String tier = "1";


                    int amount = 1;

                    // Amount follows the same rules as for players: only with three arguments,
                    // warning but default 1 on a non-number, capped at 64.
                    if (args.length == 3) {
                        try {
                            amount = Integer.parseInt(args[2]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(ChatColor.RED + args[2] + " is not a number!");
                        }

                        if (amount > 64) {
                            amount = 64;
                            sender.sendMessage(ChatColor.GOLD + "Amount lowered to 64");
                        }

                    }

                    // sendMessage false keeps getItem from casting a non-player sender to Player;
                    // only the target is messaged.
                    getItem(sender, target, tier, false, amount, false);

                    return true;
                }

                if (args[0].equals("lockpick")) {
                    // For the console a lockpick needs tier and target, so fewer than three
                    // arguments get the help menu.
                    Player target = null;

                    // Lengths 1 and 2 share the help case; from three arguments on, args[2] must
                    // be an online player.
                    switch (args.length) {
                        case 0: {
                            sender.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "Ender Vault help menu");
                            sender.sendMessage(ChatColor.DARK_AQUA + "<> = required, [] = optional");
                            sender.sendMessage(ChatColor.BLUE + "/env :" + ChatColor.AQUA + " view this menu");
                            sender.sendMessage(ChatColor.BLUE + "/env vault [player] [amount] :" + ChatColor.AQUA + " receive an ender vault");
                            sender.sendMessage(ChatColor.BLUE + "/env lockpick [tier] [player] [amount] :" + ChatColor.AQUA + " receive a lockpick");
                            sender.sendMessage(ChatColor.BLUE + "/env list :" + ChatColor.AQUA + " list all ender vaults and their locations");
                            sender.sendMessage(ChatColor.BLUE + "/env shop :" + ChatColor.AQUA + " open the lockpick shop <DISABLED>");
                            sender.sendMessage(ChatColor.BLUE + "/env reload :" + ChatColor.AQUA + " reload the config");
                            return true;
                        }
                        case 1:
                        case 2: {
                            sender.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "Ender Vault help menu");
                            sender.sendMessage(ChatColor.DARK_AQUA + "<> = required, [] = optional");
                            sender.sendMessage(ChatColor.BLUE + "/env :" + ChatColor.AQUA + " view this menu");
                            sender.sendMessage(ChatColor.BLUE + "/env vault [player] [amount] :" + ChatColor.AQUA + " receive an ender vault");
                            sender.sendMessage(ChatColor.BLUE + "/env lockpick [tier] [player] [amount] :" + ChatColor.AQUA + " receive a lockpick");
                            sender.sendMessage(ChatColor.BLUE + "/env list :" + ChatColor.AQUA + " list all ender vaults and their locations");
                            sender.sendMessage(ChatColor.BLUE + "/env shop :" + ChatColor.AQUA + " open the lockpick shop <DISABLED>");
                            sender.sendMessage(ChatColor.BLUE + "/env reload :" + ChatColor.AQUA + " reload the config");
                            return true;
                        }
                        default: {
                            Boolean playerFound = false;
                            for (Player targetfinder : Bukkit.getServer().getOnlinePlayers()) {
                                if (targetfinder.getName().equalsIgnoreCase(args[2])) {
                                    target = targetfinder;
                                    playerFound = true;
                                    break;
                                }
                            }
                            if (!playerFound) {
                                sender.sendMessage(ChatColor.RED + "Target (" + args[2] + ") not found");
                                return true;
                            }
                        }
                    }


                    // args[1] holds the tier for every length that reaches here, since shorter
                    // lists returned above.
                    String tier = args[1];
                    int amount = 1;

                    // The optional fourth argument is the amount, parsed and capped at 64 as for
                    // the vault subcommand.
                    if (args.length == 4) {
                        try {
                            amount = Integer.parseInt(args[3]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(ChatColor.RED + args[3] + " is not a number!");
                        }

                        if (amount > 64) {
                            amount = 64;
                            sender.sendMessage(ChatColor.GOLD + "Amount lowered to 64");
                        }

                    }

                    // An unknown tier makes getItem answer the console with an error message and
                    // give nothing.
                    getItem(sender, target, tier, true, amount, false);
                    // getItem sends no giver message for non-players, so the console gets this
                    // plain confirmation.
                    sender.sendMessage(ChatColor.GREEN + "Given " + target.getName() + " item");
                    return true;
                }

            }

            // Returning false for an unknown console subcommand lets Bukkit show the command's
            // usage text from plugin.yml.
            return false;
        } else
        {
            // Reached for any other label routed to this handler; it replies with the help menu
            // and reports the command as handled.
            sender.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "Ender Vault help menu");
            sender.sendMessage(ChatColor.DARK_AQUA + "<> = required, [] = optional");
            sender.sendMessage(ChatColor.BLUE + "/env :" + ChatColor.AQUA + " view this menu");
            sender.sendMessage(ChatColor.BLUE + "/env vault [player] [amount] :" + ChatColor.AQUA + " receive an ender vault");
            sender.sendMessage(ChatColor.BLUE + "/env lockpick [tier] [player] [amount] :" + ChatColor.AQUA + " receive a lockpick");
            sender.sendMessage(ChatColor.BLUE + "/env list :" + ChatColor.AQUA + " list all ender vaults and their locations");
            sender.sendMessage(ChatColor.BLUE + "/env shop :" + ChatColor.AQUA + " open the lockpick shop <DISABLED>");
            sender.sendMessage(ChatColor.BLUE + "/env reload :" + ChatColor.AQUA + " reload the config");
            return true;
        }
    }

    ///////////////////////////////////
    ////Methods
    ////////////////////////////////////

    public void getItem(CommandSender sender, Player target, String tier, Boolean lockPick, int amount, boolean sendMessage)
    {
        // Builds a vault or lockpick item and adds it to the target's inventory. Both kinds end
        // their lore with a hidden marker line that onPlayerInteract and onBlockPlace look for;
        // lockPick picks the kind, and sendMessage decides whether sender, which must then be a
        // Player, gets item-give.
        if (lockPick) {

            // Tiers are the direct child keys of lockpicking.lockpicks; any other tier string is
            // refused with a message and nothing is given.
            Set list =this.getConfig().getConfigurationSection("lockpicking.lockpicks").getKeys(false);
            if (!list.contains(tier))
            {
                sender.sendMessage(ChatColor.RED + "Lockpick " + tier + " does not exist");
                return;
            }

            // Give lockpick
            String pathRoot = "lockpicking.lockpicks." + tier + ".";

            // pathRoot points at the tier's section, so tier "2" reads
            // lockpicking.lockpicks.2.name here and lockpicking.lockpicks.2.lore below.
            String name = ChatColor.translateAlternateColorCodes('&', this.getConfig().getString(pathRoot + "name"));

            // Generate lore
            ArrayList<String> lore = new ArrayList<String>();
            // Configured lore lines are coloured one by one and keep their order; with no lore
            // set, the hidden marker becomes the only line.
            if (getConfig().isSet(pathRoot + "lore"))
            {
                for (String key : this.getConfig().getStringList(pathRoot + "lore"))
                {
                    key = ChatColor.translateAlternateColorCodes('&', key);
                    lore.add(key);
                }
            }

            // The marker "{lockpick: <tier>}" is what later identifies the item; onPlayerInteract
            // keeps only its digits, so tier "2" is read back as "2".
            lore.add(HiddenStringUtils.encodeString("{lockpick: " + tier + "}"));


            // Lockpicks are eyes of ender, which is why onPlayerInteract cancels right clicks with
            // a tagged one.
            ItemStack itemToGive = new ItemStack(Material.EYE_OF_ENDER);
            ItemMeta itemToGiveMeta = itemToGive.getItemMeta();
            itemToGiveMeta.setDisplayName(name);
            itemToGiveMeta.setLore(lore);
            itemToGive.setItemMeta(itemToGiveMeta);
            itemToGive.setAmount(amount);
            // The amount was already capped at 64 by onCommand.
            target.getInventory().addItem(itemToGive);

            // item-give goes to the giver and item-receive to the target; a player giving to
            // themselves receives both.
            if (sendMessage)
            {
                sendMessage((Player) sender, "item-give", 0, name);
            }
            sendMessage(target, "item-receive", 0, name);
        } else
        {
            // Vault items read the fixed section vault.name and vault.lore and carry no tier.
            String pathRoot = "vault" + ".";

            String name = ChatColor.translateAlternateColorCodes('&', this.getConfig().getString(pathRoot + "name"));

            // Generate lore
            ArrayList<String> lore = new ArrayList<String>();
            if (getConfig().isSet(pathRoot + "lore"))
            {
                for (String key : this.getConfig().getStringList(pathRoot + "lore"))
                {
                    key = ChatColor.translateAlternateColorCodes('&', key);
                    lore.add(key);
                }
            }

            // "{vault: vault}" is the exact marker that onBlockPlace compares, ignoring case,
            // before it records a placed frame as a vault.
            lore.add(HiddenStringUtils.encodeString("{vault: vault}"));


            // The item is an ENDER_PORTAL_FRAME so that placing it reaches onBlockPlace with that
            // block type.
            ItemStack itemToGive = new ItemStack(Material.ENDER_PORTAL_FRAME);
            ItemMeta itemToGiveMeta = itemToGive.getItemMeta();
            itemToGiveMeta.setDisplayName(name);
            itemToGiveMeta.setLore(lore);
            itemToGive.setItemMeta(itemToGiveMeta);
            itemToGive.setAmount(amount);
            target.getInventory().addItem(itemToGive);

            if (sendMessage)
            {
                sendMessage((Player) sender, "item-give", 0, name);
            }
            sendMessage(target, "item-receive", 0, name);
        }

    }

    ///////////////////////////////////
    ////Listener
    ////////////////////////////////////

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Handles right clicks for lockpicks and vaults. A right click with a tagged lockpick is
        // cancelled; a right click on a block that is a stored vault then opens it, starts a
        // lockpick attempt or refuses, depending on ownership, endervault.admin and the held item.
        Player player = event.getPlayer();

        // An eye of ender with no lore, or with no lockpick marker, returns here, before the vault
        // lookup further down.
        if ((event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR) && player.getItemInHand().getType().equals(Material.EYE_OF_ENDER)) {

            ItemStack itemToAnalyse = player.getItemInHand();
            if (!itemToAnalyse.getItemMeta().hasLore()) {
                return;
            }
            List<String> lore = itemToAnalyse.getItemMeta().getLore();
            int idLocation = lore.size() - 1;

            // Find tier
            String tier;
            int chance = 10;
            boolean loreFound = false;
            // Each lore line is decoded; lines with no hidden text come back null and are skipped,
            // and the first line holding "{lockpick: " supplies the tier.
            for (String key : lore) {

                // De-code lore
                key = HiddenStringUtils.extractHiddenString(key);

                if (key == null) {
                    loreFound = false;
                    continue;
                }
                if (key.contains("{lockpick: ")) {
                    // Stripping every run of non-digits keeps the tier number, e.g. "{lockpick:
                    // 2}" becomes "2".
                    key = key.replaceAll("\\D+", "");
                    tier = key;

                    // The tier's success-percent is parsed as a whole number; 25 gives a chance of
                    // 25.
                    chance = Integer.parseInt(getConfig().getString("lockpicking.lockpicks." + tier + ".success-percent"));
                    loreFound = true;
                    break;
                }
            }
            if (!loreFound) {
                return;
            }

            // Cancelling keeps the eye of ender from acting as a normal item; a click on a block
            // still goes on to the vault check below.
            event.setCancelled(true);
        }

        // Only block clicks can open or pick a vault; right clicks in the air end after the
        // lockpick check above.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Block block = event.getClickedBlock();

            File d = new File(this.getDataFolder() + File.separator + "data.yml");
            YamlConfiguration data = YamlConfiguration.loadConfiguration(d);

            // A fresh 54-slot window is built per click; it is swapped below for another viewer's
            // live window of the same vault.
            Inventory inv = Bukkit.createInventory(null, 54, "Ender Vault");

            int blockX = block.getX();
            int blockY = block.getY();
            int blockZ = block.getZ();
            World world = block.getWorld();

            // Same "x, y, z, world" form as the data.yml keys; block 12, 64, 30 in world gives
            // "12, 64, 30, world".
            String location = blockX + ", " + blockY + ", " + blockZ + ", " + world.getName();
            Location loc = block.getLocation();

            // Data section
            {
                // Keys are compared part by part as strings with the clicked block, so only an
                // exact match is a vault; clicks on other blocks end at the vaultFound check.
                Boolean vaultFound = false;
                if (data.contains("blocks")) {
                    Set<String> keys = data.getConfigurationSection("blocks").getKeys(false);
                    for (String key : keys) {
                        String ownerUniqueId = data.getString("blocks." + key + ".ownerUniversallyUniqueIdentifier");
                        String ownerName = data.getString("blocks." + key + ".ownerRecentName");

                        String[] parts = key.split(", ");
                        String dataBlockX = parts[0];
                        String dataBlockY = parts[1];
                        String dataBlockZ = parts[2];
                        String dataWorld = parts[3];

                        // World names must match too, so the same coordinates in another world are
                        // a different vault.
                        if (String.valueOf(blockX).equals(dataBlockX) && String.valueOf(blockY).equals(dataBlockY) && String.valueOf(blockZ).equals(dataBlockZ) && world.getName().equals(dataWorld)) {

                            // Every click on a vault is cancelled, so the frame's own block
                            // interaction never happens.
                            event.setCancelled(true);

                            // Non-admins who do not own the vault can get in only by lockpicking;
                            // admins and owners skip this block and open the vault, admins with a
                            // notice when it is not theirs.
                            if (!player.hasPermission("endervault.admin") && !ownerUniqueId.equals(player.getUniqueId().toString())) {

                                // This repeats the lore decoding above to get the tier and chance
                                // for the attempt on this vault.
                                if (player.getItemInHand() != null && player.getItemInHand().getType().equals(Material.EYE_OF_ENDER)) {

                                    ItemStack itemToAnalyse = player.getItemInHand();
                                    if (!itemToAnalyse.getItemMeta().hasLore()) {
                                        return;
                                    }
                                    List<String> lore = itemToAnalyse.getItemMeta().getLore();
                                    int idLocation = lore.size() - 1;

                                    // Find tier
                                    String tier;
                                    int chance = 10;
                                    boolean loreFound = false;
                                    for (String key1 : lore) {

                                        // De-code lore
                                        key1 = HiddenStringUtils.extractHiddenString(key1);

                                        if (key1 == null) {
                                            loreFound = false;
                                            continue;
                                        }
                                        if (key1.contains("{lockpick: ")) {
                                            key1 = key1.replaceAll("\\D+", "");
                                            tier = key1;

                                            chance = Integer.parseInt(getConfig().getString("lockpicking.lockpicks." + tier + ".success-percent"));
                                            loreFound = true;
                                            break;
                                        }
                                    }
                                    if (!loreFound) {
                                        return;
                                    }

                                    // The click is already cancelled; the attempt goes ahead only
                                    // if no session is running.
                                    event.setCancelled(true);


                                    // Only one lockpick session can run server-wide; while picking
                                    // holds an entry, every other attempt is told to wait and
                                    // keeps its lockpick, because the item is taken only after
                                    // this check.
                                    if (!picking.isEmpty()) {
                                        event.getPlayer().sendMessage(ChatColor.LIGHT_PURPLE + "(!) Please wait a while to lockpick...");
                                        return;
                                    }

                                    // Remove item
                                    if (itemToAnalyse.getAmount() == 1) {
                                        // A stack of one leaves the hand empty and a larger stack
                                        // loses one, so each attempt costs exactly one lockpick
                                        // whatever its outcome.
                                        player.setItemInHand(null);
                                    } else {
                                        // decrease it by 1 and add it back to their hand
                                        int newAmount = itemToAnalyse.getAmount() - 1;
                                        itemToAnalyse.setAmount(newAmount);
                                        player.setItemInHand(itemToAnalyse);
                                    }

                                    // Starts stage one with the vault owner's stored name as the
                                    // window title; the vault window is not opened for this click.
                                    lockPickingProcess(player, loc, ownerName, chance);
                                    return;
                                } else {
                                    player.sendMessage(ChatColor.RED + "You cannot enter other people's ender vaults!");
                                    return;
                                }
                            } else if (player.hasPermission("endervault.admin") && !ownerUniqueId.equals(player.getUniqueId().toString())) {
                                // Admins opening someone else's vault get this notice and then the
                                // normal vault window below; owners get no message.
                                player.sendMessage(ChatColor.GREEN + "Bypassed lock picking and forcibly broken into vault");
                            }
                            // vaultFound is reached only by admins and owners, since the other
                            // paths return above.
                            vaultFound = true;
                        }
                    }
                }
                // No stored key matched the clicked block, so it is not a vault and the click is
                // left alone.
                if (!vaultFound) {
                    return;
                }
            }

            // The saved contents list is turned back into an array for the window.
            ItemStack[] content = (ItemStack[]) ((List) data.get("blocks." + location + ".contents")).toArray(new ItemStack[0]);


            // These disk contents are used only when the loop below finds no viewer; a live window
            // of another viewer replaces them, since its unsaved changes are newer than data.yml.
            inv.setContents(content);
            // A vault that another player has open is shared with them, so both change the same
            // items and neither close overwrites the other's.
            for (Player viewer : Bukkit.getOnlinePlayers()) {
                // If several viewers match, the last one found in the online list supplies the
                // window.
                if (opened.contains(viewer.getName() + ", " + location)) {
                    inv = viewer.getOpenInventory().getTopInventory();
                }
            }
            // Opening a window for a player whose session saw a vault shared by several viewers
            // gives them all the same Inventory object.
            player.openInventory(inv);
            // The entry tells onCloseInventory which vault to save when this player closes;
            // opening twice without closing adds a second entry, and each close removes one.
            opened.add(player.getName() + ", " + location);
        }
    }

    /**
     * Routes clicks by window title: stage-one clicks only raise stop flags, stage-two clicks
     * spend picks, and stage-three clicks are blocked. Clicks in all three views are cancelled.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        Inventory inv = event.getInventory();
        File d = new File(this.getDataFolder() + File.separator + "data.yml");
        YamlConfiguration.loadConfiguration(d);

        // The stage-one title is "Lockpicking: " followed by the vault owner's name, so it is
        // matched with contains.
        if (inv.getName().contains("Lockpicking: "))
        {
            // Cancelling keeps the border, reel and stop items from being taken out of the window.
            event.setCancelled(true);

            ItemStack stopped = new ItemStack(Material.BARRIER);
            ItemMeta stoppedM = stopped.getItemMeta();
            stoppedM.setDisplayName(" ");
            stopped.setItemMeta(stoppedM);

            // Slots 12, 13 and 14 hold the three stop items; a click only sets a flag, and the
            // matching timer task acts on it at its next run, up to 5 ticks later.
            if (event.getSlot() == 12)
            {
                slotOneCancel = true;

            }

            if (event.getSlot() == 13)
            {
                slotTwoCancel = true;
            }

            if (event.getSlot() == 14)
            {
                slotThreeCancel = true;
            }
        } else if (inv.getName().contains("Lockpicking - Stage 2"))
        {
            // Stage two: each click on a pane not chosen yet uses one pick and marks that slot.
            // With no session running, clicks are blocked and ignored.
            event.setCancelled(true);

            if (picking.isEmpty())
            {
                return;
            }

            // A chosen pane, the player's own inventory and a click outside the window take none.
            if (event.getRawSlot() < 0 || event.getRawSlot() >= inv.getSize() || inv.getItem(event.getRawSlot()).getDurability() != 5)
            {
                return;
            }


            // Get picking player
            String dataName;
            String dataBlockX;
            String dataBlockY;
            String dataBlockZ;
            String dataWorld;
            String dataAmount;
            // The session entry is found by name and rebuilt with remaining one lower, e.g.
            // "Steve, 12, 64, 30, world, 6" becomes "Steve, 12, 64, 30, world, 5". Clearing before
            // re-adding keeps picking at one entry. The pane test above works because
            // lockPickingProcess2 marks picked panes with data value 1 while unpicked ones keep 5.
            for (String key : picking)
            {
                if (key.contains(player.getName()))
                {
                    String[] parts = key.split(", ");
                    dataName = parts[0];
                    dataBlockX = parts[1];
                    dataBlockY = parts[2];
                    dataBlockZ = parts[3];
                    dataWorld = parts[4];
                    dataAmount = parts[5];

                    int remaining = Integer.parseInt(dataAmount);

                    remaining = remaining - 1;

                    // clear followed by add replaces the entry in place, since only one session
                    // exists at a time.
                    picking.clear();

                    picking.add(player.getName() + ", " + dataBlockX + ", " + dataBlockY + ", " + dataBlockZ + ", " + dataWorld + ", " + remaining);
                    break;
                }
            }




            // lockPickingProcess2 reads the decremented count back from picking, so the update
            // above must come first; after the sixth pick it reads 0 and reveals the vault.
            lockPickingProcess2(player, event.getSlot(), inv);
        } else if (inv.getName().contains("Lockpicking - Stage 3"))
        {
            // The stage-three view shows where the chosen slots fell over the vault's items, so
            // nothing may be taken from it; the rewards window opened later has another title and
            // is not blocked here.
            event.setCancelled(true);
        }
    }

    /**
     * Turns a placed ender portal frame into a vault when the item in hand carries the vault
     * marker. Plain frames place normally; tagged ones are refused within 6 blocks of another
     * vault in the same world, otherwise an empty contents list and the owner are written to
     * data.yml.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        if (block.getType() != Material.ENDER_PORTAL_FRAME) {
            return;
        }

        // Is the block placing event cancelled?
        if (event.isCancelled()) {
            // A placement already cancelled by an earlier handler is left alone, so no record is
            // written for a block that never appears.
            return;
        }

        // Set event to cancelled until otherwise proven
        event.setCancelled(true);

        // Does item have lore? (if it doesnt there's no way it would be an ender vault so don't continue any more)
        ItemStack itemToAnalyse = player.getItemInHand();
        if (!itemToAnalyse.getItemMeta().hasLore()) {
            event.setCancelled(false);
            return;
        }
        // The marker may sit on any lore line; the loop below checks them all.
        List<String> lore = itemToAnalyse.getItemMeta().getLore();
        int idLocation = lore.size() - 1;

        String name = getConfig().getString("vault.name");

        // Check if item does not have hidden string (if it doesnt there's no way it would be an ender vault so don't continue any more)
        // De-code lore
        boolean loreFound = false;
        // Only a hidden line equal to "{vault: vault}", ignoring case, marks a vault; a lockpick
        // marker or ordinary lore lets the frame place as a plain block.
        for (String key : lore) {
            key = HiddenStringUtils.extractHiddenString(key);

            if (key == null) {
                loreFound = false;
                continue;
            }
            if (key.equalsIgnoreCase("{vault: vault}")) {
                loreFound = true;
                break;
            }
        }
        if (!loreFound) {
            event.setCancelled(false);
            return;
        }

        // Place event is not cancelled
        event.setCancelled(false);

        // Get data file
        File d = new File(this.getDataFolder() + File.separator + "data.yml");
        // Loaded after the marker check, so plain frames never touch data.yml.
        YamlConfiguration data = YamlConfiguration.loadConfiguration(d);

        // Coordinate section
        int blockX = block.getX();
        int blockY = block.getY();
        int blockZ = block.getZ();
        World world = block.getWorld();
        Location loc = block.getLocation();


        // Generate index name
        String location = blockX + ", " + blockY + ", " + blockZ + ", " + world.getName();

        // Search for ender vaults within 6 blocks
        if (data.contains("blocks")) {
            // Every stored vault is tested, and the first one closer than 6 blocks refuses the
            // placement.
            Set<String> keys = data.getConfigurationSection("blocks").getKeys(false);
            for (String key : keys) {

                if (!data.contains("blocks"))
                {
                    break;
                }

                String ownerUniqueId = data.getString("blocks." + key + ".ownerUniversallyUniqueIdentifier");
                String ownerName = data.getString("blocks." + key + ".ownerRecentName");

                // The key is split back into coordinates the same way as in the other handlers.
                String[] parts = key.split(", ");
                String dataBlockX = parts[0];
                String dataBlockY = parts[1];
                String dataBlockZ = parts[2];
                String dataWorld = parts[3];

                // Vaults of other worlds are never too close.
                if (!dataWorld.equals(world.getName())) {
                    continue;
                }

                // Location.distance rejects locations in different worlds with an exception, which
                // the world check above avoids.
                World dataWorldObj = getServer().getWorld(dataWorld);
                Location dataLoc = new Location(dataWorldObj, Integer.parseInt(dataBlockX), Integer.parseInt(dataBlockY), Integer.parseInt(dataBlockZ));
                double distance = loc.distance(dataLoc);
                // Distance is measured between block corners; a vault at 0, 64, 0 blocks a new one
                // at 3, 64, 4 (distance 5) but allows 0, 64, 6 (distance 6, not below 6).
                if (distance < 6) {
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "This ender vault is too close to another one");
                    return;
                }
            }
        }

        // Create inventory
        Inventory inv = Bukkit.createInventory(null, 54);

        // Add inventory to YAML file
        data.set("blocks." + location + ".contents", inv.getContents());
        // A blank 54-slot inventory supplies the empty contents list that onPlayerInteract later
        // loads. This copy is saved before writeStringData runs because that method reloads
        // data.yml from disk: saving afterwards would erase the owner fields, and not saving would
        // lose the contents.
        try {
            data.save(d);
        } catch (IOException e) {
            e.printStackTrace();
            getLogger().severe("Failed to save data!");
        }

        // Add on all the info
        writeStringData("blocks." + location + ".ownerUniversallyUniqueIdentifier", player.getUniqueId().toString());
        // Each call reloads and saves data.yml, so the UUID written just before is kept.
        writeStringData("blocks." + location + ".ownerRecentName", player.getName());


        // Adding the key here starts particles at the new vault without a restart.
        vaults.add(location);

        player.sendMessage(ChatColor.GREEN + "Ender Vault created at: " + blockX + ", " + blockY + ", " + blockZ + ", " + world.getName());
    }

    /**
     * Guards vault blocks: non-owners without endervault.admin are refused, while owners and
     * admins break the frame, drop every stored stack at the block and delete the record. Breaking
     * a frame that is not a stored vault goes ahead untouched.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        // Only frames can be vaults, so other blocks skip the data.yml load entirely.
        if (block.getType() != Material.ENDER_PORTAL_FRAME) {
            return;
        }

        // Coordinate section
        int blockX = block.getX();
        int blockY = block.getY();
        int blockZ = block.getZ();
        World world = block.getWorld();

        // Generate index name
        String location = blockX + ", " + blockY + ", " + blockZ + ", " + world.getName();

        // Check if ender vault exists
        File d = new File(this.getDataFolder() + File.separator + "data.yml");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(d);
        // With no blocks section there are no vaults and the break proceeds.
        if (!data.contains("blocks")) {
            return;
        }
        Set<String> keys = data.getConfigurationSection("blocks").getKeys(false);
        Boolean vaultFound = false;
        for (String key : keys) {
            String ownerUniqueId = data.getString("blocks." + key + ".ownerUniversallyUniqueIdentifier");
            String ownerName = data.getString("blocks." + key + ".ownerRecentName");

            String[] parts = key.split(", ");
            String dataBlockX = parts[0];
            String dataBlockY = parts[1];
            String dataBlockZ = parts[2];
            String dataWorld = parts[3];

            // Same part-by-part match as onPlayerInteract; when it holds, key and location name
            // the same vault.
            if (String.valueOf(blockX).equals(dataBlockX) && String.valueOf(blockY).equals(dataBlockY) && String.valueOf(blockZ).equals(dataBlockZ) && world.getName().equals(dataWorld)) {
                // Cancelled first so the refusal path leaves the frame standing; only the two
                // allowed branches uncancel it.
                event.setCancelled(true);
                // Non-admins who are not the owner keep the vault intact and get a refusal
                // message.
                if (!player.hasPermission("endervault.admin") && !ownerUniqueId.equals(player.getUniqueId().toString())) {
                    player.sendMessage(ChatColor.RED + "You cannot break other people's ender vaults!");
                    return;
                }
                vaultFound = true;
                // Admins and owners go through the same steps apart from the message: drop the
                // stored items, remove the key from vaults so particles stop, and delete the whole
                // blocks.<key> section.
                if (player.hasPermission("endervault.admin")) {
                    player.sendMessage(ChatColor.GREEN + "Forcefully broken an ender vault.");
                    event.setCancelled(false);
                    ItemStack [] content = (ItemStack[]) ((List) data.get("blocks." + location + ".contents")).toArray(new ItemStack[0]);
                    // Empty slots come back as null and are skipped.
                    for (ItemStack item : content) if (item != null) block.getWorld().dropItemNaturally(block.getLocation(), item);
                    vaults.remove(location);
                    // Setting the section to null removes contents and owner fields together; a
                    // player still viewing the vault then saves nothing on close, because
                    // onCloseInventory checks that the section exists.
                    data.set("blocks." + key, null);
                    try {
                        data.save(d);
                    } catch (IOException e) {
                        e.printStackTrace();
                        getLogger().severe("Failed to save data!");
                    }
                    return;
                } else if (!player.hasPermission("endervault.admin"))
                {
                    // An owner without endervault.admin breaks their own vault with the same drop
                    // and delete steps.
                    player.sendMessage(ChatColor.GREEN + "Broken ender vault.");
                    event.setCancelled(false);
                    ItemStack [] content = (ItemStack[]) ((List) data.get("blocks." + location + ".contents")).toArray(new ItemStack[0]);
                    for (ItemStack item : content) if (item != null) block.getWorld().dropItemNaturally(block.getLocation(), item);
                    vaults.remove(location);
                    data.set("blocks." + key, null);
                    try {
                        data.save(d);
                    } catch (IOException e) {
                        e.printStackTrace();
                        getLogger().severe("Failed to save data!");
                    }
                    return;
                }
            }
        }
    }

    /**
     * Handles window closes in three ways: closing stage two ends the lockpick session, closing
     * stage one stops every reel, and closing a vault window writes its contents to data.yml and
     * removes the player's opened entry.
     */
    @EventHandler
    public void onCloseInventory(InventoryCloseEvent event) {
        // If picking close the picking inventory

        if (event.getInventory().getName() == "Lockpicking - Stage 2")
        {
            // Clearing picking lets the next attempt start; onInventoryClick also ignores
            // stage-two clicks while it is empty.
            picking.clear();
            return;
        } else if (event.getInventory().getName().contains("Lockpicking: "))
        {
            // cancel all the slots
            slotOneCancel = true;
            slotTwoCancel = true;
            slotThreeCancel = true;
            // Stage-one windows are never vault windows, so the vault save below is skipped for
            // them.
            return;
        }

        // Return if player does not have an enderchest open
        boolean playerFound = false;
        // These hold the parts of each entry in turn; after the loop they belong to the first
        // entry with this player's name, or playerFound is false and the handler returns.
        String dataName = null;
        String dataBlockX = null;
        String dataBlockY = null;
        String dataBlockZ = null;
        String dataWorld = null;
        // Only the name part is compared, so the first vault entry of this player decides which
        // vault is saved.
        for (String key : opened)
        {
            String[] parts = key.split(", ");
            dataName = parts[0];
            dataBlockX = parts[1];
            dataBlockY = parts[2];
            dataBlockZ = parts[3];
            dataWorld = parts[4];

            if (dataName.equals(event.getPlayer().getName()))
            {
                playerFound = true;
                break;
            }
        }
        // Closing any window that is not a vault window of this player saves nothing.
        if (!playerFound)
        {
            return;
        }

        // Rebuilt in the data.yml key form, e.g. "12, 64, 30, world".
        String location = dataBlockX + ", " + dataBlockY + ", " + dataBlockZ + ", " + dataWorld;


        // This is the closed view's top window; for players sharing a vault window it is the
        // shared object, so each close writes its current state.
        Inventory inv = event.getInventory();

        File d = new File(this.getDataFolder() + File.separator + "data.yml");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(d);

        // Whatever inventory this player just closed is saved as the vault's contents, so the
        // entry must be paired with the open vault view. It is removed below, so a later unrelated
        // close saves nothing. A vault broken meanwhile has dropped its contents and stays gone.
        if (data.contains("blocks." + location)) {
            data.set("blocks." + location + ".contents", inv.getContents());
        }

        opened.remove(event.getPlayer().getName() + ", " + dataBlockX + ", " +  dataBlockY + ", " + dataBlockZ + ", " + dataWorld);


        // The file is saved even when the vault no longer exists, which leaves it unchanged apart
        // from rewriting it.
        try {
            data.save(d);
        } catch (IOException e) {
            e.printStackTrace();
            getLogger().severe("Failed to save data!");
        }
    }

    /**
     * Matching the name plus ", " as a prefix keeps a quitting Steve from removing the entries of
     * a player named Steve2.
     */
    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent event)
    {
        // Remove player from opened, whose entries are "name, x, y, z, world"
        opened.removeIf(key -> key.startsWith(event.getPlayer().getName() + ", "));
    }



    /**
     * Shared by the three stage-one tasks: set by the task whose stop makes all three reels halted
     * while all show an eye of ender, then read later in that same run, which opens stage two and
     * resets it.
     */
    private boolean success = false;
    /**
     * Stage one of a lockpick attempt: an 18-slot window with stop items in slots 12 to 14 and
     * three timer tasks that each spin a reel in slot 3, 4 or 5. Each run shows the next item of a
     * ten-step cycle or, at chance percent odds, an eye of ender. Halting all three while every
     * reel shows an eye wins and opens stage two; otherwise the border turns to the failure panes
     * and picking is cleared.
     */
    public void lockPickingProcess(Player player, Location loc, String target, int chance)
    {

        // Reset the stop flags
        slotOneCancel = false;
        // The reset matters because closing any earlier stage-one window, including the close made
        // when stage two opens, leaves all three flags true, which would halt the new reels on
        // their first run.
        slotTwoCancel = false;
        slotThreeCancel = false;

        // Create inventory
        Inventory inv = Bukkit.createInventory(null, 18, "Lockpicking: " + target);

        // Predefine functional items
        ItemStack border = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 10);
        // A blank display name keeps the border panes from showing an item name on hover.
        ItemMeta borderM = border.getItemMeta();
        borderM.setDisplayName(" ");
        border.setItemMeta(borderM);

        // The stop item's meta is taken from a border pane and then renamed, so only its name and
        // its clay material set it apart.
        ItemStack stop = new ItemStack(Material.STAINED_CLAY, 1, (short) 14);
        ItemMeta stopM = border.getItemMeta();
        stopM.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "Stop slot");
        stop.setItemMeta(stopM);

        // Set starting stuff
        player.openInventory(inv);

        // Make border
        inv.setItem(0, border);
        // Slots 3, 4 and 5 also start as border panes; each reel overwrites its slot on its first
        // run.
        inv.setItem(1, border);
        inv.setItem(2, border);
        inv.setItem(3, border);
        inv.setItem(4, border);
        inv.setItem(5, border);
        inv.setItem(6, border);
        inv.setItem(7, border);
        inv.setItem(8, border);
        inv.setItem(9, border);
        inv.setItem(10, border);
        inv.setItem(11, border);
        // The three stop items map to slotOneCancel, slotTwoCancel and slotThreeCancel in
        // onInventoryClick, and to the reels in slots 3, 4 and 5.
        inv.setItem(12, stop);
        inv.setItem(13, stop);
        inv.setItem(14, stop);
        inv.setItem(15, border);
        inv.setItem(16, border);
        inv.setItem(17, border);

        // The window was opened before it was filled, so the client is told to redraw it.
        player.updateInventory();

        // The session starts with 0 picks; from here onPlayerInteract refuses other attempts. The
        // reels replace this entry only on a win and clear it on a loss.
        picking.add(player.getName() + ", " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + ", " + loc.getWorld().getName()  + ", " + 0);

        // stopped, a barrier, replaces a stop item once its reel halts; the tasks count barriers
        // in slots 12 to 14 to know how many reels are done.
        ItemStack stopped = new ItemStack(Material.BARRIER);
        ItemMeta stoppedM = stopped.getItemMeta();
        stoppedM.setDisplayName(" ");
        stopped.setItemMeta(stoppedM);

        // Reel for slot 5 with stop slot 14. The three tasks differ only in their slot, flag and
        // item order, and all work on the same window, so each one's barrier count and eye check
        // see the other reels' latest state.
        BukkitRunnable slotThree = new BukkitRunnable() {
            // cycle runs 1 to 10; at 10 it is set to 0 and the increment at the end of the run
            // brings it back to 1.
            int cycle = 1;

            @Override
            public void run() {

                // cancel() only prevents later runs; this run still places the barrier, evaluates
                // the result and, on a win, opens stage two.
                if (slotThreeCancel) {

                    // Cancel the slot
                    this.cancel();
                }

                if (slotThreeCancel)
                {
                    // Mark the slot as stopped
                    inv.getItem(5).getType().equals(Material.EYE_OF_ENDER);
                    // The barrier in the stop slot is what the count below, in this task and the
                    // other two, reads as halted.
                    inv.setItem(14, stopped);
                    player.updateInventory();

                }

                // Get number of clicked stops
                int clicked = 0;
                // clicked is how many reels have halted, 0 to 3, counted from the three stop
                // slots.
                if (inv.getItem(12).getType().equals(Material.BARRIER))
                {
                    clicked = clicked + 1;
                }
                if (inv.getItem(13).getType().equals(Material.BARRIER))
                {
                    clicked = clicked + 1;
                }
                if (inv.getItem(14).getType().equals(Material.BARRIER))
                {
                    clicked = clicked + 1;
                }

                // Pane data values 4, 1 and 14 mark the first, second and third halt on the
                // border, and 5 marks a win; 5 is also the pane value that onInventoryClick
                // accepts in stage two.
                ItemStack border1 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 4);
                ItemMeta border1M = border1.getItemMeta();
                border1M.setDisplayName(" ");
                border1.setItemMeta(border1M);

                ItemStack border2 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 1);
                ItemMeta border2M = border2.getItemMeta();
                border2M.setDisplayName(" ");
                border2.setItemMeta(border2M);

                ItemStack border3 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14);
                ItemMeta border3M = border3.getItemMeta();
                border3M.setDisplayName(" ");
                border3.setItemMeta(border3M);

                ItemStack border4 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
                ItemMeta border4M = border4.getItemMeta();
                border4M.setDisplayName(" ");
                border4.setItemMeta(border4M);

                // The border fills outward one column pair per halted reel: columns 2 and 6 after
                // the first, 1 and 7 after the second, 0 and 8 after the third, in both rows.
                if (clicked >= 1)
                {
                    inv.setItem(2, border1);
                    inv.setItem(11, border1);
                    inv.setItem(6, border1);
                    inv.setItem(15, border1);


                    if (clicked >= 2)
                    {
                        inv.setItem(1, border2);
                        inv.setItem(10, border2);
                        inv.setItem(7, border2);
                        inv.setItem(16, border2);

                        if (clicked >= 3)
                        {
                            inv.setItem(0, border3);
                            inv.setItem(9, border3);
                            inv.setItem(8, border3);
                            inv.setItem(17, border3);

                            // With all three halted, the attempt wins only if slots 3, 4 and 5 all
                            // hold an eye of ender. This task has not yet redrawn its own reel in
                            // this run, so its slot still shows the item from its previous run,
                            // the one on screen when the stop was clicked.
                            if (inv.getItem(3).getType().equals(Material.EYE_OF_ENDER) && inv.getItem(4).getType().equals(Material.EYE_OF_ENDER) && inv.getItem(5).getType().equals(Material.EYE_OF_ENDER))
                            {
                                inv.setItem(2, border4);
                                inv.setItem(11, border4);
                                inv.setItem(6, border4);
                                inv.setItem(15, border4);


                                inv.setItem(1, border4);
                                inv.setItem(10, border4);
                                inv.setItem(7, border4);
                                inv.setItem(16, border4);


                                inv.setItem(0, border4);
                                inv.setItem(9, border4);
                                inv.setItem(8, border4);
                                inv.setItem(17, border4);


                                // A win turns every border pane to data value 5, sets success and
                                // replaces the session entry with 6 remaining picks for stage two.
                                success = true;

                                picking.clear();

                                picking.add(player.getName() + ", " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + ", " + loc.getWorld().getName()  + ", " + 6);

                            } else {
                                // A loss clears picking, freeing the server for the next attempt,
                                // and paints the whole border with the data value 14 panes; the
                                // window stays open until the player closes it.
                                picking.clear();
                                inv.setItem(2, border3);
                                inv.setItem(11, border3);
                                inv.setItem(6, border3);
                                inv.setItem(15, border3);

                                inv.setItem(1, border3);
                                inv.setItem(10, border3);
                                inv.setItem(7, border3);
                                inv.setItem(16, border3);

                                inv.setItem(0, border3);
                                inv.setItem(9, border3);
                                inv.setItem(8, border3);
                                inv.setItem(17, border3);
                            }
                        }
                    }
                }

                // Result is uniform in 0 to 99, so Result < chance happens chance times in 100;
                // with chance 25 the eye shows about one run in four.
                Random r = new Random();
                int Low = 0;
                int High = 100;
                int Result = r.nextInt(High - Low) + Low;

                // Cycle random blocks
                if (cycle == 5)
                {
                    // Ten items take turns in slot 5, one per run; the other two reels show the
                    // same items in different orders, so they do not move together.
                    inv.setItem(5, new ItemStack(Material.QUARTZ_BLOCK));
                    player.updateInventory();
                }
                if (cycle == 2)
                {
                    inv.setItem(5, new ItemStack(Material.BAKED_POTATO));
                    player.updateInventory();
                }
                if (cycle == 1)
                {
                    inv.setItem(5, new ItemStack(Material.ROTTEN_FLESH));
                    player.updateInventory();

                }
                if (cycle == 3)
                {
                    inv.setItem(5, new ItemStack(Material.YELLOW_FLOWER));
                    player.updateInventory();
                }
                if (cycle == 7)
                {
                    inv.setItem(5, new ItemStack(Material.SAPLING));
                    player.updateInventory();
                }
                if (cycle == 4)
                {
                    inv.setItem(5, new ItemStack(Material.ACACIA_STAIRS));
                    player.updateInventory();
                }
                if (cycle == 6)
                {
                    inv.setItem(5, new ItemStack(Material.BLAZE_POWDER));
                    player.updateInventory();
                }
                if (cycle == 9)
                {
                    inv.setItem(5, new ItemStack(Material.ACTIVATOR_RAIL));
                    player.updateInventory();
                }
                if (cycle == 8)
                {
                    inv.setItem(5, new ItemStack(Material.BREAD));
                    player.updateInventory();
                }
                // The tenth item also restarts the count, so the reel repeats every 10 runs, 50
                // ticks.
                if (cycle >= 10)
                {
                    inv.setItem(5, new ItemStack(Material.BONE));
                    player.updateInventory();

                    // Reset to 0 rather than 1 because the increment at the end of the run
                    // follows.
                    cycle = 0;
                }

                // The eye replaces the cycle item for this run only; the next run shows a cycle
                // item again unless its own roll also succeeds.
                if (Result < chance)
                {
                    inv.setItem(5, new ItemStack(Material.EYE_OF_ENDER));
                    player.updateInventory();
                }

                // Only the reel that halted in this run gets here; its flag is cleared, and if
                // this run produced the win it finishes the hand-over to stage two.
                if (slotThreeCancel) {
                    slotThreeCancel = false;
                    // success is true only when this same run found all three reels on an eye, so
                    // a reel that halted earlier never opens stage two.
                    if (success)
                    {
                        // Make it look like it's clicked
                        inv.setItem(5, new ItemStack(Material.EYE_OF_ENDER));
                        player.updateInventory();

                        // Create stage 2
                        ItemStack stageTwoPane = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
                        ItemMeta stageTwoPaneM = stageTwoPane.getItemMeta();
                        stageTwoPaneM.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Choose the slots to unlock...");
                        stageTwoPane.setItemMeta(stageTwoPaneM);
                        // Six panes per stack show the six picks stage two allows, matching the 6
                        // stored in picking by the win branch.
                        stageTwoPane.setAmount(6);
                        Inventory inv1 = Bukkit.createInventory(null, 54, "Lockpicking - Stage 2");

                        // Each of the 54 slots is a possible pick and starts with the same data
                        // value 5 pane that onInventoryClick accepts.
                        for (int i = 0; i < 54; i++)
                        {
                            inv1.setItem(i, stageTwoPane);
                        }
                        // Closing stage one runs onCloseInventory, which sets all three stop flags
                        // again; the other reels are already cancelled, and lockPickingProcess
                        // resets the flags before the next attempt.
                        player.closeInventory();
                        player.openInventory(inv1);
                        // Reset so the next attempt starts without a pending win.
                        success = false;
                        return;
                    }
                }

                cycle++;
            }
        };


        // Reel for slot 3 with stop slot 12, following the same steps as the slot 5 reel.
        BukkitRunnable slotOne = new BukkitRunnable() {
            int cycle = 1;

            @Override
            public void run() {

                if (slotOneCancel) {

                    // Cancel the slot
                    this.cancel();
                }

                if (slotOneCancel)
                {
                    // Mark the slot as stopped
                    inv.getItem(5).getType().equals(Material.EYE_OF_ENDER);
                    inv.setItem(12, stopped);
                    player.updateInventory();

                }

                // Get number of clicked stops
                int clicked = 0;
                if (inv.getItem(12).getType().equals(Material.BARRIER))
                {
                    clicked = clicked + 1;
                }
                if (inv.getItem(13).getType().equals(Material.BARRIER))
                {
                    clicked = clicked + 1;
                }
                if (inv.getItem(14).getType().equals(Material.BARRIER))
                {
                    clicked = clicked + 1;
                }


                ItemStack border1 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 4);
                ItemMeta border1M = border1.getItemMeta();
                border1M.setDisplayName(" ");
                border1.setItemMeta(border1M);

                ItemStack border2 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 1);
                ItemMeta border2M = border2.getItemMeta();
                border2M.setDisplayName(" ");
                border2.setItemMeta(border2M);

                ItemStack border3 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14);
                ItemMeta border3M = border3.getItemMeta();
                border3M.setDisplayName(" ");
                border3.setItemMeta(border3M);

                ItemStack border4 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
                ItemMeta border4M = border4.getItemMeta();
                border4M.setDisplayName(" ");
                border4.setItemMeta(border4M);

                if (clicked >= 1)
                {
                    inv.setItem(2, border1);
                    inv.setItem(11, border1);
                    inv.setItem(6, border1);
                    inv.setItem(15, border1);


                    if (clicked >= 2)
                    {
                        inv.setItem(1, border2);
                        inv.setItem(10, border2);
                        inv.setItem(7, border2);
                        inv.setItem(16, border2);

                        if (clicked >= 3)
                        {
                            inv.setItem(0, border3);
                            inv.setItem(9, border3);
                            inv.setItem(8, border3);
                            inv.setItem(17, border3);

                            if (inv.getItem(3).getType().equals(Material.EYE_OF_ENDER) && inv.getItem(4).getType().equals(Material.EYE_OF_ENDER) && inv.getItem(5).getType().equals(Material.EYE_OF_ENDER))
                            {
                                inv.setItem(2, border4);
                                inv.setItem(11, border4);
                                inv.setItem(6, border4);
                                inv.setItem(15, border4);


                                inv.setItem(1, border4);
                                inv.setItem(10, border4);
                                inv.setItem(7, border4);
                                inv.setItem(16, border4);


                                inv.setItem(0, border4);
                                inv.setItem(9, border4);
                                inv.setItem(8, border4);
                                inv.setItem(17, border4);


                                success = true;

                                picking.clear();

                                picking.add(player.getName() + ", " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + ", " + loc.getWorld().getName()  + ", " + 6);

                            } else {
                                picking.clear();
                                inv.setItem(2, border3);
                                inv.setItem(11, border3);
                                inv.setItem(6, border3);
                                inv.setItem(15, border3);

                                inv.setItem(1, border3);
                                inv.setItem(10, border3);
                                inv.setItem(7, border3);
                                inv.setItem(16, border3);

                                inv.setItem(0, border3);
                                inv.setItem(9, border3);
                                inv.setItem(8, border3);
                                inv.setItem(17, border3);
                            }
                        }
                    }
                }

                Random r = new Random();
                int Low = 0;
                int High = 100;
                int Result = r.nextInt(High - Low) + Low;

                // Cycle random blocks
                if (cycle == 1)
                {
                    // This reel shows its ten items in the order they are listed, one per cycle
                    // value from 1 to 10.
                    inv.setItem(3, new ItemStack(Material.QUARTZ_BLOCK));
                    player.updateInventory();
                }
                if (cycle == 2)
                {
                    inv.setItem(3, new ItemStack(Material.BAKED_POTATO));
                    player.updateInventory();
                }
                if (cycle == 3)
                {
                    inv.setItem(3, new ItemStack(Material.ROTTEN_FLESH));
                    player.updateInventory();

                }
                if (cycle == 4)
                {
                    inv.setItem(3, new ItemStack(Material.YELLOW_FLOWER));
                    player.updateInventory();
                }
                if (cycle == 5)
                {
                    inv.setItem(3, new ItemStack(Material.SAPLING));
                    player.updateInventory();
                }
                if (cycle == 6)
                {
                    inv.setItem(3, new ItemStack(Material.ACACIA_STAIRS));
                    player.updateInventory();
                }
                if (cycle == 7)
                {
                    inv.setItem(3, new ItemStack(Material.BLAZE_POWDER));
                    player.updateInventory();
                }
                if (cycle == 8)
                {
                    inv.setItem(3, new ItemStack(Material.ACTIVATOR_RAIL));
                    player.updateInventory();
                }
                if (cycle == 9)
                {
                    inv.setItem(3, new ItemStack(Material.BREAD));
                    player.updateInventory();
                }
                if (cycle >= 10)
                {
                    inv.setItem(3, new ItemStack(Material.BONE));
                    player.updateInventory();

                    cycle = 0;
                }

                if (Result < chance)
                {
                    inv.setItem(3, new ItemStack(Material.EYE_OF_ENDER));
                    player.updateInventory();
                }

                if (slotOneCancel) {
                    slotOneCancel = false;
                    if (success)
                    {
                        // Make it look like it's clicked
                        inv.setItem(3, new ItemStack(Material.EYE_OF_ENDER));
                        player.updateInventory();
                        // Create stage 2
                        ItemStack stageTwoPane = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
                        ItemMeta stageTwoPaneM = stageTwoPane.getItemMeta();
                        stageTwoPaneM.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Choose the slots to unlock...");
                        stageTwoPane.setItemMeta(stageTwoPaneM);
                        stageTwoPane.setAmount(6);
                        Inventory inv1 = Bukkit.createInventory(null, 54, "Lockpicking - Stage 2");

                        for (int i = 0; i < 54; i++)
                        {
                            inv1.setItem(i, stageTwoPane);
                        }
                        player.closeInventory();
                        player.openInventory(inv1);
                        success = false;
                        return;
                    }
                }

                cycle++;
            }
        };

        // Reel for slot 4 with stop slot 13, again the same steps with its own item order.
        BukkitRunnable slotTwo = new BukkitRunnable() {
            int cycle = 1;

            @Override
            public void run() {

                if (slotTwoCancel) {

                    // Cancel the slot
                    this.cancel();
                }

                if (slotTwoCancel)
                {
                    // Mark the slot as stopped
                    inv.getItem(5).getType().equals(Material.EYE_OF_ENDER);
                    inv.setItem(13, stopped);
                    player.updateInventory();

                }

                // Get number of clicked stops
                int clicked = 0;
                if (inv.getItem(12).getType().equals(Material.BARRIER))
                {
                    clicked = clicked + 1;
                }
                if (inv.getItem(13).getType().equals(Material.BARRIER))
                {
                    clicked = clicked + 1;
                }
                if (inv.getItem(14).getType().equals(Material.BARRIER))
                {
                    clicked = clicked + 1;
                }


                ItemStack border1 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 4);
                ItemMeta border1M = border1.getItemMeta();
                border1M.setDisplayName(" ");
                border1.setItemMeta(border1M);

                ItemStack border2 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 1);
                ItemMeta border2M = border2.getItemMeta();
                border2M.setDisplayName(" ");
                border2.setItemMeta(border2M);

                ItemStack border3 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14);
                ItemMeta border3M = border3.getItemMeta();
                border3M.setDisplayName(" ");
                border3.setItemMeta(border3M);

                ItemStack border4 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
                ItemMeta border4M = border4.getItemMeta();
                border4M.setDisplayName(" ");
                border4.setItemMeta(border4M);

                if (clicked >= 1)
                {
                    inv.setItem(2, border1);
                    inv.setItem(11, border1);
                    inv.setItem(6, border1);
                    inv.setItem(15, border1);


                    if (clicked >= 2)
                    {
                        inv.setItem(1, border2);
                        inv.setItem(10, border2);
                        inv.setItem(7, border2);
                        inv.setItem(16, border2);

                        if (clicked >= 3)
                        {
                            inv.setItem(0, border3);
                            inv.setItem(9, border3);
                            inv.setItem(8, border3);
                            inv.setItem(17, border3);


                            if (inv.getItem(3).getType().equals(Material.EYE_OF_ENDER) && inv.getItem(4).getType().equals(Material.EYE_OF_ENDER) && inv.getItem(5).getType().equals(Material.EYE_OF_ENDER))
                            {
                                inv.setItem(2, border4);
                                inv.setItem(11, border4);
                                inv.setItem(6, border4);
                                inv.setItem(15, border4);


                                inv.setItem(1, border4);
                                inv.setItem(10, border4);
                                inv.setItem(7, border4);
                                inv.setItem(16, border4);


                                inv.setItem(0, border4);
                                inv.setItem(9, border4);
                                inv.setItem(8, border4);
                                inv.setItem(17, border4);


                                success = true;

                                picking.clear();

                                picking.add(player.getName() + ", " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + ", " + loc.getWorld().getName()  + ", " + 6);

                            } else {
                                picking.clear();
                                inv.setItem(2, border3);
                                inv.setItem(11, border3);
                                inv.setItem(6, border3);
                                inv.setItem(15, border3);

                                inv.setItem(1, border3);
                                inv.setItem(10, border3);
                                inv.setItem(7, border3);
                                inv.setItem(16, border3);

                                inv.setItem(0, border3);
                                inv.setItem(9, border3);
                                inv.setItem(8, border3);
                                inv.setItem(17, border3);
                            }
                        }
                    }
                }


                Random r = new Random();
                int Low = 0;
                int High = 100;
                int Result = r.nextInt(High - Low) + Low;

                // Cycle random blocks
                if (cycle == 8)
                {
                    // This reel's items are tested out of order, but each cycle value from 1 to 10
                    // still shows exactly one item.
                    inv.setItem(4, new ItemStack(Material.QUARTZ_BLOCK));
                    player.updateInventory();
                }
                if (cycle == 6)
                {
                    inv.setItem(4, new ItemStack(Material.BAKED_POTATO));
                    player.updateInventory();
                }
                if (cycle == 7)
                {
                    inv.setItem(4, new ItemStack(Material.ROTTEN_FLESH));
                    player.updateInventory();

                }
                if (cycle == 9)
                {
                    inv.setItem(4, new ItemStack(Material.YELLOW_FLOWER));
                    player.updateInventory();
                }
                if (cycle == 3)
                {
                    inv.setItem(4, new ItemStack(Material.SAPLING));
                    player.updateInventory();
                }
                if (cycle == 1)
                {
                    inv.setItem(4, new ItemStack(Material.ACACIA_STAIRS));
                    player.updateInventory();
                }
                if (cycle == 2)
                {
                    inv.setItem(4, new ItemStack(Material.BLAZE_POWDER));
                    player.updateInventory();
                }
                if (cycle == 5)
                {
                    inv.setItem(4, new ItemStack(Material.ACTIVATOR_RAIL));
                    player.updateInventory();
                }
                if (cycle == 4)
                {
                    inv.setItem(4, new ItemStack(Material.BREAD));
                    player.updateInventory();
                }
                if (cycle >= 10)
                {
                    inv.setItem(4, new ItemStack(Material.BONE));
                    player.updateInventory();

                    cycle = 0;
                }

                if (Result < chance)
                {
                    inv.setItem(4, new ItemStack(Material.EYE_OF_ENDER));
                    player.updateInventory();
                }

                if (slotTwoCancel) {
                    slotTwoCancel = false;
                    if (success)
                    {
                        // Make it look like it's clicked
                        inv.setItem(4, new ItemStack(Material.EYE_OF_ENDER));
                        player.updateInventory();
                        // Create stage 2
                        ItemStack stageTwoPane = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
                        ItemMeta stageTwoPaneM = stageTwoPane.getItemMeta();
                        stageTwoPaneM.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Choose the slots to unlock...");
                        stageTwoPane.setItemMeta(stageTwoPaneM);
                        stageTwoPane.setAmount(6);
                        Inventory inv1 = Bukkit.createInventory(null, 54, "Lockpicking - Stage 2");

                        for (int i = 0; i < 54; i++)
                        {
                            inv1.setItem(i, stageTwoPane);
                        }
                        player.closeInventory();
                        player.openInventory(inv1);
                        success = false;
                        return;
                    }
                }

                cycle++;
            }
        };


        // Delay 0 and period 5 ticks, four runs a second, in this order within a tick. When a
        // close sets all three flags at once, the slot 5 reel sees one barrier, the slot 3 reel
        // two, and the slot 4 reel three and decides the result.
        slotThree.runTaskTimer(this, 0, 5);
        slotOne.runTaskTimer(this, 0, 5);
        slotTwo.runTaskTimer(this, 0, 5);
    }

    /**
     * Stage two: each pick repaints the 54-pane window, unpicked panes stacked to show the picks
     * left and the picked pane swapped to data value 1. When picks reach 0, the vault's items are
     * scattered at random over a 54-slot grid, shown with the picked slots covered; 20 ticks later
     * the items under picked slots become the player's rewards and everything else is saved back
     * as the vault's contents.
     */
    public void lockPickingProcess2(Player player, int slot, Inventory inv)
    {
        // Find the picking entry for this player
        for (String key : picking)
        {
            // The first entry whose text contains the player's name is used; its last part is the
            // picks left after onInventoryClick's decrement.
            if (key.contains(player.getName()))
            {
                String[] parts = key.split(", ");
                String dataName = parts[0];
                String dataBlockX = parts[1];
                String dataBlockY = parts[2];
                String dataBlockZ = parts[3];
                String dataWorld = parts[4];
                String dataAmount = parts[5];

                // Create border items
                ItemStack border1 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
                ItemMeta border1M = border1.getItemMeta();
                border1M.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Choose the slots to unlock...");
                border1.setItemMeta(border1M);
                // Stack size shows the picks left; after the second pick the entry holds 4 and
                // every unpicked pane shows 4.
                border1.setAmount(Integer.parseInt(dataAmount));

                // border2, data value 1 and amount 1, marks a picked slot; onInventoryClick
                // refuses clicks on it because its data value is not 5.
                ItemStack border2 = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 1);
                ItemMeta border2M = border2.getItemMeta();
                border2M.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "You will unlock this slot");
                border2.setItemMeta(border2M);

                // ItemStack.equals compares type, data value, amount and meta, so only panes
                // exactly like border2 survive; every other slot is redrawn with the new count.
                for (int i = 0; i<54; i++)
                {
                    if (inv.getItem(i).equals(border2))
                        continue;
                    // The clicked slot is overwritten with border2 after this loop, so the slot
                    // picked this time is marked too.
                    inv.setItem(i, border1);
                }

                // Make what is being chosen
                inv.setItem(slot, border2);

                // All slots have been chosen
                if (Integer.parseInt(dataAmount) == 0)
                {
                    // A player looking into this vault is closed out first, which saves what they
                    // changed, so no later close of theirs puts the reward back.
                    for (Player viewer : Bukkit.getOnlinePlayers()) {
                        if (opened.contains(viewer.getName() + ", " + dataBlockX + ", " + dataBlockY + ", " + dataBlockZ + ", " + dataWorld)) {
                            viewer.closeInventory();
                        }
                    }
                    // 1: Load the data file
                    File d = new File(this.getDataFolder() + File.separator + "data.yml");
                    // data is read fresh here for the vault's contents. The delayed task below
                    // reads the file again before it saves the vault's new contents.
                    YamlConfiguration data = YamlConfiguration.loadConfiguration(d);
                    // Generate index name
                    String location = dataBlockX + ", " + dataBlockY + ", " + dataBlockZ + ", " + dataWorld;

                    // 2: Create the stage three inventory
                    Inventory inv1 = Bukkit.createInventory(null, 54, "Lockpicking - Stage 3");

                    // 3: Get vault's contents
                    ItemStack[] content = (ItemStack[]) ((List) data.get("blocks." + location + ".contents")).toArray(new ItemStack[0]);

                    // 4: Randomly place the vault's contents into the stage three inventory
                    Random random = new Random();
                    // Each stored entry, empty ones included, draws a random slot, and a stack
                    // whose slot is taken moves to the first empty slot, so no two stacks share a
                    // slot. A vault holding 3 stacks leaves most of the 54 slots empty, so most
                    // picks find nothing.
                    for (ItemStack itemStack : content) {
                        int randomSlot = random.nextInt(inv1.getSize());

                        // Only slots already filled in this loop count as taken, since inv1 starts
                        // empty.
                        if (inv1.getItem(randomSlot) == null) {

                            // Case 1: The slot is empty, we can set the item there
                            inv1.setItem(randomSlot, itemStack);
                        } else {

                            // Case 2: The slot is taken and we have to find another empty slot
                            inv1.setItem(inv1.firstEmpty(), itemStack);
                        }
                    }

                    // Find the chosen slots
                    int n = 0;
                    // After six picks exactly six panes equal border2, so each of these variables
                    // receives one picked slot, in slot order.
                    int slotOne = 0;
                    int slotTwo = 0;
                    int slotThree = 0;
                    int slotFour = 0;
                    int slotFive = 0;
                    int slotSix = 0;

                    // inv2 is the stage-three view: the scattered items with the six picked slots
                    // covered by border2, so the player sees which slots they chose but not what
                    // lies beneath.
                    Inventory inv2 = Bukkit.createInventory(null, 54, "Lockpicking - Stage 3");
                    inv2.setContents(inv1.getContents());

                    // inv is the stage-two window, whose border2 panes are the player's picks.
                    for (int i = 0; i < inv.getSize(); i++)
                    {
                        if (inv.getItem(i) != null) {
                            if (inv.getItem(i).equals(border2)) {
                                n = n + 1;

                                if (n == 1) {
                                    slotOne = i;
                                }
                                if (n == 2) {
                                    slotTwo = i;
                                }
                                if (n == 3) {
                                    slotThree = i;
                                }
                                if (n == 4) {
                                    slotFour = i;
                                }
                                if (n == 5) {
                                    slotFive = i;
                                }
                                if (n == 6) {
                                    slotSix = i;
                                }
                            }
                        }
                    }

                    // Covering the picked slots after copying hides whatever landed there until
                    // the rewards open.
                    inv2.setItem(slotOne, border2);
                    inv2.setItem(slotTwo, border2);
                    inv2.setItem(slotThree, border2);
                    inv2.setItem(slotFour, border2);
                    inv2.setItem(slotFive, border2);
                    inv2.setItem(slotSix, border2);

                    // The reveal is scheduled on the main thread, where inventories may be
                    // changed.
                    BukkitScheduler scheduler = getServer().getScheduler();

                    // The reveal waits 20 ticks, about one second, while inv2 is shown; the task
                    // keeps inv1, inv, border2, d and location from this call.
                    scheduler.scheduleSyncDelayedTask(this, new Runnable() {

                        @Override
                        public void run() {

                            // Read again, so changes to data.yml since the last pick are kept.
                            YamlConfiguration data = YamlConfiguration.loadConfiguration(d);

                            int n = 0;
                            int slotOne = 0;
                            int slotTwo = 0;
                            int slotThree = 0;
                            int slotFour = 0;
                            int slotFive = 0;
                            int slotSix = 0;

                            Inventory inv2 = Bukkit.createInventory(null, 54, "Lockpicking - Stage 3");
                            inv2.setContents(inv1.getContents());

                            for (int i = 0; i < inv.getSize(); i++)
                            {
                                if (inv.getItem(i) != null) {
                                    if (inv.getItem(i).equals(border2)) {
                                        n = n + 1;

                                        if (n == 1) {
                                            slotOne = i;
                                        }
                                        if (n == 2) {
                                            slotTwo = i;
                                        }
                                        if (n == 3) {
                                            slotThree = i;
                                        }
                                        if (n == 4) {
                                            slotFour = i;
                                        }
                                        if (n == 5) {
                                            slotFive = i;
                                        }
                                        if (n == 6) {
                                            slotSix = i;
                                        }
                                    }
                                }
                            }

                            inv2.setItem(slotOne, border2);
                            inv2.setItem(slotTwo, border2);
                            inv2.setItem(slotThree, border2);
                            inv2.setItem(slotFour, border2);
                            inv2.setItem(slotFive, border2);
                            inv2.setItem(slotSix, border2);



                            // Create inventories
                            Inventory inv3 = Bukkit.createInventory(null, 54, "Lockpicking - Your Rewards");
                            // inv3 and inv4 both start as full copies of the scattered items and
                            // are then split by the picked slots.
                            inv3.setContents(inv1.getContents());
                            Inventory inv4 = Bukkit.createInventory(null, 54, "Lockpicking - Your Rewards");
                            inv4.setContents(inv1.getContents());
                            // inv3 keeps only the six picked slots and becomes the reward window,
                            // inv4 keeps every other slot and becomes the vault, so each stored
                            // stack ends up in exactly one. A stack that landed on slot 17 goes to
                            // the rewards if 17 was picked and otherwise stays in the vault.
                            for (int i = 0; i < inv3.getSize(); i++)
                            {
                                if ((i == slotSix) || (i == slotFive) || (i == slotFour) || (i == slotThree) || (i == slotTwo) || (i == slotOne))
                                {
                                    // Picked slots are emptied in the vault copy.
                                    inv4.setItem(i, new ItemStack(Material.AIR));
                                }

                                // Unpicked slots are emptied in the reward copy.
                                if ((i != slotSix) && (i != slotFive) && (i != slotFour) && (i != slotThree) && (i != slotTwo) && (i != slotOne))
                                {
                                    inv3.setItem(i, new ItemStack(Material.AIR));
                                }

                                // Save the new inventory
                                data.set("blocks." + location + ".contents", inv4.getContents());
                                try {
                                    data.save(d);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    getLogger().severe("Failed to save data.yml!");
                                }
                            }

                            // Closing inv2 and opening the reward window ends stage three;
                            // clearing picking afterwards lets the next attempt start.
                            player.closeInventory();
                            player.openInventory(inv3);

                            // The session ends here on the success path, after the vault's new
                            // contents were written.
                            picking.clear();
                        }

                    }, 1 * 20);

                    // Close existing inventory
                    // Open new inventory

                    player.closeInventory();
                    // This close and open run now, before the delayed reveal, so the player
                    // watches inv2 for the 20 ticks.
                    player.openInventory(inv2);

                }
                // Only the first matching entry is handled.
                return;
            }
        }
    }
}
