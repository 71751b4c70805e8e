/*
 * Stand-in for the time server (SNTP, RFC 4330, over UDP) that 003_api's GetNTPAsynctask asks through
 * TaldelorSntpClient: each client request gets this machine's clock, as a synchronised stratum-1
 * server's answer, echoing the request's transmit time. The chat stand-in's command starts it on
 * 127.0.0.1, UDP port 123 (the port the client asks).
 */
package standin.time;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public final class TimeStandIn {
	/** Seconds from 1900, the NTP epoch, to 1970. */
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
	private final DatagramSocket socket;

	private TimeStandIn(DatagramSocket socket) {
		this.socket = socket;
		Thread t = new Thread(this::serve, "time-standin");
		t.setDaemon(true);
		t.start();
	}

	/** Starts on the UDP port of 127.0.0.1. */
	public static TimeStandIn start(int port) throws SocketException {
		return new TimeStandIn(new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		socket.close();
	}

	private void serve() {
		byte[] in = new byte[48];
		while (!socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(in, in.length);
				socket.receive(request);
				long received = System.currentTimeMillis();
				if (request.getLength() < 48 || (in[0] & 7) != 3) continue; // a client's request (mode 3) only
				byte[] out = new byte[48];
				out[0] = (byte) ((in[0] & 0x38) | 4); // leap 0, the client's version, mode 4 (server)
				// Reference ID, reference time, root delay and root dispersion stay zero here,
				// unlike a real stratum-1 server, which fills them.
				out[1] = 1; // stratum 1
				System.arraycopy(in, 40, out, 24, 8); // originate: the request's transmit time
				stamp(out, 32, received);
				long now = System.currentTimeMillis();
				stamp(out, 40, now);
				socket.send(new DatagramPacket(out, out.length, request.getSocketAddress()));
				System.out.println("[time stand-in] " + request.getSocketAddress() + " given the time " + now);
			} catch (IOException e) {
				// closed, or one request that failed
			}
		}
	}

	/** Writes milliseconds since 1970 as an NTP timestamp (seconds since 1900, then the fraction). */
	private static void stamp(byte[] b, int at, long millis) {
		long seconds = millis / 1000 + OFFSET_1900_TO_1970, fraction = (millis % 1000) * 0x100000000L / 1000;
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (seconds >> (24 - 8 * i));
			b[at + 4 + i] = (byte) (fraction >> (24 - 8 * i));
		}
	}
}
