// Stand-in for org.bukkit.configuration.file.YamlConfiguration of the Bukkit 1.12 API, on
// SnakeYAML. Item stacks are written as maps marked "==: org.bukkit.inventory.ItemStack" and read
// back as ItemStacks; arrays are written as lists and read back as Lists.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	private static final String ITEM_STACK = "org.bukkit.inventory.ItemStack";

	@Override
	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setIndent(2);
		// An empty configuration dumps as {} here; Bukkit writes an empty string instead.
		return new Yaml(options).dump(toYaml(this));
	}

	@Override
	public void loadFromString(String contents) {
		Object input = new Yaml().load(contents);
		if (input == null) {
			return;
		}
		if (!(input instanceof Map)) {
			// Bukkit throws its checked InvalidConfigurationException here and for SnakeYAML parse
			// errors; this stub throws IllegalArgumentException and lets parse errors through as
			// they are.
			throw new IllegalArgumentException("Top level is not a Map.");
		}
		fill(this, (Map<?, ?>) input);
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (FileNotFoundException | java.nio.file.NoSuchFileException ex) {
			// A missing file is an empty configuration.
		} catch (IOException | RuntimeException ex) {
			Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try (BufferedReader in = new BufferedReader(reader)) {
			config.loadFromString(in.lines().collect(Collectors.joining("\n")));
		} catch (IOException | RuntimeException ex) {
			Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", ex);
		}
		return config;
	}

	private static Object toYaml(Object value) {
		if (value instanceof MemorySection) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			for (String key : ((MemorySection) value).getKeys(false)) {
				result.put(key, toYaml(((MemorySection) value).get(key)));
			}
			return result;
		}
		if (value instanceof ItemStack) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("==", ITEM_STACK);
			result.putAll(((ItemStack) value).serialize());
			return result;
		}
		if (value instanceof Object[]) {
			value = Arrays.asList((Object[]) value);
		}
		if (value instanceof List) {
			List<Object> result = new ArrayList<Object>();
			for (Object o : (List<?>) value) {
				result.add(toYaml(o));
			}
			return result;
		}
		return value;
	}

	/** Keys become Strings, so a key written as 1 is read as "1". */
	private static MemorySection fill(MemorySection section, Map<?, ?> input) {
		for (Map.Entry<?, ?> e : input.entrySet()) {
			section.set(String.valueOf(e.getKey()), fromYaml(e.getValue()));
		}
		return section;
	}

	@SuppressWarnings("unchecked")
	private static Object fromYaml(Object value) {
		if (value instanceof Map) {
			Map<Object, Object> input = (Map<Object, Object>) value;
			// Only ItemStack maps are turned back into objects here; Bukkit deserializes any
			// registered ConfigurationSerializable marked with ==.
			if (ITEM_STACK.equals(input.get("=="))) {
				return ItemStack.deserialize((Map<String, Object>) value);
			}
			return fill(new MemorySection(), input);
		}
		if (value instanceof List) {
			List<Object> result = new ArrayList<Object>();
			for (Object o : (List<?>) value) {
				result.add(fromYaml(o));
			}
			return result;
		}
		return value;
	}
}
