/*
 * Holds the per-server state of a channel-based connection: address, SocketChannel, its
 * ChannelConnection transport, pending requests and a send queue. When a Timer runs its
 * KeepAliveTask, an online-notify packet carrying keepAliveData goes out through transport.
 * Equality and hashing depend only on host and port, so endpoints for the same server compare
 * equal whatever their channel.
 */
package com.taldelor.api.net.transport;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.PacketFactory;
import com.taldelor.api.net.packet.OnlineNotifyPacket;
import com.taldelor.api.utils.Log;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

final class Endpoint {

	public String host;
	public int port;
	public SocketChannel channel;
	public ChannelConnection transport;
	public int retryCount;
	public HashMap<String, Packet> pendingRequests;
	public LinkedBlockingQueue<Packet> sendQueue = new LinkedBlockingQueue<Packet>();
	/* payload of the keep-alive online notify */
	public byte[] keepAliveData;
	private SelectionKey selectionKey;

	public int keepAliveInterval = 5;
	public TimerTask keepAliveTask = new KeepAliveTask();

	private static int PRIORITY_HIGH = 1;
	private static int PRIORITY_NORMAL = 2;
	private static int PRIORITY_LOW = 3;

	private static int DEFAULT_INTERVAL = 5;

	public Endpoint() {
		pendingRequests = new HashMap<String, Packet>();
	}
	
	/**
	 * A TimerTask cannot be scheduled again once it has been scheduled or cancelled, so a fresh
	 * instance is needed before each new schedule.
	 */
	public final void resetKeepAliveTask(){
		keepAliveTask = new KeepAliveTask();
	}

	public final class KeepAliveTask extends TimerTask {

		private Endpoint endpoint = Endpoint.this;

		@Override
		public final void run() {
			try {
				Log.d("", "keep alive = " + endpoint.host.trim() + ":"
						+ endpoint.port);
				// Copies the factory template so each send gets its own packet; keepAliveData
				// serves as both payload and key, and transport must already be set.
				OnlineNotifyPacket packet = (OnlineNotifyPacket) PacketFactory.C2V_NOTIFY_CLIENT_ONLINE
						.copyPacket();
				packet.setData(endpoint.keepAliveData);
				packet.setKey(endpoint.keepAliveData);
				endpoint.transport.send(packet);
			} catch (Exception e) {
				// Catching everything keeps an exception from escaping run, which would end the
				// Timer thread and every other task on it.
				e.printStackTrace();
			}
		}
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only host and port, matching equals; for a null host the hash is 31 * 31 + port,
		// e.g. 1004 for port 43.
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		result = prime * result + port;
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Endpoint other = (Endpoint) obj;
		if (host == null) {
			if (other.host != null) {
				return false;
			}
		} else if (!host.equals(other.host)) {
			return false;
		}
		if (port != other.port) {
			return false;
		}
		return true;
	}
}
