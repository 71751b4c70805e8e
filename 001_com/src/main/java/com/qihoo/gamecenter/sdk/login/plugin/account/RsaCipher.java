package com.qihoo.gamecenter.sdk.login.plugin.account;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key (X.509 DER), PKCS#1 padding. A message longer than one block
 * is encrypted block by block and the blocks are joined.
 */
public class RsaCipher {
	private final PublicKey key;

	public RsaCipher(byte[] publicKey) throws Exception {
		this.key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
	}

	public byte[] transform(byte[] message) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 v1.5 padding takes 11 bytes of each block, so with a 1024-bit key the output is
		// 128 bytes and at most 117 bytes of plain text fit in one block.
		int block = cipher.getOutputSize(1) - 11;
		if (message.length <= block) {
			return cipher.doFinal(message);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Each chunk gives one key-sized block. For example, 300 bytes with a 117-byte block make
		// 3 chunks and 384 output bytes. An empty message takes the single-block path above.
		for (int off = 0; off < message.length; off += block) {
			out.write(cipher.doFinal(message, off, Math.min(block, message.length - off)));
		}
		return out.toByteArray();
	}
}
