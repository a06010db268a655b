// Stand-in for org.bukkit.configuration.file.FileConfigurationOptions of the Bukkit 1.12 API.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {

	private boolean copyDefaults;

	public boolean copyDefaults() {
		return copyDefaults;
	}

	/** With true, saving writes the defaults' top-level values that the file lacks. */
	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}
}
