/*
 * Packet event callbacks: receive, send, failure by ip, close, and a per-packet boolean accept
 * check.
 */
package com.taldelor.api.net;

public abstract class PacketHandler {
	public abstract void onReceive(Packet packet);

	public abstract boolean accept(Packet packet);

	public abstract void onSend(Packet packet);

	public abstract void onFail(String ip);

	public abstract void onClose();
}
