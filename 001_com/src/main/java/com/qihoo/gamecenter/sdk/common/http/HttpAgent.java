package com.qihoo.gamecenter.sdk.common.http;

import java.util.ArrayList;

/**
 * 网络请求接口 (see HttpImageAgentImpl), each call with the session's cookies. A reply is
 * HttpExecutor's ({"error_code", "error_msg", "content"}) unless told otherwise.
 */
public interface HttpAgent {

	/**
	 * GET of a login page; mode 2 and 3 read the authorization result from a redirect's
	 * Location (code and state; access_token, state, expires_in and refresh_token).
	 */
	public String getLoginInfo(String url, int mode);

	/**
	 * GET of a captcha; the reply's content holds it as Base64.
	 */
	public String getScInfo(String url);

	/**
	 * GET of url; the reply is HttpExecutor's.
	 */
	public String getDefaultResponse(String url);

	/**
	 * GET, the reply decrypted with sc when one is given.
	 */
	public String postString(String url, String sc);

	/**
	 * POST of the parameters to url as a form.
	 */
	public String postList(ArrayList parameters, String url);

	/**
	 * POST of the form, the reply decrypted with payLoad when one is given.
	 */
	public String postListWithExtra(ArrayList parameters, String url, String payLoad);

	/**
	 * POST of the form; only the reply's content object, as text.
	 */
	public String postListLegacy(ArrayList parameters, String url, String payLoad);

	/**
	 * Uploads the file as the part paramName.
	 */
	public String postHeadshot(String url, String filePath, String paramName);

	/**
	 * GET, the same as getDefaultResponse.
	 */
	public default String get(String url) {
		// A default method, so an implementation only has to provide getDefaultResponse.
		return getDefaultResponse(url);
	}
}
