/*
 * Converts between text or bytes and compressed bytes in memory, through two independent pairs:
 * deflater and inflater run a raw Deflater and Inflater over UTF-8 text, while gz and ungz wrap
 * the GZIP streams around byte arrays. The methods share no state, so they can be called in any
 * order. Failures are logged under TAG and returned as null rather than thrown. deflater and
 * inflater also return null for null or empty input and for empty output.
 */
package com.zalrelor.uac.android.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

public class ZipUtils {

	private static final String TAG = "ZipUtils";

	/**
	 * 使用zip进行压缩
	 */
	public static byte[] deflater(String info) {
		if(isEmpty(info)) {
			LOG.e(TAG, "buffer is empty while deflatering");
			return null;
		}
		try {
			byte[] input = info.getBytes("UTF-8");
			// The scratch buffer is sized to the input and only sets the chunk size per deflate
			// call; for example, 10 input bytes give chunks of at most 10 bytes.
			byte[] buffer = new byte[input.length];
			Deflater compresser = new Deflater();
			compresser.setInput(input);
			// finish() must come before the loop, because without it finished() never turns true
			// and the loop would not end.
			compresser.finish();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// the compressed data may be larger than the buffer, so deflate until finished
			while (!compresser.finished()) {
				int count = compresser.deflate(buffer);
				output.write(buffer, 0, count);
			}
			// end() releases the native memory held by the Deflater.
			compresser.end();
			int compressedDataLength = output.size();
			if(compressedDataLength > 0) {
				return output.toByteArray();
			}
			else {
				LOG.e(TAG, "deflate length is 0, failed");
			}
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "deflate failed(UnsupportedEncodingException)", e);
		}
		return null;
	}

	/**
	 * 使用zip进行解压缩
	 */
	public static String inflater(byte[] compressedData) {
		if(isEmpty(compressedData)) {
			LOG.e(TAG, "buffer is empty while inflatering");
			return null;
		}
		try {
			// The buffer is sized to the compressed length, so 20 compressed bytes that expand to
			// 200 take about ten passes of the loop.
			byte[] buffer = new byte[compressedData.length];
			Inflater decompresser = new Inflater();
			decompresser.setInput(compressedData, 0, compressedData.length);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// the decompressed data may be larger than the buffer, so inflate until finished
			while (!decompresser.finished()) {
				int count = decompresser.inflate(buffer);
				// If nothing came out and the Inflater wants more input or a dictionary that is
				// never supplied, the loop stops instead of spinning; any bytes inflated so far
				// are still returned.
				if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					break;
				}
				output.write(buffer, 0, count);
			}
			decompresser.end();
			int resultLength = output.size();
			if(resultLength > 0) {
				// Decodes as UTF-8, the same encoding deflater used.
				return new String(output.toByteArray(), 0, resultLength, "UTF-8");
			}
			else {
				LOG.e(TAG, "inflate length is 0, failed");
			}
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "inflate failed(UnsupportedEncodingException)", e);
		} catch (DataFormatException e) {
			LOG.e(TAG, "inflate failed(DataFormatException)", e);
		}
		return null;
	}

	public static byte[] gz(byte[] data) {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		GZIPOutputStream gos = null;
		try {
			gos = new GZIPOutputStream(baos);
			gos.write(data);
			// Closing the GZIP stream writes its trailer into baos, so it must happen before
			// toByteArray; the finally block then calls close again on the closed stream.
			gos.close();

			return baos.toByteArray();
		} catch (IOException e) {
			LOG.e(TAG, "gzip failed(IOException)", e);
		} finally {
			try {
				if (null != gos) {
					gos.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close GZIPOutputStream failed(Exception)", e);
			}
			
			try {
				if (null != bais) {
					bais.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close ByteArrayInputStream failed(Exception)", e);
			}
			
			try {
				if (null != baos) {
					baos.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close ByteArrayOutputStream failed(Exception)", e);
			}
		}

		return null;
	}

	public static byte[] ungz(byte[] data) {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		GZIPInputStream gis = null;
		try {
			gis = new GZIPInputStream(bais);
			byte[] buf = new byte[1024];
			int num = -1;
			// Reads in 1024-byte chunks until read returns no more bytes; a bad header or corrupt
			// data raises an IOException, and the method returns null.
			while ((num = gis.read(buf)) > 0) {
				baos.write(buf, 0, num);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			LOG.e(TAG, "ungzip failed(IOException)", e);
		} finally {
			try {
				if (null != gis) {
					gis.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close GZIPInputStream failed(Exception)", e);
			}
			
			try {
				if (null != bais) {
					bais.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close ByteArrayInputStream failed(Exception)", e);
			}
			
			try {
				if (null != baos) {
					baos.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close ByteArrayOutputStream failed(Exception)", e);
			}
		}

		return null;
	}

	private static boolean isEmpty(String s) {
		return true == (null == s || s.length() <= 0);
	}

	/**
	 * Null and zero length count as empty, the same as for the String overload.
	 */
	private static boolean isEmpty(byte[] b) {
		return true == (null == b || b.length <= 0);
	}

}
