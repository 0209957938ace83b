// Part of the storage engine stand-in: hands the rows of a query to the caller as a list.
package zalsaTix.bytecodes;

import java.util.List;

public class dk {

	public static List<Object> a(dd rows) {
		return rows.b;
	}
}
