/*
 * Fetches one page of a history list in the background and passes the raw response string to an
 * optional listener. The page number is derived from the count given to the constructor, and the
 * request fields come from the Intent. The signed query is AES-encrypted with a per-request key,
 * that key is RSA-encrypted, and both are posted as the k and d form fields. The key is also
 * handed to the HTTP call. onResult fires only if setListener was called before the task delivers.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.rsa.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.task.SdkAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HistoryRecordTask extends SdkAsyncTask {

	private final int pageSize = 15;

	private int count = 0;
	private ResultListener listener;
	private HttpExecutor httpClient;
	/** 本次请求的AES秘钥，返回内容也用它解密 */
	private String networkResult;

	public HistoryRecordTask(Context context, int count , Intent in) {
		super(context,in);
		this.count = count;
		// Each task gets its own HttpExecutor, created from the task's context.
		this.httpClient = HttpExecutor.newInstance(context);
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected String runInBackground(String... params) {
		return buildParams( params );
	}
	
	private String buildParams( String... params ) {
		// 计算页码
		int mCurrentPagePosition = count == 0 ? 1 : count / pageSize
				+ (count % pageSize == 0 ? 0 : 1) + 1;
		// 设置提交参数
		TreeMap<String, String> mParams = new TreeMap<String, String>();
		// The page is 1 when count is 0. Otherwise it is count divided by 15, rounded up, plus
		// one, so count 15 gives page 2, count 20 gives page 3 and count 30 gives page 3.
		mParams.put( "page", String.valueOf(mCurrentPagePosition));
		mParams.put( "page_size", String.valueOf(pageSize));
		mParams.put( "app_key", DisplayUtil.getAppKey(context));
		mParams.put( "user_id", this.intent.getStringExtra("qihoo_user_id"));
		mParams.put( "access_token", this.intent.getStringExtra("access_token"));
		mParams.put( "order_type", this.intent.getStringExtra("order_type"));
		String type = this.intent.getStringExtra("Type");
		// The literal "all" leaves the type field out of the request; any other Type value is sent
		// as given.
		if (!type.equals("all")) {
			mParams.put("type", type);
		}
		// t carries the current time in milliseconds, so each request's signed string differs.
		mParams.put( "t", String.valueOf(System.currentTimeMillis()));
		PayLogger.debug( "HistoryRecordTask", "count = ", count);
		PayLogger.debug( "HistoryRecordTask", "page = ", mCurrentPagePosition);
		String url = "https://mgame.360.cn/page/history_list_v2";
		String mParamsStr = DisplayUtil.buildSignedParams( mParams,
				DisplayUtil.getAppSecret(context));
		PayLogger.debug( "HistoryRecordTask", url, "?", mParamsStr);
		// AES秘钥
		networkResult = DisplayUtil.generateAesKey();
		// 对称加密
		String d = EncryptUtil.encryptToBase64( mParamsStr , networkResult);
		// 加密对称密钥
		String k = RsaEncryptor.getInstance().encrypt( networkResult);
		ArrayList<NameValuePair> namepari = new ArrayList<NameValuePair>();
		namepari.add(new BasicNameValuePair("k", k));
		namepari.add(new BasicNameValuePair("d", d));
		// The response string returned here becomes runInBackground's result, which onPostExecute
		// passes on to deliverResult.
		return httpClient.postForm(url, namepari, networkResult);
	}

	@Override
	protected void deliverResult(String result) {
		// The base delivery runs first, then the listener, which is skipped when none was set.
		super.deliverResult( result );
		if (listener != null) {
			listener.onResult( result);
		}
	}

	public interface ResultListener {
		void onResult(String result);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult( (String) result);
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		// The arguments must really be a String array, since they are cast before reaching
		// buildParams.
		return runInBackground( (String[]) objects );
	}

}
