package com.taldelor.api.net.protocol;

import com.taldelor.api.utils.StringUtil;

/**
 * 协议版本标记
 * <p>
 * Every packet template carries the tag of the protocol it speaks as its raw data. Packets compare
 * that raw data with protocolHeader where the two protocol generations differ.
 */
public final class ProtocolHeaders {
	/**
	 * Tag of the first protocol generation, which sends room ids, message ids and counts as 4-byte
	 * ints where the current one sends 8-byte longs.
	 */
	public static final byte[] protocolHeader = StringUtil.encode("taldelor-im-1");

	/**
	 * The class only holds the constant, and the private constructor keeps it from being
	 * instantiated.
	 */
	private ProtocolHeaders() {
	}
}
