/*
 * Throws on behalf of the caller. A RuntimeException or Error is rethrown as it is, and any other
 * Throwable is wrapped in a RuntimeException; the return types let a call stand where a value is
 * expected.
 */
package zalsaTix.bytecodes;

public class b {

	public static Object a(Throwable e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		if (e instanceof Error) {
			throw (Error) e;
		}
		throw new RuntimeException(e);
	}

	public static Object a(String message) {
		throw new RuntimeException(message);
	}

	public static <T> T a() {
		throw new UnsupportedOperationException();
	}
}
