/*
 * Runs one selector thread that multiplexes non-blocking TCP connections, each held as an Endpoint
 * in a map keyed by "host:port". Any thread may call send, which opens or reuses the connection,
 * queues the packet and wakes the selector. The loop then completes connects, drains send queues
 * and reads each reply as a 7-byte header followed by a body, handing decoded packets and
 * StateHolder connection events to the PacketWriter. Every failure goes through onDisconnect,
 * which reports the drop and reconnects while the endpoint's retry counter stays above zero. The
 * connections map is guarded by this object's monitor.
 */
package com.taldelor.api.net.transport;

import com.taldelor.api.net.PacketFactory;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.PacketWriter;
import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.net.holders.CountHolder;
import com.taldelor.api.net.holders.StateHolder;
import com.taldelor.api.utils.Log;
import com.taldelor.api.utils.PacketHeader;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;

public final class SelectorThread extends Thread {
	private Selector selector;
	/**
	 * Only picks the state value onDisconnect reports: 0 rather than STATE_DISCONNECTED.
	 */
	private boolean noReconnect = false;
	private HashMap<String, Endpoint> connections = new HashMap<String, Endpoint>();
	private Timer timer;
	private PacketWriter packetWriter;
	private long sessionId;
	private byte[] encryptKey;

	public SelectorThread(Selector selector, PacketWriter packetWriter,
			long sessionId, byte[] encryptKey, Timer timer) {
		super();
		this.packetWriter = packetWriter;
		this.sessionId = sessionId;
		this.encryptKey = encryptKey;
		this.selector = selector;
		this.timer = timer;
	}

	/**
	 * Closing the selector releases a blocked select and ends the loop's isOpen check; every known
	 * channel is then closed under the map lock.
	 */
	public void stop(boolean reconnect) {
		noReconnect = !reconnect;
		if (selector != null) {
			try {
				selector.close();
				selector.wakeup();
			} catch (IOException e) {
				e.printStackTrace();
			}
			synchronized (this) {
				for (Endpoint endpoint : connections.values()) {
					try {
						endpoint.channel.close();
					} catch (Exception ignore) {
					}
				}
			}
		}
	}


	@Override
	public void run() {
		super.run();
		try {
			runLoop(selector);
		} catch (Exception ignored) {
		} finally {
			// However the loop ends, the channel attached to each remaining key is closed; if the
			// selector is already closed, reading its keys throws and this cleanup is skipped.
			try {
				for (SelectionKey key : selector.keys()) {
					Endpoint endpoint = (Endpoint) key.attachment();
					if (endpoint != null) {
						try {
							endpoint.channel.close();
						} catch (Exception ignore) {
						}
					}
				}
			} catch (Exception ignored) {
			}
		}
	}

	private synchronized Endpoint getConnection(String host, int port) {
		return connections.get(host + ":" + port);
	}
	
    public void send(String host, int port, Packet packet) throws Exception
    {
        // connect returns the mapped endpoint for this host and port, or opens a new one; null
        // means no channel could be opened.
        Endpoint endpoint = connect(host, port, false, null);
        if (endpoint != null)
        {
            // Each send resets the endpoint's reconnect budget to five attempts, which
            // onDisconnect counts down.
            endpoint.keepAliveInterval = 5;
            // Only encrypted packets wait for a reply: they are recorded under "type-sequence" and
            // stay SENDING until handleResponse matches one; others count as sent once queued.
            if (packet.isEncrypted())
            {
                synchronized (endpoint.pendingRequests)
                {
                     endpoint.pendingRequests.put(packet.getType() + "-" + packet.getSequence(),packet);
                }                 
                packet.setState(STATUS_SENDING);
            }
            else packet.setState(STATUS_SENDED);
            
            try {
				// The send queue is unbounded, so put does not wait; the wakeup below lets the
				// loop see the non-empty queue and add OP_WRITE.
				endpoint.sendQueue.put(packet);
			} catch (Exception e) {
				e.printStackTrace();
			}
            Log.d("","send write cmd");
            selector.wakeup();
        }
        else
        {
            // With no channel, the packet goes back through the PacketWriter marked FAILED instead
            // of being queued.
            packet.setState(STATUS_FAILED);
            packetWriter.enqueue(packet);
        }
    }	

	
	/**
	 * Packet states passed to setState: 0 sent, 1 awaiting a reply, 2 failed, 4 set when decoding
	 * a reply throws.
	 */
	private static final byte STATUS_SENDING = 1;
    private static final byte STATUS_SENDED = 0;
    private static final byte STATUS_FAILED = 2;
    private static final byte STATUS_READ = 4;

    /**
     * Values carried by StateHolder events: -1 after a connect completes, 1 after a drop.
     */
    private static final int STATE_CONNECTED = -1;
    private static final int STATE_DISCONNECTED = 1;

	
	/**
	 * With isSuspendedConnect and a non-null endpoint it reconnects that endpoint; otherwise it
	 * returns the mapped endpoint, creating one only if none exists. A reconnect reuses the
	 * Endpoint and its send queue but gets a fresh channel and ChannelConnection, and keeps its
	 * decremented retry counter.
	 */
	private synchronized Endpoint connect(String host, int port,
			boolean isSuspendedConnect, Endpoint suspendedConnection) {
		if ((isSuspendedConnect && suspendedConnection != null)
				|| (suspendedConnection = getConnection(host, port)) == null) {
			String connectKey = host + ":" + port;
			try {
				SocketChannel channel = SocketChannel.open();
				if (!isSuspendedConnect || suspendedConnection == null)
					suspendedConnection = new Endpoint();
				if (suspendedConnection.sendQueue == null)
					suspendedConnection.sendQueue = new LinkedBlockingQueue<Packet>();
				suspendedConnection.channel = channel;
				suspendedConnection.transport = new ChannelConnection(
						suspendedConnection);
				suspendedConnection.host = host;
				suspendedConnection.port = port;
				suspendedConnection.keepAliveData = encryptKey;
				if (!isSuspendedConnect)
					suspendedConnection.keepAliveInterval = 5;
				// Linger on with a zero timeout makes close reset the connection at once rather
				// than shut it down gracefully.
				channel.socket().setSoLinger(true, 0);
				channel.socket().setSoTimeout(45 * 1000);
				channel.configureBlocking(false);
				channel.connect(new InetSocketAddress(
						suspendedConnection.host.trim(), suspendedConnection.port));
				// The wakeup makes the loop, which registers channels under this same lock, pick
				// up the new channel without waiting for other traffic.
				connections.put(host + ":" + port, suspendedConnection);
				selector.wakeup();
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the caller gets null and any map entry for this key is dropped.
				suspendedConnection = null;
				connections.remove(connectKey);
			}
		}
		return suspendedConnection;
	}
	
	
    private static Packet decodePacket(ByteBuffer bb){
       bb.flip();
       byte [] head = new byte[7];
       bb.get(head);
       int seq = PacketHeader.readShortAt5(head);
       int bodyLen = PacketHeader.readShortAt1(head) - 2;
       int packetId = PacketHeader.readShortAt3(head);
       byte flag = (byte)head[0];
       if (bodyLen < 0 || flag < 0 || flag >= EncryptType.values().length) {
    	   bb.clear();
    	   return null;
       }
       Packet packet = PacketFactory.findPacket(packetId);
       if (packet != null)
       {
    	   packet.init(EncryptType.values()[flag], bodyLen, seq, new byte[bodyLen]);
       }      
       bb.clear();
       return packet;
    }
	
    /**
     * A null packet means an unknown packet id whose body went to a scratch buffer, so it is
     * skipped. CountHolder packets are neither decoded nor delivered.
     */
    private boolean handleResponse(Endpoint connection, Packet packet, ByteBuffer bb) throws Exception
    {
        if (packet == null) return true;
        if (packet instanceof CountHolder) return false;

        try
        {
        	bb.flip();
            packet.setSessionId(sessionId);
            packet.setKey(encryptKey);
            packet.setHost(connection.host);
            packet.setPort(connection.port);
            packet.decode();
        }
        catch (Exception e)
        {
        	// A decode failure marks the packet STATUS_READ and rethrows, so runLoop drops the
        	// connection.
        	e.printStackTrace();
            packet.setState(STATUS_READ);
            throw e;
        }
        Packet requestPacket = null;
	        // The request is removed as it is found, so it can be matched only once; when present
	        // it becomes the reply's parent and is marked sent.
	        synchronized (connection.pendingRequests) {
	            requestPacket = connection.pendingRequests.remove(packet.getVersion() + "-" + packet.getSequence());
	        }
        if (requestPacket != null) {
        	packet.setParent(requestPacket);
            requestPacket.setState(STATUS_SENDED);
            
        }
        packet.setState(STATUS_SENDED);
        packetWriter.enqueue(packet);
        return true;
	}

	/**
	 * Clears both queues, dropping packets still waiting to go out or awaiting replies, and
	 * reports a StateHolder for the host and port. While the retry counter is positive, it then
	 * reconnects the same Endpoint. Example: after a send sets the counter to 5, five drops in a
	 * row each reconnect and a sixth does not.
	 */
	private synchronized void onDisconnect(final Endpoint connection,Timer timer) {
		connection.sendQueue.clear();
		connection.pendingRequests.clear();
        Endpoint removed = connections.remove(connection.host + ":" + connection.port);
        StateHolder state = new StateHolder();
        state.setPort(removed.port);
        state.setHost(removed.host);
        if(noReconnect) state.setValue(0);
        else state.setValue(STATE_DISCONNECTED);
        packetWriter.enqueue(state); 
        removed.keepAliveTask.cancel();
        // A cancelled TimerTask cannot be scheduled again, so a new KeepAliveTask is made for the
        // next completed connect, and purge removes the cancelled one from the timer's queue.
        removed.keepAliveTask = removed.new KeepAliveTask();
        timer.purge();
        // reconnect while retries remain
        if (removed.keepAliveInterval > 0) {
			removed.keepAliveInterval--;
			connect(removed.host, removed.port, true, removed);
			selector.wakeup();
		}
	}

	@SuppressWarnings("resource")
	private void runLoop(Selector selector) {
		// One header buffer and one set of read-state locals (current buffer, header-or-body
		// phase, packet being filled) serve every connection this selector handles.
		ByteBuffer headBuffer = ByteBuffer.allocate(7);
		ByteBuffer currentBuffer = headBuffer;
		boolean readHead = true;
		Packet currentPacket = null;
		while (selector.isOpen()) {
			try {
				selector.select();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Under the lock, each channel not yet connected is registered for OP_CONNECT with its
			// Endpoint attached, or re-registered if it already is. This is how connections opened
			// by connect and onDisconnect enter the selector.
			synchronized (this) {
				Iterator<String> it = connections.keySet().iterator();
				while (it.hasNext()) {
					Endpoint endpoint = connections.get(it.next());
					if (!endpoint.channel.isConnected()) {
						try {
							endpoint.channel.register(selector,
									SelectionKey.OP_CONNECT).attach(endpoint);
						} catch (ClosedChannelException e) {
							e.printStackTrace();
							onDisconnect(endpoint,timer);
						}
					}
				}
			}

			// Write interest is added only where the send queue holds packets; the write branch
			// removes it after draining, so an idle writable socket does not keep select
			// returning.
			for (SelectionKey key : selector.keys()) {
				Endpoint endpoint = (Endpoint) key.attachment();
				if (endpoint != null && endpoint.sendQueue.size() != 0) {
					key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
				}
			}

			Set<SelectionKey> selectedKeys = selector.selectedKeys();
			Iterator<SelectionKey> keyIterator = selectedKeys.iterator();
			while (keyIterator.hasNext()) {
				SelectionKey key = (SelectionKey) keyIterator.next();
				// The key must leave the selected set here, or it would be handled again in the
				// next pass without new readiness.
				keyIterator.remove();
				Endpoint endpoint = (Endpoint) key.attachment();
                try{
				SocketChannel channel = (SocketChannel) key.channel();
				if (key.isReadable()) {
					int len;
					try {
						len = channel.read(currentBuffer);
					} catch (IOException e) {
						e.printStackTrace();
						len = -1;
					}
					// A negative length means end of stream or a failed read: the read state goes
					// back to the header phase and the endpoint is disconnected.
					if (len < 0) {
						key.cancel();
						headBuffer.clear();
						currentBuffer = headBuffer;
						currentPacket = null;
						readHead = true;
						onDisconnect(endpoint,timer);
						continue;
					}
						// Work happens only once the current buffer is full, either the 7-byte
						// header or the whole body. A zero-length body has a zero-capacity buffer,
						// so it completes on the next readable event even though read returns 0.
						// Until a buffer is full, continue skips this key's connect and write
						// branches for this pass.
						if ((len != 0 || !readHead)
								&& (currentBuffer == null || !currentBuffer
										.hasRemaining())) {
							if (readHead) {
								// header complete: create the packet and read its body next
								byte [] headBytes = new byte[7];
								currentBuffer.flip();
								currentBuffer.get(headBytes);
								// Byte 0 is the encryption flag, and the shorts from readShortAt1,
								// readShortAt3 and readShortAt5 give length, packet id and
								// sequence. The body length is that length minus 2: 12 gives a
								// 10-byte body, and anything below 2 is rejected.
								int seq = PacketHeader.readShortAt5(headBytes);
								int bodyLen = PacketHeader.readShortAt1(headBytes) - 2;
								int packetId = PacketHeader.readShortAt3(headBytes);
								byte flag = (byte)headBytes[0];
								// The flag must index EncryptType, so only 0 or 1 pass; a bad flag
								// or a negative body length drops the connection.
								if (bodyLen < 0 || flag < 0 || flag >= EncryptType.values().length) {
									currentBuffer.clear();
									currentPacket = null;
									key.cancel();
									onDisconnect(endpoint,timer);
									continue;
								}
								currentPacket = PacketFactory.findPacket(packetId);
								if (currentPacket != null)
								{
									currentPacket.init(EncryptType.values()[flag], bodyLen, seq, new byte[bodyLen]);
								}
								currentBuffer.clear();
								readHead = false;
								// An unknown packet id still consumes its body into a scratch
								// buffer sized to the body length.
								if (currentPacket == null) {
									currentBuffer = ByteBuffer.allocate(bodyLen);
								} else {		
									currentBuffer = currentPacket.getBuffer();
								}
							} else {
								// With the body complete, the packet is handed on and the state
								// returns to reading a header; a decode error disconnects instead.
								try {
									handleResponse(endpoint, currentPacket, currentBuffer);
									currentBuffer = headBuffer;
									currentPacket = null;
									readHead = true;
								} catch (Exception e) {
									e.printStackTrace();
									key.cancel();
									currentBuffer = headBuffer;
									currentPacket = null;
									readHead = true;
									onDisconnect(endpoint,timer);
									continue;
								}
							}
						} else {
							continue;
						}
					}

					if (key.isConnectable()) {
						try {
							// On success a connected StateHolder is reported, the keep-alive task
							// starts at once with a 90-second period, and interest moves from
							// OP_CONNECT to read and write.
							if (channel.isConnectionPending())
								channel.finishConnect();
						    StateHolder state = new StateHolder();
						    state.setHost(endpoint.host);
						    state.setPort(endpoint.port);
						    state.setValue(STATE_CONNECTED);
						    packetWriter.enqueue(state);
							timer.scheduleAtFixedRate(endpoint.keepAliveTask, 0, 90000);							
							key.interestOps(key.interestOps()
									| SelectionKey.OP_READ
									| SelectionKey.OP_WRITE);
							key.interestOps(key.interestOps()
									& ~SelectionKey.OP_CONNECT);
						} catch (Exception e) {
							e.printStackTrace();
							onDisconnect(endpoint,timer);
							key.cancel();
							continue;
						}
					}

					if (key.isWritable()) {
						Packet packet = null;
						// Drains the whole queue in one pass. On the first send failure that
						// packet is reported FAILED and the endpoint disconnected, which clears
						// the rest of the queue.
						while ((packet = endpoint.sendQueue.poll()) != null) {
							try {
								endpoint.transport.send(packet);
								Log.d("","send "+endpoint.host.trim()+":"+endpoint.port + " = " + packet);
							} catch (Exception e) {
								e.printStackTrace();
								packet.setState(STATUS_FAILED);
								packetWriter.enqueue(packet);
								onDisconnect(endpoint,timer);
								key.cancel();
								break;
							}
						}
						key.interestOps(key.interestOps()
								& ~SelectionKey.OP_WRITE);
					}

				} catch (Exception e) {
					// Any other failure while handling this key cancels it and disconnects its
					// endpoint.
					key.cancel();
					onDisconnect(endpoint,timer);
				}
          }
		}
	}


	private Selector getSelector() {
		return selector;
	}

	private void setSelector(Selector selector) {
		this.selector = selector;
	}

	private PacketWriter getPacketWriter() {
		return packetWriter;
	}

	private void setPacketWriter(PacketWriter packetWriter) {
		this.packetWriter = packetWriter;
	}
}
