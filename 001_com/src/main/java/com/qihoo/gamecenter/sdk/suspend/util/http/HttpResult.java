package com.qihoo.gamecenter.sdk.suspend.util.http;

/**
 * The outcome of one HttpRequestTask. The server answers {"errno":0,"errmsg":"","data":{...}}:
 * code is its errno (or the transport error code when no answer arrived, never 0 then), extra its
 * errmsg, body the text of its "data" and content the whole answer as received.
 */
public class HttpResult {
	/**
	 * -1 until the answer's errno is read.
	 */
	public int code = -1;
	public String extra = "";
	public String body;
	public String content;
}
