/*
 * Abstract session on one database between a local and a destination address. CallAction wraps its
 * arguments in a BEntity and hands it to Action, which subclasses implement.
 */
package zalsaTix.LocalServer;

public abstract class Box {

	protected final long localAddress;
	protected final long destAddress;

	public Box(long localAddress, long destAddress) {
		this.localAddress = localAddress;
		this.destAddress = destAddress;
	}

	public abstract <R> R Action(BEntity op);

	public abstract void close();

	public <R> R CallAction(String tableName, ActionType type, Object key, Object value) {
		return Action(new BEntity(type, tableName, key, value));
	}
}
