/*
 * Wraps a RoomId; hashCode and equals defer to it, so room must be set first.
 */
package com.taldelor.api.chat;

import com.taldelor.api.message.RoomId;

public final class RoomEntry {
	public RoomId room;

	public final int hashCode() {
		return this.room.hashCode();
	}

	public final boolean equals(Object o) {
		return this.room.equals(o);
	}
}
