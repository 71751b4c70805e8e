/*
 * Encodes a status update: the message id, 4 or 8 bytes wide depending on whether rawData matches
 * the legacy header, then the status as one byte, ahead of the superclass encode.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.keepalive.ChatConnection;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * Body: message id and a one-byte status.
 */
public final class SendStatusMsg extends Packet 
{
	private long msgId;
	private int status;
	
	public SendStatusMsg()
	{
	}
	
	public SendStatusMsg(int connectToken, PacketType packetType, boolean isFragmentation, byte[] fragment)
	{
		super(0x3bc8, packetType, true, fragment);
	}
	
	@Override
	public final byte[] encode()
	{
		if(!Arrays.equals(ChatConnection.legacyHeader, this.rawData))
		{
			this.getBuffer().putLong(msgId);
		}
		else
		{
			this.getBuffer().putInt((int)msgId);
		}
		// Only the low 8 bits of status are kept.
		this.getBuffer().put((byte)status);
		return super.encode();
	}
}
