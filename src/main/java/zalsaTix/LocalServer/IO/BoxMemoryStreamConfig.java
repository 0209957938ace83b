/*
 * Keeps database streams in byte arrays instead of files. The first name passed to CreateStream
 * becomes this config's own stream, and its BStream reads and writes the outer buffer field. Every
 * other name gets its own nested BoxMemoryStreamConfig stored in dict, which then serves that name
 * as its first stream. Every BStream opened for the same name shares one buffer, so getBuffer sees
 * their writes. Creation is rejected unless GetSwapType reports None.
 */
package zalsaTix.LocalServer.IO;

import zalsaTix.LocalServer.DatabaseConfig;
import zalsaTix.LocalServer.SwapType;
import zalsaTix.bytecodes.b;
import zalsaTix.bytecodes.dj;

public class BoxMemoryStreamConfig extends DatabaseConfig {

	private final class BStream implements IBStream {
		public BStream() {
		}

		@Override
		public void Dispose() {
		}

		@Override
		public void BeginWrite(long appID, int maxLen) {
		}

		@Override
		public void EndWrite() {
		}

		@Override
		public void Flush() {
		}

		@Override
		public long Length() {
			return buffer.length;
		}

		@Override
		public void SetLength(long value) {
			// Values at or above Integer.MAX_VALUE go to b.a. Zero replaces the array with an
			// empty one. A larger value grows it by copying: 10 to 100 copies 10 bytes into a new
			// 100-byte array whose rest is zero. A smaller nonzero value leaves the array as it
			// is.
			if (value >= Integer.MAX_VALUE) {
				b.a(Long.toString(value));
				return;
			}
			if (value == 0) {
				buffer = new byte[0];
			}
			if (value > buffer.length) {
				byte[] temp = new byte[(int) value];
				System.arraycopy(buffer, 0, temp, 0, buffer.length);
				buffer = temp;
			}
		}

		private int Position(long postion) {
			if (postion >= Integer.MAX_VALUE) {
				b.a(Long.toString(postion));
			}
			return (int) postion;
		}

		@Override
		public int Read(long position, byte[] rbuffer, int offset, int count) {
			// Always reports count; reading past the end of the array throws from arraycopy
			// instead of returning a short count.
			System.arraycopy(buffer, Position(position), rbuffer, offset, count);
			return count;
		}

		@Override
		public void Write(long position, byte[] wbuffer, int offset, int count) {
			// Write never grows the array, so the caller must SetLength first or arraycopy throws
			// IndexOutOfBoundsException.
			System.arraycopy(wbuffer, offset, buffer, Position(position), count);
		}
	}

	private dj<String, BoxMemoryStreamConfig> dict = new dj<String, BoxMemoryStreamConfig>();
	private byte[] buffer;
	private String spath;

	public BoxMemoryStreamConfig(byte[] buf) {
		// The caller's array is used directly, so the caller and this config share changes to it.
		buffer = buf;
		FileIncSize = (int) mb(10);
	}

	public BoxMemoryStreamConfig() {
		this(new byte[0]);
	}

	public byte[] getBuffer() {
		return buffer;
	}

	@Override
	public IBStream CreateStream(String name, StreamAccess access) {
		// This class always returns None, so the check matters only for a subclass that overrides
		// GetSwapType.
		if (GetSwapType() != SwapType.None) {
			return (IBStream) b.a("SwapType.None");
		}
		if (spath == null) {
			spath = name;
		}
		if (spath.equals(name)) {

			return new BStream();
		}
		BoxMemoryStreamConfig ms = dict.a(name);
		if (ms == null) {
			ms = new BoxMemoryStreamConfig();
			dict.a(name, ms);
		}
		return ms.CreateStream(name, access);
	}

	@Override
	public boolean ExistsStream(String name) {
		// True for this config's own stream name or for any name that already has a nested config.
		if (!name.equals(spath) && !dict.b(name)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public SwapType GetSwapType() {
		return SwapType.None;
	}

}
