package com.qihoo.gamecenter.sdk.common.http;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;

/**
 * The messages of HttpExecutor's error codes, resolved as StringResolver resolves texts: from
 * the host app's string resource of the key's name, else the name itself.
 */
public class ErrorMessages {

	public enum ErrorMessageKey {
		http_req_success,
		http_req_fail,
		http_illegal_args,
		http_ssl_exception,
		http_time_out,
		http_io_exception,
		http_apn_wap_tips
	}

	/**
	 * A null key gives an empty text; any other key gives the host app's resource of its name,
	 * else the name.
	 */
	public static String getMessage(ErrorMessageKey key) {
		return key == null ? "" : StringResolver.getText(key.name());
	}
}
