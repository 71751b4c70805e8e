/*
 * Fetches one page of gift entries from the server and turns the reply into a GiftListResult.
 * fetchAsync runs fetchGiftList on a new thread and posts the result back through a Handler made
 * on the calling thread. fetchGiftList builds the request with RequestParams using a fresh key,
 * sends it with HttpServerAgent, and decrypts the reply with that same key. It then parses the
 * JSON: errno 0 fills the result, and 4001 only sets needLogin.
 */
package com.qihoo.gamecenter.sdk.support.gift;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @brief 处理礼包列表获取的异步任务
 */
public class GiftListTasks {

	public interface GiftListCallback {
		void onResult(GiftListResult result);
	}

	/**
	 * Defaults mean failure: success is false and gifts is null. gifts also stays null on success
	 * when the reply has no list array.
	 */
	public static class GiftListResult {
		private boolean success = false;
		private boolean needLogin = false;
		private ArrayList<GiftItem> gifts = null;
		private boolean hasMore = false;
		private String usage = null;
		private String moreUrl;

		public boolean isSuccess() {
			return success;
		}

		public ArrayList<GiftItem> getGifts() {
			return gifts;
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public String getUsage() {
			return usage;
		}

		public boolean isNeedLogin() {
			return needLogin;
		}

		public String getMoreUrl() {
			return moreUrl;
		}
	}

	public static void fetchAsync(final Context context, final int start, final int count,
			final HashSet GiftIds, final GiftListCallback callback) {
		// The Handler binds to the caller's thread, so fetchAsync must be called on a thread with
		// a Looper, and the callback runs there.
		final Handler handler = new Handler();
		(new Thread(new Runnable() {
			public void run() {
				final GiftListResult result = fetchGiftList(context, start, count, GiftIds);
				// A null callback is allowed: the request still runs and its result is dropped.
				if (null != callback) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							callback.onResult(result);
						}
					});
				}
			}
		})).start();

	}

	/**
	 * 获取礼包列表
	 */
	public static GiftListResult fetchGiftList(Context context, int start, int count,
			HashSet alreadyGetGiftIds) {
		GiftListResult result = new GiftListResult();

		// 拼url
		String url = "http://api.gamebox.example/10/user/gift?";
		List originalParams = new ArrayList();
		String val = DisplayUtil.getAppId(context);
		String nonce = RequestParams.createNonce();
		originalParams.add(new RequestParams.RequestParam("appid", val));
		originalParams.add(new RequestParams.RequestParam("nonce", nonce));

		List plainParams = new ArrayList();
		String sessionId = AccountInfo.getAccessToken();
		plainParams.add(new RequestParams.RequestParam("access_token", sessionId));
		plainParams.add(new RequestParams.RequestParam("start", Integer.toString(start)));
		plainParams.add(new RequestParams.RequestParam("count", Integer.toString(count)));
		String sdkVer = RequestParams.getSdkVersion();
		plainParams.add(new RequestParams.RequestParam("sdkver", sdkVer));

		// The key s is used both to build the URL and to decrypt the reply, so both calls must get
		// the same value.
		String s = RequestParams.createDesKey();
		String fullUrl = RequestParams.buildUrl(url, originalParams, plainParams, plainParams, s);

		SupportLogger.info(TAG, "fetchGiftList url = ", url);

		SupportLogger.info(TAG, "appid=", val);
		SupportLogger.info(TAG, "nonce=", nonce);

		SupportLogger.info(TAG, "start=", start);
		SupportLogger.info(TAG, "count=", count);

		// 请求网络
		String serverRet = HttpServerAgent.fetchResult(context, fullUrl, s);

		SupportLogger.info(TAG, "fetchGiftList server ret = ", serverRet);

		// 解析返回数据
		if (TextUtils.isEmpty(serverRet)) {
			result.success = false;
			return result;
		}

		String parsed = RequestParams.decrypt(serverRet, s);
		SupportLogger.info(TAG, "parsed res = ", parsed);

		try {
			JSONObject json = new JSONObject(parsed);
			// A missing errno reads as -1, which is neither success nor needLogin, so the default
			// result is returned.
			int errno = json.optInt("errno", -1);
			if (0 == errno) {
				// getJSONObject throws when data is missing, and control jumps to the catch before
				// success is set.
				JSONObject data = json.getJSONObject("data");
				result.usage = data.optString("usage", "");
				result.hasMore = data.optBoolean("hasmore", false);
				result.moreUrl = data.optString("moreurl", "");
				// success is set before the list is parsed, so an error inside the loop returns
				// success true with the entries parsed so far.
				result.success = true;
				JSONArray array = data.optJSONArray("list");
				if (null != array) {
					result.gifts = new ArrayList<GiftItem>();
					JSONObject item;
					GiftItem giftItem;
					int len = array.length();
					for (int i = 0; i < len; ++i) {
						item = array.getJSONObject(i);
						giftItem = new GiftItem();
						// Each entry is parsed with the set of gift ids already obtained, and
						// entries that fail isValid are dropped. A page can therefore hold fewer
						// than count entries.
						giftItem.parse(item, alreadyGetGiftIds);
						if (giftItem.isValid()) {
							result.gifts.add(giftItem);
						}
					}
				}
			} else if (4001 == errno) {
				// need relogin
				result.needLogin = true;
			}
		} catch (Throwable e) {
			SupportLogger.info(TAG, "parse gift list result error!", e.getLocalizedMessage());
			return result;
		}

		return result;
	}

	private static final String TAG = "GiftListTasks";

}
