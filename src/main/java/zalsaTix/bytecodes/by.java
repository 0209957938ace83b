/*
 * Closes a Closeable and skips null, rethrowing an IOException unchecked through b; it always
 * returns null.
 */
package zalsaTix.bytecodes;

import java.io.Closeable;
import java.io.IOException;

public class by {

	public static Object a(Object o) {
		if (o != null) {
			try {
				((Closeable) o).close();
			} catch (IOException e) {
				b.a(e);
			}
		}
		return null;
	}
}
