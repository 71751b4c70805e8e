/*
 * Keeps downloaded files in a per-subclass directory under the app cache dir and limits its size.
 * Files are named by the last path segment of their url. A download is written to that name plus
 * .tmp; saveFile then moves it into place, stamps its modified time and trims the directory.
 * Reading through getExistingFile also refreshes the time, and trimCache deletes the oldest files
 * first, so recently used files last longest. Subclasses supply the subdirectory and the size
 * limit in megabytes.
 */
package com.qihoo.gamecenter.sdk.suspend.image.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public abstract class BaseFileCache {
	/**
	 * Orders files by last-modified time, oldest first.
	 */
	private class FileTimeComparator implements Comparator
    {
        public int compareByModified(File f1, File f2)
        {
            if (f1.lastModified() > f2.lastModified())
            {
                return 1;
            }

            return (f1.lastModified() == f2.lastModified() ? 0 : -1);
        }
        
        public int compare(Object obj1, Object obj2)
        {   
            File f1 = (File)obj1;
            File f2 = (File)obj2;
            return compareByModified(f1, f2);
        }   
    }
	
	abstract protected String getSubDir();
	abstract protected int getMaxSizeMb();
	protected Context context;
	protected boolean external = false;
	protected String cacheDir = null;
	/**
	 * Default limit, replaced by getMaxSizeMb in init.
	 */
	protected int maxSizeMb = 10; // 10M Bytes
	
	/**
	 * init runs here, so getMaxSizeMb and getSubDir are called before any subclass field
	 * initializer or constructor body runs.
	 */
	public BaseFileCache(Context ctx) {
		context = ctx;
		init();
	}
	
	private String getFileName(String url) {
		
		String[] pieces = url.split("/");
		String filename = pieces[pieces.length - 1];
		return filename;
	}
	
	private String getTempName(String url) {
		String[] pieces = url.split("/");
		String filename = pieces[pieces.length - 1];
		return filename + ".tmp";
	}
	
	/**
	 * The directory is chosen once and kept: the app cache dir, which other apps can't write, plus
	 * getSubDir. Returns null when there is no context.
	 */
	public String getCacheDir() {
		if (null == context) {
			return null;
		}
		if (!TextUtils.isEmpty(cacheDir)) {
			return cacheDir;
		}
		// not shared storage, where any other app could replace the images before they are decoded
		external = false;


		if (external) {
            File dataDir = Environment.getExternalStorageDirectory();
            cacheDir = dataDir.toString() + "/" + "360gamecentersdk/.cache";
		} else {
			cacheDir = context.getCacheDir().toString();
		}

		// 文件分目录放置
		String subDir = getSubDir();
		if (!TextUtils.isEmpty(subDir)) {
			cacheDir += "/" + subDir;
		}

		File f = new File(cacheDir);
		f.mkdirs();
		return cacheDir;
	}

	/**
	 * touch stamps the file with the current time, which keeps it among the last files to be
	 * trimmed. Any exception gives null.
	 */
	public String getFile(String filename, boolean touch) {
		if (TextUtils.isEmpty(filename)) {
			return null;
		}
		try {
			String filepath = getCacheDir() + "/" + filename;
			File f = new File(filepath);
			if (null != f && f.exists()) {
				if (touch) {
					touchFile(filepath);
				}
				
				return filepath;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
	
	public String getExistingFile(String url)
	{
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		String filename = getFileName(url);
		return getFile(filename, true);
	}
	
	public String getFilePath(String filename) {
		if (TextUtils.isEmpty(filename)) {
			return null;
		}
		return getCacheDir() + "/" + filename;
	}
	
	public String getFilePathOfUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String localFilePath = getFilePath(getFileName(url));
		return localFilePath;
	}
	
	public String getTempFilePath(String filename) {
		if (TextUtils.isEmpty(filename)) {
			return null;
		}
		return getCacheDir() + "/" + filename + ".tmp";
	}
	
	public String getFreshFilePath(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// hasSpace(10) needs more than 11 MB free: 11 gives null and 12 gives a path.
		if (false == hasSpace(10)) {
			return null;
		}
		
		return getCacheDir() + "/" + getTempName(url);
	}
	
	private long getFreeSpaceMb() {
		
		// Returns 0 until getCacheDir has set cacheDir, which makes hasSpace return false and
		// saveFile return null.
		if (TextUtils.isEmpty(cacheDir) || context == null) {
			return 0;
		}
		try {
			File dir = null;
			if (external) {
				dir = Environment.getExternalStorageDirectory();
			} else {
				// Internal storage is measured over the whole data partition, not over the cache
				// directory itself.
				dir = Environment.getDataDirectory();
			}
			StatFs statFs = new StatFs(dir.getPath());
			// The block size is cast to double before multiplying, so the int product cannot
			// overflow; e.g. 5000 blocks of 4096 bytes is 20480000 bytes, about 19.5, returned as
			// 19 MB.
			long availSpace = (long)(statFs.getAvailableBlocks() * (double)statFs.getBlockSize() / (double)(1024*1024));
			return availSpace; 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public boolean hasSpace(long needSpaceMb) {
		// 不需要空间
		if (needSpaceMb <= 0) {
			return true;
		}
		
		// Called for its side effect, since getFreeSpaceMb returns 0 until cacheDir is set.
		getCacheDir();
		long availSpace = getFreeSpaceMb();
		if (availSpace > needSpaceMb + 1) {
			return true;
		}

		return false;
	}
	
	/**
	 * The filename argument is a directory path; init and saveFile pass getCacheDir(). Returns
	 * true when the directory is empty or cannot be listed, and otherwise only when free space
	 * exceeds maxSizeMb.
	 */
	private boolean trimCache(String filename) {

		if(TextUtils.isEmpty(filename)) {
			return false;
		}

		File f = new File(filename);
		File[] arrFiles = f.listFiles();
		if (null == arrFiles || arrFiles.length <= 0) {
			return true;
		}
		
		// 检查是否超上限
		int fileCount = arrFiles.length;
		int cacheSize = 0;
		for (File file : arrFiles) {
			cacheSize += file.length();
		}
		double freeSpace = getFreeSpaceMb();
		// Trims when the files total more than maxSizeMb megabytes or less than 1 MB is free.
		if (cacheSize > maxSizeMb * 1024 * 1024 || 1 > freeSpace) {
			
			// 空间不够，需要删除一部分
			int trimFileCount = (int)(fileCount * 0.4 + 1); // 删除约40%
			// 按修改时间排序，最旧的在前
			Arrays.sort(arrFiles, new FileTimeComparator());
			int j = 0;
			for (int i = 0; i < arrFiles.length; i++) {
				if (arrFiles[i] != null) {
					// Deletion stops once j exceeds trimFileCount, so with 10 files trimFileCount
					// is 5 and the six oldest are deleted.
					if (j > trimFileCount) {
						break;
					}
					SuspendLogger.info("LocalBaseFileCache", "removeCache delete=" + arrFiles[i].getName());
					arrFiles[i].delete();
					arrFiles[i] = null;
					j++;
				}
			}

			// Of the files kept, any with zero length are deleted as well.
			for (int i = 0; i < arrFiles.length; i++) {
				if (arrFiles[i] != null && arrFiles[i].length() <= 0) {
					arrFiles[i].delete();
					arrFiles[i] = null;
				}
			}

		}
		
		if (getFreeSpaceMb() > maxSizeMb) {
			return true;
		}
		return false;
	}

	public void init() {
		// The subclass limit is set before the first trim, so trimCache compares against it.
		maxSizeMb = getMaxSizeMb();
		trimCache(getCacheDir());
	}
	
	/**
	 * Needs at least 1 MB free. Any existing file with the final name is deleted first. The .tmp
	 * file is then moved into place and stamped with the current time so trimming keeps it, and
	 * the directory is trimmed. Returns the final path, or null on IOException.
	 */
	public String saveFile(String filename) {
		if (TextUtils.isEmpty(filename)) {
			return null;
		}
		
		if (1 > getFreeSpaceMb()) {			
			return null;
		}
		
		String filepath = getCacheDir() + "/" + filename;
		try {
			File tmp = new File(getTempFilePath(filename));
			File f = new File(filepath);
			if (f.exists()) {
				f.delete();
			}
			
			FileUtils.moveFile(tmp,f);
			tmp.delete();
			touchFile(filepath);
			trimCache(getCacheDir());
			return filepath;
		} catch (IOException e) {
			SuspendLogger.error("LocalBaseFileCache", e);			
		}
		return null;
	}
	
	public String saveFileFromUrl(String url)
	{
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		String filename = getFileName(url);
		return saveFile(filename);		
	}
	
	private void touchFile(String filepath) {
		if (TextUtils.isEmpty(filepath)) {
			return;
		}
		try {
			long newTime = System.currentTimeMillis();
			File file = new File(filepath);
			file.setLastModified(newTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
