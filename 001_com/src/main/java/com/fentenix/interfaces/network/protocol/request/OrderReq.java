package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单请求：支付方式、计价点、实付金额（分）、交易号，及可选的支付信息与支付密码（密码加密后上送）
 */
public class OrderReq extends Request {
	int payType;
	String payInfo;
	String feeID;
	int price;
	int ignoreLast;
	String payPwd;
	String transID;

	public OrderReq(int payType, String payInfo, String feeID, int price, int ignoreLast, String payPwd,
			String transID) {
		this.payType = payType;
		this.payInfo = payInfo;
		this.feeID = feeID;
		this.price = price;
		this.ignoreLast = ignoreLast;
		this.payPwd = payPwd;
		this.transID = transID;
	}

	@Override
	protected final JSONObject buildBody(JSONObject jObject) {
		if (jObject == null)
			return null;
		JSONObject json = new JSONObject();
		try {
			json.put("TransID", transID);
			json.put("PayType", payType);
			json.put("FeeID", feeID);
			json.put("Price", price);
			json.put("IgnoreLast", ignoreLast);
			if (!TextUtils.isEmpty(payInfo))
				json.put("PayInfo", payInfo);
			if (!TextUtils.isEmpty(payPwd))
				json.put("PayPwd", AesKeyCryptor.encodePwd(payPwd));
			jObject.put(bodyKey, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	// 不含支付密码
	@Override
	public String toString() {
		return "OrderReq [TransID=" + transID + ", PayType=" + payType + ", FeeID=" + feeID + ", Price=" + price
				+ ", IgnoreLast=" + ignoreLast + "]";
	}
}
