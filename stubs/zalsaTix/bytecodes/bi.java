// Part of the storage engine stand-in: a parsed QL.
package zalsaTix.bytecodes;

import java.util.Map;

public class bi {

	public static class b {
		final String a;
		final String[] c;
		final String[] d;
		final Object[] e;
		final as h;

		b(String table, String[] columns, String[] ops, Object[] args, as db) {
			a = table;
			c = columns;
			d = ops;
			e = args;
			h = db;
		}

		boolean a(Map<String, Object> record) {
			for (int i = 0; i < c.length; i++) {
				Object value = record.get(c[i]);
				if (value == null) {
					return false;
				}
				@SuppressWarnings("unchecked")
				int r = ((Comparable<Object>) value).compareTo(e[i]);
				String op = d[i];
				if (!(op.equals("==") ? r == 0 : op.equals("!=") ? r != 0 : op.equals("<") ? r < 0
						: op.equals("<=") ? r <= 0 : op.equals(">") ? r > 0 : r >= 0)) {
					return false;
				}
			}
			return true;
		}

		@Override
		public String toString() {
			StringBuilder s = new StringBuilder("from ").append(a);
			for (int i = 0; i < c.length; i++) {
				s.append(i == 0 ? " where " : " & ").append(c[i]).append(d[i]).append('?');
			}
			return s.toString();
		}
	}
}
