/*
 * Type-15314 request whose body is two values set together by setValues: the first written as an
 * int, the second as a long, before super.encode() finishes the packet.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 类型:15314	
 * 第一个值以整型写出, 第二个值为长整型
 *
 */
public final class PairRequest extends Packet {
	
	private long firstValue;
	private long secondValue;
	
	private PairRequest(int cmd,int code,EncryptType xor_type,boolean request) {
		super(cmd,code,xor_type,request);
	}

	public PairRequest() {
		super();
	}
	
	private PairRequest(int cmd, EncryptType xor_type,boolean request,int bufferSize,int maxSize,byte[] datas) {
		super(cmd, xor_type, request,bufferSize,maxSize,datas);
	}
	
	public PairRequest(int bufferSize, EncryptType xor_type, boolean request) {
		super(15314, xor_type, true);
	}

	/**
	 * 设置值
	 * @param firstValue the firstValue to set
	 * @param secondValue the secondValue to set
	 */
	public final void setValues(long firstValue, long secondValue) {
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}
	
	@Override
	public final byte[] encode() {
		// Only firstValue is narrowed; its low 32 bits are kept, so 4294967298 (2^32 + 2) is
		// written as 2, while secondValue keeps all 64 bits.
		getBuffer().putInt((int)firstValue);
		getBuffer().putLong(secondValue);
		return super.encode();
	}
}
