/*
 * Holds one protocol packet in a little-endian ByteBuffer that subclasses write fields into or
 * read fields out of in order. For sending, encode drains the written bytes and, unless
 * encryptType is UNECRYPT, pads them and DES-encrypts them with key. For receiving, reset binds
 * the buffer to captured bytes, and decrypt replaces it with the decrypted content. The read
 * helpers then consume it. setKey must come before encode or decrypt on encrypted packets, and
 * state records whether decryption succeeded or an error occurred.
 */
package com.taldelor.api.net;

import com.taldelor.api.net.model.PacketType;
import com.taldelor.api.utils.DesCipher;
import com.taldelor.api.utils.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Encode and decode data fragment from buffer.
 */
public class Packet implements Sendable {
	/**
	 * Set by decrypt on success; a packet starts at STATE_CREATED and moves to STATE_ERROR when
	 * encode or decrypt fails.
	 */
	public static final int STATE_DECRYPTED = 0;

	/**
	 * 包已创建
	 */
	public static final int STATE_CREATED = 1;

	public static final int STATE_ERROR = 3;

	private int type;
	private int version;
	private int flags;

	private PacketType encryptType;
	private boolean encrypted = false;

	/**
	 * DES key handed to DesCipher by encode and decrypt; it is only used when encryptType is not
	 * UNECRYPT.
	 */
	private byte[] key;
	private Object attachment;
	private Packet parent;

	private int commandId;

	private long timestamp = 0;

	/***
	 * 捕获到的数据包的字节流
	 */
	protected byte[] rawData;

	private int state = STATE_CREATED;
	/**
	 * Backing array of buffer; decrypt reads it as the ciphertext and then drops it.
	 */
	private byte[] bytes;

	private ByteBuffer buffer;

	public Packet() {
	}

	public Packet(int type, PacketType encryptType, boolean encrypted,
			byte[] rawData) {
		this.encrypted = encrypted;
		this.type = type;
		this.encryptType = encryptType;
		this.rawData = rawData;

		// Fixed 10240-byte write capacity; ByteBuffer throws BufferOverflowException on a write
		// past it.
		bytes = new byte[10240];
		buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.clear();
	}

	public Packet(int type, int commandId, PacketType encryptType,
			boolean encrypted, byte[] rawData) {
		this.commandId = commandId;
		this.encrypted = encrypted;
		this.type = type;
		this.encryptType = encryptType;
		this.rawData = rawData;

		bytes = new byte[10240];
		buffer = ByteBuffer.wrap(bytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.clear();
	}

	/**
	 * Wraps rawData itself rather than a copy, so reads and a later decrypt work directly on the
	 * caller's array.
	 */
	public final void reset(PacketType encryptType, int type, int version,
			byte[] rawData) {
		this.encryptType = encryptType;
		this.version = type;
		this.flags = version;
		this.bytes = rawData;

		buffer = ByteBuffer.wrap(rawData);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.clear();
	}

	public final int getType() {
		return type;
	}

	public final PacketType getEncryptType() {
		return encryptType;
	}

	public final int getVersion() {
		return version;
	}

	public final void setVersion(int version) {
		this.version = version;
	}

	public final int getFlags() {
		return flags;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * The data will be encrypt in this time. it will increase memory used.
	 * <p>
	 * 要注意内存占用
	 */
	public byte[] encode() {
		// Copies exactly the position() bytes written so far, then clear() rewinds the buffer so
		// the next encode starts empty.
		if (encryptType == PacketType.UNECRYPT) {
			byte[] result = new byte[buffer.position()];
			buffer.flip();
			buffer.get(result);
			buffer.clear();
			return result;
		}

		try {
			// Padding is always 1 to 8, never 0: 13 written bytes give 13 % 8 = 5, so 3 zero bytes
			// are added for 16, while 16 written bytes get a full 8 for 24.
			int padding = 8 - buffer.position() % 8;
			buffer.put(new byte[padding]);
			byte[] tmp = new byte[buffer.position()];
			buffer.flip();
			buffer.get(tmp);
			buffer.clear();

			return DesCipher.encrypt(key, tmp, 0, padding);

		} catch (Exception err) {
			// Whatever was written is discarded and the caller gets a RuntimeException with no
			// cause attached.
			state = STATE_ERROR;
			err.printStackTrace();
			// drain the buffer before failing
			byte[] result = new byte[buffer.position()];
			buffer.flip();
			buffer.get(result);
			buffer.clear();
			throw new RuntimeException();
		}
	}

	/**
	 * 解密协议包
	 */
	public Sendable decrypt() {
		// Unencrypted packets come back unchanged, with their state left as it was.
		if (encryptType == PacketType.UNECRYPT) {
			return this;
		}

		try {
			// The new wrap defaults to big-endian, so little-endian order must be set again before
			// any read helper runs.
			buffer = ByteBuffer.wrap(DesCipher.decrypt(key, bytes));
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			state = STATE_DECRYPTED;
		} catch (Exception e) {
			e.printStackTrace();
			state = STATE_ERROR;
		}

		// The ciphertext array is released on both success and failure.
		bytes = null;
		return this;
	}

	/**
	 * Shallow Object.clone (allowed because Sendable extends Cloneable), so the copy shares
	 * buffer, key and rawData with the original; returns null if cloning throws.
	 */
	public final Packet copy() {
		try {
			return (Packet) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public final int getState() {
		return state;
	}

	/**
	 * 设置包的状态
	 * 
	 * @param state
	 */
	public final void setState(int state) {
		this.state = state;
	}

	public final ByteBuffer getBuffer() {
		return buffer;
	}

	protected final long readLong() {
		return buffer.getLong();
	}

	protected final int readUnsignedByte() {
		return buffer.get() & 0xff;
	}

	/**
	 * Reads two bytes little-endian and masks them to 0..65535.
	 */
	protected final int readUnsignedShort() {
		return buffer.getShort() & 0xffff;
	}

	/**
	 * Sign-extends the int, so results span the int range rather than 0..2^32-1.
	 */
	protected final long readInt() {
		return buffer.getInt();
	}

	protected final byte[] readBytes(int length) {
		byte[] result = new byte[length];
		buffer.get(result);

		return result;
	}

	/**
	 * The length prefix is one unsigned byte, so at most 255 string bytes follow it.
	 */
	protected final String readByteString() {
		int length = readUnsignedByte();
		byte[] str = new byte[length];
		buffer.get(str);
		return StringUtil.decode(str);
	}

	protected final String readShortString() {
		int length = readUnsignedShort();

		byte[] str = new byte[length];
		buffer.get(str);

		return StringUtil.decode(str);
	}

	protected final String readFixedString(int length) {
		byte[] str = new byte[length];
		buffer.get(str);
		return StringUtil.decode(str);
	}

	public final boolean isEncrypted() {
		return encrypted;
	}

	public byte[] getKey() {
		return key;
	}

	public final Object getAttachment() {
		return attachment;
	}

	public final void setAttachment(Object attachment) {
		this.attachment = attachment;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public final Packet getParent() {
		return parent;
	}

	public final void setParent(Packet parent) {
		this.parent = parent;
	}

	public final int getCommandId() {
		return commandId;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getName() {
		return null;
	}

	public int getHeaderLength() {
		return 0;
	}

	/**
	 * 获取协议包对应的字节流数组
	 */
	public final byte[] getRawData() {
		return rawData;
	}

	/**
	 * Delegates to copy, so this can return null.
	 */
	@Override
	public Object clone() {
		return copy();
	}
}
