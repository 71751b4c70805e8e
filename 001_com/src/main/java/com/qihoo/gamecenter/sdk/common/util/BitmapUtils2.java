/*
 * Keeps decoded bitmaps in a static map keyed by a file path or asset name, with a use count per
 * entry, so repeated requests for the same key share one Bitmap. On a miss, getBitmap decodes from
 * a file and getAssetsBitmap decodes from a caller's stream; both store a new entry with count 1,
 * and both raise the count on a hit. Each successful get should be balanced by one recycleBitmap
 * for the same key, which lowers the count and, at zero, recycles the bitmap and drops the entry.
 * The short public methods near the end only forward to these, and basePath is a separately stored
 * string.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;

public class BitmapUtils2
{
  /**
   * Raw map from key string to BitmapEntry, shared by the file and asset paths, so a file path and
   * an asset name that are equal strings reach the same entry.
   */
  private static HashMap cache = new HashMap();
  private static String basePath = null;

  /**
   * Returns null for an empty key or when decoding fails, and a failure adds nothing to the cache.
   */
  public static Bitmap getBitmap(String paramString) {
    CommonLogger.debug("UIBackgroundBitmapManager", new Object[] { "getBitmap Entry! file = ", paramString });
    if (TextUtils.isEmpty(paramString)) {
      return null;
    }
    Bitmap localBitmap = null;
    // A hit counts only when the entry still holds a bitmap; an entry whose bitmap is null falls
    // through to decoding, and the put below replaces it with a fresh count of 1.
    if (cache.containsKey(paramString))
    {
      BitmapEntry localBitmapEntry = (BitmapEntry)cache.get(paramString);
      if (localBitmapEntry != null) {
        localBitmap = localBitmapEntry.bitmap;
        localBitmapEntry.refCount += 1;
      }
    }
    if ((null == localBitmap) && (!TextUtils.isEmpty(paramString)))
    {
      localBitmap = decodeFile(paramString, false);
      if (localBitmap != null) {
        BitmapEntry localBitmapEntry = new BitmapEntry();
        localBitmapEntry.bitmap = localBitmap;
        localBitmapEntry.refCount += 1;
        cache.put(paramString, localBitmapEntry);
      }
    }
    return localBitmap;
  }

  /**
   * The stream is read only on a cache miss and is not closed here, so the caller owns it in both
   * cases.
   */
  public static Bitmap getAssetsBitmap(String paramString, InputStream paramInputStream) {
    CommonLogger.debug("UIBackgroundBitmapManager", new Object[] { "getAssetsBitmap entry! name = ", paramString });
    if ((TextUtils.isEmpty(paramString)) || (null == paramInputStream))
      return null;
    Bitmap localBitmap = null;
    if (cache.containsKey(paramString))
    {
      BitmapEntry localBitmapEntry = (BitmapEntry)cache.get(paramString);
      if (localBitmapEntry != null) {
        localBitmap = localBitmapEntry.bitmap;
        localBitmapEntry.refCount += 1;
      }
    }
    if (null == localBitmap) {
      localBitmap = decodeStream(paramInputStream);
      if (localBitmap != null) {
        BitmapEntry localBitmapEntry = new BitmapEntry();
        localBitmapEntry.bitmap = localBitmap;
        localBitmapEntry.refCount += 1;
        cache.put(paramString, localBitmapEntry);
      }
    }
    return localBitmap;
  }

  private static Bitmap decodeStream(InputStream paramInputStream) {
    CommonLogger.debug("UIBackgroundBitmapManager", new Object[] { "decodeFromStream entry!" });
    Bitmap localBitmap = null;
    try {
      // Default options, so the image is decoded at full size.
      BitmapFactory.Options localOptions = new BitmapFactory.Options();
      localBitmap = BitmapFactory.decodeStream(paramInputStream, null, localOptions);
    } catch (Throwable localThrowable) {
      CommonLogger.error("UIBackgroundBitmapManager", "decode from Stream error!", localThrowable);
      localThrowable.printStackTrace();
    }
    if (null == localBitmap) {
      CommonLogger.debug("UIBackgroundBitmapManager", new Object[] { "decode from stream failed" });
    }
    return localBitmap;
  }

  private static Bitmap decodeFile(String paramString, boolean paramBoolean) {
    CommonLogger.debug("UIBackgroundBitmapManager", new Object[] { "decodeFromFile Entry! path = ", paramString });
    Bitmap localBitmap = null;
    try {
      // The boolean is passed through unchanged, and getBitmap always passes false.
      localBitmap = BitmapUtils.decodeFile(paramString, paramBoolean);
    } catch (Throwable localThrowable) {
      CommonLogger.error("UIBackgroundBitmapManager", "getBitmap error", localThrowable);
    }
    if (null == localBitmap) {
      CommonLogger.debug("UIBackgroundBitmapManager", new Object[] { "decode failed" });
    }
    return localBitmap;
  }

  /**
   * Example: two getBitmap("a.png") calls leave the count at 2. The first recycleBitmap("a.png")
   * lowers it to 1 and keeps the bitmap; the second reaches 0, recycles the bitmap and removes the
   * key. Empty or unknown keys are ignored.
   */
  public static void recycleBitmap(String paramString) {
    CommonLogger.debug("UIBackgroundBitmapManager", new Object[] { "recycleBitmap file = ", paramString });
    if (TextUtils.isEmpty(paramString)) {
      return;
    }
    if (cache.containsKey(paramString)) {
      BitmapEntry localBitmapEntry = (BitmapEntry)cache.get(paramString);
      if (localBitmapEntry != null) {
        localBitmapEntry.refCount -= 1;
        // The bitmap is recycled once no user holds it any more.
        if (localBitmapEntry.refCount <= 0) {
          // Any caller still holding the Bitmap returned earlier now holds a recycled one, so
          // releases must come only after drawing with it has stopped.
          if ((localBitmapEntry.bitmap != null) && (!localBitmapEntry.bitmap.isRecycled())) {
            localBitmapEntry.bitmap.recycle();
            localBitmapEntry.bitmap = null;
          }
          cache.remove(paramString);
        }
      }
    }
  }

  /**
   * Only stores the value; none of the decode methods here read it.
   */
  public static void setBasePath(String paramString) {
    basePath = paramString;
  }

  public static String getBasePath()
  {
    return basePath;
  }

  public static Bitmap loadBitmap(String paramString) {
    return getBitmap(paramString);
  }

  /**
   * Loads the background picture ahead, so the screen that shows it finds it cached.
   */
  public static Bitmap loadBackground(String paramString) {
    return getBitmap(paramString);
  }

  /**
   * Same as getAssetsBitmap, so the stream is ignored when the name is already cached.
   */
  public static Bitmap decodeBitmap(String paramString, InputStream paramInputStream) {
    return getAssetsBitmap(paramString, paramInputStream);
  }

  public static void releaseBitmap(String paramString) {
    recycleBitmap(paramString);
  }

  /**
   * The saved default background picture (see setBasePath), null if none is saved.
   */
  public static String getDefaultBackgroundPath() {
    return getBasePath();
  }

  // Cached bitmap with the number of callers currently using it.
  private static class BitmapEntry
  {
    public Bitmap bitmap = null;
    /**
     * Starts at 0, and each store path raises it to 1 before the put.
     */
    public int refCount = 0;
  }
}
