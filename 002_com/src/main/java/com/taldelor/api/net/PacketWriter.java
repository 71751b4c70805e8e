package com.taldelor.api.net;

/**
 * Packet pipe to the chat server: send writes a packet out, enqueue takes packets coming back, and
 * prepare readies a message packet before it is written.
 */
public abstract class PacketWriter {

	public abstract void enqueue(Packet packet);

	public abstract boolean prepare(Packet packet);

	public abstract void send(Packet packet);

	public abstract void connect(String password);

	public abstract void close();

	public abstract void disconnect();

	public abstract boolean isConnected();

	public abstract long getSequence();

	public abstract void setSequence(long sequence);

}
