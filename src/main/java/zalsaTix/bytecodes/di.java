/*
 * Wraps a byte array without copying it and keeps its length in d; the static a is a plain
 * System.arraycopy.
 */
package zalsaTix.bytecodes;

import java.io.Serializable;

public class di implements Serializable {

	private static final long serialVersionUID = 1L;

	public final byte[] a;
	public final int d;

	public di(byte[] bytes) {
		a = bytes;
		d = bytes.length;
	}

	public static void a(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}
}
