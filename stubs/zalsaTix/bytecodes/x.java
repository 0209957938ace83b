// Part of the storage engine stand-in: the changes a box logged, and where the commit hands them.
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.BEntity;
import zalsaTix.LocalServer.Replication.Socket;

import java.util.ArrayList;

public class x {

	public Socket d;
	final ArrayList<BEntity> a = new ArrayList<BEntity>();
	byte[][] c;

	public static x a(byte[][] outBox) {
		x r = new x();
		r.c = outBox;
		return r;
	}

	public void a(BEntity op) {
		a.add(op);
	}
}
