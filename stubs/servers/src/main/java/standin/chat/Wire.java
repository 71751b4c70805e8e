/*
 * Stand-in for the chat servers' wire format, as both chat clients (001_com's and 002_com's
 * com.taldelor.api) write and read it: a 7-byte header (encryption byte, body length + 2, packet
 * type, sequence, little-endian) then the body, 3DES under the session key when the encryption
 * byte is 1.
 */
package standin.chat;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Wire {
	private Wire() {
	}

	/** One frame as read: its type, sequence, whether it came encrypted, and its (still encrypted) body. */
	static final class Frame {
		int type;
		int seq;
		boolean encrypted;
		byte[] body;

		/** The body, decrypted with key when it came encrypted, to be read little-endian. */
		ByteBuffer open(byte[] key) throws GeneralSecurityException {
			return ByteBuffer.wrap(encrypted ? des(Cipher.DECRYPT_MODE, key, body) : body).order(ByteOrder.LITTLE_ENDIAN);
		}
	}

	static Frame read(DataInputStream in) throws IOException {
		byte[] h = new byte[7];
		in.readFully(h);
		Frame f = new Frame();
		f.encrypted = h[0] == 1;
		int length = ((h[2] & 0xff) << 8 | (h[1] & 0xff)) - 2;
		f.type = (h[4] & 0xff) << 8 | (h[3] & 0xff);
		f.seq = (h[6] & 0xff) << 8 | (h[5] & 0xff);
		if (length < 0) throw new IOException("bad length " + length);
		f.body = new byte[length];
		in.readFully(f.body);
		return f;
	}

	/** Writes a frame; the body is encrypted with key unless key is null. */
	static void write(OutputStream out, int type, int seq, byte[] key, byte[] body) throws IOException {
		try {
			byte[] b = key == null ? body : des(Cipher.ENCRYPT_MODE, key, body);
			ByteBuffer h = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
			h.put((byte) (key == null ? 0 : 1)).putShort((short) (b.length + 2)).putShort((short) type).putShort((short) seq);
			synchronized (out) {
				out.write(h.array());
				out.write(b);
				out.flush();
			}
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** 3DES as the clients use it (ECB, PKCS5); a key longer than 24 bytes counts by its first 24. */
	static byte[] des(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 24), "DESede"));
		return cipher.doFinal(data);
	}

	/** MD5 as 32 lowercase hex characters. */
	static String md5Hex(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A string with a one-byte length. */
	static String str(ByteBuffer b) {
		return new String(bytes(b, b.get() & 0xff), StandardCharsets.UTF_8);
	}

	static byte[] bytes(ByteBuffer b, int n) {
		byte[] s = new byte[n];
		b.get(s);
		return s;
	}

	/** Bytes with a two-byte length. */
	static byte[] field(ByteBuffer b) {
		return bytes(b, b.getShort() & 0xffff);
	}

	/** A little-endian body being written. */
	static final class Out {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Out b(int v) {
			out.write(v);
			return this;
		}

		Out s(int v) {
			return b(v).b(v >> 8);
		}

		Out i(long v) {
			return s((int) v).s((int) (v >> 16));
		}

		Out l(long v) {
			return i(v).i(v >> 32);
		}

		Out raw(byte[] v) {
			out.write(v, 0, v.length);
			return this;
		}

		/** A string with a one-byte length. */
		Out str(String v) {
			byte[] s = v.getBytes(StandardCharsets.UTF_8);
			return b(s.length).raw(s);
		}

		/** Bytes with a two-byte length. */
		Out field(byte[] v) {
			return s(v.length).raw(v);
		}

		byte[] done() {
			return out.toByteArray();
		}
	}
}
