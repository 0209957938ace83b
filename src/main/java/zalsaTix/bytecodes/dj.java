/*
 * HashMap with short-named get, put, containsKey, values and remove. It iterates over its entries,
 * so a for-each loop goes through key and value pairs directly.
 */
package zalsaTix.bytecodes;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class dj<K, V> extends HashMap<K, V> implements Iterable<Map.Entry<K, V>> {

	private static final long serialVersionUID = 1L;

	public V a(K key) {
		return get(key);
	}

	public void a(K key, V value) {
		put(key, value);
	}

	public boolean b(K key) {
		return containsKey(key);
	}

	public Collection<V> d() {
		return values();
	}

	/**
	 * Unlike d() with no argument, which returns the values, this removes the key and returns its
	 * old value or null.
	 */
	public V d(K key) {
		return remove(key);
	}

	@Override
	public Iterator<Map.Entry<K, V>> iterator() {
		return entrySet().iterator();
	}
}
