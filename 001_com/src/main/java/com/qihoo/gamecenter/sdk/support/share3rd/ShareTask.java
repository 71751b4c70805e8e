package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import org.json.JSONObject;

/**
 * 处理微信回调（功能码2070）
 *
 * <p>The game's WXEntryActivity passes the intent WeChat started it with; the intent is handed to
 * the WeChat API of the share in progress, which reports the share result to ShareLogic. The
 * callback gets {"errno":0,"errmsg":"ok"} when the intent was handed over, or errno -1 when no
 * share is in progress or the intent is missing.</p>
 */
public class ShareTask implements PluginDispatcher.DispatcherListener {

	@Override
	public void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
		SupportLogger.info("ShareTask", "handle weixin intent entry!");
		int errno = 0;
		String errmsg = "ok";
		// A null instance means no WeChat share is in progress.
		WeixinSharer sharer = WeixinSharer.getInstance();
		// The intent is checked first, so when both are missing the message names the intent.
		if (null == intent) {
			errno = -1;
			errmsg = "intent is null";
		} else if (null == sharer) {
			errno = -1;
			errmsg = "no weixin share in progress";
		} else {
			try {
				sharer.handleIntent(intent);
			} catch (Throwable e) {
				SupportLogger.error("ShareTask", "handle weixin intent error!", e);
				errno = -1;
				errmsg = "handle intent failed";
			}
		}
		// The callback runs synchronously on the calling thread.
		if (null != callback) {
			callback.onFinished(buildResult(errno, errmsg));
		}
	}

	private static String buildResult(int errno, String errmsg) {
		try {
			JSONObject json = new JSONObject();
			json.put("errno", errno);
			json.put("errmsg", errmsg);
			return json.toString();
		} catch (Throwable e) {
			// If building the JSON fails, the callback gets null.
			return null;
		}
	}
}
