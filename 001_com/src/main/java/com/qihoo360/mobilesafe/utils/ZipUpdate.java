package com.qihoo360.mobilesafe.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the process-clear library archive into the application's files folder: either the one
 * shipped in the assets ("libclearsdk.gzip") or a downloaded update ("libclearsdk_new.gzip" in the
 * files folder). Each archive is a zip of the files to place, with their relative paths. After a
 * successful unpack the installed version is recorded in SharedPref.
 */
public class ZipUpdate {
	private static final String TAG = "ZipUpdate";
	static final String ASSET_ARCHIVE = "libclearsdk.gzip";
	static final String UPDATE_ARCHIVE = "libclearsdk_new.gzip";

	private final Context context;

	public ZipUpdate(Context context) {
		this.context = context;
	}

	public boolean copyAssetToFile() {
		InputStream in = null;
		try {
			in = context.getAssets().open(ASSET_ARCHIVE);
			unzip(in, context.getFilesDir());
			// The version is recorded only after the whole archive has unpacked; a failed unpack
			// leaves the old version.
			SharedPref.setGzipVersion(context, ASSET_ARCHIVE, SharedPref.getBundleVersion(context, ASSET_ARCHIVE));
			return true;
		} catch (IOException e) {
			Log.w(TAG, "unpack asset archive failed: " + e);
			return false;
		} finally {
			close(in);
		}
	}

	/**
	 * Unpacks the update and then removes it, so it is used once.
	 */
	public boolean copyNewToFile() {
		File update = new File(context.getFilesDir(), UPDATE_ARCHIVE);
		if (!update.isFile()) {
			return false;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(update);
			unzip(in, context.getFilesDir());
			// The update's version must be read here, before the finally block resets it to 0, or
			// the asset archive would be recorded as version 0.
			SharedPref.setGzipVersion(context, ASSET_ARCHIVE, SharedPref.getGzipVersion(context, UPDATE_ARCHIVE));
			return true;
		} catch (IOException e) {
			Log.w(TAG, "unpack update archive failed: " + e);
			return false;
		} finally {
			close(in);
			// The update is deleted and its version cleared even when unpacking failed, so a bad
			// update is not tried again.
			if (!update.delete()) {
				Log.w(TAG, "update archive not removed");
			}
			SharedPref.setGzipVersion(context, UPDATE_ARCHIVE, 0L);
		}
	}

	private static void unzip(InputStream in, File dir) throws IOException {
		// The separator keeps a sibling such as "files2" from passing the prefix test against
		// "files".
		String root = dir.getCanonicalPath() + File.separator;
		ZipInputStream zip = new ZipInputStream(in);
		byte[] buf = new byte[8192];
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			File target = new File(dir, entry.getName());
			// an entry may not point outside the folder
			if (!target.getCanonicalPath().startsWith(root)) {
				// Entries already written before this one stay on disk.
				throw new IOException("entry outside target folder: " + entry.getName());
			}
			if (entry.isDirectory()) {
				target.mkdirs();
				continue;
			}
			File parent = target.getParentFile();
			if (null != parent) {
				parent.mkdirs();
			}
			OutputStream out = new FileOutputStream(target);
			try {
				int n;
				// read returns -1 at the end of the current entry, not of the archive.
				while ((n = zip.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		}
	}

	private static void close(InputStream in) {
		if (null != in) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
