/*
 * ArrayList built from a collection or an array, with the items copied into the new list.
 */
package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class dl<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	public dl(Collection<? extends T> items) {
		super(items);
	}

	public dl(T[] items) {
		super(Arrays.asList(items));
	}
}
