// Part of the storage engine stand-in: a change that succeeded, as the replication log records it.
package zalsaTix.bytecodes;

public class k {

	private final Object a;
	private final Object c;
	private di e;

	k(Object key, Object value) {
		a = key;
		c = value;
	}

	public static k a(ca op, Object result) {
		return Boolean.FALSE.equals(result) ? null : new k(op.a, op.c);
	}

	public di b() {
		if (e == null) {
			e = new di(as.l(c));
		}
		return e;
	}

	public Object d() {
		return a;
	}
}
