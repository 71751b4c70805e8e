package com.taldelor.api;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Simple SNTP client (RFC 4330) over UDP. After a successful requestTime, getNtpTime gives the
 * server's time at the moment the answer arrived, and getNtpTimeReference the
 * SystemClock.elapsedRealtime of that moment, so the current time is
 * getNtpTime() + SystemClock.elapsedRealtime() - getNtpTimeReference().
 */
class TaldelorSntpClient {

	private static final int NTP_PORT = 123;
	private static final int NTP_PACKET_SIZE = 48;
	private static final int NTP_VERSION = 3;
	private static final int NTP_MODE_CLIENT = 3;
	private static final int NTP_MODE_SERVER = 4;
	private static final int NTP_MODE_BROADCAST = 5;
	private static final int NTP_LEAP_NOSYNC = 3;
	private static final int NTP_STRATUM_DEATH = 0;
	private static final int NTP_STRATUM_MAX = 15;

	private static final int ORIGINATE_TIME_OFFSET = 24;
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int TRANSMIT_TIME_OFFSET = 40;

	/** Seconds from 1 January 1900, the NTP epoch, to 1 January 1970. */
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

	private long ntpTime;
	private long ntpTimeReference;

	/**
	 * Asks host for the time, waiting at most timeout milliseconds for the answer. Returns false
	 * when there is no valid answer; the previous result is then kept.
	 */
	public boolean requestTime(String host, int timeout) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// A timeout of 0 waits without limit.
			socket.setSoTimeout(timeout);
			InetAddress address = InetAddress.getByName(host);
			byte[] buffer = new byte[NTP_PACKET_SIZE];
			DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

			// mode 3 (client) and version 3 in the first byte, leap indicator 0
			buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

			// The request's first byte is 3 | (3 << 3) = 27. Every other byte stays 0 except the
			// transmit time.
			long requestTime = System.currentTimeMillis();
			long requestTicks = SystemClock.elapsedRealtime();
			writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
			// Copied before sending, because the same buffer receives the answer and overwrites
			// it.
			byte[] sentStamp = Arrays.copyOfRange(buffer, TRANSMIT_TIME_OFFSET, TRANSMIT_TIME_OFFSET + 8);
			socket.send(request);

			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTicks = SystemClock.elapsedRealtime();
			// Built from monotonic ticks, so a wall clock change during the exchange does not skew
			// it.
			long responseTime = requestTime + (responseTicks - requestTicks);

			byte leap = (byte) ((buffer[0] >> 6) & 0x3);
			byte mode = (byte) (buffer[0] & 0x7);
			int stratum = buffer[1] & 0xff;
			// The server copies our transmit stamp into its originate field. Comparing the raw
			// bytes avoids rounding from the millisecond conversion.
			byte[] originateStamp = Arrays.copyOfRange(buffer, ORIGINATE_TIME_OFFSET, ORIGINATE_TIME_OFFSET + 8);
			long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
			long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);

			// the answer must come from a synchronised server and echo our transmit time
			if (leap == NTP_LEAP_NOSYNC || (mode != NTP_MODE_SERVER && mode != NTP_MODE_BROADCAST)
					|| stratum == NTP_STRATUM_DEATH || stratum > NTP_STRATUM_MAX || transmitTime == 0
					|| !Arrays.equals(originateStamp, sentStamp)) {
				return false;
			}

			// offset = ((receive - originate) + (transmit - response)) / 2, the originate time
			// being our request time
			long clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
			// Example: request 1000, server receive 1600, server transmit 1610, response 1020
			// gives (600 + 590) / 2 = 595, so ntpTime is 1615 at responseTicks.
			ntpTime = responseTime + clockOffset;
			// Both fields are set only here, after every check, so a failed request keeps the
			// previous pair.
			ntpTimeReference = responseTicks;
		} catch (Exception e) {
			// Any error, a timeout or an unknown host included, gives false.
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return true;
	}

	public long getNtpTime() {
		return ntpTime;
	}

	public long getNtpTimeReference() {
		return ntpTimeReference;
	}

	/**
	 * Reads the 32-bit unsigned big-endian value at offset.
	 */
	private static long read32(byte[] buffer, int offset) {
		// Masking with 0xffL keeps each signed byte from spreading its sign through the long.
		return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
				| ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
	}

	/**
	 * Reads an NTP timestamp (seconds and fraction since 1900) as milliseconds since 1970.
	 */
	private static long readTimeStamp(byte[] buffer, int offset) {
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);
		// An all-zero timestamp means "not set" and stays 0, so the caller can reject a missing
		// transmit time.
		if (seconds == 0 && fraction == 0) {
			return 0;
		}
		// The fraction counts 1/2^32 of a second, so 0x80000000 gives 500 ms. 1900 to 1970 is
		// 25567 days, 2208988800 s.
		return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
	}

	/**
	 * Writes a time in milliseconds since 1970 as an NTP timestamp at offset.
	 */
	private static void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;
		seconds += OFFSET_1900_TO_1970;
		// Only the low 32 bits of each value are written, big-endian.
		buffer[offset++] = (byte) (seconds >> 24);
		buffer[offset++] = (byte) (seconds >> 16);
		buffer[offset++] = (byte) (seconds >> 8);
		buffer[offset++] = (byte) (seconds);
		// Example: 250 ms gives 0x40000000.
		long fraction = milliseconds * 0x100000000L / 1000L;
		buffer[offset++] = (byte) (fraction >> 24);
		buffer[offset++] = (byte) (fraction >> 16);
		buffer[offset++] = (byte) (fraction >> 8);
		buffer[offset] = (byte) (fraction);
	}
}
