package com.taldelor.api.net;

/**
 * Packet transport to one host and port; every operation except the two timestamp getters may
 * throw.
 */
public interface Connection {

	public void connect(String host, int port) throws Exception;

	public Packet readPacket() throws Exception;

	public void writePacket(Packet packet) throws Exception;

	public void close() throws Exception;

	public long getLastSendTime();

	public long getLastRecvTime();

}
