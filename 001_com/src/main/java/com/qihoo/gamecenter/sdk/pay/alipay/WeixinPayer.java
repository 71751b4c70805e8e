/*
 * Places an order through OrderTask with the caller's params, reads the JSON reply, and then
 * either reports a result to the PayListener or starts a payment with the returned paydata.
 * invokeWeixinPay picks the payment route from paydata's channel_type: it either calls
 * FenteNix.startPay with payResultCallback or launches WelcomeActivity for a result.
 * payResultCallback gets the payment outcome, checks the signed result string and maps it to a
 * PayStatus for the listener. pay sets activity, payCallback, orderId and payData, and the later
 * callbacks read them, so pay must run before either payment route can report back.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.utils.RSAHelper;
import com.calnolor.heepay.ui.activity.WelcomeActivity;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayStatus;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.stat.QHStatDo;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayer {
   
	/**
	 * Each pay call overwrites activity and payCallback, and the anonymous callbacks read these
	 * fields later, so they always use the values from the most recent pay call.
	 */
	private Activity activity;
	private PayDelegate.PayListener payCallback;
    boolean paySent = false;
	/**
	 * Set from the order reply's order_id and reported with SUCCESS and ONGOING results; it stays
	 * null until an order reply has been parsed.
	 */
	String orderId = null;
	String payData;
    
	public void pay(Activity activity, String params, PayDelegate.PayListener payCallback ){
		
		this.activity = activity;
		this.payCallback = payCallback;
		(new OrderTask(this.activity, new CancelableCallback() {
            @Override
            public void onParsed(int respCode, String respMessage, JSONObject jsonRes) {
            	
            	// A non-zero respCode means the order request failed before a usable reply
            	// arrived, so the listener gets LOCERROR with the task's message.
            	if(respCode != 0){// loc error
                    WeixinPayer.this.payCallback.onPayResult(PayStatus.LOCERROR, "", respMessage);
                    
                    QHStatDo.event("360sdk_weixin_fail",SdkConfig.buildReasonMap(respMessage));
            	}
            	else{// 下单请求返回
                	int error_code = Integer.MAX_VALUE;
                	String errorMessage = "";
                	if(jsonRes != null){
                        PayLogger.debug("QiHooPayWeixin", "下单请求结果：" + jsonRes.toString());
                    	String json = jsonRes.toString();
                	    // The reply is classified by substring search on its serialized text, not
                	    // by key lookup. The code and paydata case is tested before error_code.
                	    // For example, {"code":"S","paydata":"{...}","order_id":"12"} goes on to
                	    // payment. A non-null reply that matches neither pattern reaches no
                	    // onPayResult call.
                	    if(json.indexOf("paydata") >= 0 && json.indexOf("code") >= 0){

                            String code = jsonRes.optString("code");
                            String paydata = jsonRes.optString("paydata");
                            orderId = jsonRes.optString("order_id");

                            // Only code "S" with a non-empty paydata goes on to payment; every
                            // other combination is reported as a failure.
                            if("S".equals(code) && !TextUtils.isEmpty(paydata) ){
                            	PayLogger.debug("QiHooPayWeixin", "下单成功：准备调用微信支付");
                            	payData = paydata;
                                invokeWeixinPay(paydata);
                            }else{
                            	
                            	PayLogger.debug("QiHooPayWeixin", "下单失败：orderId="+orderId+"，paydata="+paydata);
                            	QHStatDo.event("360sdk_weixin_fail",SdkConfig.buildReasonMap(paydata));// 下单失败
                                // The status depends on whether order_id came back. If it is
                                // non-empty, the listener gets FAILURE with the paydata text as
                                // the message. If it is missing, the listener gets ORDER_FAILURE
                                // with the localized order-failure string, because optString
                                // returns "" for a missing key.
                                WeixinPayer.this.payCallback.onPayResult(orderId!=null&&!TextUtils.isEmpty(orderId) ? PayStatus.FAILURE : PayStatus.ORDER_FAILURE, "", orderId!=null&&!TextUtils.isEmpty(orderId) ? paydata : StringResolver.getString(StringResolver.StringKey.order_num_achieve_fail));
                            }
                            

                        } else if(json.indexOf("error_code") >= 0) {
                        	
                        	error_code = jsonRes.optInt("error_code", Integer.MAX_VALUE);
                        	String errMsg =jsonRes.optString("error");
                        	// error_code 0 with an order_id is reported as SUCCESS at once, with
                        	// no payment step.
                        	if(error_code == 0){
                        		orderId = jsonRes.optString("order_id");
                        		if(!TextUtils.isEmpty(orderId)){
                        			PayLogger.debug("QiHooPayWeixin", "下单成功：不必调用");
                        			WeixinPayer.this.payCallback.onPayResult(PayStatus.SUCCESS,orderId,"");
                        		}else{
                        			PayLogger.debug("QiHooPayWeixin", "下单失败：errCode="+error_code+",orderId="+orderId+"errMsg:"+errMsg);
                                	QHStatDo.event("360sdk_weixin_fail",SdkConfig.buildReasonMap(error_code+":"+errMsg));// 下单失败
                                	// This branch is reached only when orderId is empty, so both
                                	// conditions select ORDER_FAILURE with the localized
                                	// order-failure string.
                                	WeixinPayer.this.payCallback.onPayResult(orderId!=null&&!TextUtils.isEmpty(orderId) ? PayStatus.FAILURE : PayStatus.ORDER_FAILURE, "", orderId!=null&&!TextUtils.isEmpty(orderId) ? errMsg : StringResolver.getString(StringResolver.StringKey.order_num_achieve_fail)); // 下单失败
                        		}
                        	}else{	
                        		PayLogger.debug("QiHooPayWeixin", "下单失败");
                                QHStatDo.event("360sdk_weixin_fail",SdkConfig.buildReasonMap(error_code+":"+errMsg));// 下单失败
                                
                                // Mapping of non-zero codes: 400 and 4009909 give ORDER_FAILURE
                                // with the server's error text. 4010201 and 4010202 give
                                // TOKEN_INVALID, and 4009911 to 4009914 give QT_INVALID, both with
                                // a fixed re-login message. Any other code gives ORDER_FAILURE
                                // with errMsg. For example, error_code 4010202 yields
                                // TOKEN_INVALID.
                                switch(error_code){
                                case 400 :
                                	WeixinPayer.this.payCallback.onPayResult(PayStatus.ORDER_FAILURE, "", jsonRes.optString("error"));
                                	break;
                                case 4009909:
                                    WeixinPayer.this.payCallback.onPayResult(PayStatus.ORDER_FAILURE, "", jsonRes.optString("error"));
                                    break;
                                case 4010201:
                                case 4010202:
                                    WeixinPayer.this.payCallback.onPayResult(PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
                                    break;
                                case 4009911:
                                case 4009912:
                                case 4009914:
                                case 4009913:
                                    WeixinPayer.this.payCallback.onPayResult(PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                                    break;
                                default:
                                	WeixinPayer.this.payCallback.onPayResult(PayStatus.ORDER_FAILURE, "", errMsg); // 下单异常
                                }	
                        		
                        	}
                        }
                	}else{	
                		PayLogger.debug("QiHooPayWeixin", "下单失败");
                        QHStatDo.event("360sdk_weixin_fail",SdkConfig.buildReasonMap(""));// 下单失败
                        // errorMessage is never reassigned, so a null reply body reaches the
                        // listener as ORDER_FAILURE with an empty message.
                        WeixinPayer.this.payCallback.onPayResult(PayStatus.ORDER_FAILURE, "", errorMessage);// 下单异常
                	}
            	}
            }
        })).execute(new String[]{params});
	}
	

    /**
     * resultCode 0 leads to signature checking, 4 reports ONGOING with the current orderId, and
     * any other code reports FAILURE through handleError. The debug log is written after the
     * listener has been notified.
     */
    IPayResultCallback payResultCallback = new IPayResultCallback() {
        public void onPayResult(int resultCode, String signValue, String resultInfo) {
            switch(resultCode) {
                case 0 :
                    handlePayResult(signValue);
                    break;
                case 4:
                    if(payCallback != null) {
                        payCallback.onPayResult(PayStatus.ONGOING, orderId, "支付进行中");
                    }
                    break;
                default :
                    handleError(resultCode, resultInfo);
            }
            PayLogger.debug("QiHooPayWeixin", "requestCode:" + resultCode + ",signvalue:" + signValue + ",resultInfo:" + resultInfo);
        }
        
        private void handlePayResult(String signValue) {
            PayLogger.info("QiHooPayWeixin", "sign = " + signValue);
            // A success code without a signed result string is still treated as a failure and
            // returns the retry-order message.
            if(TextUtils.isEmpty(signValue)){
                PayLogger.debug("QiHooPayWeixin", "pay success,but it's signValue is null");
                QHStatDo.event("360sdk_weixin_fail",SdkConfig.buildReasonMap("没有签名值"));
                if(payCallback != null) {
                    payCallback.onPayResult(PayStatus.FAILURE, "", StringResolver.getString(StringResolver.StringKey.retry_for_recharge_order));
                }
                
                return;
            }
            
            boolean success;
            // Any exception while parsing counts as a failed verification. For example, a value
            // without "&sign=" makes indexOf return -1, and substring then throws.
            try {
                success = verifySignature(signValue);
            } catch (Exception e) {
            	success = false;
            }
            
            if (success){// signature verify success
                QHStatDo.event("360sdk_weixin_success", SdkConfig.getPayStats(activity));
                // 支付完成 直接通知CP
                if (payCallback != null) {// 直接通知支付结果给CP功能
                    payCallback.onPayResult(PayStatus.SUCCESS, orderId,"");
                }
            } else {
            	
            	QHStatDo.event("360sdk_weixin_fail",SdkConfig.buildReasonMap("签名错误"));
                if(payCallback != null) {
                    payCallback.onPayResult(PayStatus.FAILURE, "", StringResolver.getString(StringResolver.StringKey.retry_for_recharge_order));
                }
            }
            
        }
        
        // 格式：transdata=...&sign=...&signtype=RSA
        private boolean verifySignature(String signValue) {
            // The data is cut from the fixed offset "transdata=".length() (10) without checking
            // that prefix. For example, "transdata=a%3D1&sign=xyz&signtype=RSA" yields data "a=1",
            // sign "xyz" and signType "RSA".
            int sep1 = signValue.indexOf("&sign=");
            String data = URLDecoder.decode(signValue.substring("transdata=".length(), sep1));
            int sep2 = signValue.indexOf("&signtype=");
            String sign = URLDecoder.decode(signValue.substring(sep1 + "&sign=".length(), sep2));
            String signType = signValue.substring(sep2 + "&signtype=".length());
            // Only a signtype of exactly "RSA" is accepted, and the decoded data must then verify
            // against the embedded public key; every other case returns false.
            if(signType.equals("RSA") && RSAHelper.verify(data, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk/d5/LVLLX//7bd/sQmPnmqKhBGrMivsxeuZ6K2La2/bQXB+3nxQ4JCS1uYfhyxEhaP/ZLoJHK+x9mjY/l//T8sSqiD4eoHJ91GweZrzKMXd2t0hd/cCVc0inH0VQzArkke95dDNU2tZ9Q2SiOpm5AjzS7706GBXdnTeQ7vhw8QIDAQAB", sign)) {
                return true;
            }
            PayLogger.debug("QiHooPayWeixin", "wrong type ");
            return false;
        }
        
        // sumStatus is only logged. The stats event records the current orderId, and the listener
        // receives FAILURE with the channel's errorInfo.
        private void handleError(int sumStatus, String errorInfo){
        	PayLogger.debug("QiHooPayWeixin", new StringBuilder("failure pay, callback cp errorinfo : ").append(sumStatus).append(",").append(errorInfo).toString());
        	QHStatDo.event("360sdk_weixin_fail",SdkConfig.buildReasonMap("orderId:" + orderId));// 异常
        	
        	if (payCallback != null) {// 通知支付结果给CP功能  失败 
        		payCallback.onPayResult(PayStatus.FAILURE, "", errorInfo);
        	}
        }
    };
    
    
    public void invokeWeixinPay(String payData){
        PayLogger.debug("QiHooPayWeixin", "调用微信支付接口+orderInfo:" + payData);
        
        String bank_trade_code = "";
        String inner_trade_code = "";
        String channoel_type = "";
        
        // If payData is not valid JSON, the error is logged and all three fields stay "". An empty
        // channel type then takes the default startPay route with an empty transid.
        try{
            JSONObject jObj = new JSONObject(payData);
            
            if (jObj != null){
                bank_trade_code = jObj.optString("bank_trade_code");
                inner_trade_code = jObj.optString("inner_trade_code");
                channoel_type = jObj.optString("channel_type");
            }
        } catch(JSONException e) {
            PayLogger.error("QiHooPayWeixin", e.toString());
        } 
        
        // Builds the string transid=<bank_trade_code>&appid=<app id> that is passed to
        // FenteNix.startPay.
        String params = new StringBuilder("transid=").append(bank_trade_code).append("&appid=").append("YOUR_FENTENIX_APP_ID").toString();
        // "IPAY_WEIXIN" hides the loading dialog and then starts FenteNix with request code 403.
        // An empty channel type starts FenteNix without hiding the dialog. "HEEPAY_WEIXIN" reports
        // ONGOING first and then opens the activity. Any other non-empty type starts nothing and
        // reports nothing.
        if(!TextUtils.isEmpty(channoel_type)) {
            if(channoel_type.equals("IPAY_WEIXIN")) {
            	LoadingDialog.INSTANCE.hide();
                FenteNix.startPay(activity, params, payResultCallback, 403);
            } else if(channoel_type.equals("HEEPAY_WEIXIN")) {
                payCallback.onPayResult(PayStatus.ONGOING, orderId, "支付进行中");
                toHeePay(bank_trade_code, inner_trade_code);
            }
        } else {
            FenteNix.startPay(activity, params, payResultCallback, 403);
        }
    }
    
    /**
     * Passes the trade codes as the "tid" and "bn" extras, plus an "aid" extra. Request code 256 *
     * 1024 (262144) reaches the hosting activity's onActivityResult, not payResultCallback.
     */
    private void toHeePay(String bank_trade_code,String inner_trade_code) {
        Bundle bundle = new Bundle();
        bundle.putString("tid", bank_trade_code);
        bundle.putInt("aid", Integer.parseInt("0000000"));
        bundle.putString("bn", inner_trade_code);
        Intent intent = new Intent(activity, WelcomeActivity.class).putExtras(bundle);
        activity.startActivityForResult(intent, 256 * 1024);
    }

}
