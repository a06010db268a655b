// Stand-in for org.bukkit.configuration.ConfigurationSection of the Bukkit 1.12 API. Paths are keys
// joined by '.'.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

	/** The keys of this section; with deep, the paths below it too. Keys are Strings. */
	Set<String> getKeys(boolean deep);

	/** Whether the path has a value here or in the defaults. */
	boolean contains(String path);

	/** Whether the path has a value here. */
	boolean isSet(String path);

	Object get(String path);

	/** Sets the value; null removes it. A section left empty stays. */
	void set(String path, Object value);

	String getString(String path);

	int getInt(String path);

	boolean getBoolean(String path);

	/** The list's entries as Strings, or an empty list. */
	List<String> getStringList(String path);

	ConfigurationSection getConfigurationSection(String path);
}
