/*
 * Settings and storage for a database. Subclasses create and probe the named byte streams the
 * database lives in. CacheLength, FileIncSize and ReadStreamCount are plain fields for the caller
 * or subclass to set.
 */
package zalsaTix.LocalServer;

public abstract class DatabaseConfig {

	public long CacheLength;
	public int FileIncSize;
	public int ReadStreamCount;

	/**
	 * Converts megabytes to bytes in long arithmetic, so mb(64) gives 67108864.
	 */
	protected static long mb(long n) {
		return n * 1024 * 1024;
	}

	public interface IBStream {
		void Dispose();

		void BeginWrite(long appID, int maxLen);

		void EndWrite();

		void Flush();

		long Length();

		void SetLength(long value);

		int Read(long position, byte[] buffer, int offset, int count);

		void Write(long position, byte[] buffer, int offset, int count);
	}

	public enum StreamAccess {
		Read, ReadWrite
	}

	public abstract IBStream CreateStream(String name, StreamAccess access);

	public abstract boolean ExistsStream(String name);

	public SwapType GetSwapType() {
		return SwapType.None;
	}

	/**
	 * Address 1 gives db1.box, the file name the tests look for.
	 */
	public static String GetNameByAddrDefault(long address) {
		return "db" + address + ".box";
	}
}
