/*
 * Shares one link with title, description, picture and icon through WeChat timeline or friends,
 * Sina Weibo, SMS or the clipboard, and reports each step as a QHStatDo event. startShare stores
 * the content; when url, title or description is missing it fetches them from the server. Each
 * share method goes through runWithShareInfo, which uses shareStage and pendingTask to run the
 * share now or once the fetch ends. Every outcome goes through postResult, which calls the stored
 * ShareCallback on the handler thread and then clears it. While a callback is stored, further
 * share calls return false.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sharelogic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.share3rd.ChannelInfo;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardShare;
import com.qihoo.gamecenter.sdk.support.share3rd.ImageFiles;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareInfoRequest;
import com.qihoo.gamecenter.sdk.support.share3rd.SmsShare;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShare;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareLogic {
	/**
	 * Gets the single result of one share call through postResult, on the thread that owns the
	 * handler.
	 */
	public interface ShareCallback{
		public void onResult(ShareResponse response);
	}
	private static final String LOG_TAG = "ShareLogic";
	private String shareUrl;
	private String shareTitle;
	private String shareDesc;
	private String sharePic;
	private String shareIcon;
	private String shareSlot;
	private String shareId;
	
	private ShareCallback callback;
	/**
	 * Stage 2 is set at once when url, title and description all come in as parameters. Stage 3
	 * makes runWithShareInfo fail every later share until initShareInfo runs again.
	 */
	private int shareStage = 0;//0-未获取信息 1-正在获取信息 2-获取信息成功 3-获取信息失败
	/**
	 * Holds at most one share action waiting for the info request; a newer one replaces it, and it
	 * is cleared once run or failed.
	 */
	private Runnable pendingTask = null;
	/**
	 * Made without a Looper argument, so it binds to the constructing thread's looper; results and
	 * timeouts run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by the share methods and by a click event in reportEvent, read by the WeChat result
	 * handler for reporting, and cleared by postResult.
	 */
	private String shareChannel;
	
	/**
	 * Stores the content (and may start the fetch) before registering the WeChat result listener.
	 */
	public void startShare(Context context, String url, String title, String desc, String pic, String icon,
			String slot, String id){
		initShareInfo(context, url, title, desc, pic, icon, slot, id);
    	sendWeixinShare(context);
	}
	
	/**
	 * Only WeChat channels get a timeout, since their result comes back asynchronously through
	 * onWeixinResp. After 3000 ms a failure is reported and posted. If a result has already
	 * cleared the callback, postResult finds it null and delivers nothing.
	 */
	public void scheduleTimeout(Context context){
		if(!TextUtils.isEmpty(shareChannel) && ("weixin_friends".equals(shareChannel) || "weixin_timeline".equals(shareChannel))){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					reportEvent("360sdk_social_share_failed", shareChannel, "-1", "回调等待超时");
					postResult(ShareResponse.create(-1, "timeout", "分享失败"));
				}
			}, 3000);
		}
	}
	
	public String getShareChannel(){
		return shareChannel;
	}
	
	/**
	 * All three must hold: a sharer instance exists, the installed client supports timeline
	 * sharing, and the channel is enabled in ChannelInfo.
	 */
	public boolean canShareToTimeline(Context context){
		WeixinSharer weixinSharer = WeixinSharer.getInstance();
		if(null == weixinSharer){
			return false;
		}
		if(!weixinSharer.canShareTimeline()){
			return false;
		}
		if(!ChannelInfo.isTimelineEnabled(context)){
			return false;
		}
		return true;
	}

	public boolean canShareToFriends(Context context){
		WeixinSharer weixinSharer = WeixinSharer.getInstance();
		if(null == weixinSharer){
			return false;
		}
		if(!weixinSharer.canShareWeixin()){
			return false;
		}
		if(!ChannelInfo.isFriendsEnabled(context)){
			return false;
		}
		return true;
	}

	public boolean canShareBySms(Context context) {
		if(!ChannelInfo.isSmsEnabled(context)){
			return false;
		}
		return true;
	}

	/**
	 * Needs both the channel switch and RequestParams to allow Weibo.
	 */
	public boolean canShareByWeibo(Context context) {
		if(!ChannelInfo.isWeiboEnabled(context)){
			return false;
		}
		if(!RequestParams.canShareWeibo(context)){
			return false;
		}
		return true;
	}

	public boolean canCopyToClipboard(Context context) {
		if(!ChannelInfo.isClipboardEnabled(context)){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false, doing nothing, while an earlier callback is still stored. Otherwise it
	 * returns true even on failure, because the failure arrives through the callback. A missing
	 * WXEntryActivity fails at once, before any share info is needed.
	 */
	public boolean shareToTimeline(Context context, ShareCallback callback){
		if(this.callback != null){
			return false;
		}
		this.callback = callback;
		shareChannel = "weixin_timeline";
		if(!WeixinSharer.isWeixinAvailable(context)){
			this.postResult(ShareResponse.create(-1, "weixin access error", "接入错误，未找到WXEntryActivity"));
			return true;
		}
		runWithShareInfo(context, new Runnable() {
			
			@Override
			public void run() {
				WeixinSharer weixinSharer = WeixinSharer.getInstance();
				if(weixinSharer == null){
					return;
				}
				// A true return only means the request reached WeChat; the outcome comes later
				// through onWeixinResp. On false the most specific cause is chosen in order: not
				// installed, API unsupported, timeline unsupported.
				if(false == weixinSharer.shareWebpageToTimeline(shareUrl, shareTitle, shareDesc, shareIcon)){
					String msg = "微信接口调用失败";
					if(!weixinSharer.isWeixinInstalled()){
						msg = "未检测到微信客户端，请安装后重试~";
					}else if(!weixinSharer.isWeixinSupportApi()){
						msg = "当前版本微信客户端不支持分享";
					}else if(!weixinSharer.canShareTimeline()){
						msg = "当前版本微信客户端不支持分享到朋友圈";
					}
					postResult(ShareResponse.create(-1, msg, msg));
					reportEvent("360sdk_social_share_failed", "weixin_timeline", "-1", msg);
				}
			}
		});
		return true;
	}
	
	public boolean shareToFriends(Context context, ShareCallback callback){
		if(this.callback != null){
			return false;
		}
		this.callback = callback;
		shareChannel = "weixin_friends";
		if(!WeixinSharer.isWeixinAvailable(context)){
			this.postResult(ShareResponse.create(-1, "weixin access error", "接入错误，未找到WXEntryActivity"));
			return true;
		}
		runWithShareInfo(context, new Runnable() {
			
			@Override
			public void run() {
				WeixinSharer weixinSharer = WeixinSharer.getInstance();
				if(weixinSharer == null){
					return;
				}
				// Same as the timeline path but without the timeline-support check, so that case
				// keeps the generic message.
				if(false == weixinSharer.shareWebpageToFriends(shareUrl, shareTitle, shareDesc, shareIcon)){
					String msg = "微信接口调用失败";
					if(!weixinSharer.isWeixinInstalled()){
						msg = "未检测到微信客户端，请安装后重试~";
					}else if(!weixinSharer.isWeixinSupportApi()){
						msg = "当前版本微信客户端不支持分享";
					}
					postResult(ShareResponse.create(-1, msg, msg));
					reportEvent("360sdk_social_share_failed", "weixin_friends", "-1", msg);
				}
			}
		});
		return true;
	}
	
	/**
	 * Builds an intent for SinaWeiboShare and turns its string result into a ShareResponse. Unlike
	 * the other share methods it leaves shareChannel untouched.
	 */
	public boolean shareToSinaWeibo(final Context context, final ShareCallback callback){
		if(this.callback != null){
			return false;
		}
		this.callback = callback;
		runWithShareInfo(context, new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_SINAWEIBO_SHARE);
				// The post text is the description, a space and the url; the picture is added only
				// when one is set.
				intent.putExtra("weibo_content", shareDesc + " " + shareUrl);
				intent.putExtra("is_in_sdk_call", true);
				if (!TextUtils.isEmpty(sharePic)) {
					intent.putExtra("weibo_content_pic", sharePic);
				}
				final SinaWeiboShare weiboShare = new SinaWeiboShare(context);
				weiboShare.dispatch(context, intent, new IDispatcherCallback() {
					@Override
					public void onFinished(String result) {
						SupportLogger.info(LOG_TAG, "weibo share res is : ", result);
						// An empty result or the literal text "null" skips parsing and falls
						// through to the user-canceled path below.
						if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
							// A status of 1 on the sharer is treated as an account-binding failure
							// before the result text is parsed.
							if (weiboShare.getStatus() == 1) {
								ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "status_1001", "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号");
								ShareLogic.this.postResult(ShareResponse.create(-1, "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号", "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号"));
								return;
							}
							try {
								JSONObject json = new JSONObject(result);
								// errno 0 means the server answered; data.status then picks the
								// case: "1" success, "1001" binding, "-1" empty content, "-2"
								// picture too big, "-3" bad picture type. For example, status "7"
								// with statusmsg "x" yields "分享失败，错误码：x" and event code
								// "status_7".
								int errno = json.optInt("errno", -1);
								if (0 == errno) {
									// getJSONObject throws when data is missing, which lands in
									// the catch below and reports the raw server text.
									JSONObject data = json.getJSONObject("data");
									String status = data.optString("status", "");
									if ("1".equals(status)) {
										ShareLogic.this.reportEvent("360sdk_social_share_success", "sina_weibo", "0", null);
										ShareLogic.this.postResult(ShareResponse.create(1, "分享成功", "分享成功"));
										return;
									}
									if ("1001".equals(status)) {
										ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号");
										ShareLogic.this.postResult(ShareResponse.create(-1, "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号", "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号"));
										return;
									}
									if ("-1".equals(status)) {
										ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, "分享的内容为空");
										ShareLogic.this.postResult(ShareResponse.create(-1, "分享的内容为空", "分享的内容为空"));
										return;
									}
									if ("-2".equals(status)) {
										ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, "分享的图片太大，建议不要超过5M");
										ShareLogic.this.postResult(ShareResponse.create(-1, "分享的图片太大，建议不要超过5M", "分享的图片太大，建议不要超过5M"));
										return;
									}
									if ("-3".equals(status)) {
										ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, "不支持的图片类型，微博分享仅支持JPG、GIF、PNG");
										ShareLogic.this.postResult(ShareResponse.create(-1, "不支持的图片类型，微博分享仅支持JPG、GIF、PNG", "不支持的图片类型，微博分享仅支持JPG、GIF、PNG"));
										return;
									}
									String msg = "分享失败";
									String error = data.optString("statusmsg", "");
									if (!TextUtils.isEmpty(error)) {
										msg = msg + "，错误码：" + error;
									}
									ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, msg);
									ShareLogic.this.postResult(ShareResponse.create(-1, msg, msg));
									return;
								}
								// For a non-zero errno, errmsg is reported as is, even when empty,
								// and replaced by a generic message only for the user.
								String msg = json.optString("errmsg", "");
								ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "" + errno, msg);
								if (TextUtils.isEmpty(msg)) {
									msg = "分享失败";
								}
								ShareLogic.this.postResult(ShareResponse.create(-1, msg, msg));
								return;
							} catch (Throwable th) {
								SupportLogger.error(LOG_TAG, "share weibo check res error!", th);
								ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "-1", "server_ret=" + result);
								ShareLogic.this.postResult(ShareResponse.create(-1, "分享失败", "分享失败"));
								return;
							}
						}
						ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "-1", "user canceled");
						ShareLogic.this.postResult(ShareResponse.create(-1, "user canceled", ""));
					}
				});
			}
		});
		return true;
	}
	
	public boolean shareBySms(final Context context, ShareCallback callback){
		if(this.callback != null){
			return false;
		}
		this.callback = callback;
		shareChannel = "sms";
		runWithShareInfo(context, new Runnable() {
			
			@Override
			public void run() {
				// The SMS text is title, "：", description, a space and url. Success gives code 2
				// rather than the 1 used for confirmed shares.
				boolean res = SmsShare.send(context, shareTitle + "：" + shareDesc + " " + shareUrl);
				String resmsg = res ? "" : "短信分享调用失败";
				postResult(ShareResponse.create(res ? 2 : -1, resmsg, resmsg));
			}
		});
		return true;
	}
	
	public boolean copyToClipboard(final Context context, ShareCallback callback){
		if(this.callback != null){
			return false;
		}
		this.callback = callback;
		shareChannel = "clipboard";
		runWithShareInfo(context, new Runnable() {
			
			@Override
			public void run() {
				boolean res = ClipboardShare.copyText(context, shareTitle + "：" + shareDesc + " " + shareUrl);
				String resmsg = res ? "复制成功" : "复制失败";
				// Both branches yield code 2, so only the message tells a copy success from a
				// failure.
				postResult(ShareResponse.create(res ? 2 : 2, resmsg, resmsg));
			}
		});
		return true;
	}
	
	/**
	 * 通过检测结果通知页面在微信的接入是否存在问题
	 * @param context
	 * @return 检测结果，isError为true表示已配置AppId但微信接入错误
	 */
	public ShareStatus getWeixinError(Context context){
		// hasError stays false when no app id is configured; it turns true only when an app id
		// exists and WeChat is not available.
		ShareStatus status = new ShareStatus();
		if(!TextUtils.isEmpty(SupportUtils.getAppId(context))){
			if(!WeixinSharer.isWeixinAvailable(context)){
				status.hasError = true;
				status.message = "接入错误，未找到WXEntryActivity";
			}
		}
		return status;
	}
	
	/**
	 * The click stage also records the channel for later WeChat reporting. Error fields are added
	 * only for a non-empty code other than "0", so a success sends only social_way and
	 * social_slot.
	 */
	public void reportEvent(String eventStage, String channel, String errCode, String errMsg){
		if("360sdk_social_share_click".equals(eventStage)){
			shareChannel = channel;
		}
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("social_way", channel);
		if(!TextUtils.isEmpty(errCode) && !"0".equals(errCode)){
			extra.put("social_error_no", "" + errCode);
			if(!TextUtils.isEmpty(errMsg)){
				extra.put("social_error_msg", errMsg);
			}
		}
		extra.put("social_slot", parseSlotId(shareSlot));
		
		QHStatDo.event(eventStage, extra);
	}
	
	/**
	 * 解析分享数据中的slot，得到对应的slot_id
	 */
	public String parseSlotId(String slot){
		// Empty gives "0". For "sdklocalslot:g:5" the split gives three parts and returns "5".
		// Both "sdklocalslot:g" and a plain slot return the whole input.
		if(TextUtils.isEmpty(slot)){
			return "0";
		}
		if(slot.startsWith("sdklocalslot:")){
			String[] v = slot.split(":");
			if(v != null && v.length >= 3){
				return v[2];
			}
		}
		return slot;
	}
	
	/**
	 * 解析分享数据中的slot，得到对应的slot_group
	 */
	public String parseSlotGroup(String slot){
		// For "sdklocalslot:g:5" this returns "g"; an empty slot gives "0", and other forms return
		// the input.
		if(TextUtils.isEmpty(slot)){
			return "0";
		}
		if(slot.startsWith("sdklocalslot:")){
			String[] v = slot.split(":");
			if(v != null && v.length >= 2){
				return v[1];
			}
		}
		return slot;
	}
	
	/**
	 * 初始化分享数据
	 * 此处分享数据可以由外部传入，也可以从服务器请求得到
	 */
	private void initShareInfo(final Context context, String url, String title, String desc, String pic,
			String icon, String slot, String id){
		SupportLogger.info(LOG_TAG, "initShareInfo: url: ", url, " title: ", title, " desc: ", desc,
				" pic: ", pic, " icon: ", icon, " slot: ", slot, " id: ", id);
		this.shareUrl = url;
		this.shareTitle = title;
		this.shareDesc = desc;
		this.sharePic = pic;
		this.shareIcon = icon;
		this.shareSlot = slot;
		this.shareId = id;

		// All three key fields present means no request is needed. If any is missing and there is
		// no network, shareStage keeps its current value, so runWithShareInfo can retry later from
		// stage 0.
		if(!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareDesc)){
			SupportLogger.info(LOG_TAG, "key info getted from params");
			shareStage = 2;
			return;
		}
		if(!ConnectionTools.isNetworkAvailable(context)){
			return;
		}
		shareStage = 1;
		// The request uses the slot group, not the slot id that reportEvent sends.
		ShareInfoRequest req = new ShareInfoRequest(parseSlotGroup(shareSlot), shareId);
		req.request(context, null, new IDispatcherCallback() {
			
			@Override
			public void onFinished(String data) {
				try {
					JSONObject obj = new JSONObject(data);
					int errno = obj.optInt("errno", -1);
					if(0 == errno){
						// Only the first "default" entry is used, and it fills only fields still
						// empty. Description and title fall back to local defaults, the url does
						// not.
						JSONArray array = obj.getJSONObject("data").getJSONArray("urllist");
						for(int i=0;i<array.length();i++){
							JSONObject info = array.getJSONObject(i);
							String way = info.optString("way", "");
							if("default".equals(way)){
								if(TextUtils.isEmpty(shareUrl)){
									shareUrl = info.optString("url", "");
								}
								if(TextUtils.isEmpty(shareDesc)){
									shareDesc = info.optString("desc", "");
									if(TextUtils.isEmpty(shareDesc)){
										shareDesc = ImageFiles.getDefaultDesc(context);
									}
								}
								if(TextUtils.isEmpty(shareTitle)){
									shareTitle = info.optString("title", "");
									if(TextUtils.isEmpty(shareTitle)){
										shareTitle = ImageFiles.getDefaultTitle(context);
									}
								}
								break;
							}
						}
						// The fetch counts as a success only when a url ends up set; the waiting
						// share runs before the stage becomes 2.
						if(!TextUtils.isEmpty(shareUrl)){
							if(pendingTask != null){
								pendingTask.run();
								pendingTask = null;
							}
							shareStage = 2;
							return;
						}
					}
				} catch (Throwable e) {
					SupportLogger.error(LOG_TAG, "parse share info error!", e);
				}
				//未获取到数据
				shareStage = 3;
				// This failure path delivers through postResult, which clears this.callback and
				// shareChannel so later share calls can proceed.
				if(pendingTask != null){
					// Refers to the outer ShareLogic callback; a failure is posted only when a
					// share was waiting.
					if(callback != null){
						postResult(ShareResponse.create(-1, "get info failed", "获取分享信息失败"));
					}
					pendingTask = null;
				}
			}
		});
	}
	
	/**
	 * 注册微信分享结果的回调
	 */
	private void sendWeixinShare(final Context context){
		// Without an app id no WeChat listener is registered, so WeChat results cannot reach this
		// object.
		String weixinAppId = SupportUtils.getAppId(context);
    	if(TextUtils.isEmpty(weixinAppId)){
    		return;
    	}
    	WeixinSharer.getOrCreate(context, weixinAppId, new WeixinSharer.WeixinCallback() {
			
			@Override
			public void onWeixinResp(BaseResp resp) {
				if(null == resp){
					ShareLogic.this.postResult(ShareResponse.create(-1, "", "分享失败"));
					return;
				}
				// errCode 0 is success. -2 gets an empty user message; any other code, such as -3,
				// gives "分享失败，错误码：-3". All failures report errStr.
				if(0 == resp.errCode){
					ShareLogic.this.reportEvent("360sdk_social_share_success", shareChannel, "0", null);
					ShareLogic.this.postResult(ShareResponse.create(1, "", "分享成功"));
				}else{
					String msg = "";
					if(-2 != resp.errCode){
						msg = "分享失败，错误码：" + resp.errCode;
					}
					ShareLogic.this.reportEvent("360sdk_social_share_failed", shareChannel, resp.errCode + "", resp.errStr);
					ShareLogic.this.postResult(ShareResponse.create(-1, "", msg));
				}
			}
			
			@Override
			public void onWeixinReq(BaseReq req) {
			}
		});
	}
	
	/**
	 * Posting defers delivery to the handler thread. Clearing callback and shareChannel afterwards
	 * is what lets a new share call be accepted. When several results are posted, only the first
	 * reaches the callback.
	 */
	private void postResult(final ShareResponse result){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(ShareLogic.this.callback != null){
					ShareLogic.this.callback.onResult(result);
				}
				ShareLogic.this.callback = null;
				shareChannel = null;
			}
		});
	}
	
	/**
	 * Runs the task now if the content is ready, parks it while a fetch is running, starts a new
	 * fetch from stage 0, and fails at once in stage 3.
	 */
	private void runWithShareInfo(Context context, Runnable task){
		if(null == task){
			return;
		}
		String tipMsg = "无法连接到网络，请检查您的手机网络设置！";
		// A false result from this check is treated as no network and posted as a failure without
		// running the task.
		if(!SupportUtils.checkPackageInstalled(context, tipMsg)){
			SupportLogger.info(LOG_TAG, "net work unavailable return");
			postResult(ShareResponse.create(-1, "网络不通", ""));
			return;
		}
		if(2 == shareStage){
			task.run();
		}else if(1 == shareStage){
			pendingTask = task;
		}else if(0 == shareStage){
			// pendingTask is set before the fetch starts, so the request callback can run it when
			// the url arrives.
			pendingTask = task;
			initShareInfo(context, shareUrl, shareTitle, shareDesc, sharePic, shareIcon, shareSlot, shareId);
		}else{
			postResult(ShareResponse.create(-1, "get info failed!", "获取分享信息失败"));
		}
	}
}
