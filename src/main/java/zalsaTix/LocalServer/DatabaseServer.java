/*
 * Abstract server that opens a database by address and can be closed.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.E.UpdateException;

public abstract class DatabaseServer {

	public abstract Database getInstance(long address) throws UpdateException;

	public abstract void close();
}
