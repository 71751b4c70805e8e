package com.taldelor.api.bean;

/**
 * A user's sex. The server sends the ordinal, and 0, what a missing or unset value is sent as,
 * means not set; the order of the constants must not change.
 */
public enum TaldelorSex {
	/**
	 * Must stay first, because ordinal 0 is what an unset value arrives as.
	 */
	NOT_SET,
	MAN,
	WOMAN
}
