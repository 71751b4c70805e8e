/*
 * Stand-in for the channel reader: the app's channel is the comment of its APK (a zip file), as a
 * channel-packing tool writes it; none gives null.
 */
package com.qihoo.channel;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ChannelReader {

	public static String readChannel(String apkPath) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(apkPath);
			String comment = zip.getComment();
			return comment == null || comment.trim().length() == 0 ? null : comment.trim();
		} catch (IOException e) {
			return null;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
