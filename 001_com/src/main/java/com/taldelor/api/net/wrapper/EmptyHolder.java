/*
 * Packet subclass that adds no fields or methods.
 */
package com.taldelor.api.net.wrapper;

import com.taldelor.api.net.Packet;

public final class EmptyHolder extends Packet {
}
