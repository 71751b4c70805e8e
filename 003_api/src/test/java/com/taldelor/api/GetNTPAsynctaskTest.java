package com.taldelor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldelor.api.utils.TimeUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * GetNTPAsynctask asks an SNTP server (UDP port 123, hard-coded) through TaldelorSntpClient and
 * hands the synced time, in seconds, to TimeUtil. The server here is a one-shot responder on
 * 127.0.0.1:123 that claims to be one day ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class GetNTPAsynctaskTest {

	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
	private static final long DAY = 24L * 3600L;

	/** Answers one request; echoOriginate false gives an answer the client must reject. */
	private static Thread respondOnce(final DatagramSocket socket, final long serverMillis, final boolean echoOriginate) {
		Thread t = new Thread(() -> {
			try {
				byte[] buf = new byte[48];
				DatagramPacket req = new DatagramPacket(buf, buf.length);
				socket.receive(req);
				byte[] answer = new byte[48];
				answer[0] = (byte) ((3 << 3) | 4); // leap 0, version 3, mode 4 (server)
				answer[1] = 1; // stratum 1
				if (echoOriginate) {
					System.arraycopy(buf, 40, answer, 24, 8);
				}
				putStamp(answer, 32, serverMillis);
				putStamp(answer, 40, serverMillis);
				socket.send(new DatagramPacket(answer, answer.length, req.getSocketAddress()));
			} catch (Exception e) {
				// the socket timed out or was closed: nothing to answer
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void putStamp(byte[] b, int off, long millis) {
		long seconds = millis / 1000 + OFFSET_1900_TO_1970;
		long fraction = (millis % 1000) * 0x100000000L / 1000;
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) (seconds >> (24 - 8 * i));
			b[off + 4 + i] = (byte) (fraction >> (24 - 8 * i));
		}
	}

	private static long runTask(boolean echoOriginate) throws Exception {
		long serverMillis = System.currentTimeMillis() + DAY * 1000;
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 123))) {
			socket.setSoTimeout(10000);
			Thread responder = respondOnce(socket, serverMillis, echoOriginate);
			GetNTPAsynctask task = new GetNTPAsynctask();
			task.execute("127.0.0.1");
			Boolean ok = task.get(15, TimeUnit.SECONDS);
			assertEquals(echoOriginate, ok);
			ShadowLooper.idleMainLooper();
			responder.join(5000);
		}
		return serverMillis / 1000;
	}

	@Test(timeout = 30000)
	public void syncedTimeReachesTimeUtil() throws Exception {
		TimeUtil.notifyTimeSynced(System.currentTimeMillis() / 1000);
		long serverSeconds = runTask(true);
		assertTrue(Math.abs(TimeUtil.getCurrentTime() - serverSeconds) <= 2);
	}

	@Test(timeout = 30000)
	public void answerNotEchoingTheRequestIsRejectedAndNothingIsSynced() throws Exception {
		TimeUtil.notifyTimeSynced(System.currentTimeMillis() / 1000);
		runTask(false);
		assertTrue(Math.abs(TimeUtil.getCurrentTime() - System.currentTimeMillis() / 1000) <= 2);
	}
}
