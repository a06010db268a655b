// Stand-in for org.bukkit.event.block.BlockPlaceEvent of the Bukkit 1.12 API. The block already
// has the placed type when the event is called; the server undoes it when the event is cancelled.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event implements Cancellable {

	private final Block placedBlock;
	private final ItemStack itemInHand;
	private final Player player;
	private boolean cancel;

	public BlockPlaceEvent(Block placedBlock, ItemStack itemInHand, Player thePlayer) {
		this.placedBlock = placedBlock;
		this.itemInHand = itemInHand;
		this.player = thePlayer;
	}

	public Block getBlock() {
		return placedBlock;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public Player getPlayer() {
		return player;
	}

	@Override
	public boolean isCancelled() {
		return cancel;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancel = cancel;
	}
}
