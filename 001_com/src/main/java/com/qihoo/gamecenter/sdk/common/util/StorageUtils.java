/*
 * Reports whether external storage is mounted and how many bytes are free on it; the other four
 * methods are aliases of these two.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

public final class StorageUtils
{
  public static boolean isExternalStorageMounted()
  {
    // "mounted" is the value of Environment.MEDIA_MOUNTED, the readable and writable state.
    return Environment.getExternalStorageState().equals("mounted");
  }

  public static long getAvailableStorageSize()
  {
    String str = Environment.getExternalStorageDirectory().getPath();
    if (TextUtils.isEmpty(str)) {
      return 0L;
    }
    // Free bytes are block size times available blocks, computed in long. For example, 4096-byte
    // blocks with 1000 free give 4,096,000.
    StatFs localStatFs = new StatFs(str);
    long l1 = localStatFs.getBlockSize();
    long l2 = localStatFs.getAvailableBlocks();
    return l1 * l2;
  }

  public static boolean isSdCardMounted() {
    return isExternalStorageMounted();
  }

  public static long getAvailableSize() {
    return getAvailableStorageSize();
  }

  public static long getAvailableStorage() {
    return getAvailableStorageSize();
  }

  public static long getFreeSpace() {
    return getAvailableStorageSize();
  }
}
