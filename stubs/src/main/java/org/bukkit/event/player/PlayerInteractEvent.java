// Stand-in for org.bukkit.event.player.PlayerInteractEvent of the Bukkit 1.12 API.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends Event implements Cancellable {

	private final Player player;
	private final Action action;
	private final ItemStack item;
	private final Block blockClicked;
	private boolean cancel;

	public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock) {
		this.player = who;
		this.action = action;
		this.item = item;
		this.blockClicked = clickedBlock;
	}

	public Player getPlayer() {
		return player;
	}

	public Action getAction() {
		return action;
	}

	public ItemStack getItem() {
		return item;
	}

	/** Null for a click on the air. */
	public Block getClickedBlock() {
		return blockClicked;
	}

	@Override
	public boolean isCancelled() {
		// A plain flag here; in Bukkit this is whether the block use is denied, and setCancelled
		// also sets the item use.
		return cancel;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancel = cancel;
	}
}
