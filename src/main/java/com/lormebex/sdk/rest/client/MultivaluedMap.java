/*
 * A Map from each key to a list of values, with single-value and append helpers.
 */
package com.lormebex.sdk.rest.client;

import java.util.List;
import java.util.Map;

public interface MultivaluedMap<K, V> extends Map<K, List<V>> {
	void putSingle(K key, V value);

	void add(K key, V value);

	void addNoDuplicateValue(K key, V value);

	V getFirst(K key);
}
