/*
 * Submits a payment password setup together with a security question and answer, as one signed
 * POST. initPayPwd hashes both password arguments and the answer with MD5 and encrypts each hash
 * with AES-CBC, using a key and IV cut from scretkey. It places these in an ordered map with the
 * question, token and timestamp, adds a secure-parameter field derived from that map, then a
 * signature over everything, and posts it with the callback given at construction.
 */
package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.Logger;
import com.zentero.framework.net.http.RequestBuilder;
import com.zentero.framework.net.http.RequestBuilder.Method;
import com.zentero.framework.net.http.RequestBuilder.RequestHandle;
import com.zentero.framework.util.BinaryEncoder;
import com.zentero.qcoinpay.QcoinHttpRequest;
import com.zentero.qcoinpay.utils.AesCrypto;
import com.zentero.qcoinpay.utils.HexDigestUtils;
import com.zentero.qcoinpay.utils.PayUtils;

import java.util.LinkedHashMap;

public class InitPayPwdRequest {

    private final String tag = "ResetPwdPay";

    
    private Context context;
    private RequestBuilder.Callback callback;
    
    public InitPayPwdRequest(Context context, RequestBuilder.Callback callback) {
        this.context = context;
        this.callback = callback;
    }
    
    
    /**
     * Twelve security question prompts. The question argument of initPayPwd is sent as passed and
     * is never checked against this array; shortQuestions repeats the last six entries in the same
     * order.
     */
    public static final String questions[] = { "您的宠物叫什么名字", "您的第一所学校叫什么名字",
            "您最喜欢哪只球队", "您母亲的名字", "您第一辆车的牌子", "您的出生地", "您最喜爱的明星",
            "您最喜爱的城市", "您父亲的生日", "您最喜爱的食物", "您初中英语老师的名字", "您最喜爱哪款车" };

    public static final String shortQuestions[] = {"您最喜爱的明星", "您最喜爱的城市", "您父亲的生日",
        "您最喜爱的食物", "您初中英语老师的名字", "您最喜爱哪款车"};

    /**
     * scretkey needs at least 16 characters for the key/IV split; a shorter one makes substring
     * throw inside the try, which is only logged, so every encrypted field goes out as an empty
     * string.
     */
    public RequestHandle initPayPwd(String confirmPayPwd, String payPwdo, String question, String answer, String token, String scretkey) {

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        
        // Milliseconds since the epoch as decimal text; it is in the map before the secure field
        // and signature are computed, so both cover it.
        String ts = System.currentTimeMillis() + "";
        String mPayPwd = "";
        String mPayPwdo = "";
        String reConfirmPayPwd = "";
        String mAnswer = "";
        try {
            // first 16 chars of the secret key are the AES key, the rest is the IV
            AesCrypto aesCrytoInstance = new AesCrypto(
                    scretkey.substring(0, 16), scretkey.substring(16,
                            scretkey.length()), "AES/CBC/PKCS5Padding", 128);
            mPayPwd = BinaryEncoder.encode(aesCrytoInstance.encrypt(HexDigestUtils.md5(confirmPayPwd)));
            byte[] encryptedPayPwd = aesCrytoInstance.encrypt(HexDigestUtils.md5("360pay360"+payPwdo));
            mPayPwdo = BinaryEncoder.encode(aesCrytoInstance.encrypt(HexDigestUtils.md5(payPwdo)));
            reConfirmPayPwd = BinaryEncoder.encode(encryptedPayPwd);
            mAnswer = BinaryEncoder.encode(aesCrytoInstance.encrypt(HexDigestUtils.md5("360pay360"+answer)));
        } catch (Exception e) {
            Logger.e(tag, "Execption", e);
        }

        // paypwd carries the encrypted salted hash of payPwdo, paypwdo its encrypted unsalted
        // hash, and loginpwd the encrypted unsalted hash of confirmPayPwd. LinkedHashMap keeps
        // this insertion order for the calls below.
        params.put("answer", mAnswer);
        params.put("loginpwd", mPayPwd);
        params.put("paypwd", reConfirmPayPwd);
        params.put("paypwdo", mPayPwdo);
        params.put("question", question);
        params.put("token", token);
        params.put("ts", ts);
        
        try {
            // Derived from the seven entries above; if it throws, the key is simply absent and
            // signing still goes ahead.
            params.put("secure_url_paras", PayUtils.getSecureParams(context, params, scretkey));
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        }
        
        // Computed after secure_url_paras is added, so the signature covers it and the seven base
        // fields, but not the sign entry put next.
        String sign = PayUtils.signParams(params, scretkey);

        params.put("sign", sign);

        return new RequestBuilder().execute(context, Method.POST, "https://api.360pay.cn/securePay/initQidPaypwd", 
                params, null, callback, true, QcoinHttpRequest.connectTimeout, QcoinHttpRequest.readTimeout);
    }
}
