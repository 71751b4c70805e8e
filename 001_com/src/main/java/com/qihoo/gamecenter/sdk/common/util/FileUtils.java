package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Copies the stream into the file, replacing it; the stream is left open.
	 */
	public static void copyStream(InputStream input, File file) throws IOException {
		// FileOutputStream empties an existing file first. Unlike writeText, this does not create
		// the parent folder.
		OutputStream out = new FileOutputStream(file);
		try {
			copy(input, out);
		} finally {
			closeQuietly(out);
		}
	}

	public static void writeStreamToFile(InputStream input, File file) throws IOException {
		copyStream(input, file);
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			copyStream(in, dst);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Moves the file: renamed where possible, else copied and the source deleted.
	 */
	public static void moveFile(File src, File dst) throws IOException {
		// renameTo can fail, for example across file systems; then the file is copied. A copy that
		// throws leaves the source where it was.
		if (src.renameTo(dst)) {
			return;
		}
		copyFile(src, dst);
		src.delete();
	}

	public static void writeText(File file, String text, String charset) throws IOException {
		File parent = file.getParentFile();
		// If mkdirs fails, the FileOutputStream below throws.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			// Null text writes an empty file.
			out.write((text == null ? "" : text).getBytes(charset));
		} finally {
			closeQuietly(out);
		}
	}

	public static String readText(File file, String charset) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return new String(out.toByteArray(), charset);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Deletes the file, or the folder with all it holds.
	 */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			// listFiles gives null when the folder can't be read. Children go first because only
			// an empty folder can be deleted.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		// Tells only whether this file or folder went; a child left behind makes the folder's
		// delete fail.
		return file.delete();
	}

	public static boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return delete(new File(path));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// Flushed here so the data is written before the caller closes the stream.
		out.flush();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
