/*
 * Polls the server for the result of one payment or recharge order and reports it to a
 * QueryPayResultCallback. queryPayResult saves the order parameters, builds one request and one
 * response callback, and sends the first query. A pending or undecodable response uses up one
 * retry and posts message 2 to the handler after the interval, which resends the same request.
 * When no retries remain, a dialog lets the user continue, which resets the count and posts
 * message 3 to restart queryPayResult, or cancel, which stops polling and reports
 * PAY_CANCEL_QUERY. The dismissed flag is set on a final result or a cancel, and sendQuery sends
 * nothing once it is set.
 */
package com.fentenix.interfaces.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.fentenix.http.RequestCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.resources.ResourceHelper;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

import java.util.HashMap;

public class QueryPayResult {

    Activity activity;

    private PreferencesHelper preferencesHelper;

    /**
     * Remaining retries: it starts at maxRetryCount, retryQuery decrements it, and it is restored
     * when the user chooses to continue.
     */
    volatile  int retryCount;

    // 最大重连次数，即查询N次后仍失败，则返回,最大默认为3
    int maxRetryCount = 3;

    private int queryIntervalSeconds = 5;

    /**
     * Delay between queries, set once in the constructor: 5 seconds becomes 5000 ms.
     */
    int queryIntervalMillis;

    // 用户是否取消查询，或者已经查询到结果，会置为true
    volatile  boolean dismissed = false;

    // 保存查询参数
    private boolean isRecharge;
    private String orderId;
    private int payChannelId;
    private QueryPayResultCallback callback;

    // 支付方式
    int payMethod = PayRetCode.PAY_CANCEL;
    private QueryReq queryReq;
    private RequestCallback queryCallback;

    public QueryPayResult(Activity activity) {

        this.activity = activity;
        preferencesHelper = new PreferencesHelper(this.activity);
        // 单位为s，转化为毫秒
        queryIntervalMillis = queryIntervalSeconds * 1000;
        // With maxRetryCount 3, a query that keeps coming back pending is sent 4 times before the
        // dialog appears: the first send plus three delayed resends.
        retryCount = maxRetryCount;

    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    /**
     * 查询支付结果
     *
     * @param isRecharge
     *            是否是充值
     * @param orderId
     *            支付订单id
     * @param payChannelId
     *            支付渠道id
     * @param callback
     *            回调
     */
    public void queryPayResult(final boolean isRecharge, final String orderId, final int payChannelId,
                               final QueryPayResultCallback callback) {

        Logger.trace("PayActivity", "queryPayResult()", "start query payResult");

        this.isRecharge = isRecharge;
        this.orderId = orderId;
        this.payChannelId = payChannelId;
        this.callback = callback;

        // The request and callback are kept in fields so the handler can resend the same request
        // on each retry.
        queryReq = new QueryReq(orderId);
        queryCallback = new RequestCallback() {
            @Override
            public void onPreExecute() {
                Logger.debug("");
            }

            @Override
            public void onPostExeute(JSONObject responseJson) {

                Logger.debug("onPostExeute");

                QueryRsp response = (QueryRsp) Response.decodeJson(QueryRsp.class, responseJson);

                // -99 is what remains when decodeJson returns null, and that value goes down the
                // retry branch.
                int retCode = -99;
                if (response != null) {
                    retCode = response.getmHeader().RetCode;

                }
                Logger.info("pay response.getRetCode() = " + retCode);

                // Polling stops before the callback runs, so no scheduled resend can fire after a
                // success.
                if (retCode == PayRetCode.PAY_SUCCEED) {
                    dismissPD();
                    if (callback != null) {
                        callback.onQueryPayResultSuccess(response);
                    }

                } else if (retCode == -2 || retCode == -1
                        || retCode == -99 || retCode == PayRetCode.ORDER_IN_BUSSINESS_322) {
                    // -1, -2, an undecodable response and the in-process code all count as a
                    // result not yet known.
                    retryQuery();
                } else {
                    dismissPD();
                    // A response reaching this branch was decoded, because a null response keeps
                    // -99 and is retried instead.
                    String msg = response.getmHeader().ErrMsg;
                    if (TextUtils.isEmpty(msg)) {
                        msg = ResourceHelper.getStringByName(activity, "");
                    }
                    if (retCode == PayRetCode.OVERDUE_BINDED_CARD_320 // 绑定卡已过期,请使用其他银行卡或快速支付
                    ) {
                        String msgDetail = "";
                        if (callback != null) {
                            callback.onQueryPayResultFail(retCode, msg, msgDetail);
                        }
                    }else if (retCode == PayRetCode.UNENOUGH_BALANCE_IN_CARD_317 ){
                        if (callback != null) {
                            callback.onQueryPayResultFail(retCode, msg, response);
                        }
                    }else if(retCode == 6904) {
                        if (callback != null) {
                            callback.onQueryPayResultFail(retCode, msg, response);
                        }
                    } else {
                        if (callback != null) {
                            callback.onQueryPayResultFail(retCode, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                ErrorRsp errorRsp = new ErrorRsp();
                errorRsp.bodyReadFrom(jsonObject);
                if (callback != null) {
                    // A transport error retries the same way as a pending code, but only when a
                    // callback was given; without one, polling stops here.
                    retryQuery();
                }
            }
            /**
             * 停止查询
             */
            public void dismissPD() {
                // Setting dismissed makes sendQuery a no-op for any later resend, and removing
                // message 2 cancels the resend already scheduled.
                dismissed = true;
                if (handler != null) {
                    handler.removeMessages(2);
                }
            }
            /**
             * 查询失败是否继续查询
             */
            private void retryQuery() {
                // 需要重新查询
                if (retryCount > 0) {
                    // The count drops before the resend is scheduled, so each pending result uses
                    // exactly one retry.
                    retryCount--;
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(2, queryIntervalMillis);
                    }
                } else {
                    // 重新查询N次仍未查询到，提示用户
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String cancel;

                    if (payMethod < 0) {
                        cancel = "";
                    } else {
                        cancel = "";
                    }
                    builder.setTitle("").setCancelable(false)
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("type", "continue_search");
                                    // Restoring the count gives the user another full round of
                                    // retries, and message 3 reruns queryPayResult, which rebuilds
                                    // the request and callback from the saved fields.
                                    retryCount = maxRetryCount;
                                    handler.sendEmptyMessage(3);
                                }
                            }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Polling stops before the cancel is reported, so no scheduled resend
                            // can deliver a later result.
                            dismissPD();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "cancel_search");
                            callback.onQueryPayResultFail(PayRetCode.PAY_CANCEL_QUERY, null);
                        }
                    });

                    if (!isRecharge) {
                        builder.setMessage("未查到支付结果，是否继续查询");
                    } else {
                        builder.setMessage("未查到充值结果，是否继续查询");
                    }
                    builder.show();
                }
            }
        };

        sendQuery(queryReq, queryCallback);
    }

    private void sendQuery(QueryReq queryReq, RequestCallback queryCallback) {

        // Once dismissed is true no request is sent, and this includes resends triggered from the
        // handler.
        if (!dismissed) {
            HttpReqTask.getInstance().query(queryReq, queryCallback);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, and only
     * messages 2 and 3 do anything.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    sendQuery(queryReq, queryCallback);
                    break;
                case 3: // 继续查询
                    queryPayResult(isRecharge, orderId, payChannelId, callback);
                    break;
                default:
                    break;
        }
	}

	};
}
