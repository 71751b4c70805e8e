/*
 * Packet that wraps another Packet given at construction; the reference has no setter.
 */
package com.taldelor.api.net.wrapper;

import com.taldelor.api.net.Packet;

public final class ObjectHolder extends Packet {
	private Packet inner;

	public ObjectHolder(Packet packet) {
		this.inner = packet;
	}

	public Packet getInner() {
		return inner;
	}
}
