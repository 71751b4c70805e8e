package com.zentero.qcoinpay;

import android.content.Context;
import android.text.TextUtils;

import com.zentero.framework.Logger;
import com.zentero.framework.http.AsyncHttpClient;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.utils.RsaCipherUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 以当前登录用户（PayConfig 中的 qid 与 Q、T 两个 cookie）的身份向支付服务发表单请求，结果交给
 * QcoinBaseResponseHandler。须在主线程调用。
 */
public class QcoinHttpRequest {

    private static final String TAG = "QcoinHttpRequest";

    // 连接与读取超时（毫秒）
    public static int connectTimeout = 20 * 1000;
    /**
     * send passes only the larger of the two values, so with these defaults the client timeout is
     * 30000 ms.
     */
    public static int readTimeout = 30 * 1000;

    private final Context context;

    public QcoinHttpRequest(Context context) {
        this.context = context;
    }

    public void sendRequest(String url, RequestParams params, QcoinBaseResponseHandler handler) {
        send(url, null, params, handler);
    }

    /**
     * 参数 rsa_flag 为 "Y" 时，其中的密码 paypwd 先用支付服务的公钥加密再发出
     */
    public void sendSecureRequest(String url, Map<String, String> headers, RequestParams params,
            QcoinBaseResponseHandler handler) {
        // Only the exact value "Y" triggers encryption. Without a paypwd the params go out
        // unchanged.
        if (params != null && "Y".equals(params.getParams().get("rsa_flag"))) {
            String pwd = params.getParams().get("paypwd");
            if (pwd != null) {
                String encrypted = RsaCipherUtil.encryptByPublicKey(pwd);
                // If encryption fails, nothing is sent and the handler gets failure code 5, so
                // paypwd never leaves in plain form.
                if (encrypted == null) {
                    Logger.e(TAG, "encrypt paypwd failed");
                    handler.sendFailedMessage(5);
                    return;
                }
                // This overwrites paypwd in the caller's own params. Sending the same params again
                // would encrypt the ciphertext a second time.
                params.put("paypwd", encrypted);
            }
        }
        send(url, headers, params, handler);
    }

    private void send(String url, Map<String, String> headers, RequestParams params,
            QcoinBaseResponseHandler handler) {
        RequestParams rp = params != null ? params : new RequestParams();
        // A qid the caller already put in params wins over PayConfig.qid.
        if (!TextUtils.isEmpty(PayConfig.qid) && !rp.getParams().containsKey("qid")) {
            rp.put("qid", PayConfig.qid);
        }
        Map<String, String> all = new HashMap<String, String>();
        if (headers != null) {
            all.putAll(headers);
        }
        // Added when either cookie is set, with a missing one sent empty, e.g. "Q=abc;T=". Because
        // it is put after putAll, it replaces any Cookie passed in headers.
        if (!TextUtils.isEmpty(PayConfig.qcookie) || !TextUtils.isEmpty(PayConfig.tcookie)) {
            all.put("Cookie", "Q=" + nullToEmpty(PayConfig.qcookie) + ";T=" + nullToEmpty(PayConfig.tcookie));
        }
        AsyncHttpClient client = new AsyncHttpClient(context);
        client.setTimeout(Math.max(connectTimeout, readTimeout));
        client.post(url, rp, all, handler);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
