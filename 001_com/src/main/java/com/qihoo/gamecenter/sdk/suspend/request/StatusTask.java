/*
 * Asks a remote service whether the floating window is enabled for a package and reports the
 * answer to a StatusCallback as an integer state. queryFloatOpen sends package, version, device,
 * network and app-key headers through the HTTP layer with this task as handler, keeping the
 * returned request so isRunning can inspect it. onFinish reads the result field of the JSON body
 * and forwards it with the response code and extra text.
 */
package com.qihoo.gamecenter.sdk.suspend.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.appinfo.AppInfo;
import com.qihoo.gamecenter.sdk.suspend.appinfo.AppInfoProvider;
import com.qihoo.gamecenter.sdk.suspend.core.SuspendService;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.util.device.DeviceInfo;
import com.qihoo.gamecenter.sdk.suspend.util.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.suspend.util.http.HttpRequestTask;
import com.qihoo.gamecenter.sdk.suspend.util.http.HttpRequests;
import com.qihoo.gamecenter.sdk.suspend.util.http.HttpResult;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusTask extends BaseHttpTask {
	private final StatusCallback listener;
	private final Context context;
	private HttpRequestTask request;
	private boolean cancelled = false;

	public StatusTask(Context context, StatusCallback cb) {
		this.context = context;
		this.listener = cb;
	}

	private void dispatch(int code, String extra,int state) {
		if (listener != null) {
			listener.onResult(code,extra,state);
		}
	}

	/**
	 * False before any query has started or once the underlying AsyncTask is FINISHED; a PENDING
	 * or RUNNING request counts as running.
	 */
	public boolean isRunning() {
		if (null == request) {
			return false;
		}

		AsyncTask.Status status = request.getStatus();
		if (AsyncTask.Status.FINISHED == status) {
			return false;
		}
		return true;
	}

	@Override
	protected void onFinish(HttpResult response) {
		SuspendLogger.log("CurrgameFloatStatusInterfaceTask", "onFinish -- "
				+ response.body);
		if (!this.cancelled) {
			// -1 marks a missing answer and survives an empty body or invalid JSON, while a JSON
			// object without result gives 0 through optInt; for example {} yields 0 and
			// {"result":1} yields 1.
			int state = -1;
			if(!TextUtils.isEmpty(response.body)){
				JSONObject json;
				try {
					json = new JSONObject(response.body);
					state = json.optInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			dispatch(response.code, response.extra,state);
		}
	}

	public void queryFloatOpen(String pkg) {
		if (TextUtils.isEmpty(pkg)) {
			return;
		}
		Map<String, String> headers = new HashMap<String, String>();

		String apiUrl = "http://gc.service.example/xgamebox/isFloatOpen?";

		headers.put("pname", pkg);
		headers.put("vf", "210");
		headers.put("vapp", String.valueOf(SupportUtils.getVersionCode(context,pkg)));
		headers.put("sk", Integer.toString(DeviceInfo.sdkVersion));
		headers.put("nt",String.valueOf(SupportUtils.getActiveNetworkType(context)));
		headers.put("isqlocal", "true");
		AppInfo appInfo = AppInfoProvider.getAppInfo(context,pkg);
		if (null != appInfo) {
			headers.put("sdkkey", appInfo.getKey());
			headers.put("sdkid", appInfo.getId());	
		}
		
		// The sdkkey and sdkid headers above are added only when local app info exists; the app id
		// from SuspendService is passed to the HTTP layer instead.
		String appId = SuspendService.getInstance(context).getAppId();
		request = HttpRequests.execute(context, apiUrl, headers, this, appId,false);
	}
}
