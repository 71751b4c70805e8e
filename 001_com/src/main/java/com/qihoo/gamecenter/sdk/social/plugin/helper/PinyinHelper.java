package com.qihoo.gamecenter.sdk.social.plugin.helper;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Chinese characters to Hanyu Pinyin (lower case, no tones), through the platform's ICU
 * transliterator; text without Chinese characters stays as it is.
 */
public class PinyinHelper {
	/**
	 * The transliterator is created on first use. unavailable remembers a failure so creation is
	 * never retried.
	 */
	private static Object transliterator = null;
	private static boolean unavailable = false;

	/**
	 * The pinyin of text, syllables joined without spaces; text itself where no transliterator
	 * exists on the device (before Android 10).
	 */
	public static String toPinyin(Context context, String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		String latin = transliterate(text);
		if (null == latin) {
			return text;
		}
		// Case folding uses Locale.US so the result does not change with the device's language.
		return latin.replace(" ", "").toLowerCase(Locale.US);
	}

	/**
	 * The first letters of the pinyin syllables, e.g. "zs" for 张三.
	 */
	public static String toInitials(Context context, String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		String latin = transliterate(text);
		if (null == latin) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		// The words are split on any run of whitespace after trimming. "zhang san" gives "zs".
		for (String word : latin.trim().split("\\s+")) {
			if (word.length() > 0) {
				sb.append(word.charAt(0));
			}
		}
		return sb.toString().toLowerCase(Locale.US);
	}

	/**
	 * The transliterator is shared across threads, for example the contacts sort on a background
	 * thread, so access is serialized.
	 */
	private static synchronized String transliterate(String text) {
		if (unavailable) {
			return null;
		}
		try {
			if (null == transliterator) {
				transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
			}
			return ((android.icu.text.Transliterator) transliterator).transliterate(text);
		} catch (Throwable e) {
			// No ICU transliterator on this system.
			unavailable = true;
			SocialLog.log("PinyinHelper", "transliterator unavailable: ", e.toString());
		}
		return null;
	}
}
