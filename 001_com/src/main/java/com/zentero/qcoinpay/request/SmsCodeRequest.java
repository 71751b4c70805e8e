package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.Logger;
import com.zentero.framework.net.http.RequestBuilder;
import com.zentero.framework.net.http.RequestBuilder.Method;
import com.zentero.framework.net.http.RequestBuilder.RequestHandle;
import com.zentero.qcoinpay.QcoinHttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.utils.PayUtils;

import java.util.LinkedHashMap;

/**
 * 请求支付服务向手机发送短信验证码；应答中的 smscodelen 为验证码位数
 */
public class SmsCodeRequest {

    private static final String TAG = "SmsCodeRequest";

    // 验证码用途
    public enum CodeType {
        /**
         * The constant's name is sent as sms_type, so its spelling is the value on the wire.
         */
        reset_qcoin_paypwd
    }

    private final Context context;
    private final RequestBuilder.Callback callback;

    public SmsCodeRequest(Context context, RequestBuilder.Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public RequestHandle requestCode(String mobile, CodeType type, String token, String secretKey) {
        // A LinkedHashMap keeps insertion order, so secure_url_paras and sign see the fields in a
        // fixed order.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("mobile", mobile);
        params.put("sms_type", type.name());
        params.put("token", token);
        // The timestamp is in milliseconds. It is set before secure_url_paras and sign, so both
        // cover it.
        params.put("ts", System.currentTimeMillis() + "");
        try {
            params.put("secure_url_paras", PayUtils.getSecureParams(context, params, secretKey));
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
        // sign comes last, over every field put before it, including secure_url_paras when that
        // was added.
        params.put("sign", PayUtils.signParams(params, secretKey));
        return new RequestBuilder().execute(context, Method.POST, ApiUrls.sendSmsCodeUrl, params, null, callback,
                true, QcoinHttpRequest.connectTimeout, QcoinHttpRequest.readTimeout);
    }
}
