// Stand-in for org.bukkit.entity.Item of the Bukkit 1.12 API: a dropped item.
package org.bukkit.entity;

public interface Item extends Entity {
}
