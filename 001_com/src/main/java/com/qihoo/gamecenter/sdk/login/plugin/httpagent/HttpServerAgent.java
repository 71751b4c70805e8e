/*
 * Static wrappers run server requests through HttpImageAgentImpl or HttpExecutor and pass each raw
 * JSON reply through checkResult. The reply is expected in the shape {error_code, error_msg,
 * content}. When content is empty and the code is non-zero, checkResult builds a content object
 * {errno, errmsg}. For code 5 with an Activity context, it also shows the message as a delayed
 * toast. Callers that pass true get only the content string; the others get the whole JSON.
 */
package com.qihoo.gamecenter.sdk.login.plugin.httpagent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.http.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class HttpServerAgent {

	public static String fetchResult(Context context, String url) {
		// A null fid is forwarded to the three-argument form, which returns only the content
		// string.
		return fetchResult(context, url, null);
	}

	public static String fetchResult(Context context, String url, String fid) {
		HttpImageAgentImpl httpClient = HttpImageAgentImpl.getInstance(context);
		String res = httpClient.postString(url, fid);
		return checkResult(context, url, res, true);
	}

	/**
	 * Writes the content into resArr[0] and the HTTP status as text into resArr[1]. An array
	 * shorter than two receives nothing.
	 */
	public static void fetchResultWithHeaders(Context context, String url, 
			String fid, String[] resArr) {
		HttpExecutor exc = HttpExecutor.newInstance(context);
		exc.setCookie(UserSession.getCookie());
		StatusAwareResponseHandler handler = new StatusAwareResponseHandler();
		String res = exc.post(url, handler, false, fid);
	    // If the executor never calls the handler, the status stays at its default of "200".
	    String statusCode = String.valueOf(handler.statusCode);
	    res = checkResult(context, url, res, true);
		if (resArr != null && resArr.length >= 2) {
			resArr[0] = res;
			resArr[1] = statusCode;
		}
	}



	public static String fetchResultWithCache(Context context, String url, 
			String fid, String filename, String cache) {
		HttpImageAgentImpl httpClient = HttpImageAgentImpl.getInstance(context);
		String res = httpClient.postHeadshot(url, fid, filename);
		if (!TextUtils.isEmpty(res)) {
			// The reply is resolved against the URL only when it is non-empty. This method returns
			// the whole JSON, not just its content.
			res = RequestSigner.resolveUrl(url, res);
		}
		return checkResult(context, url, res, false);
	}

	public static String fetchListResult(Context context, ArrayList headers, 
			String fid, String url) {
		HttpImageAgentImpl httpClient = HttpImageAgentImpl.getInstance(context);
		String res = httpClient.postListWithExtra(headers, fid, url);
		// fid is passed where checkResult expects a URL, which it uses only for logging.
		return checkResult(context, fid, res, true);
	}

	public static String fetchListResult(Context context, ArrayList headers, 
			String fid) {
		return fetchListResult(context, headers, fid, null);
	}

	public static String fetchResultByCode(Context context, String url, int code) {
		HttpImageAgentImpl httpClient = HttpImageAgentImpl.getInstance(context);
		String res = httpClient.getLoginInfo(url, code);
		// This returns the whole JSON reply rather than only its content.
		return checkResult(context, url, res, false);
	}

	public static String fetchCachedResult(Context context, String fid) {
		HttpImageAgentImpl httpClient = HttpImageAgentImpl.getInstance(context);
		String res = httpClient.getScInfo(fid);
		// the captcha ({"sc", "bitmap"}) is the content its callers read
		return checkResult(context, fid, res, true);
	}

	/**
	 * If the reply is not JSON or has no error_code, getInt throws. The catch below then returns
	 * jsonRes unchanged, even when isContentNul is true.
	 */
	private static String checkResult(final Context context, String url, String jsonRes,
			boolean isContentNul) {
		Logger.debug("Login.HttpServerAgentImplWrap", "checkRes Entry! url = ", url, " res = ", jsonRes);
		String res = jsonRes;
		try {
			JSONObject content = new JSONObject(jsonRes);
			int error_code = content.getInt("error_code");
			final String error_msg = content.optString("error_msg", "");
			String contentVal = content.optString("content", "");
			if (TextUtils.isEmpty(contentVal) 
					&& (5 == error_code) 
					&& context instanceof Activity) {
				(((Activity)context)).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						final Runnable run = new Runnable() {

							@Override
							public void run() {
								ToastUtil.show(context, error_msg);
							}
						};
						// The Handler is created on the UI thread, so the toast is shown on the
						// main looper 500 ms later.
						new Handler().postDelayed(run, 500);	
					}

				});
			}
			// Codes 2 to 6 map to their negatives, and any other non-zero code maps to -1. For
			// example, {"error_code":3,"error_msg":"m"} gets content {"errno":-3,"errmsg":"m"}.
			// Code 0 with empty content leaves contentVal as "".
			if (TextUtils.isEmpty(contentVal)) {
				if (error_code != 0) {
					try {
						JSONObject emptyContent = new JSONObject();
						int errno = -1;
						if (2 == error_code)
							errno = -2;
						else if (3 == error_code)
							errno = -3;
						else if (4 == error_code) 
							errno = -4;
						else if (6 == error_code)
							errno = -6;
						else if (5 == error_code)
							errno = -5;
						emptyContent.put("errno", errno);
						emptyContent.put("errmsg", error_msg);
						contentVal = emptyContent.toString();
						// The synthesized content is written back so that callers asking for the
						// whole JSON also see it.
						content.put("content", emptyContent);
						res = content.toString();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

			}
			if (isContentNul) {
				res = contentVal;
			}
		} catch (Throwable e) {
		}

		Logger.debug("Login.HttpServerAgentImplWrap", "final res = ", res);
		return res;
	}

	/**
	 * Records the status code the executor reports while still parsing the body as a string. The
	 * status defaults to 200 until a response is handled.
	 */
	public static class StatusAwareResponseHandler implements HttpExecutor.ResponseHandler {

		private HttpExecutor.StringResponseHandler responseParser = new HttpExecutor.StringResponseHandler();
		private int statusCode = 200;

		@Override
		public String handleResponse(HttpResponse response, int statusCode) {
			this.statusCode = statusCode;
			return responseParser.handleResponse(response, statusCode);
		}
	}



}
