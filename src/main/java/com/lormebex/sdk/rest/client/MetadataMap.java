/*
 * Stores a list per key in a LinkedHashMap, so keys keep the order in which they were first
 * inserted.
 */
package com.lormebex.sdk.rest.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * MultivaluedMap kept in insertion order.
 */
public class MetadataMap<K, V> extends LinkedHashMap<K, List<V>> implements MultivaluedMap<K, V> {

	private static final long serialVersionUID = 1L;

	@Override
	public void putSingle(K key, V value) {
		// Replaces all earlier values with this one.
		List<V> values = new ArrayList<V>();
		values.add(value);
		put(key, values);
	}

	@Override
	public void add(K key, V value) {
		List<V> values = get(key);
		if (values == null) {
			values = new ArrayList<V>();
			put(key, values);
		}
		values.add(value);
	}

	@Override
	public void addNoDuplicateValue(K key, V value) {
		List<V> values = get(key);
		// Compares with equals, so adding "a" twice keeps only one entry.
		if (values == null || !values.contains(value)) {
			add(key, value);
		}
	}

	@Override
	public V getFirst(K key) {
		List<V> values = get(key);
		// Returns null both for a missing key and for an empty list.
		return values == null || values.isEmpty() ? null : values.get(0);
	}
}
