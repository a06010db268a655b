// Part of the plain server stand-in: an inventory of slots, as the server keeps them.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.ListIterator;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

class StandInInventory implements Inventory {

	private final ItemStack[] items;
	private final String title;

	StandInInventory(int size, String title) {
		this.items = new ItemStack[size];
		this.title = title;
	}

	@Override
	public int getSize() {
		return items.length;
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public ItemStack getItem(int index) {
		return items[index];
	}

	@Override
	public void setItem(int index, ItemStack item) {
		items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
	}

	@Override
	public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int n = 0; n < add.length; n++) {
			// A null is caught only when reached, after earlier arguments were already added; the
			// server checks every argument first.
			if (add[n] == null) {
				throw new IllegalArgumentException("Item cannot be null");
			}
			int amount = add[n].getAmount();
			int max = add[n].getMaxStackSize();
			for (int i = 0; i < items.length && amount > 0; i++) {
				if (items[i] != null && items[i].isSimilar(add[n]) && items[i].getAmount() < max) {
					int put = Math.min(amount, max - items[i].getAmount());
					items[i].setAmount(items[i].getAmount() + put);
					amount -= put;
				}
			}
			for (int i = 0; i < items.length && amount > 0; i++) {
				if (items[i] == null) {
					items[i] = add[n].clone();
					items[i].setAmount(Math.min(amount, max));
					amount -= items[i].getAmount();
				}
			}
			if (amount > 0) {
				ItemStack rest = add[n].clone();
				rest.setAmount(amount);
				left.put(n, rest);
			}
		}
		return left;
	}

	@Override
	public ItemStack[] getContents() {
		return items.clone();
	}

	@Override
	public void setContents(ItemStack[] contents) {
		if (contents.length > items.length) {
			throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
		}
		for (int i = 0; i < items.length; i++) {
			setItem(i, i < contents.length ? contents[i] : null);
		}
	}

	@Override
	public int firstEmpty() {
		return Arrays.asList(items).indexOf(null);
	}

	@Override
	public void clear() {
		Arrays.fill(items, null);
	}

	@Override
	public ListIterator<ItemStack> iterator() {
		// Runs over a copy, so the iterator's set leaves the slots unchanged; the server's
		// iterator writes into the inventory.
		return Arrays.asList(getContents()).listIterator();
	}
}
