// Part of the plain server stand-in: the one world, "world". Blocks are air until set; the world
// is kept in memory only. Dropped items are printed.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

class StandInWorld implements World {

	private final StandInServer server;
	private final Map<List<Integer>, Material> blocks = new HashMap<List<Integer>, Material>();

	StandInWorld(StandInServer server) {
		this.server = server;
	}

	@Override
	public String getName() {
		return "world";
	}

	@Override
	public Block getBlockAt(final int x, final int y, final int z) {
		final List<Integer> key = Arrays.asList(x, y, z);
		return new Block() {

			@Override
			public Material getType() {
				Material type = blocks.get(key);
				return type == null ? Material.AIR : type;
			}

			@Override
			public void setType(Material type) {
				blocks.put(key, type);
			}

			@Override
			public int getX() {
				return x;
			}

			@Override
			public int getY() {
				return y;
			}

			@Override
			public int getZ() {
				return z;
			}

			@Override
			public World getWorld() {
				return StandInWorld.this;
			}

			@Override
			public Location getLocation() {
				return new Location(StandInWorld.this, x, y, z);
			}
		};
	}

	@Override
	public Block getBlockAt(Location location) {
		return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	@Override
	public Item dropItemNaturally(final Location location, ItemStack item) {
		server.print("[Server] Dropped " + item + " at " + location.getBlockX() + ", " + location.getBlockY() + ", "
				+ location.getBlockZ());
		final UUID id = UUID.randomUUID();
		return new Item() {

			@Override
			public Location getLocation() {
				// The location is returned exactly as given; Bukkit's dropItemNaturally shifts the
				// item by a small random offset within the block.
				return location;
			}

			@Override
			public UUID getUniqueId() {
				return id;
			}
		};
	}

	@Override
	public List<Player> getPlayers() {
		return new ArrayList<Player>(server.getOnlinePlayers());
	}
}
