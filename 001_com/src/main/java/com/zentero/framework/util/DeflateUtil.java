package com.zentero.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Provides static use functions of Deflate compress algorithm.<br>
 * <b>deflate is a algorithm</b>
 */
public class DeflateUtil {

	/**
	 * compresses a string.
	 * 
	 * @param in
	 *            origin data
	 * @return compress Array, or null for null or empty input
	 * @throws IOException
	 */
	public static byte[] compress(String in) throws IOException {
		if (null == in || in.length() == 0)
			return null;
		ByteArrayOutputStream byteIn = new ByteArrayOutputStream();
		DeflaterOutputStream deflaterIn = new DeflaterOutputStream(byteIn);
		deflaterIn.write(in.getBytes());
		// close finishes the deflater and writes the remaining bytes
		deflaterIn.close();
		return byteIn.toByteArray();
	}

	/**
	 * decompresses compress bytes[] data.
	 * 
	 * @param out
	 *            compress Array
	 * @return decompress Array, or null for null or empty input or on error
	 */
	public static byte[] decompress(byte[] out) {
		if (null == out || out.length == 0)
			return null;
		ByteArrayOutputStream byteIn = new ByteArrayOutputStream();
		ByteArrayInputStream byteOut = new ByteArrayInputStream(out);
		InflaterInputStream deflaterOut;
		try {
			deflaterOut = new InflaterInputStream(byteOut);
			byte[] buff = new byte[256];
			// total read into buff per times
			int rc = 0;
			while ((rc = deflaterOut.read(buff)) >= 0) {
				byteIn.write(buff, 0, rc);
			}
			return byteIn.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * a simple test printing encoded and compressed output
	 * 
	 * @throws IOException
	 */
	public static void printTestOutput() throws IOException {
		String t = "";
		System.out.println(BinaryEncoder.encode(t.getBytes()));
		System.out.println(BinaryEncoder.encode(compress(t)));
		t = "";
		System.out.println(new String(decompress(BinaryEncoder.decode(t))));
	}

}
