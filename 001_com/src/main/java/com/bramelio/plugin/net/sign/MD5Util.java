package com.bramelio.plugin.net.sign;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Util
{
  private static final char[] HEX = "0123456789abcdef".toCharArray();

  // MD5 of the UTF-8 bytes, as 32 lower-case hex digits
  public static String md5(String text)
  {
    // null is hashed like the empty string.
    if (text == null)
    {
      text = "";
    }
    try
    {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
      // Two hex digits per byte, high half first: the 16 digest bytes give 32 characters, and a
      // byte 0x3c gives "3c".
      char[] out = new char[digest.length * 2];
      for (int i = 0; i < digest.length; i++)
      {
        // The & 0xf drops the sign bits that >> brings in for negative bytes.
        out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
        out[i * 2 + 1] = HEX[digest[i] & 0xf];
      }
      return new String(out);
    } catch (NoSuchAlgorithmException e) {
      // The platform is expected to provide both MD5 and UTF-8, so these are rethrown unchecked.
      throw new IllegalStateException(e);
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
