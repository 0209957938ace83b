// Part of the storage engine stand-in: the type of a column.
package zalsaTix.bytecodes;

import java.io.Serializable;

public class bk implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final bk n = new bk();

	public String b;
}
