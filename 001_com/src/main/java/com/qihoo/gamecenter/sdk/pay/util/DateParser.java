package com.qihoo.gamecenter.sdk.pay.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 解析服务端返回的时间，格式为 yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd
 */
public class DateParser {

	public static Date parse(String time) throws ParseException {
		if (time == null) {
			throw new ParseException("time is null", 0);
		}
		String text = time.trim();
		// A text of 10 characters or fewer is parsed as date only. Anything longer must include
		// the time.
		String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		// Strict parsing makes out-of-range fields, such as month 13, throw instead of rolling
		// over.
		format.setLenient(false);
		return format.parse(text);
	}
}
