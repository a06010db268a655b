// Stand-in for org.bukkit.configuration.MemorySection of the Bukkit 1.12 API: values kept in
// memory, sections nested as MemorySections.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

	protected final Map<String, Object> map = new LinkedHashMap<String, Object>();

	@Override
	public Set<String> getKeys(boolean deep) {
		// Lists only this section's own keys, even with copyDefaults on; Bukkit then adds the
		// defaults' keys too.
		Set<String> keys = new LinkedHashSet<String>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			keys.add(e.getKey());
			if (deep && e.getValue() instanceof ConfigurationSection) {
				for (String sub : ((ConfigurationSection) e.getValue()).getKeys(true)) {
					keys.add(e.getKey() + "." + sub);
				}
			}
		}
		return keys;
	}

	@Override
	public boolean contains(String path) {
		return get(path) != null;
	}

	@Override
	public boolean isSet(String path) {
		return getOwn(path) != null;
	}

	@Override
	public Object get(String path) {
		return getOwn(path);
	}

	protected final Object getOwn(String path) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			return map.get(path);
		}
		Object section = map.get(path.substring(0, dot));
		return section instanceof MemorySection ? ((MemorySection) section).getOwn(path.substring(dot + 1)) : null;
	}

	@Override
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null) {
				map.remove(path);
			} else {
				map.put(path, value);
			}
			return;
		}
		String key = path.substring(0, dot);
		Object section = map.get(key);
		if (!(section instanceof MemorySection)) {
			if (value == null) {
				return;
			}
			section = new MemorySection();
			map.put(key, section);
		}
		((MemorySection) section).set(path.substring(dot + 1), value);
	}

	@Override
	public String getString(String path) {
		Object val = get(path);
		return val != null ? val.toString() : null;
	}

	@Override
	public int getInt(String path) {
		Object val = get(path);
		return val instanceof Number ? ((Number) val).intValue() : 0;
	}

	@Override
	public boolean getBoolean(String path) {
		Object val = get(path);
		return val instanceof Boolean ? (Boolean) val : false;
	}

	@Override
	public List<String> getStringList(String path) {
		Object val = get(path);
		List<String> result = new ArrayList<String>();
		if (val instanceof List) {
			for (Object o : (List<?>) val) {
				// Any other element, such as an ItemStack, is kept as its toString here; Bukkit
				// keeps only strings and primitive wrappers.
				if (o != null && !(o instanceof Map) && !(o instanceof List)) {
					result.add(String.valueOf(o));
				}
			}
		}
		return result;
	}

	@Override
	public ConfigurationSection getConfigurationSection(String path) {
		Object val = get(path);
		return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
	}
}
