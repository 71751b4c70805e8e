/*
 * Builds a login body: key bytes, a type byte, three strings, a flag byte and two more strings,
 * each string written as a one-byte length followed by its bytes.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.model.PacketType;
import com.taldelor.api.utils.StringUtil;

/**
 * 15000
 */
public final class LoginRequest extends Packet {
	private byte[] key2;
	private byte type2;
	private String username;
	private String password;
	private String token;
	private byte flag;
	private String deviceId;
	private String version2;

	public LoginRequest() {
	}

	public LoginRequest(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15000,type,true,rawData);
	}

	public void setCredentials(byte[] key2,byte type2,String username,String password,String token,byte flag,String deviceId,String version2){
		this.key2 = key2;this.type2 = type2;this.username = username;this.password = password;this.token = token;this.flag =flag;this.deviceId=deviceId;this.version2=version2;
	}
	@Override
	public byte[] encode() {
		byte[] bs;
		// clear() is evaluated inside the print call, so deleting this line also drops the clear
		// that comes before the writes.
		System.out.println("linit "+getBuffer().clear());
		getBuffer().put(this.key2);
		getBuffer().put(this.type2);
		bs = StringUtil.encode(this.username);
		// Only the low 8 bits of the length are written, so each string must encode to at most 255
		// bytes; 300 would go out as 44.
		getBuffer().put((byte) bs.length);
		getBuffer().put(bs);
		bs = StringUtil.encode(this.password);
		getBuffer().put((byte) bs.length);
		getBuffer().put(bs);
		bs = StringUtil.encode(this.token);
		getBuffer().put((byte) bs.length);
		getBuffer().put(bs);
		getBuffer().put(this.flag);
		bs = StringUtil.encode(this.deviceId);
		getBuffer().put((byte) bs.length);
		getBuffer().put(bs);
		bs = StringUtil.encode(this.version2);
		getBuffer().put((byte) bs.length);
		getBuffer().put(bs);
		return super.encode();
	}
}
