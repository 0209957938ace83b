// Part of the storage engine stand-in: one open database, its committed state and its stream.
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.DatabaseConfig;
import zalsaTix.LocalServer.DatabaseConfig.IBStream;
import zalsaTix.LocalServer.E.CommitException;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.Socket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

public class as implements Closeable {

	public boolean d;
	public long f;
	final long c;
	final DatabaseConfig g;
	final IBoxRecycler j;
	final IBStream t;
	bc s;
	long v;

	public as(long address, String name, DatabaseConfig cfg, IBoxRecycler recycler) {
		c = address;
		g = cfg;
		j = recycler;
		t = cfg.CreateStream(name, DatabaseConfig.StreamAccess.ReadWrite);
		byte[] h = new byte[4];
		int length = t.Length() >= 4 && t.Read(0, h, 0, 4) == 4 ? ByteBuffer.wrap(h).getInt() : 0;
		if (length > 0) {
			byte[] data = new byte[length];
			t.Read(4, data, 0, length);
			s = (bc) m(data);
		} else {
			s = new bc();
		}
		s.e = new bf();
	}

	public long a() {
		return c;
	}

	public n a(Socket socket) {
		return new n(this, socket);
	}

	public DatabaseConfig h() {
		return g;
	}

	public IBoxRecycler i() {
		return j;
	}

	synchronized void k(bc copy, long base) {
		if (copy != null) {
			if (base != v) {
				throw new CommitException("database " + c + " was changed by another box");
			}
			copy.d = s.d;
			copy.e = s.e;
			s = copy;
			v++;
		}
		byte[] data = l(s);
		long need = 4 + data.length, inc = g.FileIncSize;
		if (t.Length() < need) {
			t.SetLength((need + inc - 1) / inc * inc);
		}
		t.Write(0, ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
		t.Write(4, data, 0, data.length);
		t.Flush();
	}

	@Override
	public void close() {
		t.Dispose();
	}

	static byte[] l(Object o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			return (byte[]) b.a(e);
		}
	}

	static Object m(byte[] data) {
		try {
			return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
		} catch (Exception e) {
			return b.a(e);
		}
	}

	static Object o(Object o) {
		return m(l(o));
	}
}
