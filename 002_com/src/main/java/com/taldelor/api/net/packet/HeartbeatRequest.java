/*
 * Type-15004 request with no body of its own; encode adds nothing and returns super.encode()'s
 * result directly.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.message.EncryptType;

public final class HeartbeatRequest extends Packet {

	public HeartbeatRequest(int bufferSize,EncryptType xor_type,boolean request) {
		// Always type 15004 with request true; the bufferSize and request parameters do not reach
		// Packet.
		super(15004,xor_type,true);
	}

	private HeartbeatRequest(int cmd, EncryptType xor_type, boolean request,
							 int bufferSize, int maxSize, byte[] datas) {
		super(cmd, xor_type, request, bufferSize, maxSize, datas);
	}
	
	private HeartbeatRequest(int cmd,int code,EncryptType xor_type,boolean request) {
		super(cmd,code,xor_type,request);
	}
	
	public HeartbeatRequest() {
		super();
	}
	
	@Override
	public final byte[] encode() {
		return super.encode();
	}
}
