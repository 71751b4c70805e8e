/*
 * Packet subclass holding one int, which is 0 until setValue is called.
 */
package com.taldelor.api.net.wrapper;

import com.taldelor.api.net.Packet;

public final class IntBox extends Packet {
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
