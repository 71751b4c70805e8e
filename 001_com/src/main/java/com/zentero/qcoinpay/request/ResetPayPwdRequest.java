/*
 * Submits a payment password reset, proved either by a security question and answer or by an SMS
 * code. Each method MD5-hashes the new password twice, once behind a fixed prefix and once bare,
 * and the question variant hashes the answer with the same prefix. These hex digests are sent
 * without encryption, and the by field names which proof is present. As with the other request
 * builders, an ordered map gets a secure-parameter field derived from its base entries, then a
 * signature over everything, and is posted to one shared endpoint through the constructor's
 * callback.
 */
package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.Logger;
import com.zentero.framework.net.http.RequestBuilder;
import com.zentero.framework.net.http.RequestBuilder.Method;
import com.zentero.framework.net.http.RequestBuilder.RequestHandle;
import com.zentero.qcoinpay.QcoinHttpRequest;
import com.zentero.qcoinpay.utils.HexDigestUtils;
import com.zentero.qcoinpay.utils.PayUtils;

import java.util.LinkedHashMap;

public class ResetPayPwdRequest {

    private final String tag = "ResetPwdPay";

    
    private Context context;
    private RequestBuilder.Callback callback;
    
    public ResetPayPwdRequest(Context context, RequestBuilder.Callback callback) {
        this.context = context;
        this.callback = callback;
    }
    
    
    /**
     * Same twelve prompts as InitPayPwdRequest.questions; que is sent as given and never checked
     * against this list.
     */
    public static final String questions[] = {"您的宠物叫什么名字", "您的第一所学校叫什么名字",
    "您最喜欢哪只球队" , "您母亲的名字", "您第一辆车的牌子", "您的出生地", "您最喜爱的明星",
    "您最喜爱的城市", "您父亲的生日", "您最喜爱的食物", "您初中英语老师的名字", "您最喜爱哪款车"};
    

    /**
     * scretkey is used only for the secure field and signature, so no key/IV split happens here.
     * If an MD5 call throws, that field and any later ones stay empty, yet the request is still
     * sent.
     */
    public RequestHandle resetPayPwdByQuestion(String payPwdo, String que, String answer, String token, String scretkey) {
        
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        
        String ts = System.currentTimeMillis() + "";
        String mPayPwd = "";
        String mPayPwdo = "";
        String mAnswer = "";
        try {
            // salted hashes of the new password and the answer, plus the plain hash of the password
            mPayPwd = HexDigestUtils.md5("360pay360"+payPwdo);
            mPayPwdo = HexDigestUtils.md5(payPwdo);
            mAnswer = HexDigestUtils.md5("360pay360"+answer);
        } catch (Exception e) {
            Logger.e(tag, "Execption", e);
        }
        
        
        // Marks this as the question variant; the SMS method sends sms_code and reset_smscode in
        // place of the question and answer fields.
        params.put("by", "question");
        params.put("reset_question", que);
        params.put("reset_answer", mAnswer);
        params.put("reset_paypass", mPayPwd);
        params.put("reset_paypass_md5", mPayPwdo);
        params.put("token", token);
        params.put("ts", ts);
        
        // Logs key names only, never the hashed values.
        Logger.e("ori params", params.keySet().toString());
        
        try {
            // Derived from the seven base entries; a failure leaves the key out and signing
            // continues.
            params.put("secure_url_paras", PayUtils.getSecureParams(context, params, scretkey));
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        }
        
        // The signature covers secure_url_paras and all base fields; sign itself is added
        // afterwards.
        String sign = PayUtils.signParams(params, scretkey);
        
        params.put("sign",sign);

        Logger.e(tag, params.keySet().toString());
        
        return new RequestBuilder().execute(context, Method.POST, "https://api.360pay.cn/securePay/resetQcoinPayPwd", params, null, callback, true,
    	        QcoinHttpRequest.connectTimeout, QcoinHttpRequest.readTimeout);
    }
    
    /**
     * Same flow with six base fields: the SMS code goes out as given, and no answer is hashed.
     */
    public RequestHandle resetPayPwdBySms(String smsCode, String payPwd, String token, String scretkey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        
        String ts = System.currentTimeMillis() + "";
        String mPayPwdo = "";
        String mPayPwd = "";
        try {
            mPayPwd = HexDigestUtils.md5("360pay360"+payPwd);
            mPayPwdo = HexDigestUtils.md5(payPwd);
        } catch (Exception e) {
            Logger.e(tag, "Execption", e);
        }

        
        
        params.put("by", "sms_code");
        params.put("reset_smscode", smsCode);
        params.put("reset_paypass", mPayPwd);
        params.put("reset_paypass_md5", mPayPwdo);
        params.put("token", token);
        params.put("ts", ts);
        
        try {
            params.put("secure_url_paras", PayUtils.getSecureParams(context, params, scretkey));
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        }
        
        String sign = PayUtils.signParams(params, scretkey);
        
        params.put("sign",sign);

        Logger.e(tag, params.keySet().toString());
        
        // Both methods post to the same endpoint; only the by value and the proof fields set them
        // apart.
        return new RequestBuilder().execute(context, Method.POST, "https://api.360pay.cn/securePay/resetQcoinPayPwd", params, null, callback, true,
    	        QcoinHttpRequest.connectTimeout, QcoinHttpRequest.readTimeout);
    	
    }
}
