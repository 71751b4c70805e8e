/*
 * Packet subclass carrying one int state value, with private constants for none (-1), idle (0) and
 * active (1).
 */
package com.taldelor.api.net.holders;

import com.taldelor.api.net.Packet;

public final class StateHolder extends Packet {

	private static int STATE_NONE = -1;
	private static int STATE_IDLE = 0;
	private static int STATE_ACTIVE = 1;

	private int value;

	public final int getValue() {
		return value;
	}

	public final void setValue(int value) {
		this.value = value;
	}
}
