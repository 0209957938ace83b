// Part of the storage engine stand-in: parses QL and keeps the parsed QL by its text.
package zalsaTix.bytecodes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class bf {

	private static final Pattern QL = Pattern.compile("\\s*from\\s+(\\w+)\\s*(?:where\\s+(.+))?");
	private static final Pattern COND = Pattern.compile("\\s*(\\w+)\\s*(==|!=|<=|>=|<|>)\\s*\\?\\s*");

	public final dj<String, bi.b> a = new dj<String, bi.b>();

	public static bi.b a(String ql, n session) {
		dj<String, bi.b> cache = session.g().e.a;
		bi.b q = cache.a(ql);
		if (q == null) {
			Matcher m = QL.matcher(ql);
			if (!m.matches()) {
				b.a(ql);
			}
			String[] conds = m.group(2) == null ? new String[0] : m.group(2).split("&");
			String[] columns = new String[conds.length];
			String[] ops = new String[conds.length];
			for (int i = 0; i < conds.length; i++) {
				Matcher c = COND.matcher(conds[i]);
				if (!c.matches()) {
					b.a(ql);
				}
				columns[i] = c.group(1);
				ops[i] = c.group(2);
			}
			q = new bi.b(m.group(1), columns, ops, null, session.f());
			cache.a(ql, q);
		}
		return q;
	}

	public static bi.b a(Class<Object> type, bi.b q, Object[] args) {
		return new bi.b(q.a, q.c, q.d, args, q.h);
	}
}
