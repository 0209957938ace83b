/*
 * Backs each database stream with a file on disk. CreateStream puts the static RootPath in front
 * of the name, creates the file if it is missing and wraps it in a BStream over RandomAccessFile.
 * Root normalizes that shared root so plain concatenation lands inside it. When SingleProcess is
 * set, opening for ReadWrite takes an exclusive one-byte lock, so a second writer on the same file
 * fails. I/O errors are handed to b.a instead of being thrown directly, and Flush forces data to
 * the device through DoFlush.
 */
package zalsaTix.LocalServer.IO;

import zalsaTix.LocalServer.DatabaseConfig;
import zalsaTix.bytecodes.b;
import zalsaTix.bytecodes.by;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public class BoxFileStreamConfig extends DatabaseConfig {

	public static String RootPath = "";

	/**
	 * Trims the value and appends a separator in the style it already uses: "C:\data" becomes
	 * "C:\data\" and "/var/db" becomes "/var/db/". A null or blank value leaves RootPath
	 * unchanged.
	 */
	public static void Root(String value) {
		if (value == null || value.trim().length() == 0) {
			return;
		}
		value = value.trim();
		if (value.length() >= 1 && !value.endsWith("\\") && !value.endsWith("/")) {
			if (value.contains("\\")) {
				value += "\\";
			} else {
				value += "/";
			}
		}
		RootPath = value;
	}

	/**
	 * Static and read each time a BStream opens, so changing it affects only streams opened
	 * afterwards.
	 */
	public static boolean SingleProcess = true;

	public BoxFileStreamConfig() {
		// These defaults override DatabaseConfig's fields; CacheLength keeps the long value while
		// FileIncSize is narrowed to int.
		CacheLength = mb(256);
		FileIncSize = (int) mb(2);
		ReadStreamCount = 4;
	}

	protected final class BStream implements IBStream {
		RandomAccessFile rFile;
		private boolean isWrite = false;

		public BStream(File file, StreamAccess access) {
			String mode = "";
			if (access == StreamAccess.Read) {
				mode = "r";
				isWrite = false;
			} else if (access == StreamAccess.ReadWrite) {
				mode = "rw";
				isWrite = true;
			}
			try {
				rFile = new RandomAccessFile(file, mode);
				if (SingleProcess) {
					if (access != StreamAccess.Read) {
						// The locked byte lies far beyond any real file content, so the exclusive
						// lock marks ownership without blocking reads or writes of the data. The
						// FileLock is not kept, and it is released when the channel closes in
						// Dispose.
						FileLock lock = rFile.getChannel().tryLock(Long.MAX_VALUE - 4, 1, false);
						if (lock == null) {
							rFile.close();
							rFile = null;
							throw new OverlappingFileLockException();
						}
					}
				}
			} catch (Throwable e) {
				// Errors, including a failed lock, are passed to b.a after rFile is closed.
				rFile = (RandomAccessFile) by.a(rFile);
				b.a(e);
			}
		}

		@Override
		public void Dispose() {
			// Closing the file also closes its channel, which releases the write lock taken in the
			// constructor.
			try {
				rFile.close();
				rFile = null;
			} catch (IOException e) {
				b.a(e);
			}
		}

		/**
		 * Writes go straight to the file, so the write bracket needs no work here.
		 */
		@Override
		public void BeginWrite(long appID, int maxLen) {

		}

		@Override
		public void EndWrite() {

		}

		@Override
		public void Flush() {
			DoFlush(rFile);
		}

		@Override
		public long Length() {
			// Unboxes whatever b.a returns, so a null from b.a would raise NullPointerException.
			try {
				return rFile.length();
			} catch (IOException e) {
				return (Long) b.a(e);
			}
		}

		@Override
		public void SetLength(long value) {
			try {
				rFile.setLength(value);
			} catch (IOException e) {
				b.a(e);
			}
		}

		@Override
		public int Read(long position, byte[] buffer, int offset, int count) {
			// Seeks and then reads once; as with RandomAccessFile.read, the result may be below
			// count, or -1 at end of file.
			try {
				rFile.seek(position);
				return rFile.read(buffer, offset, count);
			} catch (IOException e) {
				return (Integer) b.a(e);
			}
		}

		@Override
		public void Write(long position, byte[] buffer, int offset, int count) {
			try {
				rFile.seek(position);
				rFile.write(buffer, offset, count);
			} catch (IOException e) {
				b.a(e);
			}
		}

		/**
		 * Gives callers the raw file, for example for channel access; it is null after Dispose.
		 */
		public RandomAccessFile GetRandomAccessFile() {
			return rFile;
		}
	}

	@Override
	public IBStream CreateStream(String name, StreamAccess access) throws RuntimeException {
		try {
			// No separator is inserted, so Root must already have added one for the name to
			// resolve inside the root folder.
			name = RootPath + name;
			File file = new File(name);
			// Creating the file first means a Read-mode open of a new name finds an empty file
			// instead of failing.
			if (!file.exists()) {
				file.createNewFile();
			}
			return new BStream(file, access);
		} catch (Throwable e) {
			return (IBStream) b.a(e);
		}
	}

	@Override
	public boolean ExistsStream(String name) {
		name = RootPath + name;
		File file = new File(name);
		return file.exists();
	}

	/**
	 * getFD().sync pushes operating-system buffers to the device. The method is protected, so a
	 * subclass can change how flushing works.
	 */
	protected void DoFlush(RandomAccessFile file) throws RuntimeException {
		try {
			file.getFD().sync();
		} catch (Throwable e) {
			b.a(e);
		}
	}

}
