/*
 * Places an order through OrderTask and, when the response carries pay data, runs the Alipay
 * PayTask on a background thread and reports the outcome to a PayListener. pay stores the activity
 * and listener that the later steps read, so it must be called before runAlipayTask. The order
 * response is sorted by whether its text contains "paydata" and "code" or "error_code" and mapped
 * to PayStatus values. The Alipay result string comes back as message 2 on resultHandler and is
 * parsed there. payInProgress blocks a second Alipay call until that message arrives.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayStatus;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayPayment {
    /**
     * Set in runAlipayTask and cleared only when message 2 is handled.
     */
    boolean payInProgress = false;
    String payData;
    /**
     * Filled from the order response and reported in success and pending callbacks and in failure
     * stat reasons.
     */
    String orderId = null;
    private Activity activity;
    /**
     * Maps Alipay status codes to messages; only 9000 and 8000 are looked up below.
     */
    private static final Map resultMessages = new HashMap();
    private PayListener payCallback;

    static {
        resultMessages.put("9000", "支付成功");
        resultMessages.put("8000", "支付结果确认中");
        resultMessages.put("4000", "系统异常");
        resultMessages.put("4001", "数据格式不正确");
        resultMessages.put("6001", "用户中途取消支付操作");
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates this
     * object, so that thread needs a Looper.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Queued one second after the thread starts. If PayTask returns in under a second,
                // message 2 is handled before this one.
                case 1:
                    payCallback.onPayStatus(true, "");
                    break;
                case 2: {
                    payInProgress = false;
                    String resultStr = (String) msg.obj;
                    if (!TextUtils.isEmpty(resultStr)) {
                        PayLogger.debug("QiHooPayAlipay", "支付宝支付接口通知result:" + resultStr);
                        String strRet = resultStr;
                        String statusCode = "";
                        // Takes the text between "resultStatus={" and the next "};", e.g.
                        // resultStatus={9000};memo={} gives "9000"; when the marker is absent,
                        // statusCode stays empty and the result is a failure.
                        String suffix = "resultStatus={";
                        int x = strRet.indexOf(suffix);
                        if (x > -1) {
                            int y = x + suffix.length();
                            statusCode = strRet.substring(y, strRet.indexOf("};", y));
                            PayLogger.debug("QiHooPayAlipay", "支付宝支付接口通知statusCode:" + statusCode);
                        }

                        String tradeNo = null;
                        // Extracts the value inside out_trade_no="..." only for the log.
                        String prefix = "out_trade_no=\"";
                        int m = strRet.indexOf(prefix);
                        if (m > -1) {
                            int n = m + prefix.length();
                            tradeNo = strRet.substring(n, strRet.indexOf("\"", n));
                        }
                        PayLogger.debugParts("QiHooPayAlipay", "tradeNo = ", TextUtils.isEmpty(tradeNo) ? "" : tradeNo);
                        // Status 9000 also needs success="true" to count as a success. If that
                        // marker is missing, succ keeps the marker text, which is not "true", so
                        // the result is reported as ONGOING.
                        if (statusCode.equals("9000")) {
                            String successstring = "success=\"";
                            String succ = successstring;
                            int s = strRet.indexOf(successstring);
                            if (s > -1) {
                                int y = s + successstring.length();
                                succ = strRet.substring(y, strRet.indexOf("\"", y));
                            }
                            PayLogger.debugParts("QiHooPayAlipay", "success = ", succ);
                            if (succ.equalsIgnoreCase("true")) {
                                QHStatDo.event("360sdk_alipay_success",
                                        SdkConfig.getPayStats(activity));
                                if (payCallback != null) {
                                    payCallback.onPayResult(PayDelegate.PayStatus.SUCCESS, orderId, (String) resultMessages.get("9000"));
                                }
                            } else if (payCallback != null) {
                                payCallback.onPayResult(PayDelegate.PayStatus.ONGOING, orderId, (String) resultMessages.get("8000"));
                            }
                        } else {
                            // 8000 is reported as still pending; every other status, including an
                            // empty one, is a failure with an empty order id.
                            if (statusCode.equals("8000")) {
                                if (payCallback != null) {
                                    payCallback.onPayResult(PayDelegate.PayStatus.ONGOING, orderId, (String) resultMessages.get("8000"));
                                }
                            } else {
                                QHStatDo.event("360sdk_alipay_fail",
                                        SdkConfig.buildReasonMap(new StringBuilder().append("orderId:").append(orderId).toString()));
                                if (payCallback != null) {
                                    payCallback.onPayResult(PayDelegate.PayStatus.FAILURE, "", StringResolver.getString(StringKey.retry_for_recharge_order));
                                }
                            }
                        }
                    } else {
                        // A null or empty result string is treated as a failure.
                        PayLogger.debug("QiHooPayAlipay", "支付宝支付接口通知result:TextUtils.isEmpty(strRet)==true");
                        QHStatDo.event("360sdk_alipay_fail", SdkConfig.buildReasonMap(new StringBuilder().append("orderId:").append(orderId).toString()));
                        if (payCallback != null) {
                            payCallback.onPayResult(PayDelegate.PayStatus.FAILURE, "", StringResolver.getString(StringKey.retry_for_recharge_order));
                        }
                    }
                }
                break;
            }
        }
    };


    /**
     * 下单，成功后调用支付宝支付
     */
    public void pay(Activity activity, String orderUrl, final PayListener paycallback) {
        this.activity = activity;
        this.payCallback = paycallback;

        // OrderTask fetches orderUrl. A non-zero status reports LOCERROR with the task's message;
        // a zero status with null json sends no callback.
        new OrderTask(activity, new CancelableCallback() {
            @Override
            public void onParsed(int status, String message, JSONObject json) {
                if (status != 0) {
                    payCallback.onPayResult(PayStatus.LOCERROR, "", message);
                    QHStatDo.event("360sdk_alipay_fail", SdkConfig.buildReasonMap(message));
                } else if (json != null) {
                    PayLogger.debug("QiHooPayAlipay", "json:" + json.toString());
                    String content = json.toString();
                    // Both checks search the serialized JSON text, so a match can come from a key
                    // or from a value.
                    if ((content.indexOf("paydata") >= 0) && (content.indexOf("code") >= 0)) {
                        String code = json.optString("code");
                        String paydata = json.optString("paydata");
                        orderId = json.optString("order_id");
                        // Only code "success" with non-empty pay data goes on to Alipay.
                        if ("success".equals(code) && !TextUtils.isEmpty(paydata)) {
                            PayLogger.debug("QiHooPayAlipay", "下单成功：准备调用支付宝");
                            payData = paydata;
                            runAlipayTask(payData);
                        } else {
                            PayLogger.debug("QiHooPayAlipay", "下单失败：orderId="+orderId+"，paydata="+paydata);
                            QHStatDo.event("360sdk_weixin_fail",
                                    SdkConfig.buildReasonMap(paydata));
                            // An empty order id gives ORDER_FAILURE with a fixed message;
                            // otherwise FAILURE, with the paydata text as the message.
                            PayStatus status1 = TextUtils.isEmpty(orderId) ? PayStatus.ORDER_FAILURE : PayStatus.FAILURE;
                            String res = TextUtils.isEmpty(orderId) ? StringResolver.getString(StringKey.order_num_achieve_fail) : paydata;
                            payCallback.onPayResult(status1, "", res);
                        }
                    } else if (content.indexOf("error_code") >= 0) {
                        // A missing error_code defaults to Integer.MAX_VALUE, which falls through
                        // to ORDER_FAILURE with the error text.
                        int error_code = json.optInt("error_code", Integer.MAX_VALUE);
                        String errMsg = json.optString("error");
                        // Code 0 with an order id means the order is already paid and is reported
                        // as SUCCESS without calling Alipay.
                        if (error_code == 0) {
                            orderId = json.optString("order_id");
                            if (!TextUtils.isEmpty(orderId)) {
                                PayLogger.debug("QiHooPayAlipay", "下单成功：不必调用支付宝");
                                payCallback.onPayResult(PayStatus.SUCCESS, orderId, "");

                            } else {
                                PayLogger.debug("QiHooPayAlipay", "下单失败：errCode=0,orderId="+orderId+"errMsg:"+errMsg);
                                QHStatDo.event("360sdk_weixin_fail",
                                        SdkConfig.buildReasonMap(error_code+":"+errMsg));
                                // orderId is empty in this branch, so this always yields
                                // ORDER_FAILURE with the fixed message.
                                PayStatus status1 = TextUtils.isEmpty(orderId) ? PayStatus.ORDER_FAILURE : PayStatus.FAILURE;
                                String res = TextUtils.isEmpty(orderId) ? StringResolver.getString(StringKey.order_num_achieve_fail) : errMsg;
                                payCallback.onPayResult(status1, "", res);
                            }
                        }else {
                            PayLogger.debug("QiHooPayAlipay", "下单失败");
                            QHStatDo.event("360sdk_alipay_fail",
                                    SdkConfig.buildReasonMap(error_code+":"+errMsg));
                            // Codes 400 and 4009909 map to ORDER_FAILURE, 4010201 and 4010202 to
                            // TOKEN_INVALID, and 4009911 to 4009914 to QT_INVALID.
                            if (error_code == 400 || error_code == 4009909) {
                                payCallback.onPayResult(PayStatus.ORDER_FAILURE, "", json.optString("error"));
                            } else if (error_code == 4010201 || error_code == 4010202) {
                                payCallback.onPayResult(PayStatus.TOKEN_INVALID,"","登录已失效,请重新登录");
                            } else if (error_code == 4009911 || error_code == 4009912 || error_code == 4009914 || error_code == 4009913) {
                                payCallback.onPayResult(PayStatus.QT_INVALID, "","登录已失效,请重新登录");
                            } else {
                                payCallback.onPayResult(PayStatus.ORDER_FAILURE, "", errMsg);
                            }
                        }
                    }
                }
            }
        }).execute(new String[]{orderUrl});
    }


    /**
     * 在后台线程中调用支付宝支付，结果通过 resultHandler 回传
     */
    public void runAlipayTask(final String payInfo) {
        // Returns without any callback while an earlier Alipay call is still waiting for its
        // result.
        if (payInProgress) {
            // 不允许重复调用
            return;
        }
        PayLogger.debug("QiHooPayAlipay", "支付宝支付接口支付接口调用runAliPayTask");
        payInProgress = true;
        Thread task = new Thread() {
            @Override
            public void run() {
                resultHandler.sendEmptyMessageDelayed(1, 1000);
                PayTask alipay = new PayTask(activity);
                // Blocks this background thread until Alipay returns its result string.
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result;
                // Hands the result back to the handler's thread, where the parsing and the
                // listener calls happen.
                resultHandler.sendMessage(msg);
            }
        };
        task.start();
    }
}
