/*
 * Stand-in for the WeChat share SDK's factory. The API it makes looks for the WeChat app on the
 * device; a share starts that app with the message and the sharing app's package in the intent's
 * extras, and its answer comes back in the extras of the intent handed to handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				// Any non-empty id registers, even without WeChat installed; the SDK's registerApp
				// also checks the installed WeChat app's signature.
				registered = TextUtils.isEmpty(id) ? null : id;
				return registered != null;
			}

			@Override
			public void unregisterApp() {
				registered = null;
			}

			private PackageInfo wechat() {
				try {
					return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public boolean isWXAppInstalled() {
				return wechat() != null;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return getWXAppSupportAPI() > 0;
			}

			@Override
			public int getWXAppSupportAPI() {
				PackageInfo info = wechat();
				return info == null ? 0 : info.versionCode;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
				if (registered == null || intent == null || !(req instanceof SendMessageToWX.Req)) {
					return false;
				}
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("wx_app_id", registered);
				intent.putExtra("wx_package", context.getPackageName());
				intent.putExtra("wx_transaction", send.transaction);
				intent.putExtra("wx_scene", send.scene);
				if (send.message != null) {
					intent.putExtra("wx_title", send.message.title);
					intent.putExtra("wx_description", send.message.description);
					intent.putExtra("wx_thumb", send.message.thumbData);
					if (send.message.mediaObject != null) {
						intent.putExtra("wx_url", send.message.mediaObject.webpageUrl);
					}
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null || !intent.hasExtra("wx_resp_errcode")) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("wx_resp_errcode", -1);
				resp.errStr = intent.getStringExtra("wx_resp_errstr");
				resp.transaction = intent.getStringExtra("wx_transaction");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
