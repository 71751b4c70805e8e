/*
 * Decodes a count byte, a skipped header-width value and a counted list of byte strings, in an
 * order that depends on the protocol header.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Sendable;
import com.taldelor.api.net.protocol.ProtocolHeaders;
import com.taldelor.api.net.model.PacketType;

import java.util.Arrays;

/**
 * 15305 
 */
public final class StringListResponse extends Packet {
	private String[] names;
	private int count;

	public StringListResponse(int id, int req_id,PacketType type, boolean encrypt, byte[] rawData) {
		super(15305, 15304,type, true, rawData);
	}

	public StringListResponse() {
	}

	@Override
	public Sendable decrypt() {
		super.decrypt();
		// With the header the count comes last; without it the count comes first, so the branches
		// are not interchangeable.
		if (Arrays.equals(ProtocolHeaders.protocolHeader,rawData)){
			readInt();
			int num = readUnsignedByte();
			names = new String[num];
			for(int i = 0;i<num;i++) {
				names[i] = readByteString();
			}
			count = readUnsignedByte();
		}else {
			count = readUnsignedByte();
			readLong();
			int num = readUnsignedByte();
			names = new String[num];
			for(int i = 0;i<num;i++) {
				names[i] = readByteString();
			}
		}
		return this;
	}

	public String[] getNames() {
		// Before decrypt() runs, names is null, and an empty array is returned instead.
		if (names == null) {
			return new String[0];
		}
		return names;
	}

	public int getCount() {
		return count;
	}
}
