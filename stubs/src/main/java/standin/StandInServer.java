// Plain stand-in for a Minecraft server running one plugin; a real server is not rebuilt here.
// It has one world, "world", whose blocks are air until set and which is not saved between runs.
// It loads the plugin jar as a server does (plugin.yml: main class, commands and aliases), enables
// it, and reads console lines; see console(). Ops and the console have every permission, other
// players none, and players get the offline-mode UUID of their name.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler, ServicesManager {

	private final File pluginJar;
	private final File root;
	private final PrintStream out;
	private final Logger logger = Logger.getAnonymousLogger();
	private final StandInWorld world = new StandInWorld(this);
	private final Map<String, StandInPlayer> online = new LinkedHashMap<String, StandInPlayer>();
	private final Map<UUID, String> knownNames = new HashMap<UUID, String>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final List<RegisteredHandler> handlers = new ArrayList<RegisteredHandler>();
	private final List<Task> tasks = new ArrayList<Task>();
	private final CommandSender console = new CommandSender() {

		@Override
		public void sendMessage(String message) {
			print("[CONSOLE] " + message);
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}
	};
	private JavaPlugin plugin;
	private URLClassLoader loader;
	private long currentTick;
	private int nextTaskId = 1;

	/** Loads and enables the plugin in pluginJar; its data folder is root/plugins/<name>. */
	public StandInServer(File pluginJar, File root, PrintStream out) {
		this.pluginJar = pluginJar;
		this.root = root;
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {

			@Override
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + record.getMessage()
						+ (record.getThrown() == null ? "" : ": " + record.getThrown()));
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		Bukkit.setServer(this);
		load();
	}

	/** java -jar server.jar PLUGIN.jar: console lines from standard input until stop or its end. */
	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("Usage: java -jar server.jar <plugin.jar>");
			System.exit(2);
		}
		StandInServer server = new StandInServer(new File(args[0]), new File("."), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (!server.console(line)) {
				return;
			}
		}
		server.console("stop");
	}

	/**
	 * Runs one console line; false once the server has stopped. The lines: /COMMAND (the console
	 * runs it), as NAME /COMMAND, join NAME [op], quit NAME, give NAME MATERIAL [AMOUNT], hold NAME
	 * SLOT, place NAME X Y Z, use NAME [X Y Z], break NAME X Y Z, setblock X Y Z MATERIAL, click NAME
	 * RAWSLOT (-999: outside the window), close NAME, show NAME, tick [N], reload, stop.
	 */
	public boolean console(String line) {
		String[] a = line.trim().split("\\s+");
		try {
			switch (a[0]) {
			case "":
				break;
			case "join":
				join(a[1], a.length > 2 && a[2].equals("op"));
				break;
			case "quit":
				StandInPlayer leaving = player(a[1]);
				leaving.closeInventory();
				callEvent(new PlayerQuitEvent(leaving));
				online.remove(a[1]);
				print("[Server] " + a[1] + " left the game");
				break;
			case "give":
				ItemStack item = new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 1);
				print("[Server] Gave " + item + " to " + a[1]
						+ (player(a[1]).getInventory().addItem(item).isEmpty() ? "" : ", which did not all fit"));
				break;
			case "hold":
				player(a[1]).hold(Integer.parseInt(a[2]));
				break;
			case "place":
				place(player(a[1]), block(a, 2));
				break;
			case "use":
				use(player(a[1]), a.length > 2 ? block(a, 2) : null);
				break;
			case "break":
				StandInPlayer breaker = player(a[1]);
				Block broken = block(a, 2);
				BlockBreakEvent breakEvent = new BlockBreakEvent(broken, breaker);
				callEvent(breakEvent);
				if (!breakEvent.isCancelled()) {
					broken.setType(Material.AIR);
				}
				printBlock(broken);
				break;
			case "setblock":
				block(a, 1).setType(Material.valueOf(a[4].toUpperCase()));
				break;
			case "click":
				click(player(a[1]), Integer.parseInt(a[2]));
				break;
			case "close":
				player(a[1]).closeInventory();
				break;
			case "show":
				show(player(a[1]));
				break;
			case "tick":
				for (int n = a.length > 1 ? Integer.parseInt(a[1]) : 1; n > 0; n--) {
					tick();
				}
				break;
			case "reload":
				disable();
				load();
				print("[Server] Reload complete.");
				break;
			case "stop":
				disable();
				print("[Server] Stopped.");
				return false;
			default:
				if (a[0].startsWith("/")) {
					dispatch(console, line.trim().substring(1));
				} else if (a[0].equals("as") && a.length > 2 && a[2].startsWith("/")) {
					dispatch(player(a[1]), line.trim().split("\\s+", 3)[2].substring(1));
				} else {
					print("[Server] Cannot read: " + line);
				}
			}
		} catch (RuntimeException ex) {
			print("[Server] Cannot read: " + line + " (" + ex + ")");
		}
		return true;
	}

	void print(String line) {
		out.println(ChatColor.stripColor(line));
		out.flush();
	}

	private StandInPlayer player(String name) {
		StandInPlayer player = online.get(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private Block block(String[] a, int from) {
		return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
	}

	private void printBlock(Block block) {
		print("[Server] Block " + block.getX() + ", " + block.getY() + ", " + block.getZ() + " is " + block.getType());
	}

	private void join(String name, boolean op) {
		if (online.containsKey(name)) {
			throw new IllegalArgumentException(name + " is online already");
		}
		StandInPlayer player = new StandInPlayer(this, name, op);
		online.put(name, player);
		knownNames.put(player.getUniqueId(), name);
		print("[Server] " + name + " joined the game" + (op ? " (op)" : ""));
	}

	/** The held item becomes the block; the server undoes a cancelled place, else one item is used. */
	private void place(StandInPlayer player, Block block) {
		ItemStack hand = player.getItemInHand();
		if (hand.getType() == Material.AIR) {
			throw new IllegalArgumentException(player.getName() + " holds nothing");
		}
		Material before = block.getType();
		block.setType(hand.getType());
		BlockPlaceEvent event = new BlockPlaceEvent(block, hand, player);
		callEvent(event);
		if (event.isCancelled()) {
			block.setType(before);
		} else {
			useOne(player);
		}
		printBlock(block);
	}

	/** A right-click on the block, or on the air; an eye of ender nothing cancelled is thrown. */
	private void use(StandInPlayer player, Block block) {
		if (block != null && block.getType() == Material.AIR) {
			block = null;
		}
		PlayerInteractEvent event = new PlayerInteractEvent(player, block == null ? Action.RIGHT_CLICK_AIR
				: Action.RIGHT_CLICK_BLOCK, player.getItemInHand(), block);
		callEvent(event);
		if (!event.isCancelled() && player.getItemInHand().getType() == Material.EYE_OF_ENDER) {
			useOne(player);
			print("[Server] " + player.getName() + " threw an eye of ender");
		}
	}

	private void useOne(StandInPlayer player) {
		ItemStack hand = player.getItemInHand();
		hand.setAmount(hand.getAmount() - 1);
		player.setItemInHand(hand.getAmount() > 0 ? hand : null);
	}

	/** Unless cancelled, the clicked stack moves to the other side of the view, like a shift-click; outside, nothing moves. */
	private void click(StandInPlayer player, int rawSlot) {
		InventoryView view = player.getOpenInventory();
		int top = view.getTopInventory().getSize();
		if ((rawSlot < 0 && rawSlot != InventoryView.OUTSIDE) || rawSlot >= top + view.getBottomInventory().getSize()) {
			throw new IllegalArgumentException("no raw slot " + rawSlot);
		}
		InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
		callEvent(event);
		ItemStack item = view.getItem(rawSlot);
		if (!event.isCancelled() && item != null) {
			Inventory other = rawSlot < top ? view.getBottomInventory() : view.getTopInventory();
			Map<Integer, ItemStack> left = other.addItem(item.clone());
			view.setItem(rawSlot, left.get(0));
		}
	}

	/** Prints the open view by raw slot: the open inventory, then the player's own, as click counts them. */
	private void show(StandInPlayer player) {
		InventoryView view = player.getOpenInventory();
		int top = view.getTopInventory().getSize();
		print("[Server] " + player.getName() + " sees \"" + view.getTitle() + "\":");
		for (int raw = 0; raw < top + view.getBottomInventory().getSize(); raw++) {
			if (raw == top) {
				print("[Server] " + player.getName() + "'s inventory, holding slot " + player.heldSlot() + ":");
			}
			if (view.getItem(raw) != null) {
				print("  " + raw + (raw < top ? "" : " (slot " + view.convertSlot(raw) + ")") + ": " + view.getItem(raw));
			}
		}
	}

	private void tick() {
		currentTick++;
		for (Task task : new ArrayList<Task>(tasks)) {
			if (task.cancelled || task.nextRun > currentTick) {
				continue;
			}
			try {
				task.runnable.run();
			} catch (Throwable ex) {
				logger.log(Level.WARNING, "Task #" + task.id + " for " + task.plugin.getName() + " generated an exception", ex);
			}
			// A period of 0 ends the task after one run here, while Bukkit's scheduler turns a
			// period of 0 into 1 and repeats every tick; -1, as the delayed calls pass, runs once
			// in both.
			if (task.period > 0) {
				task.nextRun += task.period;
			} else {
				task.cancelled = true;
			}
		}
		tasks.removeIf(task -> task.cancelled);
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] args = commandLine.split(" ");
		PluginCommand command = commands.get(args[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
		} catch (Throwable ex) {
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin "
					+ command.getPlugin().getName(), ex);
		}
	}

	@SuppressWarnings("unchecked")
	private void load() {
		try (JarFile jar = new JarFile(pluginJar)) {
			Map<String, Object> description;
			try (InputStream in = jar.getInputStream(jar.getEntry("plugin.yml"))) {
				description = (Map<String, Object>) new Yaml().load(in);
			}
			// Classes and resources of the jar come first, as each plugin has a class loader of its own.
			loader = new URLClassLoader(new URL[] { pluginJar.toURI().toURL() }, getClass().getClassLoader()) {

				@Override
				protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
					synchronized (getClassLoadingLock(name)) {
						Class<?> c = findLoadedClass(name);
						try {
							return c != null ? c : findClass(name);
						} catch (ClassNotFoundException ex) {
							return super.loadClass(name, resolve);
						}
					}
				}

				@Override
				public URL getResource(String name) {
					URL url = findResource(name);
					return url != null ? url : super.getResource(name);
				}
			};
			String name = (String) description.get("name");
			plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).newInstance();
			plugin.init(this, name, new File(root, "plugins" + File.separator + name));
			Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
			for (Map.Entry<String, Map<String, Object>> e : declared == null ? Collections.<String, Map<String, Object>>emptyMap().entrySet() : declared.entrySet()) {
				Object aliases = e.getValue() == null ? null : e.getValue().get("aliases");
				List<String> names = aliases instanceof List ? (List<String>) aliases
						: aliases == null ? Collections.<String>emptyList() : Collections.singletonList(aliases.toString());
				// Only the name and plugin go to the command; the description, usage and
				// permission keys of the plugin.yml entry, which Bukkit applies to the command,
				// are not read.
				PluginCommand command = new PluginCommand(e.getKey(), plugin);
				commands.put(e.getKey().toLowerCase(), command);
				for (String alias : names) {
					commands.putIfAbsent(alias.toLowerCase(), command);
				}
			}
			print("[Server] Enabling " + name + " v" + description.get("version"));
			plugin.onEnable();
		} catch (Throwable ex) {
			logger.log(Level.SEVERE, "Could not load or enable " + pluginJar, ex);
		}
	}

	/** onDisable runs while the listeners are registered; then tasks, listeners and commands go. */
	private void disable() {
		if (plugin == null) {
			return;
		}
		print("[Server] Disabling " + plugin.getName());
		try {
			plugin.onDisable();
		} catch (Throwable ex) {
			logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), ex);
		}
		for (Task task : tasks) {
			task.cancelled |= task.plugin == plugin;
		}
		handlers.removeIf(h -> h.plugin == plugin);
		commands.clear();
		plugin = null;
		try {
			loader.close();
		} catch (IOException ex) {
			logger.log(Level.WARNING, "Could not close the plugin's class loader", ex);
		}
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return Collections.unmodifiableList(new ArrayList<Player>(online.values()));
	}

	@Override
	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public ServicesManager getServicesManager() {
		return this;
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, int size) {
		return createInventory(owner, size, "Chest");
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		// The owner is dropped here, so the inventory keeps no holder, while Bukkit's inventory
		// returns it from getHolder; this method also makes no check on the size, where Bukkit
		// rejects a chest size that is not a multiple of 9.
		return new StandInInventory(size, title);
	}

	@Override
	public OfflinePlayer getOfflinePlayer(UUID id) {
		// The name comes only from players who joined during this run, else null; a real server
		// also knows the names of players from earlier runs.
		return () -> knownNames.get(id);
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods, inherited ones included, are searched; Bukkit also registers the
		// listener class's own non-public @EventHandler methods, which are skipped here.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterTypes().length == 1
					&& Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				method.setAccessible(true);
				handlers.add(new RegisteredHandler(listener, method, annotation, plugin));
			}
		}
		handlers.sort(Comparator.comparing((RegisteredHandler h) -> h.annotation.priority()));
	}

	@Override
	public void callEvent(Event event) {
		for (RegisteredHandler h : new ArrayList<RegisteredHandler>(handlers)) {
			// Only the handler's parameter type is tested; the annotation's ignoreCancelled is
			// never read, so a handler marked with it still gets an event an earlier handler
			// cancelled, which Bukkit would skip.
			if (!h.method.getParameterTypes()[0].isInstance(event)) {
				continue;
			}
			try {
				h.method.invoke(h.listener, event);
			} catch (InvocationTargetException ex) {
				logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + h.plugin.getName(), ex.getCause());
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return runTaskTimer(plugin, task, delay, -1).getTaskId();
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return runTaskTimer(plugin, task, delay, period).getTaskId();
	}

	@Override
	public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task(nextTaskId++, plugin, runnable, currentTick + Math.max(1, delay), period);
		tasks.add(task);
		return task;
	}

	/** No plugin here provides a service. */
	@Override
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return null;
	}

	private static final class RegisteredHandler {

		final Listener listener;
		final Method method;
		final EventHandler annotation;
		final Plugin plugin;

		RegisteredHandler(Listener listener, Method method, EventHandler annotation, Plugin plugin) {
			this.listener = listener;
			this.method = method;
			this.annotation = annotation;
			this.plugin = plugin;
		}
	}

	private static final class Task implements BukkitTask {

		final int id;
		final Plugin plugin;
		final Runnable runnable;
		final long period;
		long nextRun;
		boolean cancelled;

		Task(int id, Plugin plugin, Runnable runnable, long nextRun, long period) {
			this.id = id;
			this.plugin = plugin;
			this.runnable = runnable;
			this.nextRun = nextRun;
			this.period = period;
		}

		@Override
		public int getTaskId() {
			return id;
		}

		@Override
		public void cancel() {
			cancelled = true;
		}
	}
}
