/*
 * Sends signed payment-order POSTs in two forms. Both methods fill a map with a fixed bank code,
 * the device SDK level, a credential, the token and a millisecond timestamp. They then add a
 * secure-parameter field derived from those entries, sign the whole map including that field,
 * append the signature, and post to the same endpoint with the constructor's callback. payOrder
 * sends a salted MD5 hash of the password encrypted with AES-CBC; payMobile sends its payPwd
 * string unchanged under another key.
 */
package com.zentero.qcoinpay.request;

import android.app.Activity;
import android.os.Build;

import com.zentero.framework.Logger;
import com.zentero.framework.net.http.RequestBuilder;
import com.zentero.framework.net.http.RequestBuilder.RequestHandle;
import com.zentero.framework.util.BinaryEncoder;
import com.zentero.qcoinpay.QcoinHttpRequest;
import com.zentero.qcoinpay.utils.AesCrypto;
import com.zentero.qcoinpay.utils.HexDigestUtils;
import com.zentero.qcoinpay.utils.PayUtils;

import java.util.HashMap;

public class PayRequest {
    private static final String TAG = "QcoinPay";
    private RequestBuilder.Callback callback = null;
    private Activity mContext = null;

    public PayRequest(Activity activity, RequestBuilder.Callback callback) {
        this.mContext = activity;
        this.callback = callback;
    }

    /**
     * mSecretKey needs at least 16 characters to split into AES key and IV; otherwise the
     * exception is only logged and qid_paypwd is sent as an empty string.
     */
    public RequestHandle payOrder(String payPwd, String token, String mSecretKey) {
        // HashMap has no fixed iteration order, so getSecureParams and signParams see these
        // entries in an unspecified order.
        HashMap<String, String> params = new HashMap<>();
        params.put("bank_code", "MOBILE_QCOIN");
        // SDK level as decimal text, e.g. API level 21 becomes "21".
        params.put("os_version", Build.VERSION.SDK_INT+"");
        String pwd = "";
        try {
            // first 16 chars of the secret key are the AES key, the rest is the IV
            AesCrypto aesCrytoInstance = new AesCrypto(mSecretKey.substring(0, 16), mSecretKey.substring(16, mSecretKey.length()), "AES/CBC/PKCS5Padding", 128);
            // the salted password hash is sent AES-encrypted
            pwd = BinaryEncoder.encode(aesCrytoInstance.encrypt(HexDigestUtils.md5("360pay360" + payPwd)));
        } catch (Exception e) {
            Logger.log(TAG, "Exception", e);
        }
        params.put("qid_paypwd", pwd);
        params.put("token", token);
        params.put("ts", System.currentTimeMillis()+"");
        try {
            // Built from the five base entries before secure_url_paras itself is in the map.
            String parms = PayUtils.getSecureParams(mContext, params, mSecretKey);
            params.put("secure_url_paras", parms);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
        // Signed after secure_url_paras is added so it is covered; if getSecureParams threw, the
        // signature covers only the five base fields.
        String sign = PayUtils.signParams(params, mSecretKey);
        params.put("sign", sign);
        // Only key names are logged, so password and token values stay out of the log.
        Logger.d(TAG, "reqestQcoinPay : " + params.keySet());
        return new RequestBuilder().execute(mContext, RequestBuilder.Method.POST, "https://api.360pay.cn/securePay/payOrder", 
                params, null, callback, true, QcoinHttpRequest.connectTimeout, QcoinHttpRequest.readTimeout);
    }
    
    /**
     * Same fields and signing order as payOrder, except payPwd is sent as yaphonepwd exactly as
     * passed, with no hashing or encryption; the secret key here feeds only the secure field and
     * signature.
     */
    public RequestHandle payMobile(String payPwd, String token, String mSecretKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bank_code", "MOBILE_QCOIN");
        params.put("os_version", Build.VERSION.SDK_INT+"");
        params.put("yaphonepwd", payPwd);
        params.put("token", token);
        params.put("ts", System.currentTimeMillis()+"");
        try {
            String parms = PayUtils.getSecureParams(mContext, params, mSecretKey);
            params.put("secure_url_paras", parms);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
        String sign = PayUtils.signParams(params, mSecretKey);
        params.put("sign", sign);
        Logger.d(TAG, "reqestQcoinMobilePay : " + params.keySet());
        return new RequestBuilder().execute(mContext, RequestBuilder.Method.POST, 
                "https://api.360pay.cn/securePay/payOrder", params, null, callback, true, 
                QcoinHttpRequest.connectTimeout, QcoinHttpRequest.readTimeout);
    }
}
