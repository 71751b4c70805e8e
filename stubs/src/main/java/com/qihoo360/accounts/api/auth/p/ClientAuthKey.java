/*
 * Stand-in for the account service's client key: who calls, and the keys it signs and encrypts with.
 */
package com.qihoo360.accounts.api.auth.p;

public class ClientAuthKey {
	private final String from;
	private final String signKey;
	private final String cryptKey;

	public ClientAuthKey(String from, String signKey, String cryptKey) {
		this.from = from;
		this.signKey = signKey;
		this.cryptKey = cryptKey;
	}
}
