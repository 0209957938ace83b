// Part of the storage engine stand-in: a cursor over the rows a query found.
package zalsaTix.bytecodes;

import java.util.Iterator;

public class de {

	private final Iterator<Object> b;

	de(Iterator<Object> rows) {
		b = rows;
	}

	public boolean a() {
		if (!b.hasNext()) {
			return false;
		}
		b.next();
		return true;
	}
}
