/*
 * Packet subclass carrying a single int through getValue and setValue, 0 by default.
 */
package com.taldelor.api.net.wrapper;

import com.taldelor.api.net.Packet;

public final class IntHolder extends Packet {
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int v) {
		this.value = v;
	}
}
