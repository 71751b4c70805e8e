/*
 * Packet contract: encode to bytes and decode back; serializable and cloneable.
 */
package com.taldelor.api.net;

import java.io.Serializable;

public abstract interface Packet2 extends Serializable, Cloneable {

	public abstract byte[] encode();

	public abstract Packet2 decode();
}
