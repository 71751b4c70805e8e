/*
 * Decodes a typed list: an entry type, a counted list of numbers whose width follows the protocol
 * header, and a counted list of byte strings.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.EntryType;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15101 
 */
public final class NotifyListResponse extends Packet {
	private EntryType notifyType;
	private long[] values;
	private String[] names;

	public NotifyListResponse(){
	}
	public NotifyListResponse(int id, PacketType type, boolean encrypt, byte[] rawData) {
		super(15101, type, false, rawData);
	}
	@Override
	public Sendable decrypt() {
		super.decrypt();
		try {
			notifyType = EntryType.allValues()[readUnsignedByte()];
		} catch (Exception e) {
			e.printStackTrace();
			notifyType = EntryType.UNKOWN_NOTIFY;
			// On an unknown type nothing else is read, so values and names stay null and their
			// getters return null.
			return this;// return if unkown type
		}
		// Each count is one unsigned byte, so either list has 0 to 255 entries; a count of 0
		// yields an empty array.
		values = new long[readUnsignedByte()];
		for(int i=0;i<values.length;i++) {
			if(Arrays.equals(ProtocolHeaders.protocolHeader, rawData)) {
				values[i] = readInt();
			}else {
				values[i] = readLong();
			}
			
		}
		names = new String[readUnsignedByte()];
		for(int i=0;i<names.length;i++) {
			names[i] = readByteString();
		}
		return this;
	}
	public EntryType getNotifyType() {
		return notifyType;
	}
	public long[] getValues() {
		return values;
	}
	public String[] getNames() {
		return names;
	}
	
	
}
