/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.util,
 * written from the project's callers: a hash map indexed by two keys.
 */
package org.eclipse.rephraserengine.core.util;

import java.util.HashMap;

/**
 * A map from pairs of keys to values, which can also list all entries for a first key.
 */
public class TwoKeyHashMap<K1, K2, V> {
	private final HashMap<K1, HashMap<K2, V>> entries = new HashMap<K1, HashMap<K2, V>>();

	/**
	 * Maps (key1, key2) to value, replacing any earlier value.
	 */
	public void put(K1 key1, K2 key2, V value) {
		HashMap<K2, V> inner = entries.get(key1);
		if (inner == null) {
			inner = new HashMap<K2, V>();
			entries.put(key1, inner);
		}
		inner.put(key2, value);
	}

	/**
	 * @return the value for (key1, key2), or null if there is none
	 */
	public V getEntry(K1 key1, K2 key2) {
		HashMap<K2, V> inner = entries.get(key1);
		return inner == null ? null : inner.get(key2);
	}

	/**
	 * @return the values for key1 by second key, or null if key1 has no entries
	 */
	public HashMap<K2, V> getAllEntriesFor(K1 key1) {
		return entries.get(key1);
	}
}
