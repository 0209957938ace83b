// Part of the storage engine stand-in: the state of one database, saved whole at each commit.
package zalsaTix.bytecodes;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

public class bc implements Serializable {

	private static final long serialVersionUID = 1L;

	final LinkedHashMap<String, ba> a = new LinkedHashMap<String, ba>();
	final HashMap<UUID, Object> c = new HashMap<UUID, Object>();
	HashMap<Short, Long> d = new HashMap<Short, Long>();
	public transient bf e;

	public Collection<ba> b() {
		return a.values();
	}

	ba a(String table) {
		ba t = a.get(table);
		if (t == null) {
			b.a(table);
		}
		return t;
	}
}
