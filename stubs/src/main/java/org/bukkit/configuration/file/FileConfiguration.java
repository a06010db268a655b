// Stand-in for org.bukkit.configuration.file.FileConfiguration of the Bukkit 1.12 API: a
// configuration read from and saved to a file, with optional defaults for missing paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {

	private final FileConfigurationOptions options = new FileConfigurationOptions();
	private ConfigurationSection defaults;

	public FileConfigurationOptions options() {
		return options;
	}

	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	/** The value, or the defaults' value where this configuration has none. */
	@Override
	public Object get(String path) {
		Object val = super.get(path);
		return val != null || defaults == null ? val : defaults.get(path);
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults() && defaults != null) {
			for (String key : defaults.getKeys(false)) {
				if (!map.containsKey(key)) {
					map.put(key, defaults.get(key));
				}
			}
		}
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}

	public void load(File file) throws IOException {
		loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	public abstract String saveToString();

	public abstract void loadFromString(String contents);
}
