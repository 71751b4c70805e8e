/*
 * Contract for a packet link: send, receive, close, last read and write times, and a
 * connect-failure callback.
 */
package com.taldelor.api.net;

public abstract interface Connection {
	public abstract long lastReadTime();

	public abstract long lastWriteTime();

	public abstract void send(Packet packet);

	public abstract Packet receive();

	public abstract void close();

	public abstract void onConnectFail(String ip, int port);
}
