// Stand-in for org.bukkit.inventory.ItemStack of the Bukkit 1.12 API: the members the plugin calls,
// and serialize/deserialize for YamlConfiguration.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

	private Material type;
	private int amount;
	private short durability;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.durability = damage;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	/** A copy of the meta; changes show on the stack only through setItemMeta. */
	public ItemMeta getItemMeta() {
		// An AIR stack also gets a fresh meta here, whereas Bukkit gives null for AIR.
		return meta == null ? new Meta() : meta.clone();
	}

	public boolean hasItemMeta() {
		return meta != null && (meta.hasDisplayName() || meta.hasLore());
	}

	public boolean setItemMeta(ItemMeta itemMeta) {
		meta = itemMeta == null ? null : itemMeta.clone();
		return true;
	}

	/** Equal but for the amount: type, durability, display name and lore. */
	public boolean isSimilar(ItemStack stack) {
		if (stack == null) {
			return false;
		}
		ItemMeta a = getItemMeta();
		ItemMeta b = stack.getItemMeta();
		return type == stack.type && durability == stack.durability
				&& Objects.equals(a.getDisplayName(), b.getDisplayName()) && Objects.equals(a.getLore(), b.getLore());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ItemStack && amount == ((ItemStack) obj).amount && isSimilar((ItemStack) obj);
	}

	@Override
	public int hashCode() {
		// The meta is left out, unlike Bukkit, so stacks differing only in name or lore share a
		// hash.
		return Objects.hash(type, amount, durability);
	}

	@Override
	public ItemStack clone() {
		try {
			ItemStack copy = (ItemStack) super.clone();
			copy.meta = meta == null ? null : meta.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public String toString() {
		ItemMeta m = getItemMeta();
		// The text differs from Bukkit's, which reads ItemStack{TYPE x amount, meta}.
		return type + (durability != 0 ? ":" + durability : "") + " x" + amount
				+ (m.hasDisplayName() ? " \"" + m.getDisplayName() + "\"" : "") + (m.hasLore() ? " " + m.getLore() : "");
	}

	public Map<String, Object> serialize() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("type", type.name());
		if (durability != 0) {
			result.put("damage", durability);
		}
		if (amount != 1) {
			result.put("amount", amount);
		}
		if (hasItemMeta()) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (meta.hasDisplayName()) {
				m.put("display-name", meta.getDisplayName());
			}
			if (meta.hasLore()) {
				m.put("lore", meta.getLore());
			}
			// The meta is a plain map of name and lore here; Bukkit stores an ItemMeta object,
			// serialized with its own == marker.
			result.put("meta", m);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static ItemStack deserialize(Map<String, Object> args) {
		Object amount = args.get("amount");
		Object damage = args.get("damage");
		ItemStack result = new ItemStack(Material.valueOf((String) args.get("type")),
				amount == null ? 1 : ((Number) amount).intValue(), damage == null ? 0 : ((Number) damage).shortValue());
		Map<String, Object> m = (Map<String, Object>) args.get("meta");
		if (m != null) {
			ItemMeta meta = result.getItemMeta();
			meta.setDisplayName((String) m.get("display-name"));
			meta.setLore((List<String>) m.get("lore"));
			result.setItemMeta(meta);
		}
		return result;
	}

	private static final class Meta implements ItemMeta {

		private String displayName;
		private List<String> lore;

		@Override
		public boolean hasDisplayName() {
			return displayName != null && !displayName.isEmpty();
		}

		@Override
		public String getDisplayName() {
			return hasDisplayName() ? displayName : null;
		}

		@Override
		public void setDisplayName(String name) {
			displayName = name;
		}

		@Override
		public boolean hasLore() {
			return lore != null && !lore.isEmpty();
		}

		@Override
		public List<String> getLore() {
			return hasLore() ? new ArrayList<String>(lore) : null;
		}

		@Override
		public void setLore(List<String> lore) {
			this.lore = lore == null ? null : new ArrayList<String>(lore);
		}

		@Override
		public Meta clone() {
			Meta copy = new Meta();
			copy.displayName = displayName;
			copy.setLore(lore);
			return copy;
		}
	}
}
