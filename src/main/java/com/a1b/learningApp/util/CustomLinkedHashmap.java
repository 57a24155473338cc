package com.a1b.learningApp.util;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A LinkedHashMap whose values can also be read by insertion position.
 */
public class CustomLinkedHashmap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public V valueAt(int index) {
		Iterator<V> values = values().iterator();
		for (int i = 0; i < index; i++) {
			values.next();
		}
		return values.next();
	}
}
