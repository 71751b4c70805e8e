/*
 * Works as a singleton entry point to a payment cashier. init stores the Activity, app id and
 * session key. onPreCallPayHub records the chosen pay method and starts a session request, whose
 * listener loads order, fee, pay-type and account data into Cashier and then calls onCallPayHub.
 * Order beans built from the cashier's current selections pass through the startPay/startCharge
 * overloads to a channel made by HubFactory. The channel reports back through OrderPayCallback,
 * which starts server-side result queries handled by OrderQuery. Results and errors are posted as
 * Messages to a static Handler, which turns them into calls on the static mPayResultCallback,
 * toasts or dialogs, so init must run before any pay or query call.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.fentenix.DeviceInfo;
import com.fentenix.http.RequestCallback;
import com.fentenix.resources.ResourceHelper;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.activity.ActivityManager;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.protocol.request.BegSessionCardPayReq;
import com.fentenix.interfaces.network.protocol.response.BegSessionCardPayRsp;
import com.fentenix.interfaces.network.protocol.response.PaySchemaBean;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.task.QueryPayResult;
import com.fentenix.utils.Logger;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK接口总入口
 */
public class SDKMain implements PayChannelInterface {

    private static final String LOG_TAG = SDKMain.class.getSimpleName();

    /**
     * Created lazily by getInstance, so every caller shares the same fields: payMethods,
     * ignoreLast, charge, orderBean and the order ids.
     */
    private static SDKMain sInstance;
    public static final String STATE_Q = "";
    public static final String STATE_R = "";
    public static final String STATE_T = "";

    /**
     * Set back to true by prograssBarDismiss and when no pay channel can be created; the code here
     * only ever assigns true to it.
     */
    public static boolean isClick = true;

    /**
     * Static because the static Handler helpers (showToast, showErrorDialog) need a context. It is
     * replaced on every startPay, so dialogs attach to the most recently used Activity.
     */
    private static Activity activity;

    /**
     * Filled from a successful query response before message 10094 is posted, so the handler can
     * pass it to mPayResultCallback.
     */
    private String appRespSign;

    /**
     * Must be assigned by the caller before a payment starts. Every reporting path in the handler
     * and the session listener sets it to null afterwards, so it has to be set again for the next
     * payment.
     */
    public static IPayResultCallback mPayResultCallback;
    private PayCallback payCallback;

    // 根据消息类型回调支付结果或提示错误
    private static Handler dialogmHandle = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            int arg1 = msg.arg1;
            int arg2 = msg.arg2;
            // Messages from MessageCreater carry a String here; messages from sendEmptyMessage
            // carry null, which showToast treats as empty.
            String obj = (String) msg.obj;
            msg.getData();
            Logger.debug("code :" + msg.what);
            switch (msg.what) {
                // Posted for cancels and some failures when payMethods is non-negative; it is
                // reported as status 2.
                case -987120:
                    mPayResultCallback.onPayResult(2, "", "");
                    mPayResultCallback = null;
                    return;
                // sendEmptyMessage(10091) leaves arg1 at 0, so it takes the toast branch. The
                // message from payWithChannel carries arg1 20001 and also toasts. Only arg1 == -1
                // reaches the status-3 report below.
                case 10091:
                    if (arg1 != -1) {
                        showToast(obj);
                        mPayResultCallback = null;
                        return;
                    }
                    break;
                // Posted by OrderQuery on success with arg1 0, so the caller gets onPayResult(0,
                // appRespSign, "").
                case 10094:
                    mPayResultCallback.onPayResult(arg1, getInstance().getAppRespSign(), "");
                    mPayResultCallback = null;
                    return;
                // Codes outside this set only get a toast. Codes inside it get an error dialog
                // when payMethods is negative, or status 4 otherwise. For example, 6903 is in the
                // set but has no case in showErrorDialog, so with a negative payMethods it shows
                // nothing and only clears the callback.
                case 10095:
                    if (arg1 != 123 && arg1 != 6903 && arg1 != 6420 && arg1 != 6421 && arg1 != 6251 && arg1 != 6254
                            && arg1 != 6252 && arg1 != 6255 && arg1 != 6253 && arg1 != 338 && arg1 != 339
                            && arg1 != 6251 && arg1 != 6254 && arg1 != 6252 && arg1 != 6255 && arg1 != 6253
                            && arg1 != 6410 && arg1 != -1010 && arg1 != 6411) {
                        showToast(obj);
                        mPayResultCallback = null;
                        return;
                    }
                    if (getInstance().getPayMethods() < 0) {
                        showErrorDialog(arg1, obj);
                        mPayResultCallback = null;
                        return;
                    }
                    mPayResultCallback.onPayResult(4, "", "");
                    mPayResultCallback = null;
                    return;
                case 10101:
                    // Like 10095, but every code in this set goes to showErrorDialog regardless of
                    // payMethods, and no result is reported to the caller.
                    if (arg1 != 123 && arg1 != 9876 && arg1 != 6903 && arg1 != 6420 && arg1 != 6421 && arg1 != 6900
                            && arg1 != 6251 && arg1 != 6254 && arg1 != 6252 && arg1 != 6255 && arg1 != 6253
                            && arg1 != 338 && arg1 != 339 && arg1 != 6251 && arg1 != 6254 && arg1 != 6252
                            && arg1 != 6255 && arg1 != 6253 && arg1 != 6410 && arg1 != -1010 && arg1 != 6411) {
                        showToast(obj);
                        mPayResultCallback = null;
                        return;
                    }
                    showErrorDialog(arg1, obj);
                    mPayResultCallback = null;
                    return;
                default:
                    break;
            }
            mPayResultCallback.onPayResult(3, "", obj);
            mPayResultCallback = null;
        }
    };

    /**
     * Replaced on every showPrograssBar call; because it is not cancelable, only
     * prograssBarDismiss closes it.
     */
    private ProgressDialog progressDialog; // 进度条
    /**
     * Stays null until init runs; almost every getter and builder below dereferences it.
     */
    private Cashier cashier;
    private String appId = "";
    private String sessionKey = "";
    private boolean thirdLogin;
    /**
     * True after a startCharge overload and false after startPay(OrderBean, Activity, int).
     * Callbacks use it to skip ignoreLast updates and the previous-order query for charges.
     */
    private boolean charge;

    /**
     * Recorded by onQueryPrev together with prevPayChannel, and read by the negative button of
     * on512Call.
     */
    private String prevOrderId = "";
    private String curOrderId = "";
    private Paytype_Schema prevPayChannel;
    /**
     * Set by reStartPay and put back to true by startPay only when payMethods is not positive.
     */
    private boolean reStartFlag = true;
    /**
     * A negative value selects the path with progress dialogs and error dialogs. A non-negative
     * value must match a PayType in the filtered list, and it reports status 2 on cancel.
     */
    private int payMethods;
    private PayChannelInterface payChannel;
    private OrderBean orderBean;
    private int chargeValue;
    private HubFactory hubFactory;
    /**
     * Copied into every OrderBean through setIgnoreLast. Most failures set it to 1, code -1010
     * sets it to 0, and update(int) copies an arbitrary value in.
     */
    private int ignoreLast;

    /**
     * Synchronized so that two threads calling it first cannot create two instances.
     */
    public static synchronized SDKMain getInstance() {
        if (sInstance == null) {
            sInstance = new SDKMain();
        }
        return sInstance;
    }

    // 构造方法
    private SDKMain() {
        hubFactory = HubFactory.getInstance();
    }

    /**
     * Must be called before any other member that touches cashier or the static activity. It also
     * hands the Activity to DeviceInfo as its context.
     */
    public void init(Activity activity, String appId, String sessionKey) {
        SDKMain.activity = activity;
        DeviceInfo.getInstance().setContext(activity);
        this.appId = appId;
        this.sessionKey = sessionKey;
        cashier = Cashier.instance();
    }

    /**
     * Replaces the static handler for all later messages, so the built-in switch above no longer
     * runs and the supplied handler must report to the caller itself.
     */
    public void setHandler(Handler handler) {
        dialogmHandle = handler;
    }

    /**
     * Packs what, obj, arg1 and arg2. jsonStr is stored under "url" only when non-empty, and every
     * call in this class passes "" or null, so no Bundle is attached.
     */
    private static class MessageCreater {
        public static Message creatMessage(int what, String msg, int arg1, int arg2, String jsonStr) {
            Message message = new Message();
            message.what = what;
            message.obj = msg;
            message.arg1 = arg1;
            message.arg2 = arg2;
            if (!TextUtils.isEmpty(jsonStr)) {
                Bundle bundle = new Bundle();
                bundle.putString("url", jsonStr);
                message.setData(bundle);
            }
            return message;
        }
    }

    public int getPayMethods() {
        return payMethods;
    }

    /**
     * Entry for a payment: the method is stored first because begSession and its listener branch
     * on it. The account list is loaded before the session request goes out.
     */
    public void onPreCallPayHub(int payMethod) {
        this.payMethods = payMethod;
        AccountCacheHelper.getInstance().getAcccountList(activity);
        begSession(sessionKey);
    }

    /**
     * Starts a payment for each filtered pay type whose PayType equals payMethods. A single match
     * starts one payment, several matches start several, and none starts nothing. leadFlag is not
     * read.
     */
    public void onCallPayHub(int leadFlag) {
        Activity context = activity;
        List<Paytype_Schema> paytypes = getInstance().getmFilterPayType();
        Iterator<Paytype_Schema> iterator = paytypes.iterator();
        while (iterator.hasNext()) {
            Paytype_Schema pst = iterator.next();
            if (getInstance().getPayMethods() == pst.PayType) {
                Logger.debug("PayHubTransActivity");
                getInstance().startPay(getInstance().bulidPayInfo(pst), context);
            }
        }
    }

    /**
     * For negative payMethods a fixed loading message is shown. Otherwise the switch picks a
     * prefix by method (4, 30 or 403; any other keeps the default). The response arrives
     * asynchronously in BegSessionListener.
     */
    public void begSession(String sessionKey) {
        Logger.debug("---this is BegSession---");
        if (payMethods < 0) {
            showPrograssBar(activity, "", "示例收银台加载中...");
        } else {
            String mPayHub = "";
            switch (payMethods) {
                case 4:
                    mPayHub = "";
                    break;
                case 30:
                    mPayHub = "";
                    break;
                case 403:
                    mPayHub = "";
                    break;
            }
            showPrograssBar(activity, "", mPayHub + "" + "...");
        }
        // The cached configuration version from PayConfigHelper is sent along with the session
        // key.
        String cfgVersion = PayConfigHelper.getInstance().getCfgVersion();
        final BegSessionCardPayReq req = new BegSessionCardPayReq(sessionKey, cfgVersion);

        HttpReqTask.getInstance().begSession(req, new BegSessionListener());
    }

    /**
     * 构建支付信息
     *
     * @param schema Paytype_Schema
     * @return OrderBean
     */
    public OrderBean bulidPayInfo(Paytype_Schema schema) {
        // The selection is reported to the cashier before the bean is filled from the cashier's
        // current pay-type and fee getters.
        cashier.notifyPayTypeSelChanged(schema);

        OrderBean orderBean = new OrderBean();
        orderBean.setPayChannel(schema);
        // Original and final price both come from getFinalPay, so a plain payment carries equal
        // values in the two fields.
        orderBean.setOriginalPrice(getFinalPay());
        orderBean.setFeeID(getmCurrFeeInfo().FeeID);
        orderBean.setMinPayFee(getmCurrPayType().Minpayfee);
        orderBean.setMaxPayFee(getmCurrPayType().MaxPayFee);
        orderBean.setDiscount(getmCurrPayType().Discount);
        orderBean.setIfSplit(getmCurrPayType().IfSplit);
        orderBean.setFinalPayPrice(getFinalPay());
        orderBean.setSupportWallet(isSupportWallet());
        orderBean.setBalance(getBalance());
        orderBean.setFeeInfo(getCurFeeInfo());
        orderBean.setTransID(Cashier.instance().getTransID());
        orderBean.setRechrRate(getmCurrPayType().RechrRate);
        orderBean.setCharge(false);
        // Kept in the field so that on512Call and the callbacks can restart or refer to the same
        // order.
        this.orderBean = orderBean;
        return orderBean;
    }

    /**
     * Same as bulidPayInfo, but it also copies the pay type's minimum and maximum into the charge
     * limits.
     */
    public OrderBean bulidBindCardInfo(Paytype_Schema schema) {
        cashier.notifyPayTypeSelChanged(schema);

        OrderBean orderBean = new OrderBean();
        orderBean.setPayChannel(schema);
        orderBean.setOriginalPrice(getFinalPay());
        orderBean.setFeeID(getmCurrFeeInfo().FeeID);
        orderBean.setMinPayFee(getmCurrPayType().Minpayfee);

        orderBean.setMinChargeFee(getmCurrPayType().Minpayfee);// 设置最低充值金额
        orderBean.setMaxChargeFee(getmCurrPayType().MaxPayFee); // 设置最高充值金额

        orderBean.setMaxPayFee(getmCurrPayType().MaxPayFee);
        orderBean.setDiscount(getmCurrPayType().Discount);
        orderBean.setIfSplit(getmCurrPayType().IfSplit);
        orderBean.setFinalPayPrice(getFinalPay());
        orderBean.setSupportWallet(isSupportWallet());
        orderBean.setBalance(getBalance());
        orderBean.setFeeInfo(getCurFeeInfo());
        orderBean.setTransID(Cashier.instance().getTransID());
        orderBean.setRechrRate(getmCurrPayType().RechrRate);
        orderBean.setCharge(false);
        this.orderBean = orderBean;
        return orderBean;
    }

    /**
     * If the wallet is unsupported, message 1 reaches the handler's default branch and reports
     * status 3, yet the bean is still built and returned.
     */
    public OrderBean buildChargeInfo(Paytype_Schema paytype_Schema, int price) {
        if (!isSupportWallet()) {
            dialogmHandle.sendEmptyMessage(1);
        }
        chargeValue = price;
        cashier.notifyPayTypeSelChanged(paytype_Schema);
        OrderBean orderBean = new OrderBean();
        // The price is multiplied by 100 through BigDecimal, so a price of 12 gives 1200 while the
        // final pay price stays 12. intValue keeps only the low 32 bits, so a product above
        // Integer.MAX_VALUE wraps.
        orderBean.setOriginalPrice(new BigDecimal(price).multiply(new BigDecimal(100)).intValue());
        // The channel comes from the cashier's current pay type after the notification, not from
        // the parameter directly.
        orderBean.setPayChannel(getmCurrPayType());
        orderBean.setMinChargeFee(getmCurrPayType().Minpayfee);
        orderBean.setMaxChargeFee(getmCurrPayType().MaxPayFee);
        orderBean.setRechrRate(getmCurrPayType().RechrRate);
        orderBean.setFinalPayPrice(price);
        orderBean.setCharge(true);
        orderBean.setSupportWallet(isSupportWallet());
        orderBean.setBalance(getBalance());
        orderBean.setFeeInfo(getCurFeeInfo());
        this.orderBean = orderBean;
        return orderBean;
    }

    public void startPay(OrderBean orderBean, Activity activity) {
        startPay(orderBean, activity, ignoreLast);
    }

    /**
     * The flag set here survives only if payMethods is positive, because the core startPay resets
     * it to true otherwise.
     */
    public void reStartPay(OrderBean orderBean, Activity activity,
                           boolean isRehechr) {
        reStartFlag = isRehechr;
        startPay(orderBean, activity, ignoreLast);
    }

    public void startCharge(OrderBean orderBean, Activity activity) {
        startCharge(orderBean, activity, ignoreLast);
    }

    /**
     * Uses the supplied callback instead of OrderPayCallback and keeps the stored ignoreLast.
     */
    public void startCharge(OrderBean orderBean, Activity activity,
                            PayCallback payCallback) {
        charge = true;
        orderBean.setIgnoreLast(ignoreLast);
        startPay(orderBean, payCallback, activity);
    }

    /**
     * Marks the order as a payment and stores the given flag so that later restarts reuse it.
     */
    public void startPay(OrderBean orderBean, Activity activity, int isIgnoreLast) {
        charge = false;
        ignoreLast = isIgnoreLast;
        orderBean.setIgnoreLast(ignoreLast);
        startPay(orderBean, null, activity);
    }

    public void startCharge(OrderBean orderBean, Activity activity, int isIgnoreLast) {
        charge = true;
        ignoreLast = isIgnoreLast;
        orderBean.setIgnoreLast(ignoreLast);
        startPay(orderBean, null, activity);
    }

    /**
     * 回调类型
     *
     * @param orderBean OrderBean
     * @param callback  PayCallback
     */
    public void startPay(OrderBean orderBean, PayCallback callback, Activity activity) {
        Logger.info("---this is start pay---");
        this.orderBean = orderBean;
        SDKMain.activity = activity;
        if (callback == null) {
            this.payCallback = new OrderPayCallback();
        } else {
            this.payCallback = callback;
        }
        if (payMethods > 0) {
            payWithChannel(orderBean, payCallback, activity);
            return;
        }
        payWithChannel(orderBean, payCallback, activity);
        reStartFlag = true;
    }

    /**
     * The channel is created again from the bean's channel name and entry on each call. A null
     * result posts 10091 with arg1 20001, which the handler shows as a toast before it clears the
     * callback.
     */
    private void payWithChannel(OrderBean orderBean, PayCallback callback, Activity activity) {
        String msgString = "" + orderBean.getPayChannel().PayTypeDesc;
        if (payMethods < 0) {
            showPrograssBar(activity, "", msgString);
        }
        payChannel = hubFactory.creatPayChannel(orderBean.getPayChannelName(), orderBean.getPayChannelEntry());
        if (payChannel != null) {
            payChannel.startPay(orderBean, callback, activity);
        } else {
            Message message = MessageCreater.creatMessage(10091, "", 20001, -1, "");
            dialogmHandle.sendMessage(message);
            isClick = true;
        }
    }

    /**
     * Shows a progress dialog that OrderQuery dismisses. The current payMethods goes to the task
     * so it can branch the same way.
     */
    public void query(boolean charge, String orderId, int type, QueryPayResultCallback callback) {
        showPrograssBar(activity, "", "");
        QueryPayResult task_qpr = new QueryPayResult(activity);
        task_qpr.setPayMethod(payMethods);
        task_qpr.queryPayResult(charge, orderId, type, callback);
    }

    public void query(boolean charge, String orderId, int type) {
        query(charge, orderId, type, new OrderQuery());
    }

    public boolean isThirdLogin() {
        return thirdLogin;
    }

    public void setThirdLogin(boolean thirdLogin) {
        this.thirdLogin = thirdLogin;
    }

    public OrderBean getOrderBean() {
        return orderBean;
    }

    public void setOrderBean(OrderBean orderBean) {
        this.orderBean = orderBean;
    }

    public PaySchemaBean getCurCardBind(int mPaytype) {
        return cashier.getCurCardBind(mPaytype);
    }

    /**
     * 获取绑定的银行卡的列表
     *
     * @return List
     */
    public List getCardBindBeans() {
        // An empty list is turned into null, so callers only need to check for null.
        List list = cashier.getCardBindBeans();
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list;
    }

    /**
     * 获取当前计价点
     *
     * @return Feeinfo_Schema
     */
    public Feeinfo_Schema getCurFeeInfo() {
        return cashier.getmCurrFeeinfoSchema();
    }

    public List getChargeType() {
        return cashier.getmChargetypeSchema();
    }

    public List getmFilterPayType() {
        return cashier.getmFilterPaytypeSchema();
    }

    public boolean isCharge() {
        return charge;
    }

    public void setCharge(boolean charge) {
        this.charge = charge;
    }

    public List getmPayType() {
        return cashier.getmPaytypeSchema();
    }

    public int getmPayTypeMin() {
        // Reads the first pay type; an empty list throws IndexOutOfBoundsException.
        return ((Paytype_Schema) cashier.getmPaytypeSchema().get(0)).Minpayfee;
    }

    public boolean isSupportWallet() {
        return cashier.isSupportWallet();
    }

    public boolean isBankCardBind() {
        return cashier.isBankCardBind();
    }

    public void clearBankCardBind() {
        cashier.clearBankCardBind();
    }

    public Feeinfo_Schema getmCurrFeeInfo() {
        return cashier.getmCurrFeeinfoSchema();
    }

    public Paytype_Schema getmCurrPayType() {
        return cashier.getmCurrPaytypeSchema();
    }

    public int getNoPwdLimit() {
        return cashier.getNoPwdLimit();
    }

    public List getFeeType() {
        return cashier.getmFeeinfoSchema();
    }

    /**
     * 获取当前的AppId
     *
     * @return String
     */
    public String getApp_Id() {
        return appId;
    }

    public String getAppName() {
        return cashier.getAppName();
    }

    public String getWaresName() {
        return cashier.getWaresName();
    }

    public String getUserName() {
        return cashier.getLoginName();
    }

    public long getBalance() {
        return cashier.getBalance();
    }

    public String getUserStatus() {
        return cashier.getUserType();
    }

    public Feeinfo_Schema getFeeInfo() {
        // Returns the first fee entry, or null when the list is null or empty.
        List<Feeinfo_Schema> lstFee = cashier.getmFeeinfoSchema();
        if (lstFee == null || lstFee.size() == 0) {
            return null;
        }
        return lstFee.get(0);
    }

    public int getFinalPay() {
        return cashier.getFinalPay();
    }

    public int getChargeValue() {
        return chargeValue;
    }

    public void setChargeValue(int chargeValue) {
        this.chargeValue = chargeValue;
    }

    public String getAppRespSign() {
        return appRespSign;
    }

    public int getFinalPay(Paytype_Schema paytype_Schema) {
        return cashier.getFinalPay(paytype_Schema);
    }

    public int getFinalChargePay(int price) {
        return cashier.getFinalChargePrice(price);
    }

    public String getPrevOrderID() {
        return prevOrderId;
    }

    public void setPrevOrdeID(String prevOrderID) {
        this.prevOrderId = prevOrderID;
    }

    public Paytype_Schema getPrevPayChannel() {
        return prevPayChannel;
    }

    public void setPrevPayChannel(Paytype_Schema prevPayChannel) {
        this.prevPayChannel = prevPayChannel;
    }

    public String getCurOrderID() {
        return curOrderId;
    }

    public void setCurOrderID(String curOrderID) {
        this.curOrderId = curOrderID;
    }

    /**
     * title is not applied. Each call builds a new dialog and overwrites the stored reference.
     */
    public void showPrograssBar(Activity activity, String title, String msg) {
        Logger.info("---this is show prograss---");
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void prograssBarDismiss() {
        Logger.info("---this is dismiss prograss---");
        // Safe to call repeatedly: it dismisses only a showing dialog, but it always resets
        // isClick.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        isClick = true;
        Logger.debug("---show:" + isClick);
    }

    /**
     * The positive button restarts the stored orderBean for payments with ignoreLast forced to 1.
     * The negative button queries the previous order, so prevPayChannel must already be set by
     * onQueryPrev.
     */
    public void on512Call(final Activity activity, String msg) {
        new AlertDialog.Builder(activity).setTitle("")
                .setCancelable(false).setMessage(msg).setPositiveButton("",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (!isCharge()) {
                            ignoreLast = 1;
                            orderBean.setIgnoreLast(ignoreLast);
                            reStartPay(orderBean, activity, false);

                        }
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).setNegativeButton("",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        OrderQuery tempOrderQuery = new OrderQuery();
                        query(charge, prevOrderId, prevPayChannel.PayType,
                                tempOrderQuery);
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * 退出时调用，关闭收银台并清理缓存
     */
    public static void finishFullPyaHub() {
        ActivityManager.getInstance().finishAllActivity();
        AccountCacheHelper.getInstance().destroy();
        ViewInfoCache.destroy();
        Cashier.destroy();
    }


    /**
     * Uses the static activity, so init or startPay must have run first. null and empty text are
     * normalised before the centred toast is shown.
     */
    protected static void showToast(String str) {
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        Toast toast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // 对指定错误码弹出提示框
    private static void showErrorDialog(int errCode, String errMsg) {
        switch (errCode) {
            case 101:
            case 123:
            case 320:
            case 321:
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
            case 340:
            case 341:
            case 342:
            case 343:
            case 344:
            case 6250:
            case 6251:
            case 6252:
            case 6253:
            case 6254:
            case 6255:
            case 6420:
            case 6421:
                new AlertDialog.Builder(activity).setTitle("").setMessage(errMsg)
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (getInstance().getUserStatus().equals("")) {
                                    finishFullPyaHub();
                                }
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Unlike showToast, it takes an explicit context and does not normalise the message.
     */
    private static void showCenterToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    //查询服务侧支付结果
    class OrderQuery implements QueryPayResultCallback {
        /**
         * Refreshes cached resources and, when present, fee and pay-type info, before the result
         * is reported.
         */
        public void onQueryPayResultSuccess(QueryRsp query_Rsp) {
            Logger.info("---this is pay query succ---");
            cashier.notifyAccountChanged(query_Rsp.getResrcList());
            prograssBarDismiss();
            if (query_Rsp.getOrderInfo() != null) {
                cashier.notifyFeeInfo(query_Rsp.getOrderInfo());
                cashier.notifyPayTypeInfo(query_Rsp.getOrderInfo());
            }
            // Must be stored before 10094 is posted, because the handler reads it back through
            // getAppRespSign.
            appRespSign = query_Rsp.getAppRespSign();
            Message message = MessageCreater.creatMessage(10094, ViewInfoCache.getInstance().getRegInfo(), 0,
                    ViewInfoCache.getInstance().getRegLeadFlag(), "");
            dialogmHandle.sendMessage(message);
            // Uses the stored orderBean, so a payment must have been started before this query.
            cashier.updateLastPayType(activity, orderBean.getPayChannel());
            Logger.info(query_Rsp.getmHeader().RetCode + " errMsg " + query_Rsp.getmHeader().ErrMsg);
        }

        @Override
        public void onQueryPayResultFail(int retCode, String errMsg, Object... params) {
            Logger.info("onQueryPayResultFail(retCode:[" + retCode + "],errMsg:[" + errMsg + "])");
            prograssBarDismiss();
            // 6904: with a negative payMethods it only shows a toast and the caller gets no
            // result; otherwise -987120 reports status 2.
            if (retCode == 6904) {
                if (!isCharge()) {
                    ignoreLast = 1;
                }
                if (payMethods < 0) {
                    showCenterToast(activity, errMsg);
                } else {
                    Message message = MessageCreater.creatMessage(-987120,
                            errMsg, retCode, -1, "");
                    dialogmHandle.sendMessage(message);
                }
            } else if (retCode == 6903) {
                if (params != null && params.length > 0 && params[0] != null) {
                    QueryRsp query_Rsp = (QueryRsp) params[0];
                    Account_Schema accountInfo = query_Rsp.getAccountInfo();
                    Order_Schema orderInfo = query_Rsp.getOrderInfo();
                    if (accountInfo != null) {
                        cashier.notifyAccountChanged(accountInfo);
                    }
                    if (orderInfo != null) {
                        cashier.notifyFeeInfo(orderInfo);
                        cashier.notifyPayTypeInfo(orderInfo);
                    }
                    cashier.updateLastPayType(activity, orderBean.getPayChannel());
                }
                ignoreLast = 1;
                Message message = MessageCreater.creatMessage(10095,
                        errMsg, retCode, -1, "");
                dialogmHandle.sendMessage(message);
                showCenterToast(activity, errMsg);
            } else if (retCode == 6420 || retCode == 6421) {
                // The cast succeeds only when the caller passed a String[] as the varargs array;
                // any other Object[] throws ClassCastException.
                String[] params_array = (String[]) params;
                cashier.notifyAccountChangedCardBind(params_array);
                ignoreLast = 1;
                Message message = MessageCreater.creatMessage(10095,
                        errMsg, retCode, -1, "");
                dialogmHandle.sendMessage(message);
                showCenterToast(activity, errMsg);
            } else {
                Message message = MessageCreater.creatMessage(10095,
                        errMsg, retCode, -1, "");
                dialogmHandle.sendMessage(message);
                if (retCode == -1010) {
                    ignoreLast = 0;
                } else {
                    if (retCode != -1) {
                        ignoreLast = 1;
                    } else {
                        ignoreLast = 0;
                    }
                }
                Logger.info(retCode + " errMsg " + errMsg);
            }
        }
    }

    //支付结果
    class OrderPayCallback implements PayCallback {
        /**
         * The query shows its own progress dialog, so nothing is dismissed here.
         */
        public void onPaying(String orderId) {
            OrderQuery queryCallback = new OrderQuery();
            query(charge, orderId, getmCurrPayType().PayType, queryCallback);
        }

        /**
         * A channel success is not reported directly: the server query that follows decides, and
         * on success it posts 10094.
         */
        public void onPaySuccess(String orderId) {
            Logger.info("---this is pay succ---");
            setCurOrderID(orderId);
            prograssBarDismiss();
            OrderQuery queryCallback = new OrderQuery();
            query(charge, orderId, getmCurrPayType().PayType, queryCallback);
            Logger.info("支付完成：成功 订单号:" + orderId);
        }

        public void onPayFail(String orderId, int errCode, String errMsg) {
            Logger.info("---this is pay fail---");
            setCurOrderID(orderId);
            prograssBarDismiss();
            // An empty 10091 has arg1 0, so the handler shows an empty toast and clears the
            // callback without reporting.
            if (errCode == -1) {
                dialogmHandle.sendEmptyMessage(10091);
            } else if (errCode == -987123) {
                ignoreLast = 1;
                if (payMethods >= 0) {
                    dialogmHandle.sendEmptyMessage(-987120);
                }
            } else if (errCode == -987124) {
                if (!charge) {
                    ignoreLast = 1;
                }
                Message message = MessageCreater.creatMessage(-987124, errMsg, 0, 0, "");
                dialogmHandle.sendMessage(message);
            } else if (errCode == -987125) {
                if (!charge) {
                    ignoreLast = 1;
                }
                Message message = MessageCreater.creatMessage(-987125, errMsg, 0, 0, "");
                dialogmHandle.sendMessage(message);
            } else if (errCode == -987126) {
                if (!charge) {
                    ignoreLast = 1;
                }
                Message message = MessageCreater.creatMessage(-987126, errMsg, 0, 0, "");
                dialogmHandle.sendMessage(message);
            } else if (errCode == -110005) {
                Message message = MessageCreater.creatMessage(-110005, errMsg, 0, 0, null);
                dialogmHandle.sendMessage(message);
            } else {
                dialogmHandle.sendEmptyMessage(10091);
                if (errCode != -1010 && errCode != -101) {
                    OrderQuery queryCallback = new OrderQuery();
                    query(charge, orderId, getmCurrPayType().PayType, queryCallback);
                    Logger.info(orderId + " errCode " + errCode + " errMsg " + errMsg);
                }
            }
        }

        /**
         * With a negative payMethods, 10092 reaches the handler's default branch and reports
         * status 3, except for -105, which posts nothing. Otherwise -987120 reports status 2.
         */
        public void onPayCancel(int errCode) {
            Logger.info("---this is pay cancel---");
            prograssBarDismiss();
            if (payMethods < 0) {
                if (errCode != -1010) {
                    if (!charge) {
                        ignoreLast = 1;
                    }
                }
                if (errCode != -105) {
                    dialogmHandle.sendEmptyMessage(10092);
                }
                Logger.info("");
            } else {
                if (errCode != -1010) {
                    if (!charge) {
                        ignoreLast = 1;
                    }
                }
                dialogmHandle.sendEmptyMessage(-987120);
            }
        }

        /**
         * Records the previous order and channel for on512Call. Charges are ignored, and codes
         * other than 6110 and 6111 only log.
         */
        public void onQueryPrev(String orderId, Paytype_Schema payTypeName, int retCode,
                                String errMsg) {
            Logger.info("---this is pay queryPrev---");
            prograssBarDismiss();
            prevOrderId = orderId;
            prevPayChannel = payTypeName;
            setCurOrderID(orderId);
            switch (retCode) {
                case 6110:
                    if (!charge) {
                        // The query uses the current pay type, not payTypeName.
                        query(charge, orderId, getmCurrPayType().PayType, new OrderQuery());
                    }
                    break;
                case 6111:
                    if (!charge) {
                        // Posts 10093 with the previous PayType as arg1; the handler reports it as
                        // status 3 with errMsg.
                        Message message = MessageCreater.creatMessage(10093, errMsg, payTypeName.PayType, -1, "");
                        dialogmHandle.sendMessage(message);
                    }
                    break;
                default:
                    break;
            }
            Logger.info(retCode + "");
        }

        /**
         * Copies the code straight into ignoreLast; 13000 falls to the handler's default branch.
         */
        public void update(int errCode) {
            ignoreLast = errCode;
            dialogmHandle.sendEmptyMessage(13000);
        }

        @Override
        public void updateOrderID(String orderID) {
            setCurOrderID(orderID);
        }

        @Override
        public void OnorderSuccess() {
            prograssBarDismiss();
        }

        //320错误号所做的额外处理
        @Override
        public void onOrderFail(String orderID, final int errCode, String errMsg, Object... params) {
            Logger.info("---this is orderFail---");
            prograssBarDismiss();
            if (errCode == -1) {
                dialogmHandle.sendEmptyMessage(10091);
                return;
            } else if (params != null && (errCode == 6420 || errCode == 6421)) {
                String bindId = "";
                try {
                    // params[0] must be a JSON String. If parsing fails, bindId keeps its initial
                    // value and the cashier is still notified.
                    JSONObject jsonObject = new JSONObject((String) params[0]);
                    if (jsonObject.has("bindid")) {
                        bindId = (String) jsonObject.get("bindid");
                    }
                } catch (JSONException e) {
                    Logger.error("320 errorcode, parse bindid's json error. json = " + ((String) params[0]));
                }
                Cashier.instance().notifyAccountChangedCardBind(new String[]{bindId});
                if (!charge) {
                    ignoreLast = 1;
                }
                Logger.info("下单失败：订单号 " + orderID + " errCode " + errCode + " errMsg " + errMsg);
            }
            // 6903 is settled by a server query instead of a handler message.
            if (errCode == 6903) {
                OrderQuery queryCallback = new OrderQuery();
                query(charge, orderID, getmCurrPayType().PayType, queryCallback);
                return;
            }
            Message message = MessageCreater.creatMessage(10101, errMsg, errCode, 0, "");
            dialogmHandle.sendMessage(message);
            // -1 has already returned above, so for payments every code except -1010 sets
            // ignoreLast to 1.
            if (!charge) {
                if (errCode == -1010) {
                    ignoreLast = 0;
                } else if (errCode != -1) {
                    ignoreLast = 1;
                }
            }
        }
    }

    /**
     * Handles the asynchronous response to begSession and hands control to onCallPayHub.
     */
    class BegSessionListener implements RequestCallback {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExeute(JSONObject result) {
            Logger.info("---this is BegSession finish---");
            if (payMethods < 0) {
                prograssBarDismiss();
            }
            // decodeJson may return null; that case is treated like a non-zero RetCode.
            BegSessionCardPayRsp begSessionCardPayRsp = (BegSessionCardPayRsp) BegSessionCardPayRsp.decodeJson(BegSessionCardPayRsp.class, result);
            if (begSessionCardPayRsp != null && begSessionCardPayRsp.getmHeader().RetCode == 0) {
                HashMap transIDMap = new HashMap(1);
                transIDMap.put("msg", (begSessionCardPayRsp.getOrderInfo() != null) ? begSessionCardPayRsp.getOrderInfo().TransID : "");
                // Config parameters and client configuration are stored before pay types are read,
                // so the selection below sees the new session data.
                if (begSessionCardPayRsp.ParamList != null && begSessionCardPayRsp.ParamList.length != 0) {
                    PayConfigHelper.getInstance().put(begSessionCardPayRsp.ParamList);
                }
                if (begSessionCardPayRsp.clientCfg != null) {
                    PayConfigHelper.getInstance().updateClientCfg(begSessionCardPayRsp.clientCfg);
                }
                if (begSessionCardPayRsp.getOrderInfo() != null) {
                    cashier.notifyFeeInfo(begSessionCardPayRsp.getOrderInfo());
                    cashier.notifyPayTypeInfo(begSessionCardPayRsp.getOrderInfo());
                }
                if (begSessionCardPayRsp.userInfo != null) {
                    AccountCacheHelper.getInstance().addOrUpdateAccount(activity, begSessionCardPayRsp.userInfo);
                    // The user token from the response is passed to DeviceInfo.setChannel.
                    DeviceInfo.getInstance().setChannel(begSessionCardPayRsp.userInfo.token);
                }
                if (begSessionCardPayRsp.AccountInfo != null) {
                    cashier.notifyAccountChanged(begSessionCardPayRsp.AccountInfo);
                }
                Logger.info("BegSession成功");
                boolean flag = false;
                // A non-negative payMethods must match a PayType in the filtered list, and a
                // negative one always proceeds. A miss reports status 3 with a fixed message.
                if (payMethods >= 0) {
                    Iterator local_iterator = getmFilterPayType().iterator();
                    while (local_iterator.hasNext()) {
                        Paytype_Schema pst = (Paytype_Schema) local_iterator.next();
                        if (getPayMethods() == pst.PayType) {
                            flag = true;
                            break;
                        }
                    }
                } else {
                    flag = true;
                }
                if (flag) {
                    onCallPayHub(ViewInfoCache.getInstance().getPayHubLeadFlag());
                } else {
                    mPayResultCallback.onPayResult(3, STATE_T, "无对应的支付方式");
                    mPayResultCallback = null;
                    prograssBarDismiss();
                }
            } else {
                prograssBarDismiss();
                // A null response keeps retCode -1 and takes its message from a string resource
                // looked up by name.
                int retCode = -1;
                String errMsg;
                if (begSessionCardPayRsp != null) {
                    errMsg = begSessionCardPayRsp.getmHeader().ErrMsg;
                    retCode = begSessionCardPayRsp.getmHeader().RetCode;
                } else {
                    errMsg = ResourceHelper.getStringByName(DeviceInfo.getInstance().getContext(), "");
                }
                mPayResultCallback.onPayResult(retCode, STATE_T, errMsg);
                mPayResultCallback = null;
                showCenterToast(activity, errMsg);
                Logger.info("BegSession失败" + result.toString());
            }
        }

        @Override
        public void dismissPD() {
            prograssBarDismiss();
        }

        /**
         * Defaults hold when a key is missing: if only the integer read fails, the message is kept
         * and the code stays -1. An empty message falls back to a string resource.
         */
        @Override
        public void onError(JSONObject result) {
            prograssBarDismiss();
            String TIPS_MSG = "";
            int mErrCode = -1;
            try {
                TIPS_MSG = result.getString("ErrMsg");
                mErrCode = result.getInt("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(TIPS_MSG)) {
                TIPS_MSG = ResourceHelper.getStringByName(DeviceInfo.getInstance().getContext(), "");
            }
            Logger.info("BegSession失败" + result.toString());

            // Copied into final locals so the anonymous listener can capture them; the caller gets
            // the result only after the user taps the button.
            final int errCode = mErrCode;
            final String errMsg = TIPS_MSG;
            new AlertDialog.Builder(activity).setMessage(errMsg).setTitle("").setCancelable(false).setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                    mPayResultCallback.onPayResult(errCode, STATE_T, errMsg);
                    mPayResultCallback = null;
                }
            }).show();
        }
    }
}
