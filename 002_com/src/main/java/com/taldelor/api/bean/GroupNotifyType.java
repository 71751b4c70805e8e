package com.taldelor.api.bean;

/**
 * Kinds of group membership notices; the server sends the ordinal.
 */
public enum GroupNotifyType {
	/**
	 * The ordinal is sent, so reordering or inserting constants changes meaning.
	 */
	JOIN,
	LEAVE,
	KICKED,
	DISMISS
}
