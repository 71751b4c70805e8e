/*
 * Encryption flag values; a packet header's first byte picks one by ordinal, 0 or 1.
 */
package com.taldelor.api.net.message;

public enum EncryptType {
	UNECRYPT,
	ENCRYPT
}
