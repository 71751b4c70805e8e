/*
 * Wraps another Packet, given at construction and exposed through getPacket, so it can travel as a
 * Packet itself; the index field has only private accessors.
 */
package com.taldelor.api.net.holders;

import com.taldelor.api.net.Packet;

public final class PacketHolder extends Packet {

	private int index;
	private Packet packet;

	public PacketHolder(Packet packet) {
		this.packet = packet;
	}

	private int getIndex() {
		return index;
	}

	private void setIndex(int index) {
		this.index = index;
	}

	public final Packet getPacket() {
		return packet;
	}

	private void setPacket(Packet packet) {
		this.packet = packet;
	}
}
