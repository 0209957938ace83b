/*
 * Callback that receives a block of bytes together with the Socket it belongs to.
 */
package zalsaTix.LocalServer.Replication;

public interface IBoxRecycler {

	void OnReceived(Socket socket, byte[] box);
}
