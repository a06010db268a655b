// Stand-in for org.bukkit.entity.Entity of the Bukkit 1.12 API: the members the plugin calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public interface Entity {

	Location getLocation();

	UUID getUniqueId();
}
