package com.taldelor.api.net.model;

/**
 * 协议包的加密方式，写入包头第一个字节
 * <p>
 * SocketConnection writes ordinal() as the header byte and reads it back by index into all(), so
 * UNECRYPT must stay 0 and ENCRYPT 1.
 */
public enum PacketType {
	/**
	 * 不加密
	 */
	UNECRYPT,

	/**
	 * DES加密
	 */
	ENCRYPT;

	/**
	 * @return every type, indexed by the header byte
	 */
	public static PacketType[] all() {
		// Each call builds a fresh two-element array that callers can index by header byte.
		return values();
	}
}
