/*
 * Packet subclass carrying a single int count, kept behind private accessors.
 */
package com.taldelor.api.net.holders;

import com.taldelor.api.net.Packet;

public final class CountHolder extends Packet {

	private int value;

	private int getValue() {
		return value;
	}

	private void setValue(int value) {
		this.value = value;
	}
}
