/*
 * Wraps a HashMap and delegates each Map operation to it, except keySet, which reorders. keySet
 * copies the keys, sorts them by comparing their toString forms character by character, and
 * returns them in a LinkedHashSet so iteration follows that order. entrySet and values still
 * follow the inner map's hash order.
 */
package com.bririvo.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按序管理的map
 */
public class OrderMap<K, V> implements Map<K, V> {

	private Map<K, V> innerStore = new HashMap<K, V>();

	@Override
	public void clear() {
		innerStore.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return innerStore.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return innerStore.containsValue(value);
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return innerStore.entrySet();
	}

	@Override
	public V get(Object key) {
		return innerStore.get(key);
	}

	@Override
	public boolean isEmpty() {
		return innerStore.isEmpty();
	}

	@Override
	public Set<K> keySet() {
		Set<K> allKeys = innerStore.keySet();
		List<K> listKeys = new ArrayList<K>();
		for (K str : allKeys) {
			listKeys.add(str);
		}

		// Compares char codes, not numbers: for keys 10 and 9, '1' is below '9', so "10" sorts
		// before "9".
		Collections.sort(listKeys, new Comparator<K>() {
			@Override
			public int compare(K lhs, K rhs) {
				String x = lhs.toString(), y = rhs.toString();
				for (int i = 0; i < x.length(); i++) {
					char chari = x.charAt(i);
					// Here y is a proper prefix of x, so the longer x sorts after it; e.g. "ab"
					// comes after "a".
					if (y.length() <= i)
						return 1;
					char charJ = y.charAt(i);
					if (chari > charJ)
						return 1;
					else if (chari < charJ)
						return -1;
				}
				// Loop ends when x is exhausted, so a shorter x that is a prefix of y sorts first.
				return x.length() < y.length() ? -1 : 0;
			}

		});

		// 排序之后，重新构建返回值
		Set<K> afterOrder = new LinkedHashSet<K>();

		// The set returned is a new copy, so removing from it does not change the map.
		for (K aft : listKeys)
			afterOrder.add(aft);

		return afterOrder;
	}

	@Override
	public V put(K key, V value) {
		return innerStore.put(key, value);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		innerStore.putAll(map);

	}

	@Override
	public V remove(Object key) {
		return innerStore.remove(key);
	}

	@Override
	public int size() {
		return innerStore.size();
	}

	@Override
	public Collection<V> values() {

		// Builds a new list in the inner map's key order, not the sorted keySet order.
		List<V> values = new ArrayList<V>();

		Set<K> keys = innerStore.keySet();
		for (K key : keys) {
			values.add(innerStore.get(key));
		}

		return values;

	}

}
