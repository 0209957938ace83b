// Part of the storage engine stand-in: a session (box) on one database, changing a private copy until commit.
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.CommitResult;
import zalsaTix.LocalServer.Replication.Socket;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class n implements Closeable {

	private final as h;
	private final x l = new x();
	private bc c;
	private long v;

	n(as db, Socket socket) {
		h = db;
		l.d = socket;
	}

	private bc v() {
		return c != null ? c : h.s;
	}

	private bc w() {
		synchronized (h) {
			if (c == null) {
				v = h.v;
				c = (bc) as.o(h.s);
			}
		}
		return c;
	}

	public boolean a() {
		return h.i() != null;
	}

	public x b() {
		return l;
	}

	public as f() {
		return h;
	}

	public bc g() {
		return h.s;
	}

	@SuppressWarnings("unchecked")
	public <T> T a(Class<T> type, String table, boolean committed, Object key) {
		return (T) (committed ? h.s : v()).a(table).a.get(ba.k(key));
	}

	public dd a(bi.b q, long limit, boolean copy) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> record : v().a(q.a).a.values()) {
			if (limit > 0 && rows.size() >= limit) {
				break;
			}
			if (q.a(record)) {
				rows.add(copy ? as.o(record) : record);
			}
		}
		return new dd(rows);
	}

	public long a(short id, long step) {
		synchronized (h) {
			Long last = h.s.d.get(id);
			long next = (last == null ? 0 : last) + step;
			h.s.d.put(id, next);
			return next;
		}
	}

	public Boolean a(String table, int kind, String[] columns) {
		String name = kind == 0 ? table : table + "(" + String.join(",", columns) + ")";
		ba t = v().a.get(table);
		if (t != null) {
			for (ba.c index : t.e) {
				if (index.a.equals(name)) {
					return false;
				}
			}
		}
		bc copy = w();
		t = copy.a.get(table);
		if (t == null) {
			t = new ba(table);
			copy.a.put(table, t);
		}
		ba.c index = new ba.c();
		index.a = name;
		index.b = table;
		index.c = kind < 2;
		index.e = kind == 0;
		for (String column : columns) {
			ba.b col = new ba.b();
			col.a = column;
			index.d.add(col);
		}
		t.e.add(kind == 0 ? 0 : t.e.size(), index);
		return true;
	}

	@SuppressWarnings("unchecked")
	public k a(String table, Object value) {
		Object key = w().a(table).a((Map<String, Object>) value);
		return key == null ? null : new k(key, value);
	}

	@SuppressWarnings("unchecked")
	public k a(String table, Object key, Object value) {
		ba t = w().a(table);
		key = ba.k(key);
		return t.a.containsKey(key) && t.a(key, (Map<String, Object>) value) ? new k(key, value) : null;
	}

	public k b(String table, Object key) {
		key = ba.k(key);
		return w().a(table).a.remove(key) != null ? new k(key, null) : null;
	}

	public ca a(ca op) {
		op.d = w().c.remove(op.a) != null;
		return op;
	}

	public ca a(ca op, Object value) {
		w().c.put(op.a, value);
		op.c = value;
		op.d = true;
		return op;
	}

	public ca a(Object value, UUID id) {
		ca op = a(ca.a(id == null ? UUID.randomUUID() : id), value);
		op.d = op.a;
		return op;
	}

	@SuppressWarnings("unchecked")
	public <T> T a(Class<T> type, ca op) {
		return (T) v().c.get(op.a);
	}

	public CommitResult a(x r) {
		return c(r.c);
	}

	public CommitResult i() {
		return c(null);
	}

	private CommitResult c(byte[][] outBox) {
		byte[] log = l.a.isEmpty() ? null : as.l(l.a);
		h.k(c, v);
		c = null;
		l.a.clear();
		if (log != null) {
			if (outBox != null) {
				outBox[0] = log;
			}
			h.i().OnReceived(l.d, log);
		}
		return CommitResult.OK;
	}

	@Override
	public void close() {
		c = null;
	}
}
