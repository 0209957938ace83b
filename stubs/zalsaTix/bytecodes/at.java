// Part of the storage engine stand-in: the upgrade of an older database format.
package zalsaTix.bytecodes;

public class at {

	public static String a(as db) {
		return "database " + db.a() + " needs no upgrade";
	}
}
