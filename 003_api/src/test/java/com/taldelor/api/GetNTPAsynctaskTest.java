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

import standin.time.TimeStandIn;

/**
 * GetNTPAsynctask asks an SNTP server (UDP port 123, hard-coded) through TaldelorSntpClient and
 * hands the synced time, in seconds, to TimeUtil: the time stand-in's, on 127.0.0.1:123, or there
 * a one-shot responder whose answer doesn't echo the request.
 */
@RunWith(RobolectricTestRunner.class)
public class GetNTPAsynctaskTest {

	/** Runs the task against 127.0.0.1 from a clock set to 0: whether it synced. */
	private static boolean runTask() throws Exception {
		// Syncing to 0 puts TimeUtil near 0, so only a fresh sync can bring it back to the
		// device's time.
		TimeUtil.notifyTimeSynced(0);
		GetNTPAsynctask task = new GetNTPAsynctask();
		task.execute("127.0.0.1");
		Boolean ok = task.get(15, TimeUnit.SECONDS);
		// Runs what the task posted to the main looper before the result is checked.
		ShadowLooper.idleMainLooper();
		return ok;
	}

	@Test(timeout = 30000)
	public void syncedTimeReachesTimeUtil() throws Exception {
		TimeStandIn time = TimeStandIn.start(123);
		try {
			assertTrue(runTask());
		} finally {
			time.stop();
		}
		// After the sync, TimeUtil must be back within 2 s of the device clock.
		assertTrue(Math.abs(TimeUtil.getCurrentTime() - System.currentTimeMillis() / 1000) <= 2);
	}

	@Test(timeout = 30000)
	public void answerNotEchoingTheRequestIsRejectedAndNothingIsSynced() throws Exception {
		// Binding port 123 lets this socket take the time server's place for a single answer.
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 123))) {
			new Thread(() -> {
				try {
					DatagramPacket req = new DatagramPacket(new byte[48], 48);
					// If the socket closes before a request comes, receive throws and the thread
					// ends quietly.
					socket.receive(req);
					byte[] answer = new byte[48];
					answer[0] = (3 << 3) | 4; // leap 0, version 3, mode 4 (server)
					answer[1] = 1; // stratum 1
					// A nonzero transmit time gets past that check, so the answer is rejected only
					// because its all-zero originate field differs from the sent stamp.
					answer[40] = 1; // a transmit time; no originate time
					socket.send(new DatagramPacket(answer, answer.length, req.getSocketAddress()));
				} catch (Exception e) {
					// closed: nothing to answer
				}
			}).start();
			assertEquals(false, runTask());
		}
		// TimeUtil keeps the 0 that runTask set.
		assertTrue(TimeUtil.getCurrentTime() <= 2);
	}
}
