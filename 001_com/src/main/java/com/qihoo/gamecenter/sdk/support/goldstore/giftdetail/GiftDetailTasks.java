/*
 * Fetches one gift's details from a store server and turns the response into a GiftDetail for
 * display. fetchGiftDetailAsync runs getGiftDetail on a new thread and posts the result back
 * through a Handler bound to the calling thread. getGiftDetail delegates to queryGiftDetail, which
 * builds the request URL, fetches and decrypts the response, and hands its "data" object to
 * GiftDetail.parseDetail. parseDetail flattens the order and gift fields into an ordered list of
 * label/value rows for the screen.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.giftdetail;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams.RequestParam;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftDetailTasks
{
	/**
	 * Receives a non-null GiftDetail on the thread that called fetchGiftDetailAsync; callers tell
	 * outcomes apart with isSuccess and isNeedLogin rather than by null.
	 */
	public static interface GiftDetailCallback
	{
		public void onResult(GiftDetail info);
	}
	
	/**
	 * success and needLogin are set only by queryGiftDetail; the text fields and items are filled
	 * by parseDetail and stay null if it never ran or found no "gift" object.
	 */
	public static class GiftDetail
	{
		private boolean success = false;
		private boolean needLogin = false;
		private String icon;
		private String name;
		private String cost;
		private String type;
		private ArrayList<GiftDetailItem> items;
		private String intro;
		private String howToUse;
		private boolean hasOrder = false;
		
		public boolean isSuccess()
		{
			return success;
		}
		
		public boolean isNeedLogin()
		{
			return needLogin;
		}
		
		public String getIcon()
		{
			return icon;
		}
		
		public String getName()
		{
			return name;
		}
		
		public String getCost()
		{
			return cost;
		}
		
		public ArrayList<GiftDetailItem> getItems()
		{
			return items;
		}
		
		public String getIntro()
		{
			return intro;
		}
		
		public String getHowToUse()
		{
			return howToUse;
		}
		
		public String getType()
		{
			return type;
		}
		
		public boolean hasOrder()
		{
			return hasOrder;
		}
		
		/**
		 * Returns false and touches no field when "gift" is missing, so items stays null in that
		 * case. Rows are appended in a fixed order, order rows first and then the gift's stock and
		 * time rows, and each row appears only when its string is non-empty.
		 */
		public boolean parseDetail(JSONObject jsonData)
		{
			JSONObject giftData = jsonData.optJSONObject("gift");
			JSONObject orderData = jsonData.optJSONObject("order");
			if(null == giftData)
			{
				return false;
			}
			
			this.name = giftData.optString("name", "");
			this.icon = giftData.optString("icon", "");
			this.cost = giftData.optString("cost", "");
			this.intro = giftData.optString("intro", "");
			this.howToUse = giftData.optString("howtouse", "");
			this.type = giftData.optString("type", "");
			
			items = new ArrayList<GiftDetailItem>();
			// An order counts only when its id is non-empty and not "0"; for example
			// {"id":"0","code":"X"} adds no rows and leaves hasOrder false.
			if(orderData != null)
			{
				String orderId = orderData.optString("id", "");
				if(!TextUtils.isEmpty(orderId) && !"0".equals(orderId))
				{
					this.items.add(new GiftDetailItem("订单号：", orderId, false));
					String code = orderData.optString("code", "");
					// The code row is the only row created with highlighted set to true.
					if(!TextUtils.isEmpty(code))
						this.items.add(new GiftDetailItem("礼品码：", code, true));
					
					String status = orderData.optString("status", "");
					if(!TextUtils.isEmpty(status))
						this.items.add(new GiftDetailItem("订单状态：", status, false));
					
					String org_name = orderData.optString("name", "");
					if(!TextUtils.isEmpty(org_name))
						this.items.add(new GiftDetailItem("姓名：", org_name, false));
					
					String phone = orderData.optString("phone", "");
					if(!TextUtils.isEmpty(phone))
						this.items.add(new GiftDetailItem("电话：", phone, false));
					
					String address = orderData.optString("address", "");
					if(!TextUtils.isEmpty(address))
						this.items.add(new GiftDetailItem("地址：", address, false));
					
					this.hasOrder = true;
				}
			}
			
			String available = giftData.optString("available", "");
			if(!TextUtils.isEmpty(available))
				this.items.add(new GiftDetailItem("剩余数量：", available, false));
			
			String occupied = giftData.optString("occupied", "");
			if(!TextUtils.isEmpty(occupied))
				this.items.add(new GiftDetailItem("兑换人数：", occupied, false));
			
			String lefttime = giftData.optString("lefttime", "");
			if(!TextUtils.isEmpty(lefttime))
				this.items.add(new GiftDetailItem("剩余天数：", lefttime, false));
			
			String deadline = giftData.optString("deadline", "");
			if(!TextUtils.isEmpty(deadline))
				this.items.add(new GiftDetailItem("领取期限：", deadline, false));
			
			return true;
		}
		
		public static class GiftDetailItem
		{
			public String label = "";
			public String value = "";
			public boolean highlighted = false;
			
			public GiftDetailItem(String lb, String val, boolean hl) 
			{
				label = lb;
				value = val;
				highlighted = hl;
			}
		}
	}
	
	/**
	 * The Handler is created here, so this must be called on a thread with a Looper, and the
	 * callback runs on that thread. The fetch still runs when callback is null; its result is then
	 * dropped.
	 */
	public static void fetchGiftDetailAsync(final Context context, final String giftId, final GiftDetailCallback callback)
	{
		final Handler handler = new Handler();
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final GiftDetail info = getGiftDetail(context, giftId);
				if (callback != null)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.onResult(info);
						}
					});
				}
			}
		});
		t.start();
	}
	
	public static GiftDetail getGiftDetail(Context context, String giftId)
	{
		return queryGiftDetail(context, giftId);
	}
	
	// query detail
	public static GiftDetail queryGiftDetail(Context context, String giftId)
	{		
		// ret is returned non-null on every path through the method; success starts false and only
		// an errno 0 response that parseDetail accepts sets it.
		GiftDetail ret = new GiftDetail();
		
		// make url
		String url = "https://api.store-service.example/10/ucenter/giftdetail?";
		List<RequestParam> headerList = new ArrayList<RequestParam>();
		
		// Header params carry the app id and a fresh nonce; the URL params carry the access token,
		// gift id and SDK version. All of them go to buildUrl together with the DES key.
		final String appKey = DisplayUtil.getAppId(context);
		final String nonce = RequestParams.createNonce();
		headerList.add(new RequestParam("appid", appKey));
		headerList.add(new RequestParam("nonce", nonce));

		List<RequestParam> urlParams = new ArrayList<RequestParam>();
		final String token = AccountInfo.getAccessToken();
		urlParams.add(new RequestParam("access_token", token));
		urlParams.add(new RequestParam("giftid", giftId));
		
		// sdkver
		String sdkver = RequestParams.getSdkVersion();
		urlParams.add(new RequestParam("sdkver", sdkver));
		
		final String desKey = RequestParams.getDesKey();
		
		String urlFull = RequestParams.buildUrl(url, headerList, urlParams, urlParams, desKey);
		SupportLogger.info("GiftDetailTasks", "fetchGiftList url = ", urlFull);
		SupportLogger.info("GiftDetailTasks", "appid=", appKey);
		SupportLogger.info("GiftDetailTasks", "nonce=", nonce);
		// The token and key values are written to the log only as a mask.
		SupportLogger.info("GiftDetailTasks", "access_token=", "***");
		SupportLogger.info("GiftDetailTasks", "DesKey=", "***");
		SupportLogger.info("GiftDetailTasks", "giftid=", giftId);
		
		String resultData = HttpServerAgent.fetchResult(context, urlFull, desKey);
		SupportLogger.info("GiftDetailTasks", "fetchGiftList server ret = ", resultData);
		
		ret.success = false;
		if(TextUtils.isEmpty(resultData))
			return ret;
		
		// The response is decrypted with the same key that was passed to buildUrl and fetchResult
		// before it is parsed as JSON.
		String res = RequestParams.decrypt(resultData, desKey);
		SupportLogger.info("GiftDetailTasks", "parsed res = ", "***");
		try {
			JSONObject jo = new JSONObject(res);
			// A missing errno reads as -1 and sets neither flag. 4001 is the one value that sets
			// needLogin; any other non-zero value leaves both flags false.
			int errno = jo.optInt("errno", -1);
			if(0 == errno)
			{
				// getJSONObject throws when "data" is absent; the catch below turns that, or
				// decrypted text that is not JSON, into a result with success false.
				if(ret.parseDetail(jo.getJSONObject("data")))
				{
					ret.success = true;
				}
			}
			else if(4001 == errno)
			{
				ret.needLogin = true;
			}
		} catch (Throwable e) {
			SupportLogger.error("GiftDetailTasks", "parse gift detail result error!", e.getLocalizedMessage());
		}
		
		return ret;
	}
}
