/*
 * Serves two roles. Instances carry the DownloadState that DownloadTask updates and observers
 * read. The static methods run DESede (Triple DES) encryption and decryption and derive key bytes
 * by XOR, cutting key material longer than 24 bytes to its first 24.
 */
package com.taldelor.api.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher
{
	private DownloadState state;
	
	public DesCipher(DownloadTask task)
	{
		
	}
	
	public final DownloadState getState()
	{
		return state;
	}
	
	public final void setState(DownloadState state)
	{
		this.state = state;
	}
	
	/**
	 * The last l2 bytes of src are left out: a 40-byte src with l2 of 8 encrypts the first 32.
	 * Failures are printed and rethrown as a plain Exception with a prefixed message.
	 */
	public static byte[] encrypt(byte[] bytes, byte[] src, int l1, int l2) throws Exception
	{
		try 
		{
			byte[] keys = null;
			if (bytes.length>24) 
			{
				keys = new byte[24];
				System.arraycopy(bytes, 0, keys, 0, 24);
			}
			SecretKeySpec key = new SecretKeySpec(null!=keys?keys:bytes,"DESede");
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(src, 0, src.length-l2);
		} catch(Exception e){
			e.printStackTrace();
			throw new Exception("encrypt failed."+e.getMessage());
		}
	}
	
	public static byte[] decrypt(byte[] bytes, byte[] src) throws Exception
	{
		try 
		{
			byte[] keys = null;
			if (bytes.length>24) 
			{
				keys = new byte[24];
				System.arraycopy(bytes, 0, keys, 0, 24);
			}
			SecretKeySpec key = new SecretKeySpec(null!=keys?keys:bytes,"DESede");
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(src);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Each byte of bytes is XORed with the byte at the same index of the UTF-8 key, so the key
	 * must encode to at least bytes.length bytes or the loop throws.
	 */
	public static byte[] deriveKey(String key, byte[] bytes)
	{
		byte[] src = StringUtil.encode(key);
		byte[] derive = (byte[])bytes.clone();
		for (int i=0; i<derive.length; i++)
		{
			derive[i] = (byte)(src[i] ^ derive[i]);
		}
		byte[] keys;
		if (derive.length>24)
		{
			keys = new byte[24];
			System.arraycopy(derive, 0, keys, 0, 24);
		}
		else
		{
			keys = derive;
		}
		return keys;
	}
}
