// Part of the storage engine stand-in: which index a parsed QL can use.
package zalsaTix.bytecodes;

public class bj {

	public static String a(bi.b q) {
		ba table = q.h.s.a(q.a);
		for (ba.c index : table.e) {
			for (String column : q.c) {
				if (index.d.get(0).a.equals(column)) {
					return index.a;
				}
			}
		}
		return table.b;
	}

	public static String a(bi.b q, bk type) {
		ba table = q.h.s.a(q.a);
		for (String column : q.c) {
			boolean held = false;
			for (ba.c index : table.e) {
				for (ba.b c : index.d) {
					held |= c.a.equals(column);
				}
			}
			if (!held) {
				return column;
			}
		}
		return null;
	}
}
