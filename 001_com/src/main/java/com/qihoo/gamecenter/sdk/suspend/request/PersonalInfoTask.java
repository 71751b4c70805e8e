/*
 * Loads the user's profile for a game package and delivers it to a FloatAdCallback as a
 * PersonalInfo. loadProfile records the package, builds headers from version, device and network
 * data, and starts an HTTP request with this task as handler. onFinish copies the response code
 * and extra text into a new PersonalInfo and parses the body only for code 0, using the recorded
 * package; calling setCancelled(true) before then suppresses delivery.
 */
package com.qihoo.gamecenter.sdk.suspend.request;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.suspend.appinfo.AppInfo;
import com.qihoo.gamecenter.sdk.suspend.appinfo.AppInfoProvider;
import com.qihoo.gamecenter.sdk.suspend.request.model.PersonalInfo;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.util.device.DeviceInfo;
import com.qihoo.gamecenter.sdk.suspend.util.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.suspend.util.http.HttpRequestTask;
import com.qihoo.gamecenter.sdk.suspend.util.http.HttpRequests;
import com.qihoo.gamecenter.sdk.suspend.util.http.HttpResult;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.util.HashMap;
import java.util.Map;

public class PersonalInfoTask extends BaseHttpTask {

	private final  Context context;
	private final FloatAdCallback listener;
	/**
	 * Set by loadProfile and read in onFinish, so it must be assigned before the response arrives;
	 * it becomes the default package of parsed modules.
	 */
	private String packageName;
	private HttpRequestTask request;
	private boolean cancelled = false;
	
	public PersonalInfoTask(Context context,FloatAdCallback callback){
		this.context = context;
		this.listener = callback;
	}

	private void deliver(PersonalInfo data) {
		if (listener != null) {
			listener.onResult(data);
		}
	}
	
	@Override
	protected void onFinish(HttpResult response) {
		SuspendLogger.log("CurrgameFloatPersonalInterfaceTask", "onFinish -- " + response.body);
		SuspendLogger.log("CurrgameFloatPersonalInterfaceTask", "content -- " + response.content);
		if (!this.cancelled) {
			PersonalInfo info = new PersonalInfo();
			info.setCode(response.code);
			info.setExtra(response.extra);
			// A nonzero code delivers an object holding only code and extra; for code 0, parse
			// fills user, modules and benefits into that same object.
			if (0 == info.getCode()) {
				info = PersonalInfo.parse(response.body,info,packageName);
			}
			
			this.deliver(info);
		}
	}
	
	
	public void loadProfile(String pkg,String appId){
		// An empty package aborts with neither a request nor a callback.
		if(TextUtils.isEmpty(pkg)){
			return;
		}
		packageName = pkg;
		Map<String, String> headers = new HashMap<String, String>();
		String apiUrl = "https://api.service.example/10/user/profileex?";
		headers.put("vf", "210");
		headers.put("vapp", String.valueOf(SupportUtils.getVersionCode(context,
				pkg)));
		headers.put("sk", Integer.toString(DeviceInfo.sdkVersion));
		headers.put("m1", DeviceInfo.getHashedDeviceId(context));
		headers.put("m2", DeviceInfo.getDeviceSignature(context));
		headers.put("nt",
				String.valueOf(SupportUtils.getActiveNetworkType(context)));
		
		headers.put("sdkver",
				RequestParams.getSdkVersion());

		
		/**
		 * 添加参数
		 */
		AppInfo appInfo = AppInfoProvider
				.getAppInfo(context,pkg);
		// The appid header is sent only when local app info for the package exists; the appId
		// argument goes separately to the HTTP layer.
		if (null != appInfo) {
			headers.put("appid", appInfo.getKey());			
		}
		request = HttpRequests.execute(context, apiUrl, headers,this, appId,true);
	}
	
	/**
	 * @param cancelled the cancelled to set
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
