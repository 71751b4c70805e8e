/*
 * Checks the signature of each JSON reply before callbacks see it, then routes the outcome.
 * processResponse rebuilds the signed string from the "record" object, compares SignUtil's result
 * with the returned "sign" and throws on mismatch. onSuccess then calls the raw-response hook and
 * picks onSuccessed(record) for result_code "0000" or onFailed otherwise, while transport failures
 * arrive at onNetWorkError with a message chosen by status code.
 */
package com.zentero.qcoinpay;

import android.text.TextUtils;

import com.zentero.framework.Logger;
import com.zentero.framework.http.handler.JSONObjectResponseHandler;
import com.zentero.framework.util.NoProGuard;
import com.zentero.qcoinpay.utils.SignUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 业务监听，外部使用QcoinUtil提供的方法，都需要监听回调。
 * 
 */
public abstract class QcoinBaseResponseHandler extends
		JSONObjectResponseHandler implements NoProGuard {

	private static final String TAG = "QcoinBaseResponseHandler";

	private static final String PARAM_KEY_RECORD = "record";
	private static final String SIGN = "sign";

	@Override
	public JSONObject processResponse(Header[] headers, HttpEntity entity) {
		try {
			JSONObject response = super.processResponse(headers, entity);
			if (response != null) {
				Logger.trace(TAG, response.toString());
				JSONObject jsonObject = response.optJSONObject(PARAM_KEY_RECORD);
				
				// Without a record object no check is made and the reply passes unchanged.
				if (jsonObject != null) {
					Map<String, String> map = new LinkedHashMap<String, String>();
					//将所返回参数排除sign参数，放到map中
					Iterator<String> keys = jsonObject.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// optString turns nested objects or arrays into their JSON text, which is
						// what gets signed.
						String value = jsonObject.optString(key);
						if (!TextUtils.equals(key, "sign")) {
							map.put(key, value);
						}
					}
					//将map按key从小到大排序
					List<String> mapKeys = new ArrayList<String>(map.keySet());
					// Natural String order is case-sensitive, so uppercase keys sort first.
					// Example: {"b":"2","a":"1","sign":"x"} yields "a=1&b=2".
					Collections.sort(mapKeys);
					//并通过builder，组成 key=value&key1=value1....的形式
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < mapKeys.size(); i++) {
						String key = mapKeys.get(i);
						String value = map.get(key);
						builder.append(key).append('=').append(value);
						if (i != mapKeys.size() - 1) {
							builder.append('&');
						}
					}
					//然后计算签名，比较是否相同
					String signString = builder.toString();
					String sign = SignUtil.getSign(signString);
					String returnedSign = jsonObject.optString(SIGN);
					// An absent or empty sign skips the comparison, so such a record is accepted.
					if (!TextUtils.isEmpty(returnedSign)) {
						if (!TextUtils.equals(returnedSign, sign)) {
							throw new SignMismatchException();
						}
					}
				}

			}
			return response;
		} catch (Throwable t) {
			// Catching Throwable covers the checked SignMismatchException, which this override
			// cannot declare; it and any other error leave as the same object.
			throw QcoinBaseResponseHandler.<RuntimeException>sneakyThrow(t);
		}
	}

	@Override
	public final void onSuccess(Header[] headers, JSONObject response) {
		// The raw-response hook runs for every reply, before the business outcome is known.
		onSuccessed(headers, response);
		// A missing result_code reads as "", which is not "0000" and so goes to onFailed.
		String result_code = response.optString("result_code");
		String err_msg = response.optString("result_msg");
		String err_show_type = response.optString("err_show_type");
		JSONObject record = response.optJSONObject("record");
		if (result_code.equals("0000")) {
			onSuccessed(record);
		} else {
			onFailed(result_code, err_show_type, err_msg);
		}
	}

	@Override
	public final void onFailed(int statusCode) {
		onNetWorkError(statusCode, getErrorMessage(statusCode));
	}

	/**
	 * 网络通信成功
	 */
	public void onSuccessed(Header[] headers, JSONObject response) {

	}

	/**
	 * 网络通信成功，业务成功
	 */
	public abstract void onSuccessed(JSONObject record);

	/**
	 * 网络通信成功，业务失败
	 */
	public abstract void onFailed(String resultCode, String showType,
			String message);

	/**
	 * 网络通信失败
	 */
	public abstract void onNetWorkError(int statusCode, String message);

	protected boolean getBoolValue(String value) {
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		// Only "Y" in either case gives true; null, empty and any other text give false.
		return value.equalsIgnoreCase("Y") ? true : false;
	}

	private String getErrorMessage(int statusCode) {
		String errMsg = "网络错误，获取数据失败";
		if (statusCode == 2) {
			errMsg = "网络数据读写异常";
		} else if (statusCode == 3) {
			errMsg = "网络连接超时";
		} else if (statusCode == 5) {
			errMsg = "网络未知错误";
		} else if (statusCode == 4) {
			errMsg = "网络异常，请切换到net接入点重试";
		} else if (statusCode == -1) {
			errMsg = "网络任务已经被取消";
		} else if (statusCode == 6) {
			errMsg = "安全验证未通过，请检查手机时间是否正确，网络接入点是否为net";
		} else if (statusCode == 7) {
			errMsg = "网络环境异常，请检查网络";
		} else if (statusCode == 8){
			errMsg = "服务器返回异常";
		}
		// Any other code, 0 and 1 included, keeps the generic network-error message.
		return errMsg;
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException, so the compiler accepts the throw,
		// and the erased cast lets the original object propagate untouched.
		throw (T) thrown;
	}

	private static class SignMismatchException extends Exception {

		private static final long serialVersionUID = 5148980031973344696L;

	}

}
