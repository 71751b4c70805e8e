/*
 * Encodes a packet that adds no body bytes of its own, so the result is whatever the superclass
 * encode produces.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.model.PacketType;

/**
 * Packet with an empty body.
 */
public final class PingMsg extends Packet
{
	public PingMsg()
	{
	}
	
	public PingMsg(int connectToken, PacketType packetType, boolean isFragmentation, byte[] fragment)
	{
		// connectToken and isFragmentation are not passed on.
		super(0x3c91, packetType, false, fragment);
	}
	
	@Override
	public final byte[] encode()
	{
		this.getBuffer().put(new byte[]{});
		return super.encode();
	}
}
