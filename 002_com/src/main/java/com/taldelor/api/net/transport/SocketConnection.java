/*
 * Blocking TCP transport that frames packets with a seven-byte header: a cipher-type byte, then
 * the body length plus two, the command type and the sequence, each in two bytes. connect must be
 * called first because it opens the streams that receive and send use. receive reads one frame,
 * decodes its header and builds a packet from PacketFactory, while send writes one frame and
 * flushes; both keep running byte totals.
 */
package com.taldelor.api.net.transport;

import com.taldelor.api.exception.TaldelorEncodException;
import com.taldelor.api.net.Connection;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.PacketFactory;
import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.utils.BinaryUtils;
import com.taldelor.api.utils.Log;
import com.taldelor.api.utils.PacketHeader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

/*
 * SocketConnection
 */
public final class SocketConnection implements Connection {

	// socket for communication by TCP
	private Socket socket;
	private OutputStream output;
	private InputStream input;
	private DataInputStream dataInput;
	// header buffer for receiving
	private byte[] header = new byte[7];

	// flow meter
	private long bytesSent = 0;
	private long bytesReceived = 0;

	public SocketConnection() {
		socket = new Socket();
		try {
			// Linger enabled with a zero timeout makes close drop any unsent data and reset the
			// connection rather than close it gracefully.
			socket.setSoLinger(true, 0);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		try {
			// Reads block at most 45 seconds before throwing SocketTimeoutException, so receive
			// cannot wait forever on a silent server.
			socket.setSoTimeout(45 * 1000);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void connect(String host, int port) throws Exception {
		SocketAddress remote = new InetSocketAddress(host.trim(), port);

		// The connection attempt gives up after 10 seconds; the host is trimmed first so
		// surrounding whitespace does not break resolution.
		socket.connect(remote, 10 * 1000);

		output = socket.getOutputStream();
		input = socket.getInputStream();
		dataInput = new DataInputStream(input);
	}

	@Override
	public final Packet receive() throws Exception {
		// Blocks until all 7 header bytes arrive, or throws EOFException if the stream ends first.
		dataInput.readFully(header);
		bytesReceived += header.length;
		// command id
		int command = PacketHeader.readShortAt3(header);
		// encrypt type
		byte type = header[0];
		// packet length
		int length = PacketHeader.readShortAt1(header) - 2;
		// sequence id
		int seq = PacketHeader.readShortAt5(header);

		Log.d("", "receive seq --> " + seq);
		// The length field counts the body plus two, as send writes it, so a field of 12 means a
		// 10-byte body; a field below 2 is rejected.
		if (length < 0) {
			throw new IOException("invalid packet length: " + length);
		}
		// data buffer
		byte[] data = new byte[length];
		try {
			// The body is consumed before the cipher type and command are checked, so the stream
			// stays aligned on the next header even when this frame is dropped.
			dataInput.readFully(data, 0, length);
			bytesReceived += length;
		} catch (Exception e) {
			throw e;
		}
		Packet packet = null;
		try {
			EncryptType[] types = EncryptType.values();
			// The type byte is signed, so values above 127 read as negative; an out-of-range type
			// or an unknown command yields null instead of an exception.
			if (type < 0 || type >= types.length) {
				Log.d("", "unknown encrypt type: " + type);
				return null;
			}
			packet = PacketFactory.findPacket(command);
			if (null != packet) {
				packet.init(types[type], length, seq, data);
			}
		} catch (Exception e) {
			Log.d("", "" + e.getMessage());
			return null;
		}
		return packet;
	}

	/**
	 * Synchronized so frames written by different threads never interleave on the output stream.
	 */
	@Override
	public final synchronized void send(Packet packet) throws Exception {
		byte[] body = null;
		try {
			body = packet.encode();
		} catch (Exception e) {
			throw new TaldelorEncodException("encrypt failed." + e.getMessage());
		}
		output.write(packet.getCipherType().ordinal());
		output.write(BinaryUtils.intToBytes(body.length + 2), 0, 2);
		output.write(BinaryUtils.intToBytes(packet.getType()), 0, 2);
		output.write(BinaryUtils.intToBytes((int) packet.getSequence()), 0, 2);
		output.write(body, 0, body.length);
		bytesSent += header.length;
		bytesSent += body.length;
		output.flush();
		// Records the full frame size, where header.length is the 7 header bytes just written.
		packet.setLength(body.length + header.length);
	}

	@Override
	public final void close() throws Exception {
		// Each shutdown step swallows its own failure so that socket.close still runs.
		try {
			socket.shutdownInput();
		} catch (Exception e) {
		}
		try {
			socket.shutdownOutput();
		} catch (Exception e) {
		}
		try {
			socket.close();
		} catch (Exception e) {
		}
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
