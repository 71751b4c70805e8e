package com.qihoo.gamecenter.sdk.login.plugin.account;

import org.json.JSONObject;

/**
 * The answer of a signed request (RequestParams.parseResponse): the text as received, the
 * decrypted text and its JSON (null when it is not JSON), and the answer's errno and errmsg.
 */
public class HttpResponse2 {

	/** the answer as received */
	public String rawContent;

	/** the decrypted answer */
	public String content;

	/** the text callers read: the decrypted answer, or a result they built */
	public String text;

	/** the text of json when it was parsed or built */
	public String jsonString;

	/** the decrypted answer as JSON; null when it is not JSON */
	public JSONObject json;

	/** the answer's "errno"; -1 when there is none */
	public int errno = -1;

	/** the answer's "errmsg" */
	public String errmsg;

	/**
	 * The answer's errmsg, or a text naming the failure when there is none.
	 */
	public String getErrorMessage() {
		// A non-empty errmsg wins. Next, no JSON gives "empty response" or "invalid response".
		// Otherwise the errno is named, e.g. {"errno":5} gives "errno 5", and JSON with no errno
		// gives "errno -1".
		if (null != errmsg && errmsg.length() > 0) {
			return errmsg;
		}
		if (null == json) {
			return null == rawContent || rawContent.length() == 0 ? "empty response" : "invalid response";
		}
		return "errno " + errno;
	}
}
