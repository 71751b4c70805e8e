package com.taldelor.api.net.http;

/**
 * A simple class encapsulating and immutable pair of name-value entries.
 */
public final class NameValuePair2 {

	/**
	 * Set only in the constructor. Null is accepted, but FormBody's URLEncoder.encode throws on a
	 * null value.
	 */
	private String name;
	private String value;

	public NameValuePair2(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public final String getName() {
		return this.name;
	}

	/**
	 * Returns the value of this NameValuePair.
	 * 
	 * @return the value.
	 */
	public final String getValue() {
		return this.value;
	}
}
