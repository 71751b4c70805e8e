package com.bramelio.plugin.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetFileUtils
{
  // Copies the native library at assetPath in the app's assets to target; reports success
  public static boolean save__so__File(Context context, String assetPath, File target)
  {
    InputStream in = null;
    OutputStream out = null;
    try
    {
      in = context.getAssets().open(assetPath);
      // Any existing file at target is overwritten.
      out = new FileOutputStream(target);
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) != -1)
      {
        out.write(buf, 0, n);
      }
      out.flush();
      return true;
    } catch (IOException e) {
      // This also runs when the asset can't be opened, so a file already at target is deleted then
      // too.
      target.delete();
      return false;
    } finally {
      try
      {
        if (in != null) in.close();
        // Errors while closing are ignored and don't change the result.
        if (out != null) out.close();
      } catch (IOException e) {
      }
    }
  }
}
