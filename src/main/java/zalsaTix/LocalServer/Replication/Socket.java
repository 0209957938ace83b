/*
 * Immutable identity of a replication endpoint made of an ID, a serial and a destination address.
 * The constructor is private, so instances come only from Create.
 */
package zalsaTix.LocalServer.Replication;

import java.util.UUID;

public final class Socket {

	public final UUID ID;
	public final long Serial;
	public final long DestAddress;

	private Socket(UUID id, long serial, long destAddress) {
		ID = id;
		Serial = serial;
		DestAddress = destAddress;
	}

	public static Socket Create(UUID id, long serial, long destAddress) {
		return new Socket(id, serial, destAddress);
	}
}
