/*
 * Reads little-endian 16-bit fields at offsets 1, 3 and 5 of a buffer, and the first byte as a
 * signed value. It also builds a five-byte header holding a type byte and then two 16-bit
 * parameters, each low byte first.
 */
package com.taldelor.api.utils;

public final class PacketHeader {
	public static int readShortAt1(byte[] buffer) {
		return ((buffer[2] & 0xFF) << 8) + (buffer[1] & 0xFF);
	}

	public static int readShortAt3(byte[] buffer) {
		return ((buffer[4] & 0xFF) << 8) | (buffer[3] & 0xFF);
	}

	public static int readShortAt5(byte[] buffer) {
		return ((buffer[6] & 0xFF) << 8) | (buffer[5] & 0xFF);
	}

	public static int readFirstByte(byte[] buffer) {
		return buffer[0];
	}

	private static byte[] buildHeader(int transType, int param1, int param2) {
		byte[] header = new byte[5];
		header[0] = ((byte) transType);
		header[1] = ((byte) param1);
		header[2] = ((byte) (param1 >> 8));
		header[3] = ((byte) param2);
		header[4] = ((byte) (param2 >> 8));
		return header;
	}
}
