/*
 * Kinds of chat target: a one-to-one conversation or a room.
 */
package com.taldelor.api.net.message;

public enum ChatType {
	SINGLE,
	ROOM
}
