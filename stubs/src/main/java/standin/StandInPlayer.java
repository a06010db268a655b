// Part of the plain server stand-in: a player. An op has every permission, others none; the UUID
// is the offline-mode one of the name. Messages are printed as "[NAME] text".
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class StandInPlayer implements Player {

	private final StandInServer server;
	private final String name;
	private final boolean op;
	private final UUID id;
	private final OwnInventory inventory = new OwnInventory();
	private final InventoryView crafting = view(new StandInInventory(5, "container.crafting"));
	private InventoryView open;

	StandInPlayer(StandInServer server, String name, boolean op) {
		this.server = server;
		this.name = name;
		this.op = op;
		this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return id;
	}

	@Override
	public boolean hasPermission(String permission) {
		return op;
	}

	@Override
	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	@Override
	public Location getLocation() {
		return new Location(server.getWorld("world"), 0.5, 64, 0.5);
	}

	@Override
	public PlayerInventory getInventory() {
		return inventory;
	}

	@Override
	public InventoryView getOpenInventory() {
		return open != null ? open : crafting;
	}

	@Override
	public InventoryView openInventory(Inventory top) {
		closeInventory();
		open = view(top);
		return open;
	}

	/** Calls InventoryCloseEvent while the view is still open, then closes it. */
	@Override
	public void closeInventory() {
		if (open != null) {
			InventoryView closing = open;
			server.callEvent(new InventoryCloseEvent(closing));
			if (open == closing) {
				open = null;
			}
		}
	}

	int heldSlot() {
		return inventory.held;
	}

	/** Takes the hotbar slot in hand. */
	void hold(int slot) {
		if (slot < 0 || slot > 8) {
			throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
		}
		inventory.held = slot;
	}

	@Override
	public ItemStack getItemInHand() {
		ItemStack item = inventory.getItem(inventory.held);
		return item != null ? item : new ItemStack(Material.AIR);
	}

	@Override
	public void setItemInHand(ItemStack item) {
		inventory.setItem(inventory.held, item);
	}

	/** The client's copy of the inventory is not kept apart here. */
	@Override
	public void updateInventory() {
	}

	/** Particles are drawn by the client; the stand-in draws none. */
	@Override
	public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
			double offsetZ, double extra) {
	}

	private InventoryView view(final Inventory top) {
		return new InventoryView() {

			@Override
			public Inventory getTopInventory() {
				return top;
			}

			@Override
			public Inventory getBottomInventory() {
				return inventory;
			}

			@Override
			public HumanEntity getPlayer() {
				return StandInPlayer.this;
			}
		};
	}

	private static final class OwnInventory extends StandInInventory implements PlayerInventory {

		int held;

		OwnInventory() {
			super(36, "container.inventory");
		}
	}
}
