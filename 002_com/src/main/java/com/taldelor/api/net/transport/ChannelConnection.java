/*
 * Frames outgoing packets onto a NIO SocketChannel taken from an Endpoint, using the same
 * seven-byte header as SocketConnection: one cipher-type byte, then two-byte length, command type
 * and sequence fields, followed by the encoded body. send counts every framed byte in bytesSent
 * and records the frame length on the packet.
 */
package com.taldelor.api.net.transport;

import com.taldelor.api.exception.TaldelorEncodException;
import com.taldelor.api.net.Connection;
import com.taldelor.api.net.Packet;
import com.taldelor.api.utils.BinaryUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/*
 * ChannelConnection
 */
public final class ChannelConnection implements Connection {

	private Endpoint endpoint;
	// channel for communication by TCP
	private SocketChannel channel;
	private OutputStream output;
	private InputStream input;
	private DataInputStream dataInput;
	// header buffer for receiving
	private byte[] header = new byte[7];

	// flow meter
	private long bytesSent = 0;
	private long bytesReceived = 0;

	public ChannelConnection(Endpoint endpoint) {
		this.channel = endpoint.channel;
	}

	@Override
	public final void connect(String host, int port) throws Exception {
		
	}

	@Override
	public final Packet receive() throws Exception {
		return null;
	}

	/**
	 * Synchronized so frames sent from separate threads, such as the endpoint's keep-alive task,
	 * are not interleaved on the channel.
	 */
	@Override
	public final synchronized void send(Packet packet) throws Exception {
		byte[] body = null;
		try {
			body = packet.encode();
		} catch (Exception e) {
			throw new TaldelorEncodException("encrypt failed." + e.getMessage());
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// For a 10-byte body the length field holds 12, since it counts the body plus two bytes;
		// only the first two bytes of each intToBytes result are written.
		baos.write(packet.getCipherType().ordinal());
		baos.write(BinaryUtils.intToBytes(body.length + 2), 0, 2);
		baos.write(BinaryUtils.intToBytes(packet.getType()), 0, 2);
		baos.write(BinaryUtils.intToBytes((int) packet.getSequence()), 0, 2);
		baos.write(body, 0, body.length);
		// The header array is not filled here; its length of 7 matches the 1+2+2+2 header bytes
		// written above.
		bytesSent += header.length;
		bytesSent += body.length;
		byte[] message = baos.toByteArray();
		int written = 0;
		ByteBuffer buffer = ByteBuffer.wrap(message);
		buffer.limit(message.length);
		// A channel write may accept only part of the buffer, so the loop repeats until every byte
		// has been written.
		while (written < buffer.limit()) {
			written += channel.write(buffer);
		}

		packet.setLength(body.length + header.length);
	}

	@Override
	public final void close() throws Exception {
		channel.close();
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public final long getBytesSent() {
		return bytesSent;
	}

	@Override
	public final long getBytesReceived() {
		return bytesReceived;
	}
}
