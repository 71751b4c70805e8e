/*
 * Asks a remote endpoint for a guide configuration and hands the result to a GuideCallback.
 * requestGuide builds headers from device and app identifiers and starts an HTTP request with this
 * task as handler; the HTTP layer later calls onFinish, which parses the body into a GuideConfig
 * and forwards it with the response code and extra text.
 */
package com.qihoo.gamecenter.sdk.suspend.request;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.core.SuspendService;
import com.qihoo.gamecenter.sdk.suspend.request.model.GuideConfig;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.util.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.suspend.util.http.HttpRequestTask;
import com.qihoo.gamecenter.sdk.suspend.util.http.HttpRequests;
import com.qihoo.gamecenter.sdk.suspend.util.http.HttpResult;

import java.util.HashMap;
import java.util.Map;

public class GuideTask extends BaseHttpTask {
	private final  Context context;
	private final GuideCallback listener;
	private HttpRequestTask request;
	private boolean cancelled = false;
	
	
	public GuideTask(Context context,GuideCallback callback){
		this.context = context;
		this.listener = callback;
	}
	
	private void dispatch(int code, String extra,GuideConfig guide) {
		if (listener != null) {
			listener.onResult(code,extra,guide);
		}
	}
	
	/**
	 * Results go to the listener only while cancelled is false, and whatever GuideConfig.parse
	 * returns for the body is forwarded unchanged.
	 */
	@Override
	protected void onFinish(HttpResult response) {
		SuspendLogger.log("FloatGuidInterfaceTask", "onFinish -- " + response.body);
		if (!this.cancelled) {
			GuideConfig guide = null;
			if(null != response){
				guide = GuideConfig.parse(response.body);
			}
			dispatch(response.code, response.extra,guide);
		}
	}
	
	
	public void requestGuide(String productName,String model,String manufacturer,String appid){
		// An empty or null model returns before any request starts, so the callback is not invoked
		// for that call.
		if(TextUtils.isEmpty(model)){
			return;
		}
		Map<String, String> headers = new HashMap<String, String>();
		
		String apiUrl = "http://api.service.example/10/popup/guide?";
		// The three values are joined with underscores; for example model X1, maker Acme and
		// product Foo give X1_Acme_Foo.
		headers.put("model", model+"_"+manufacturer+"_"+productName);
		headers.put("appid",appid);		
		String sdkId = SuspendService.getInstance(context).getAppId();
		request = HttpRequests.execute(context, apiUrl, headers, this, sdkId,true);
		
	}
}
