/*
 * Performs the two network requests behind the competition bulletin: a user profile query and an
 * activity query. Each request is built from appid and nonce header parameters plus its own query
 * parameters, passed through RequestParams.buildUrl with a key from RequestParams.getDesKey,
 * fetched, decrypted with that same key and parsed into a JSONObject. The async variants run the
 * blocking request on a new thread and post the result back through a Handler created on the
 * caller's thread. Image downloads are delegated to ImageDownloadHelper, and its callback is
 * forwarded to the caller's callback.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams.RequestParam;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BulletinTasks {
	/**
	 * The synchronous methods below return null when the request or the parse fails, so a callback
	 * can receive null.
	 */
	public interface BulletinCallback {
		void onResult(JSONObject jsonRet);
	}
	
	/**
	 * 请求bottombar所需信息
	 * 异步
	 */
	public static void fetchUserInfoAsync(final Context context, final BulletinCallback callback) {
		// new Handler() binds to the calling thread's Looper, so this method must be called from a
		// thread that has one, such as the main thread. The callback then runs on that thread, not
		// on the worker.
		final Handler handler = new Handler();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking network call runs on the worker thread, and ret is null on failure.
				final JSONObject ret = requestUserInfo(context);
				// With a null callback the request still runs, but its result is discarded.
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResult(ret);
						}
					});
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 请求bottombar所需信息
	 * 同步
	 */
	public static JSONObject requestUserInfo(Context context) {
		String url = "https://api.provider.example/10/user/profile?";
		List<RequestParam> headParams = new ArrayList<RequestParam>();	// 头部参数
		String appid = DisplayUtil.getAppId(context);
		String nonce = RequestParams.getNonce();
		headParams.add(new RequestParam("appid", appid));
		headParams.add(new RequestParam("nonce", nonce));
		
		// 用于签名参数, 并拼接在url后面
		List<RequestParam> commonParams = new ArrayList<RequestParam>();	// 普通参数
		String accessToken = AccountInfo.getAccessToken();
		commonParams.add(new RequestParam("access_token", accessToken));
		commonParams.add(new RequestParam("lite", "1"));
		String sdkver = RequestParams.getSdkVersion();
		commonParams.add(new RequestParam("sdkver", sdkver));
		// The key read here is passed to URL building, to the fetch and to decryption, so all
		// three use the same value.
		String DesKey = RequestParams.getDesKey();
		url = RequestParams.buildUrl(url, headParams, commonParams, commonParams, DesKey);
		
		SupportLogger.info("BulletinTasks", "getBottomBarUserInfoSync url built");
		SupportLogger.info("BulletinTasks", "appid=", appid);
		SupportLogger.info("BulletinTasks", "nonce=", nonce);
		
		String ret = HttpServerAgent.fetchResult(context, url, DesKey);	// json串
		SupportLogger.info("BulletinTasks", "getBottomBarUserInfoSync server ret = ", ret);
		// A null response skips decryption, and the parse below then throws and returns null.
		if (ret != null) {
			ret = RequestParams.decrypt(ret, DesKey);	// 解码,解码后的才能转化为JSONObject
		}
		
		// Catching Throwable turns any parse failure into a logged null result instead of an
		// exception reaching the caller.
		try {
			JSONObject jo = new JSONObject(ret);
			return jo;
		} catch (Throwable e) {
			SupportLogger.error("BulletinTasks", "getBottomBarUserInfoSync parse res error", e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * 从请求到的详细信息中提取活动图片路径
	 */
	public static String extractPicPath(JSONObject jo) {
		return ImageDownloadHelper.getImagePath(jo);
	}
	
	/**
	 * 按照url下载图片
	 */
	public static void downloadPic(Context context, boolean needFrame, final String url, final BulletinCallback callback) {
		// needFrame and the url are passed through unchanged, and the wrapper only adds a null
		// check on the caller's callback.
		ImageDownloadHelper.downloadImageAsync(context, needFrame, url, new ImageDownloadHelper.JsonCallback() {
			@Override
			public void onResult(JSONObject jsonRet) {
				if (null != callback) {
					callback.onResult(jsonRet);
				}
			}
		});
	}

	/**
	 * 获取活动信息
	 */
	public static void fetchBulletinInfoAsync(final Context context, final BulletinCallback callback) {
		// The threading pattern is the same as in fetchUserInfoAsync: the caller must have a
		// Looper, and the result is delivered on that caller's thread.
		final Handler handler = new Handler();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject ret = fetchBulletinInfo(context);
				if (null != callback) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResult(ret);
						}
					});
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 获取活动信息
	 */
	public static JSONObject fetchBulletinInfo(Context context) {
		String url = "https://api.provider.example/10/popup/activity?";
		List<RequestParam> headParams = new ArrayList<RequestParam>();	// 头部参数
		String appid = DisplayUtil.getAppId(context);
		String nonce = RequestParams.getNonce();
		headParams.add(new RequestParam("appid", appid));
		headParams.add(new RequestParam("nonce", nonce));
		
		// 用于签名参数, 并拼接在url后面
		List<RequestParam> commonParams = new ArrayList<RequestParam>();	// 普通参数
		commonParams.add(new RequestParam("match", "1"));
		String sdkver = RequestParams.getSdkVersion();
		commonParams.add(new RequestParam("sdkver", sdkver));
		String DesKey = RequestParams.getDesKey();
		url = RequestParams.buildUrl(url, headParams, commonParams, commonParams, DesKey);		
		
		SupportLogger.info("BulletinTasks", "appid=", appid);
		SupportLogger.info("BulletinTasks", "nonce=", nonce);
		SupportLogger.info("BulletinTasks", "match=1");
		
		// 请求结果是按照DesKey加密的json串，请求成功时解码，再转化为JSONObject
		String ret = HttpServerAgent.fetchResult(context, url, DesKey);	// json串
		SupportLogger.info("BulletinTasks", "server ret = ", ret);
		if (ret != null) {
			// Decryption happens only for a non-null response, and the decoded text is what gets
			// parsed below.
			ret = RequestParams.decrypt(ret, DesKey);	// 解码
			SupportLogger.info("BulletinTasks", "decoded server ret = ", ret);
		}
		
		try {
			JSONObject jo = new JSONObject(ret);
			return jo;
		} catch (Throwable e) {
			SupportLogger.error("BulletinTasks", "fetchBulletinInfo parse error", e.getLocalizedMessage());
			return null;
		}
	}

}
