/*
 * Decodes a token reply: a token string, a MessageType chosen by ordinal, an int expiry, a data
 * block whose length is an unsigned short, and a long nonce. Every field has a public getter and a
 * private setter filled only by decode, in this order.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.net.message.MessageType;

/**
 * 令牌包应答
 * 
 */
public final class TokenPacket extends Packet {
    private String      token;
    /** 请求类型 */
    private MessageType kind;
    /** 过期时间 */
    private long        expiry;
    /** 传递参数 */
    private byte[]      data;
    private long        nonce;
	
	private TokenPacket(int sessionId, int type, EncryptType encryptType, boolean mutilPacket) {
		super(sessionId, type, encryptType, mutilPacket);
	}

	public TokenPacket() {
	}

	private TokenPacket(int type, EncryptType encryptType, boolean mutilPacket, int size, int offset, byte[] payload) {
		super(type, encryptType, mutilPacket, size, offset, payload);
	}

	public TokenPacket(int size, EncryptType encryptType, boolean mutilPacket) {
		// Uses the fixed type 15202 and forwards only encryptType. size and mutilPacket are not
		// used.
		super(15202, encryptType, false);
	}

	@Override
	public final Packet2 decode() {
		super.decode();
		this.setToken(this.readString());
		try {
			// An out-of-range byte falls back to UNKOWN, and decoding continues with the expiry
			// because the byte was already read.
			this.setKind(MessageType.values()[this.readUnsignedByte()]);
		}
		catch (Exception ex) {
			this.setKind(MessageType.UNKOWN);
		}
		this.setExpiry(this.readInt());
		// The length is read first. For example, a length of 2 takes the next two bytes as data,
		// and then the nonce is read.
		this.setData(this.readBytes(this.readUnsignedShort()));
		this.setNonce(this.readLong());

		return this;
	}

	public final String getToken() {
		return this.token;
	}

	private void setToken(String token) {
		this.token = token;
	}

	public final MessageType getKind() {
		return this.kind;
	}

	private void setKind(MessageType kind) {
		this.kind = kind;
	}

	public final long getExpiry() {
		return this.expiry;
	}

	private void setExpiry(long expiry) {
		this.expiry = expiry;
	}

	public final byte[] getData() {
		return this.data;
	}

	private void setData(byte[] data) {
		this.data = data;
	}

	public final long getNonce() {
		return this.nonce;
	}

	private void setNonce(long nonce) {
		this.nonce = nonce;
	}
}
