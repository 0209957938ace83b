/*
 * One opened database at a local address, which hands out boxes by address through cube.
 */
package zalsaTix.LocalServer;

public abstract class Database {

	private final long localAddress;

	public Database(long localAddress) {
		this.localAddress = localAddress;
	}

	public long localAddress() {
		return localAddress;
	}

	public abstract Box cube(long address);

	public abstract void close();
}
