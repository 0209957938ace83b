// Part of the storage engine stand-in: a table, its indexes and its records by key.
package zalsaTix.bytecodes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class ba implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class b implements Serializable {
		private static final long serialVersionUID = 1L;
		public String a;
		public bk b = new bk();
		public int c;
	}

	public static class c implements Serializable {
		private static final long serialVersionUID = 1L;
		public String a;
		public String b;
		public boolean c;
		public final ArrayList<ba.b> d = new ArrayList<ba.b>();
		public boolean e;

		Object a(Map<String, Object> record) {
			Object[] values = new Object[d.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = record.get(d.get(i).a);
			}
			return k(values);
		}
	}

	public final String b;
	public final ArrayList<c> e = new ArrayList<c>();
	final LinkedHashMap<Object, Map<String, Object>> a = new LinkedHashMap<Object, Map<String, Object>>();

	ba(String name) {
		b = name;
	}

	static Object k(Object key) {
		if (!(key instanceof Object[])) {
			return key;
		}
		Object[] keys = (Object[]) key;
		return keys.length == 1 ? keys[0] : Arrays.asList(keys);
	}

	boolean a(Object key, Map<String, Object> record) {
		for (c index : e) {
			if (index.c && !index.e) {
				Object value = index.a(record);
				for (Map.Entry<Object, Map<String, Object>> r : a.entrySet()) {
					if (!r.getKey().equals(key) && Objects.equals(index.a(r.getValue()), value)) {
						return false;
					}
				}
			}
		}
		for (c index : e) {
			for (ba.b column : index.d) {
				Object value = record.get(column.a);
				if (column.b.b == null && value != null) {
					column.b.b = value.getClass().getSimpleName();
				}
			}
		}
		a.put(key, record);
		return true;
	}

	Object a(Map<String, Object> record) {
		for (c index : e) {
			if (index.e) {
				Object key = index.a(record);
				return !a.containsKey(key) && a(key, record) ? key : null;
			}
		}
		throw new IllegalStateException(b);
	}
}
