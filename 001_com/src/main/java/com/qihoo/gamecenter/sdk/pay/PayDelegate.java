/*
 * Routes a payment request to a channel flow chosen by the pay type's bank code and reports
 * progress through a PayListener. delegatePay stores the intent, context, type and listener on the
 * single enum instance, calls onPayStart, then dispatches to bank quick pay (new order or
 * confirm), Alipay, WeChat, prepaid card or 360bi credit. The bank-order, confirm and card flows
 * take the syncLocked flag with tryLock before running a network task and release it with unlock
 * when the task calls back. A successful order is then checked with
 * BankCardManager.queryPayResult, whose code maps to SUCCESS (0), FAILURE (1) or ONGOING (any
 * other value).
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayPayment;
import com.qihoo.gamecenter.sdk.pay.alipay.WeixinPayer;
import com.qihoo.gamecenter.sdk.pay.data.BankCardManager;
import com.qihoo.gamecenter.sdk.pay.credit.CreditPayer;
import com.qihoo.gamecenter.sdk.pay.task.BankCardOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.BankCardOrderTask.BankCardOrderResult;
import com.qihoo.gamecenter.sdk.pay.task.MMBankCardConfirmPayTask;
import com.qihoo.gamecenter.sdk.pay.task.MMBankCardConfirmPayTask.ConfirmPayResult;
import com.qihoo.gamecenter.sdk.pay.task.OrderPayTask;
import com.qihoo.gamecenter.sdk.pay.task.OrderPayTask.OrderPayResult;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderInfo.PayOrderExtra;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayRecordStore;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

/**
 * Single shared instance: each delegatePay call not turned away by the lock overwrites the stored intent, context, pay type
 * and listener, so a second call before earlier callbacks finish makes those callbacks read the
 * newer values.
 */
public enum PayDelegate {
	INSTANCE;
	
    /**
     * Read later by the task callbacks for the isRecharge and access_token extras, so it must stay
     * set until those callbacks run.
     */
    private Intent payIntent;
    private Context context;
    
    private PayType payType;
    private PayListener listener;
    
    /**
     * Set by tryLock and cleared at the start of each task callback; while true, delegatePay turns
     * away quick-pay and card requests.
     */
    public boolean syncLocked = false;
    
    /**
     * The listener must be non-null or IllegalArgumentException is thrown. The first extra
     * argument picks the quick-pay step: "do_pay_confirm" confirms an existing order, anything
     * else places a new one. A bank code matching no branch gets onPayStart and nothing more.
     */
    public void delegatePay(Context context, Intent payIntent, PayType payType, String[] params,  PayListener listener, String... args) {
        // The busy path returns before the stored fields are overwritten, so callbacks already in
        // flight keep their values; the caller receives onPayStart but no result.
        if (syncLocked && isLockedPayType(payType.getBankCode())) {
            PayLogger.log("PayDelegate", "delegatePay_syncLock");
            if (listener == null) {
                throw new IllegalArgumentException("@PayDelegate: pay listener can't be null!");
            }
            listener.onPayStart();
            return;
        }
        // The fields are overwritten before the null-listener check, so a rejected call still
        // replaces the previous values.
        this.payIntent = payIntent;
        this.context = context;
        this.payType = payType;
        this.listener = listener;
        
        PayLogger.log("PayDelegate", "delegatePay");
        
        if (this.listener == null) {
            throw new IllegalArgumentException("@PayDelegate: pay listener can't be null!");
        }
        listener.onPayStart();
        
        String type = payType.getBankCode();
        PayLogger.log("PayDelegate", "mPayType.getPayType():" + type);
        // Codes are compared ignoring case, so "zfb" and "ZFB" take the same branch.
        if ("BANK_QUICKPAY".equalsIgnoreCase(type)) {
            if ("do_pay_confirm".equalsIgnoreCase(DisplayUtil.getStringArg(0, args))) {
                doQuickPayConfirm(params);
            } else {
                // A missing isRecharge extra counts as false.
                doBankCardPay(params, this.payIntent.getBooleanExtra("isRecharge", false));
            }
        } else if ("zfb".equalsIgnoreCase(type)) {
            payByAlipay(this.payIntent.getBooleanExtra("isRecharge", false));
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(type)) {
            payByWeixin(this.payIntent.getBooleanExtra("isRecharge", false));
        } else if ("JCARD".equalsIgnoreCase(type) || "MOBILE_CARD".equalsIgnoreCase(type)) {
            doCardPay(params);
        } else if ("360bi".equalsIgnoreCase(type)) {
            pay360Bi();
        }
    }
    
    private void doBankCardPay(String[] params, boolean isRecharge) {
        // tryLock returns true when the flag is already held; the call then ends silently, so the
        // listener gets no result after onPayStart.
        if (tryLock()) {
            PayLogger.log("PayDelegate", "doBankCardOrderPay_syncLock");
            return;
        }
        PayLogger.log("PayDelegate", "doBankCardOrderPay下单");
        BankCardOrderTask task = new BankCardOrderTask(context, isRecharge,
                new ResultCallback<BankCardOrderResult>() {

                    @Override
                    public void onComplete( int code, String message, final BankCardOrderResult result) {
                    	
                    	// Unlocking first means every return below releases the lock, including
                    	// the error paths.
                    	unlock();

                        // Any nonzero task code is shown as a network error toast and reported as
                        // LOCERROR with an empty order id and the task's message.
                        if (code != 0) {
                            ToastUtil.show(context,StringResolver
                                            .resolve(StringKey.network_not_connected),
                                    Toast.LENGTH_SHORT,Gravity.BOTTOM);
                            listener.onPayResult(PayStatus.LOCERROR, "", message);
                            return;
                        }
                        if (null == result) {
                            listener.onPayResult(PayStatus.FAILURE, "", "支付失败，请重试！");
                            return;
                        }

                        if (result.isSuccess()) {
                        	final boolean isPayPwdNeeded = result.isPayPwdNeeded();
                            final boolean isSmsNeeded = result.isSmsNeeded();
                            // The order needs a further step; the status encodes which one, e.g.
                            // password needed and SMS not needed gives PAY_PWD_NEEDED, while
                            // neither gives CONFIRM_NEEDED.
                            if (result.isNeedVerify()) {
                            	
                                final boolean hasSentSms = result.hasSentSms();
                                
                                PayStatus status = PayStatus.FAILURE;
                                if (isPayPwdNeeded && isSmsNeeded ) {
                                	status = PayStatus.PWD_AND_SMS_NEEDED;
                                } else if (isPayPwdNeeded) {
                                	status = PayStatus.PAY_PWD_NEEDED;
                                } else if (isSmsNeeded) {
                                	status = PayStatus.VERIFY_NEEDED;
                                } else {
                                	status = PayStatus.CONFIRM_NEEDED;
                                }

                                int smsCodeLen = result.getSmsCodeLen();
                                String channelType = result.getChannelType();

                                // A fresh map replaces the constant's extras each time, with
                                // values stored as strings, e.g. an SMS code length of 6 becomes
                                // "6".
                                status.extras = new HashMap();
                                status.extras.put("has_send_sms", String.valueOf(hasSentSms));
                                status.extras.put("smscodelen", String.valueOf(smsCodeLen));
                                status.extras.put("channel_type", channelType);
                                status.extras.put("interval", String.valueOf(result.getInterval()));

                                listener.onPayResult(status, result.getOrderId(), result.getMessage());
                            } else {
                            	
                            	// No verification is needed, so the final status is fetched from
                            	// the server using the order id and the intent's access token.
                            	BankCardManager.queryPayResult(context,
                            			UserSession.getUserId(),
                                        result.getOrderId(), payIntent.getStringExtra("access_token"), new BankCardManager.PayResultCallback() {
											@Override
											public void onPayResult(int code, String message, PayOrderExtra extra) {
												
												PayStatus status = PayStatus.FAILURE;
												// The last pay type is saved on success and also on
												// any code other than 0 or 1, so an undecided
												// payment still remembers the channel; a failure
												// saves nothing.
												if(code == 1){
													status = PayStatus.FAILURE;
												} else if(code == 0){
													status = PayStatus.SUCCESS;
													PayRecordStore.saveLastPayType(context, payType.getBankCode());
												} else {
													status = PayStatus.ONGOING;
        											//未知情况也记录一次
        											PayRecordStore.saveLastPayType(context, payType.getBankCode());
												}
												listener.onPayResultWithData(status, result.getOrderId(), message, extra);
											}
										});
                            }
                        } else {
                            // A result that is not successful is passed on with the server's order
                            // id and message.
                            listener.onPayResult(PayStatus.FAILURE, result.getOrderId(), result.getMessage());
                        }
                    }
                }, payIntent);

        task.execute(params);
    }
    
    /**
     * Second quick-pay step, used after the order flow reported a verification status; it shares
     * the lock and the same result query.
     */
    private void doQuickPayConfirm(String[] params) {
        if (tryLock()) {
            return;
        }

        MMBankCardConfirmPayTask task = new MMBankCardConfirmPayTask(context, payIntent, 
        		new ResultCallback<ConfirmPayResult>() {

					@Override
					public void onComplete(int code, String message, final ConfirmPayResult result) {
                    	
                    	unlock();

                        if (code != 0) {
                            ToastUtil.show(context,StringResolver
                                            .resolve(StringKey.network_not_connected),
                                    Toast.LENGTH_SHORT, Gravity.BOTTOM);
                            listener.onPayResult(PayStatus.LOCERROR, "", message);
                            return;
                        }
                        if (null == result) {
                            listener.onPayResult(PayStatus.FAILURE, "", "支付失败，请重试！");
                            return;
                        }
                        
                        if(result.isSuccess()) {
                            BankCardManager.queryPayResult(context,
                            		UserSession.getUserId(),
                                    result.getOrderId(), payIntent.getStringExtra("access_token"), new BankCardManager.PayResultCallback() {
    									@Override
    									public void onPayResult(int code, String message, PayOrderExtra extra) {
    										
    										PayStatus status = PayStatus.FAILURE;
    										if(code == 1){
    											status = PayStatus.FAILURE;
    										} else if(code == 0){
    											status = PayStatus.SUCCESS;
    											PayRecordStore.saveLastPayType(context, payType.getBankCode());
    										} else {
        										status = PayStatus.ONGOING;
        										//未知情况也记录一次
        					                    PayRecordStore.saveLastPayType(context, payType.getBankCode());
    										}
    										listener.onPayResultWithData(status, result.getOrderId(), message, extra);
    									}
    								});
                        } else {
                            boolean orderBlocked = result.isOrderBlocked();
                            // A blocked order is reported as VERIFY_INCORRECT instead of a plain
                            // failure, in both cases with the result's error text.
                            if (orderBlocked) {
                                listener.onPayResult(PayStatus.VERIFY_INCORRECT, result.getOrderId(), result.getError());
                            } else {
                                listener.onPayResult(PayStatus.FAILURE, result.getOrderId(), result.getError());
                            }
                        }
					}
                });
        task.execute(params);
    }
    
    private void payByAlipay(boolean isRecharge) {
    	AlipayPayment alipay = new AlipayPayment();
    	// The stored context is cast to Activity, so a non-Activity context throws
    	// ClassCastException; this path takes no lock.
    	alipay.pay((Activity) this.context, PayActionLauncher.buildOrderUrl(context, payIntent, isRecharge), listener);
    }
    
    private void payByWeixin(boolean isRecharge) {
        WeixinPayer wxp = new WeixinPayer();
        wxp.pay((Activity) this.context, PayActionLauncher.buildOrderUrl(context, payIntent, isRecharge), listener);
    }
    
    /**
     * Prepaid card flow for the JCARD and MOBILE_CARD codes; unlike the bank flows, a successful
     * query here does not save the last pay type.
     */
    private void doCardPay(String[] params) {
        if (tryLock()) {
            return;
        }
        
        OrderPayTask task = new OrderPayTask(context, new ResultCallback<OrderPayResult>() {

					@Override
					public void onComplete(int code, String message, final OrderPayResult result) {
                    	
                    	unlock();

                        if (code != 0) {
                            ToastUtil.show(context,StringResolver
                                            .resolve(StringKey.network_not_connected),
                                            Toast.LENGTH_SHORT, Gravity.BOTTOM);
                            listener.onPayResult(PayStatus.LOCERROR, "", message);
                            return;
                        }
                        if (null == result) {
                            listener.onPayResult(PayStatus.FAILURE, "", "支付失败，请重试！");
                            return;
                        }

                        if (result.isSuccess()) {
                            BankCardManager.queryPayResult(context,
                                    UserSession.getUserId(),
                                    result.getOrderId(), payIntent.getStringExtra("access_token"), new BankCardManager.PayResultCallback() {
                                @Override
                                public void onPayResult(int code, String message, PayOrderExtra extra) {

                                    PayStatus status = PayStatus.FAILURE;
                                    if(code == 1){
                                        status = PayStatus.FAILURE;
                                    } else if(code == 0){
                                        status = PayStatus.SUCCESS;
                                    } else {
                                        status = PayStatus.ONGOING;
                                    }

                                    listener.onPayResultWithData(status, result.getOrderId(), message, extra);
                                }
                            });
                            // The stat event is sent when the query starts, before its result
                            // arrives, and picks its name by whether the code is JCARD.
                            if ("JCARD".equalsIgnoreCase(payType.getBankCode())) {
                                QHStatDo.event("360sdk_jcard_order_commit", null);
                            } else{
                                QHStatDo.event("360sdk_mobile_card_order_commit", null);
                            }
                        } else {
                            PayStatus status = PayStatus.FAILURE;
                            int errorCode = result.getErrorCode();
                            if (errorCode == 400 || errorCode == 4009909) {
                            	// these server codes are reported as an order failure
                            	status = PayStatus.ORDER_FAILURE;
                            }
                            
                            // An empty server message is replaced by the generic retry text, and
                            // the order id is always reported as empty here.
                            String msg = result.getMessage();
                            listener.onPayResult(status,  "", TextUtils.isEmpty(msg) ? "支付失败，请重试！" : msg);
                        }
                    
					}
                }, payIntent);

        task.execute(params);
    }
    
    private void pay360Bi() {
    	// Like the wallet paths this casts the context to Activity, and hands the intent and
    	// listener to CreditPayer without taking the lock.
    	CreditPayer cp = new CreditPayer((Activity) context, payIntent, listener);
    	cp.start();
    }
    
    /**
     * Returns true when the flag was already held, and false after taking it; callers stop on
     * true.
     */
    public boolean tryLock() {
        if (syncLocked) {
            PayLogger.log("PayDelegate","syncLock:true");
            return true;
        } else {
            PayLogger.log("PayDelegate","syncLock:false");
            syncLocked = true;
            return false;
        }
    }
    
    /**
     * Clears the flag unconditionally, whichever caller set it.
     */
    public void unlock() {
        syncLocked = false;
    }
    
    /**
     * The codes whose flows use the lock; Alipay, WeChat and 360bi requests are never turned away
     * by it.
     */
    private static boolean isLockedPayType(String type) {
        return "BANK_QUICKPAY".equalsIgnoreCase(type) || "JCARD".equalsIgnoreCase(type)
                || "MOBILE_CARD".equalsIgnoreCase(type);
    }
    
    /**
     * Every callback has an empty default body, so a listener overrides only what it handles.
     */
    public abstract static class PayListener {

        /**
         * 支付开始的回调接口
         */
        public void onPayStart() {
        }

        /**
         * 支付状态的展示回调接口
         */
        public void onPayStatus(boolean success, String message) {
        }

        /**
         * 支付结果的异步回调接口
         */
        public void onPayResult(PayStatus result, String orderId, String message) {
        }
        
        /**
         * 包含支付结果数据的异步回调接口
         */
        public void onPayResultWithData(PayStatus result, String orderId, String message, PayOrderExtra extra) {
        }
    }
    
    /**
     * 财务支付结果的枚举，含直接调用错误的
     * 
     */
    public static enum PayStatus {
        SUCCESS,
        FAILURE,
        ORDER_FAILURE,
        ONGOING,
        VERIFY_NEEDED,
        VERIFY_DEATH,
        VERIFY_INCORRECT,
        VERIFY_NO_RETRY,
        LOCERROR,
        NOT_CREDIT_CARD,
        PAY_PWD_NEEDED,
        PWD_AND_SMS_NEEDED,
        CONFIRM_NEEDED,
        SMS_VERIFY_SENDED,
        TOKEN_INVALID,
        QT_INVALID,
        VERIFY_MOBILE_PAY_PWD_SUCCESS,
        MOBILE_PAY_PWD_USER_INVALID,
        NO_MOBILE_PAY_PWD,
        MOBILE_PAY_PWD_ERROR,
        MOBILE_PAY_PWD_ERROR_LOCK;
        
        /**
         * Filled only by the bank order flow for the verification statuses; other statuses keep
         * whatever map was set last, or null.
         */
        public Map extras;

    }
    
}
