/*
 * Static helpers that convert between bytes, shorts, ints and longs, pack 2-bit fields and base-3
 * digits into single bytes, hash bytes to an MD5 hex string, copy streams, and keep
 * per-target-type keyword-filter flags in SharedPreferences. Every converter puts the low byte
 * first except bytesToInt, which reads big-endian. The helpers share no state. The two
 * keyword-filter methods share only the preferences file name, and each keys its flag by the
 * target type's name().
 */
package com.taldelor.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldelor.api.bean.TaldelorTargetType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class BinaryUtils {
	/**
	 * Masking removes sign extension, so byte -1 (0xFF) becomes 255.
	 */
	public static int toUnsignedInt(byte b) {
		return b & 0xFF;
	}

	/**
	 * Combines two bytes little-endian into 0..65535, e.g. low 0x34 and high 0x12 give 0x1234.
	 * Masking both bytes stops a negative low byte from setting the upper bits.
	 */
	public static int joinBytes(byte lowByte, byte highByte) {
		return ((highByte & 0xFF) << 8) | (lowByte & 0xFF);
	}

	/**
	 * Reads the buffer as consecutive little-endian 16-bit values. An odd trailing byte is ignored
	 * because the array holds length / 2 entries and the loop stops before length - 1.
	 */
	private static short[] toShorts(byte[] buffer) {

		short[] shorts = new short[buffer.length / 2];
		int i = 0;
		int j = 0;
		while (i < buffer.length - 1) {

			shorts[j] = (short) BinaryUtils.joinBytes(buffer[i], buffer[i + 1]);
			i += 2;
			j++;
		}
		return shorts;
	}

	/**
	 * Big-endian: buf[0] is the most significant byte, and at least four bytes are needed.
	 */
	private static int bytesToInt(byte[] buf) {

		return ((buf[0] & 0xFF) << 24) | ((buf[1] & 0xFF) << 16)
				| ((buf[2] & 0xFF) << 8) | (buf[3] & 0xff);
	}

	/**
	 * Low byte at index 0, matching bytesToShort.
	 */
	private static byte[] shortToBytes(short value) {
		byte[] buf = new byte[2];
		buf[1] = (byte) (value >> 8);
		buf[0] = (byte) (value);

		return buf;
	}

	private static short bytesToShort(byte[] buf) {
		short s = (short) (((buf[1] & 0xFF) << 8) | (buf[0] & 0xFF));
		return s;
	}

	/**
	 * Returns 2-bit field a of n, where field 0 is the top two bits. For n = 0x9C (10 01 11 00), a
	 * = 0..3 give 2, 1, 3, 0. Case 3 falls through to default, so any other a also returns the low
	 * two bits.
	 */
	private static byte extractBits(int a, byte n) {
		byte shift, mask;
		switch (a) {
		case 0:
			shift = 0x06;
			mask = 0x03;
			return (byte) ((n >> shift) & mask);
		case 1:
			shift = 0x04;
			mask = 0x03;
			return (byte) ((n >> shift) & mask);
		case 2:
			shift = 0x02;
			mask = 0x03;
			return (byte) ((n >> shift) & mask);
		case 3:
			shift = 0x00;
			mask = 0x03;
		default:
			return (byte) (n & 0x03);
		}

	}

	/**
	 * Adds num, shifted into 2-bit field a, to n. Because it adds rather than ORs, the field in n
	 * must be clear and num must be 0..3, or a carry spills into higher bits. For example, n = 0,
	 * num = 2 and a = 0 give 0x80. Case 3 and any other a add num unshifted.
	 */
	private static byte packBits(int a, byte n, byte num) {
		byte shift, n1;
		switch (a) {
		case 0:
			shift = 0x06;
			num = (byte) (num << shift);
			n1 = (byte) (n + num);
			return n1;
		case 1:
			shift = 0x04;
			num = (byte) (num << shift);
			n1 = (byte) (n + num);
			return n1;
		case 2:
			shift = 0x02;
			num = (byte) (num << shift);
			n1 = (byte) (n + num);
			return n1;
		case 3:
			shift = 0x00;
			num = (byte) (num << shift);
		default:
			n1 = (byte) (n + num);
			return n1;
		}
	}

	/**
	 * Adds num2 times 3^(4 - a) to num1, so five calls can build a byte holding five base-3 digits
	 * (0..242). For digits 1,0,2,0,1 this gives 81 + 18 + 1 = 100. Byte sums wrap modulo 256, so
	 * the result still reads back correctly once masked. A value of 4 and any other a add num2
	 * unscaled.
	 */
	private static byte packBase3(int a, byte num1, byte num2) {
		byte shift, result;
		switch (a) {
		case 0:
			shift = 81;
			num2 = (byte) (shift * num2);
			result = (byte) ((num1 & 0xff) + num2);
			return result;
		case 1:
			shift = 27;
			num2 = (byte) (shift * num2);
			result = (byte) ((num1 & 0xff) + num2);
			return result;
		case 2:
			shift = 9;
			num2 = (byte) (shift * num2);
			result = (byte) ((num1 & 0xff) + num2);
			return result;
		case 3:
			shift = 3;
			num2 = (byte) (shift * num2);
			result = (byte) ((num1 & 0xff) + num2);
			return result;
		case 4:
			result = (byte) ((num1 & 0xff) + num2);
		default:
			result = (byte) ((num1 & 0xff) + num2);
			return result;
		}
	}

	/**
	 * Reverses packBase3 by reading digit a of the unsigned byte, where a = 0 is the 81s place.
	 * For n = 100, a = 0..4 give 1, 0, 2, 0, 1. Any other a returns 0.
	 */
	private static byte unpackBase3(int a, byte n) {
		byte result;
		switch (a) {
		case 0:
			result = (byte) ((n & 0xff) / 81);
			return result;
		case 1:
			result = (byte) (((n & 0xff) % 81) / 27);
			return result;
		case 2:
			result = (byte) (((n & 0xff) % 27) / 9);
			return result;
		case 3:
			result = (byte) (((n & 0xff) % 9) / 3);
			return result;
		case 4:
			result = (byte) ((n & 0xff) % 3);
			return result;
		default:
			return 0;
		}
	}

	/**
	 * Assembles four bytes little-endian, with byte0 as the least significant, in the layout
	 * longToBytes writes.
	 */
	private static long bytesToLong(byte byte0, byte byte1, byte byte2,
			byte byte3) {
		return ((byte3 & 0xff) << 24) | ((byte2 & 0xff) << 16)
				| ((byte1 & 0xff) << 8) | (byte0 & 0xff);
	}

	/**
	 * Keeps only the low 32 bits, low byte first, e.g. 0x12345678 gives 78 56 34 12.
	 */
	public static byte[] longToBytes(final long value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) value;
		bytes[1] = (byte) (value >> 8);
		bytes[2] = (byte) (value >> 16);
		bytes[3] = (byte) (value >> 24);
		return bytes;
	}

	/**
	 * Returns only the low 16 bits, low byte first, e.g. 0x12345 gives 0x45, 0x23.
	 */
	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) value;
		bytes[1] = (byte) (value >> 8);
		return bytes;
	}

	/**
	 * Writes each value's low 32 bits little-endian at offset i * 4, so the output is four times
	 * as long as the input.
	 */
	private static byte[] longsToBytes(long[] values) {
		byte[] bytes = new byte[values.length << 2];
		for (int i = 0; i < values.length; i++) {
			long value = values[i];
			byte[] subBytes = new byte[4];
			subBytes[0] = (byte) value;
			subBytes[1] = (byte) (value >> 8);
			subBytes[2] = (byte) (value >> 16);
			subBytes[3] = (byte) (value >> 24);
			System.arraycopy(subBytes, 0, bytes, i << 2, 4);
		}
		return bytes;
	}

	/**
	 * Same layout as intToBytes: low byte first, with the upper 16 bits dropped.
	 */
	private static byte[] intToLeBytes(final int value) {
		byte[] bytes = new byte[2];
		bytes[1] = (byte) (value >> 8);
		bytes[0] = (byte) value;
		return bytes;
	}

	/**
	 * Returns the MD5 as 32 lowercase hex characters encoded in UTF-8, not the raw 16-byte digest.
	 * Single-digit bytes get a leading 0, so 0x0A becomes "0a". If MD5 is unavailable, the process
	 * exits.
	 */
	public static byte[] md5Hex(byte[] bytes)
			throws UnsupportedEncodingException {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(bytes);
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		}
		byte[] digest = md5.digest();
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
				hexString.append("0").append(
						Integer.toHexString(0xFF & digest[i]));
			} else {
				hexString.append(Integer.toHexString(0xFF & digest[i]));
			}
		}
		try {
			return hexString.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes each short little-endian from index 0. len must be at least 2 * shorts.length, and
	 * any extra bytes stay zero.
	 */
	private static byte[] shortsToBytes(short[] shorts, int len) {
		byte[] bytes = new byte[len];
		for (int i = 0; i < shorts.length; i++) {
			bytes[2 * i] = (byte) shorts[i];
			bytes[2 * i + 1] = (byte) (shorts[i] >> 8);
		}
		return bytes;
	}

	/**
	 * Converts only the first nShorts values, so size must be at least 2 * nShorts.
	 */
	private static byte[] shortsToBytesSized(short[] shorts, int nShorts,
			int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < nShorts; i++) {
			bytes[2 * i] = (byte) shorts[i];
			bytes[2 * i + 1] = (byte) (shorts[i] >> 8);
		}
		return bytes;
	}

	/**
	 * bytes[0] is the low byte and bytes[1] the high one, giving 0..65535.
	 */
	private static int bytesToUnsignedShort(byte[] bytes) {
		return BinaryUtils.joinBytes(bytes[0], bytes[1]);
	}

	/**
	 * Passes offset 2 and length bytes.length - 2 to StringUtil.decodeRange, which leaves the
	 * first two bytes out of the range.
	 */
	private static String decodeString(byte[] bytes) {
		return StringUtil.decodeRange(bytes, 2, bytes.length - 2);
	}

	/**
	 * Decodes as UTF-8 in chunks of up to 1024 chars until read returns -1.
	 */
	private static String readStream(InputStream inputStream) throws IOException {
		InputStreamReader in = new InputStreamReader(inputStream, "utf-8");

		StringBuffer sb = new StringBuffer();
		BufferedReader br = new BufferedReader(in);

		char[] buffer = new char[1024];

		int len = 0;
		while ((len = br.read(buffer)) != -1) {
			sb = sb.append(buffer, 0, len);
		}
		return sb.toString();

	}

	/**
	 * Overwrites the file with the stream's bytes in 2046-byte chunks. Exceptions are rethrown.
	 * The finally block closes fo and swallows any error from that close, including the one raised
	 * when fo was never opened.
	 */
	private static void copyStreamToFile(InputStream is, File file)
			throws Exception {
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(file);
			BufferedOutputStream bo = new BufferedOutputStream(fo);
			BufferedInputStream bi = new BufferedInputStream(is);

			byte[] bs = new byte[2046];
			int nR = 0;
			while (-1 != (nR = bi.read(bs))) {
				bo.write(bs, 0, nR);
			}
			bo.flush();
			bo.close();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				fo.close();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * A null type and a missing key both count as enabled. Mode 0 opens the private
	 * taldelor_keywords_filter preferences.
	 */
	public static boolean isKeywordFilterEnabled(Context c, TaldelorTargetType targetType) {
		if(targetType == null) {
			return true; 
		}
		SharedPreferences pref = c.getSharedPreferences("taldelor_keywords_filter", 0);
		return pref.getBoolean(targetType.name(), true);
	}
	
	/**
	 * Stores the flag that isKeywordFilterEnabled reads. A null type is ignored, so it stays
	 * enabled. commit() writes synchronously.
	 */
	public static void setKeywordFilterEnabled(Context c, TaldelorTargetType targetType, boolean enable) {
		if(targetType == null) {
			return;
		}
		SharedPreferences pref = c.getSharedPreferences("taldelor_keywords_filter", 0);
		SharedPreferences.Editor editor = pref.edit();
		//存入boolean类型的数据
		editor.putBoolean(targetType.name(), enable);
		//提交
		editor.commit();
	}
	
}
