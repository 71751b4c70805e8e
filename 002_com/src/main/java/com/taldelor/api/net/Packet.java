/*
 * Holds one protocol message in a little-endian ByteBuffer that is filled when writing and read
 * through the protected read helpers when parsing. encode turns the written bytes into a byte
 * array, zero-padding them and encrypting them with the key from setKey unless the cipher type is
 * UNECRYPT. decode does the reverse for a received packet prepared by init or reset, replacing the
 * buffer with the decrypted contents. Besides the payload it carries routing and bookkeeping
 * fields such as host, port, sequence, session id, code and a state value that encode and decode
 * set.
 */
package com.taldelor.api.net;

import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.utils.DesCipher;
import com.taldelor.api.utils.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 
 * 协议或者包装类
 */
public class Packet implements Packet2 {
	/**
	 * Values kept in state: a new packet starts as STATE_WRITING, a successful decrypt sets
	 * STATE_IDLE, and a failed encode or decrypt sets STATE_FAILED.
	 */
	private static int STATE_IDLE = 0;
	private static int STATE_WRITING = 1;
	private static int STATE_READING = 2;
	private static int STATE_FAILED = 3;
	private static int STATE_DONE = 4;
	private static int STATE_CLOSED = 5;
	private static int STATE_ERROR = 7;

	/**
	 * Needed because Packet2 extends Serializable.
	 */
	private static final long serialVersionUID = 949540337195137304L;

	private int type;

	/**
	 * offset and length are only stored; the buffer itself always spans the whole array from index
	 * 0.
	 */
	private int offset;
	private int length;
	private boolean encrypted = false;
	private EncryptType cipherType;
	/**
	 * The array the buffer wraps when it is set up; decode of an encrypted packet sets it to null.
	 */
	private byte[] data;
	private byte[] key;
	private Object attachment;
	private Packet parent;
	private int version;
	private long sequence = 0;
	private long timestamp;
	private String name;
	private int code;
	private String host;
	private int port;
	private long sessionId;

	/**
	 * 当前的活动状态
	 */
	private int state = STATE_WRITING;

	private ByteBuffer buffer;

	/**
	 * 创建一个带有10240字节缓冲区的包
	 * 
	 * @param type
	 * @param cipherType
	 * @param encrypted
	 */
	public Packet(int type, EncryptType cipherType, boolean encrypted) {
		this.encrypted = encrypted;
		this.type = type;
		this.cipherType = cipherType;
		// Written content is limited to this 10240-byte array; putting more throws
		// BufferOverflowException.
		this.buffer = ByteBuffer.wrap(this.data = new byte[10240]);

		// 勿忘历史的大小端转换
		this.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.buffer.clear();
	}

	/**
	 * 创建一个带有10240字节缓冲区和版本号的包
	 * 
	 * @param type
	 * @param cipherType
	 * @param encrypted
	 */
	public Packet(int type, int version, EncryptType cipherType, boolean encrypted) {
		this.version = version;
		this.encrypted = encrypted;
		this.type = type;
		this.cipherType = cipherType;
		this.buffer = ByteBuffer.wrap(this.data = new byte[10240]);

		// 勿忘历史的大小端转换
		this.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.buffer.clear();
	}	
	
	/**
	 * Leaves buffer null until reset or init is called, and encode, decode and the read helpers
	 * all need a buffer.
	 */
	public Packet() {
		
	}

	/**
	 * 把传入的data设置成this.data<br>
	 * 用buffer这东西，能够轻松分解
	 * 
	 * @param type
	 * @param cipherType
	 * @param encrypted
	 * @param offset
	 * @param length
	 * @param data
	 */
	public Packet(int type, EncryptType cipherType, boolean encrypted,
			int offset, int length, byte[] data) {
		this.encrypted = encrypted;
		this.type = type;
		this.cipherType = cipherType;
		this.offset = offset;
		this.length = length;
		this.data = data;
		// The array is wrapped, not copied, so writes through the buffer show in the caller's
		// array.
		this.buffer = ByteBuffer.wrap(data);

		// 勿忘历史的大小端转换
		this.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.buffer.clear();
	}

	/**
	 * 将连接从的byte[] 转换成 数据存储包
	 * 
	 * @param cipherType
	 * @param offset
	 * @param length
	 * @param data
	 */
	public final void reset(EncryptType cipherType, int offset, int length,
			byte[] data) {
		this.cipherType = cipherType;
		this.offset = offset;
		this.length = length;
		this.data = data;
		this.buffer = ByteBuffer.wrap(data);

		// 勿忘历史的大小端转换
		this.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.buffer.clear();
	}

	/**
	 * Readies a received packet for decoding: the header gave the cipher type, the body length and
	 * the sequence, and data holds the body.
	 */
	public final void init(EncryptType cipherType, int length, int sequence, byte[] data) {
		// offset is always 0 here, and the int sequence widens to the long field.
		reset(cipherType, 0, length, data);
		this.sequence = sequence;
	}

	/**
	 * 获取包包类型
	 * 
	 * @return
	 */
	public final int getType() {

		return type;
	}

	/**
	 * 设置包类型
	 * 
	 * @param type
	 */
	private void setType(int type) {
		this.type = type;
	}

	/**
	 * 拿到对应的加密的方式
	 * 
	 * @return
	 */
	public final EncryptType getCipherType() {

		return cipherType;
	}

	/**
	 * 设置当前的加密类型
	 * 
	 * @param cipherType
	 */
	private void setCipherType(EncryptType cipherType) {
		this.cipherType = cipherType;
	}

	/**
	 * 获取偏移量
	 * 
	 * @return
	 */
	public final int getOffset() {
		return this.offset;
	}

	/**
	 * 设置偏移量
	 * 
	 * @param offset
	 */
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * 获取长度
	 * 
	 * @return
	 */
	public final int getLength() {
		return this.length;
	}

	/**
	 * 设置长度
	 * 
	 * @param length
	 */
	public final void setLength(int length) {
		this.length = length;
	}

	/**
	 * 将“包”变成一个 byte[]，需要时先补齐8字节再加密
	 */
	@Override
	public byte[] encode() {
		if (this.cipherType == EncryptType.UNECRYPT) {
			// Unencrypted: the result is exactly the bytes written, from 0 up to the position; the
			// buffer is then cleared so the packet can be written again.
			byte[] result = new byte[this.buffer.position()];
			this.buffer.flip();
			this.buffer.get(result);
			this.buffer.clear();
			return result;
		}

		int msgDataLen = 0;
		try {
			// Always pads 1 to 8 bytes: position 20 gets 4 zero bytes for 24 in all, and position
			// 16 gets 8 for 24.
			msgDataLen = 8 - (this.buffer.position()) % 8;
			this.buffer.put(new byte[msgDataLen]);

			byte[] result = new byte[this.buffer.position()];
			this.buffer.flip();
			this.buffer.get(result);
			this.buffer.clear();

			// The pad count goes to the cipher together with the padded bytes.
			return DesCipher.encrypt(this.key, result, 0, msgDataLen);
		} catch (Exception ex) {
			// On failure, including a BufferOverflowException when the padding does not fit, the
			// state becomes STATE_FAILED, the buffer is emptied and a RuntimeException is thrown.
			this.state = STATE_FAILED;
			ex.printStackTrace();

			// 还得赶回原始状态
			byte[] result = new byte[this.buffer.position()];
			this.buffer.flip();
			this.buffer.get(result);

			this.buffer.clear();

			throw new RuntimeException();
		}
	}

	/**
	 * 解密，然后变成“可操作的数据包”
	 */
	@Override
	public Packet2 decode() {
		if (this.cipherType == EncryptType.UNECRYPT) {
			return this;
		}

		try {
			// The whole data array is decrypted, not just offset to length, and the new buffer
			// starts at position 0.
			this.buffer = ByteBuffer.wrap(DesCipher.decrypt(this.key, this.data));
			// ByteBuffer.wrap defaults to big-endian, so the order must be set again for the read
			// helpers.
			this.buffer.order(ByteOrder.LITTLE_ENDIAN);

			this.state = STATE_IDLE;

		} catch (Exception ex) {
			ex.printStackTrace();
			this.state = STATE_FAILED;
		}
		// data is dropped on success and on failure alike, so a second decode of an encrypted
		// packet has nothing left to decrypt; after a failed decrypt the old buffer stays in
		// place.
		this.data = null;
		return this;
	}

	/**
	 * 浅拷贝当前包
	 * 
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public final Packet copyPacket() throws CloneNotSupportedException {
		Packet p = null;
		// super.clone works because Packet2 extends Cloneable.
		try {
			// The copy gets its own data and buffer, with the same contents, position and limit;
			// key and attachment are still shared. Returns null if clone throws.
			p = (Packet) super.clone();// 这里面的p，将会是新的地址
			if (this.data != null) {
				p.data = this.data.clone();
			}
			if (this.buffer != null) {
				// When the buffer wrapped data, the copy's buffer wraps the copy's data, so the
				// two stay linked in the copy just as in the original.
				byte[] array = this.buffer.array() == this.data ? p.data : this.buffer.array().clone();
				p.buffer = ByteBuffer.wrap(array);
				p.buffer.order(this.buffer.order());
				p.buffer.limit(this.buffer.limit());
				p.buffer.position(this.buffer.position());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return p;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final ByteBuffer getBuffer() {
		return this.buffer;
	}

	/* 设置相应的缓冲区 */
	private void setBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	protected final long readLong() {
		// Each read advances the buffer position and uses the little-endian order set on the
		// buffer.
		return this.buffer.getLong();
	}

	/**
	 * Unsigned 32-bit value, 0 to 4294967295.
	 */
	protected final long readUnsignedInt() {
		return this.buffer.getInt() & 0xffffffffL;
	}

	protected final int readUnsignedByte() {
		return this.buffer.get() & 0xff;
	}

	protected final int readUnsignedShort() {
		// Little-endian: bytes 0x34 then 0x12 read as 0x1234, which is 4660.
		return this.buffer.getShort() & 0xffff;
	}

	protected final int readInt() {
		return this.buffer.getInt();
	}

	protected final byte[] readBytes(int length) {
		byte[] target = new byte[length];
		this.buffer.get(target);
		return target;
	}

	protected final String readString() {
		// One unsigned length byte, then that many bytes, so at most 255 bytes.
		byte[] target = new byte[readUnsignedByte()];
		this.buffer.get(target);
		return StringUtil.decode(target);
	}

	private String readShortString() {
		// Two-byte unsigned length prefix, so up to 65535 bytes.
		byte[] target = new byte[this.readUnsignedShort()];
		this.buffer.get(target);
		return StringUtil.decode(target);
	}

	private int remaining() {
		return this.buffer.remaining();
	}

	/**
	 * Reads exactly length bytes with no length prefix.
	 */
	protected final String readFixedString(int length) {
		byte[] displayName = new byte[length];
		this.buffer.get(displayName);
		return StringUtil.decode(displayName);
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

	public final int getVersion() {
		return version;
	}

	private void setVersion(int version) {
		this.version = version;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public final long getSequence() {
		return sequence;
	}

	public final void setSequence(long sequence) {
		this.sequence = sequence;
	}

	/**
	 * Host and port of the server a packet goes to or came from; null for the chat server.
	 */
	public final String getHost() {
		return host;
	}

	public final void setHost(String host) {
		this.host = host;
	}

	public final int getPort() {
		return port;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to copyPacket, so a clone gets its own data and buffer rather than
		// Object.clone's shared ones, and is null if cloning fails.
		return copyPacket();
	}
}
