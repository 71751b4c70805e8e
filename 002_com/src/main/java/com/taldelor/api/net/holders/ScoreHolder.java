/*
 * Packet subclass that carries one int score value with public accessors.
 */
package com.taldelor.api.net.holders;

import com.taldelor.api.net.Packet;

public final class ScoreHolder extends Packet {

	private int value;

	public final int getValue() {
		return value;
	}

	public final void setValue(int value) {
		this.value = value;
	}
}
