package com.taldelor.api.net;

/**
 * Packet transport to one host and port; every operation except the two byte counters may throw.
 */
public interface Connection {

	public void connect(String host, int port) throws Exception;

	public Packet receive() throws Exception;

	public void send(Packet packet) throws Exception;

	public void close() throws Exception;

	public long getBytesSent();

	public long getBytesReceived();

}
