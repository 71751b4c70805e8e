/*
 * Type-15309 request whose body is one duration, written as an int by encode before super.encode()
 * completes the packet; setDuration must be called first or 0 is written.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

/**
 * 类型:15309		<br>
 * 时长 以整型写出<br>
 */
public final class DurationRequest extends Packet {
    private long duration;
    
	private DurationRequest(int cmd, int code, EncryptType xor_type,
			boolean request) {
		super(cmd, code, xor_type, request);
	}
	
	public DurationRequest() {
		super();
	}
	
	private DurationRequest(int cmd, EncryptType xor_type,boolean request,int bufferSize,int maxSize,byte[] datas) {
		super(cmd, xor_type, request,bufferSize,maxSize,datas);
	}
	
	public DurationRequest(int bufferSize, EncryptType xor_type,boolean request) {
		// Fixes type 15309 with request true, whatever bufferSize and request are passed.
		super(15309,xor_type,true);
	}
	
	/**
	 * @param duration the duration to set
	 */
	public final void setDuration(long duration) {
		this.duration = duration;
	}
	
	@Override
	public final byte[] encode() {
		// The long is narrowed to its low 32 bits, so 4294967297 (2^32 + 1) is written as 1.
		getBuffer().putInt((int)duration);
		return super.encode();
	}

	/**
	 * @return the duration
	 */
	public final long getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	private void updateDuration(long duration) {
		this.duration = duration;
	}
}
