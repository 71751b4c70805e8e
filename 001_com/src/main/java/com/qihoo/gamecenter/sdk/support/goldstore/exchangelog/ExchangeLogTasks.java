/*
 * Fetches one page of the user's gift exchange records from the server. requestExchangeLog puts
 * appid and nonce in the query, and access token, start, count and sdkver in the body, then signs
 * the URL with the DES key. It sends the request through HttpServerAgent, decodes the reply with
 * the same key and parses the JSON into an ExchangeLogResult. fetchExchangeLogAsync runs this on a
 * new thread and posts the result to the caller's thread through a Handler. fetchExchangeLog only
 * delegates.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeLogTasks {
	private static final String[] LOGO_URLS = {
		"http://images.example/t01a3f63ee5f98fc072.png",
		"http://images.example/d/_open/logo48/104126128_48.png",
		"http://images.example/d/_open/logo48/24_2.png",
		"http://images.example/d/_open/logo48/103395554_48.png",
		"http://images.example/d/_open/xinremen/tubiao/bfvideo120913.png",
		"http://images.example/d/_open/logo48/102888_48_1.png"
	};
	
	/**
	 * Runs on the thread that called fetchExchangeLogAsync, through that thread's Handler.
	 */
	public interface ResultCallback{
		public void onResult(ExchangeLogResult result);
	}
	
	/**
	 * The caller's thread must have a Looper, because new Handler() binds to it and throws
	 * otherwise. Called from the UI thread, the callback runs on the UI thread. The parameters are
	 * copied to finals so the anonymous Runnable can use them.
	 */
	public static void fetchExchangeLogAsync(Context context, int start, int count, 
			ResultCallback callback){
		final ResultCallback cb = callback;
		final Handler handler = new Handler();
		final Context context2 = context;
		final int start2 = start;
		final int count2 = count;
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				// The blocking network call runs on the worker thread. With a null callback the
				// request is still made, but the result is dropped.
				final ExchangeLogResult result = fetchExchangeLog(context2, start2, count2);
				if(null != cb){
					handler.post(new Runnable(){
						public void run(){
							cb.onResult(result);
						}
					});
				}
			}
		}).start();
	}
	
	public static ExchangeLogResult fetchExchangeLog(Context context, int start, int count){
		return requestExchangeLog(context, start, count);
	}
	
	/**
	 * start is the paging offset and count is the page size. The result starts as success false,
	 * needRelogin false, gifts null and hasMore false, and only the branches below change these.
	 */
	public static ExchangeLogResult requestExchangeLog(Context context, int start, int count){
		// 1 构造请求参数
		ExchangeLogResult exchangeResult = new ExchangeLogResult();
		String requestUrl = "http://service.example/10/ucenter/mygift?";
		List<RequestParams.RequestParam> paramList = new ArrayList<RequestParams.RequestParam>();
		String appid = DisplayUtil.getAppId(context);
		String nonce = RequestParams.generateNonce();
		paramList.add(new RequestParams.RequestParam("appid", appid));
		paramList.add(new RequestParams.RequestParam("nonce", nonce));
		
		List<RequestParams.RequestParam> bodyList = new ArrayList<RequestParams.RequestParam>();
		String access_token = AccountInfo.getAccessToken();
		bodyList.add(new RequestParams.RequestParam("access_token", access_token));
		bodyList.add(new RequestParams.RequestParam("start", Integer.toString(start)));
		bodyList.add(new RequestParams.RequestParam("count", Integer.toString(count)));
		
		String sdkver = RequestParams.getSdkVersion();
		bodyList.add(new RequestParams.RequestParam("sdkver", sdkver));
		String desKey = RequestParams.getDesKey();
		
		// The same desKey is used again below for fetchResult and parseResponse, so signing,
		// transport and decoding all share one key.
		requestUrl = RequestParams.buildSignedUrl(requestUrl, paramList, bodyList, bodyList, desKey);
		
		SupportLogger.info("ExchangeLogTasks", "fetchGiftList url = ", requestUrl);
		SupportLogger.info("ExchangeLogTasks", "appid=", appid);
		SupportLogger.info("ExchangeLogTasks", "nonce=", nonce);
		SupportLogger.info("ExchangeLogTasks", "start=", start);
		SupportLogger.info("ExchangeLogTasks", "count=", count);
		
		// 2 发起请求
		String ret = HttpServerAgent.fetchResult(context, requestUrl, desKey);
		SupportLogger.info("ExchangeLogTasks", "fetchGiftList server ret = ", ret);
		
		// An empty or null reply returns a failure without needRelogin, which the window shows as
		// its network error page.
		if(TextUtils.isEmpty(ret)){
			exchangeResult.success = false;
			return exchangeResult;
		}
		
		// 3 解析结果
		String parsed = RequestParams.parseResponse(ret, desKey);
		SupportLogger.info("ExchangeLogTasks", "parsed res = ", parsed);
		try{
			JSONObject json = new JSONObject(parsed);
			// A missing errno reads as -1, which is neither 0 nor 4001, so the result stays a
			// plain failure.
			int errno = json.optInt("errno", -1);
			if(0 == errno){
				JSONObject jres = json.getJSONObject("data");
				// Only hasmore == 1 means another page exists; a missing value or any other number
				// means no more pages.
				exchangeResult.hasMore = (1 == jres.optInt("hasmore", 0));
				exchangeResult.success = true;
				JSONArray giftArray = jres.optJSONArray("list");
				// Without a list array, the result is successful but gifts stays null, which the
				// window treats like an empty page.
				if(null != giftArray){
					exchangeResult.gifts = new ArrayList<ExchangeLogItem>();
					int count2 = giftArray.length();
					for(int i = 0; i < count2; ++i){
						JSONObject jn = giftArray.getJSONObject(i);
						ExchangeLogItem eli = new ExchangeLogItem();
						eli.parse(jn);
						// Entries failing isValid are skipped, so gifts can be shorter than the
						// server list. The window advances its offset by the kept count only.
						if(eli.isValid())
							exchangeResult.gifts.add(eli);
					}
				}
			}else if(4001 == errno){
				// 需要重新登录
				exchangeResult.needRelogin = true;
			}
		}catch (Throwable e) {
			SupportLogger.error("ExchangeLogTasks", 
					"parse exchange log result error!", e.getLocalizedMessage());
		}
		return exchangeResult;
	}
	
	/**
	 * The fields are private, but the enclosing ExchangeLogTasks writes them directly, so callers
	 * only read them through the getters.
	 */
	public static class ExchangeLogResult{
		private boolean success = false;
		private boolean needRelogin = false;
		private ArrayList<ExchangeLogItem> gifts = null;
		private boolean hasMore = false;
		
		public boolean isSuccess() {
			return success;
		}
		public boolean isNeedRelogin() {
			return needRelogin;
		}
		public ArrayList<ExchangeLogItem> getGifts() {
			return gifts;
		}
		public boolean isHasMore() {
			return hasMore;
		}
	}
}
