package org.selverio.internal.core.protocol;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.selverio.internal.protocol.commands.ErrorReply;

/**
 * The client's configuration, kept as a JSON object in a file: the lists "includepath",
 * "excludepath" and "fileext", and the maps "macro" (macro name to definition) and "other"
 * (setting name to value), whose entries a subkey names. Every instance reads and writes the
 * file that {@link #setConfigFile(String)} last named (at first, orconfig.json in the working
 * directory).
 */
public class ORConfigManager {

	/**
	 * Static, so setConfigFile called on one instance changes the file that every later instance
	 * reads and saves.
	 */
	private static String configFile = "orconfig.json";

	private final JSONObject config;

	public ORConfigManager() {
		// Read once; changes made to the file after construction are not seen.
		config = read(configFile);
	}

	/** The JSON object in the file, or an empty one if there is no such file. */
	private static JSONObject read(String file) {
		try {
			Path path = Paths.get(file);
			// A missing file means an empty configuration. An existing file must hold a JSON
			// object.
			return Files.exists(path)
					? new JSONObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8))
					: new JSONObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Makes the given file the store of the configuration from now on. */
	public void setConfigFile(String path) {
		// Read before the path changes, so a file that cannot be read leaves the old store in
		// place.
		JSONObject loaded = read(path);
		configFile = path;
		// Cleared in place because config is final. The keys are copied first, since removing
		// while iterating the live key set would fail.
		for (String name : new ArrayList<>(config.keySet()))
			config.remove(name);
		for (String name : loaded.keySet())
			config.put(name, loaded.get(name));
	}

	/**
	 * Returns the value of a key: the path of the store for "configfile", the JSON text of a
	 * list or of a whole map, or a map's entry for the given subkey (null if it has none).
	 */
	public String getValue(String key, String subkey) {
		// "configfile" is answered before any lookup, so it can never be read from the stored
		// object.
		if (key.equals("configfile"))
			return configFile;
		if (isMap(key)) {
			JSONObject map = config.optJSONObject(key, new JSONObject());
			// A missing entry gives null.
			return subkey == null ? map.toString() : map.optString(subkey, null);
		}
		// Any key that is not a map is treated as a list, and an unknown key gives "[]".
		return config.optJSONArray(key, new JSONArray()).toString();
	}

	/** Replaces a list by the one value, or sets a map's entry. */
	public void updateValue(String key, String subkey, String value) throws ErrorReply {
		// Setting a list replaces all its values with this one. For example, ["a","b"] becomes
		// ["x"].
		if (isMap(requireKey(key, "set")))
			map(key).put(subkey, value);
		else
			config.put(key, new JSONArray().put(value));
		// Every change is written at once, pretty-printed with 2-space indentation.
		save();
	}

	/** Adds the value to the end of a list, or to the end of a map's entry. */
	public void appendValue(String key, String subkey, String value) throws ErrorReply {
		// Appending to a map entry joins the text with no separator. For example, "A" then "B"
		// gives "AB".
		if (isMap(requireKey(key, "append")))
			map(key).put(subkey, map(key).optString(subkey, "") + value);
		else
			list(key).put(value);
		save();
	}

	/** Removes the value from a list, or removes a map's entry. */
	public void deleteValue(String key, String subkey, String value) throws ErrorReply {
		// Deleting a map entry ignores the value.
		if (isMap(requireKey(key, "delete"))) {
			map(key).remove(subkey);
		} else {
			JSONArray list = list(key);
			// Walks backwards so that a removal does not shift elements still to be checked; every
			// copy of the value is removed.
			for (int i = list.length() - 1; i >= 0; --i)
				if (value.equals(list.optString(i)))
					list.remove(i);
		}
		save();
	}

	private static String requireKey(String key, String mode) throws ErrorReply {
		if (key == null)
			throw new ErrorReply("key must be present if mode is \"" + mode + "\"");
		return key;
	}

	private static boolean isMap(String key) {
		// Only these two keys are maps; every other key is a list.
		return key.equals("macro") || key.equals("other");
	}

	private JSONObject map(String key) {
		if (!config.has(key))
			config.put(key, new JSONObject());
		return config.getJSONObject(key);
	}

	private JSONArray list(String key) {
		if (!config.has(key))
			config.put(key, new JSONArray());
		return config.getJSONArray(key);
	}

	private void save() {
		try {
			Files.write(Paths.get(configFile), config.toString(2).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
