/*
 * Builds a type-15312 request: encode writes offset, type, data length and a slice of data into
 * the buffer in that order, then hands off to super.encode().
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 类型:15312	<br>
 * 偏移 以整型写出<br>
 * 类型 字节<br>
 * 数据长度 字节<br>
 * 数据内容 字节集<br>
 */
public final class ChunkRequest extends Packet {
    
	private long offset;
	private int type;
	private byte[] data;
	private int dataStart;
	private int dataLength; 

	private ChunkRequest(int cmd, int code, EncryptType xor_type,
			boolean request) {
		super(cmd, code, xor_type, request);
	}

	public ChunkRequest() {
		super();
	}

	private ChunkRequest(int cmd, EncryptType xor_type, boolean request,
			int bufferSize, int maxSize, byte[] datas) {
		super(cmd, xor_type, request, bufferSize, maxSize, datas);
	}

	public ChunkRequest(int bufferSize, EncryptType xor_type, boolean request) {
		// The type is fixed at 15312 with request flag false; bufferSize and request are not used.
		super(15312, xor_type, false);
	}
	
	private void setValues(long offset, int type, byte[] data, int dataStart,
			int dataLength) {
		this.offset = offset;
		this.type = type;
		this.dataStart = dataStart;
		this.dataLength = dataLength;
		this.data = data;
	}

	
	@Override
	public final byte[] encode() {
		// Only the low 32 bits of offset are written, e.g. 4294967306 (2^32 + 10) goes out as 10.
		getBuffer().putInt((int)offset);
		getBuffer().put((byte)type);
		getBuffer().put((byte)dataLength);
		getBuffer().put(data,dataStart,dataLength);
		return super.encode();
	}
}
