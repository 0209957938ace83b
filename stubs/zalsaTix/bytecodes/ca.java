// Part of the storage engine stand-in: one operation on an object stored by UUID.
package zalsaTix.bytecodes;

import java.util.UUID;

public class ca {

	final UUID a;
	Object c;
	Object d;

	private ca(UUID id) {
		a = id;
	}

	public static ca a(UUID id) {
		return new ca(id);
	}

	public Object b() {
		return d;
	}
}
