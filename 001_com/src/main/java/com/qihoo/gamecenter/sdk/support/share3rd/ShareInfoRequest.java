package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 向服务器请求分享内容（链接、标题、描述）
 *
 * <p>The answer, {"errno":0,"data":{"urllist":[{"way":"default","url":"","title":"","desc":""}]}},
 * is handed to the callback as text on the main thread; null when the request failed.</p>
 */
public class ShareInfoRequest {

	private final String slotGroup;
	private final String shareId;

	public ShareInfoRequest(String slotGroup, String shareId) {
		this.slotGroup = slotGroup;
		this.shareId = shareId;
	}

	/**
	 * @param extras not used by this request; kept for callers that pass their intent
	 */
	public void request(final Context context, Intent extras, final IDispatcherCallback callback) {
		// The handler is bound to the main looper, so the callback runs on the main thread
		// whichever thread calls request().
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = requestShareInfo(context);
				// Without a callback the request is still made, and its answer is dropped.
				if (null == callback) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFinished(result);
					}
				});
			}
		}).start();
	}

	private String requestShareInfo(Context context) {
		// A null context gives a null result without any request.
		if (null == context) {
			return null;
		}
		String baseUrl = "http://api.gamebox.example/10/share/info?";

		List<RequestParams.RequestParam> urlParams = new ArrayList<RequestParams.RequestParam>();
		String appid = DisplayUtil.getAppId(context);
		String nonce = RequestParams.getNonce();
		urlParams.add(new RequestParams.RequestParam("appid", appid));
		urlParams.add(new RequestParams.RequestParam("nonce", nonce));

		List<RequestParams.RequestParam> bodyParams = new ArrayList<RequestParams.RequestParam>();
		bodyParams.add(new RequestParams.RequestParam("access_token", AccountInfo.getAccessToken()));
		// An empty slot group is sent as "0".
		bodyParams.add(new RequestParams.RequestParam("slot", TextUtils.isEmpty(slotGroup) ? "0" : slotGroup));
		// "shareid" is sent only when one was given.
		if (!TextUtils.isEmpty(shareId)) {
			bodyParams.add(new RequestParams.RequestParam("shareid", shareId));
		}
		bodyParams.add(new RequestParams.RequestParam("sdkver", RequestParams.getSdkVersion()));

		String desKey = RequestParams.getDesKey();
		String url = RequestParams.buildUrl(baseUrl, urlParams, bodyParams, bodyParams, desKey);
		SupportLogger.info("ShareInfoRequest", "url = ", url);

		String ret = HttpServerAgent.fetchResult(context, url, desKey);
		// A failed fetch stays null, and the callback gets null.
		if (null != ret) {
			ret = RequestParams.decrypt(ret, desKey);
		}
		SupportLogger.info("ShareInfoRequest", "ret = ", ret);
		return ret;
	}
}
