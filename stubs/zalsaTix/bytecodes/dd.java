// Part of the storage engine stand-in: the rows a query found.
package zalsaTix.bytecodes;

import java.util.List;

public class dd {

	final List<Object> b;

	dd(List<Object> rows) {
		b = rows;
	}

	public de a() {
		return new de(b.iterator());
	}
}
