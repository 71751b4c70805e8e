package com.taldelor.api.net;

/**
 * Packet queue with a target address; contains and dequeue check for or remove a queued packet.
 */
public abstract class PacketWriter {

	public abstract void enqueue(Packet packet);

	public abstract boolean contains(Packet packet);

	public abstract void dequeue(Packet packet);

	public abstract void setAddress(String address);

	public abstract void start();

	public abstract void stop();

	public abstract boolean isConnected();

	public abstract long getTimeoutMs();

	public abstract void setTimeoutMs(long timeoutMs);

}
