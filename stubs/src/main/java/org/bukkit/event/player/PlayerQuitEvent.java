// Stand-in for org.bukkit.event.player.PlayerQuitEvent of the Bukkit 1.12 API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerQuitEvent extends Event {

	private final Player player;

	public PlayerQuitEvent(Player who) {
		this.player = who;
	}

	public Player getPlayer() {
		return player;
	}
}
