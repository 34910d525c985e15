// Stand-in for the Bukkit API's FileConfiguration, not the real one: a YAML file read with snakeyaml, over defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private Map<?, ?> values;
	private Map<?, ?> defaults;

	public FileConfiguration(File file, InputStream defaults) throws IOException {
		this.values = new HashMap<Object, Object>();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				this.values = load(in);
			}
		}
		this.defaults = load(defaults);
	}

	private static Map<?, ?> load(InputStream in) {
		// YAML whose top is not a map gives an empty map here; Bukkit's YamlConfiguration rejects
		// it with InvalidConfigurationException.
		Object data = in == null ? null : new Yaml().load(in);
		return data instanceof Map ? (Map<?, ?>) data : new HashMap<Object, Object>();
	}

	private static Object find(Map<?, ?> map, String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	// Without a default given, a key missing from the file is read from the defaults.
	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	public boolean getBoolean(String path) {
		return getBoolean(path, Boolean.TRUE.equals(get(path)));
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = find(values, path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public long getLong(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public String getString(String path, String def) {
		Object value = find(values, path);
		return value != null ? value.toString() : def;
	}
}
