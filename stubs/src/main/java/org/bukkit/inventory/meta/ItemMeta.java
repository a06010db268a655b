// Stand-in for org.bukkit.inventory.meta.ItemMeta of the Bukkit 1.12 API: display name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta extends Cloneable {

	boolean hasDisplayName();

	String getDisplayName();

	void setDisplayName(String name);

	/** An empty lore counts as none, as on the server. */
	boolean hasLore();

	List<String> getLore();

	void setLore(List<String> lore);

	ItemMeta clone();
}
