/*
 * Runs a payment screen inside a QcoinActivity container. onCreate reads the token and seckey
 * extras, builds the main page and posts a signed getOrder request. The reply is checked against
 * an MD5 signature before the order is shown. User actions from the pages arrive through the
 * PayActionHandler methods, and several of them send requests whose callbacks update the shared
 * mPayMainPage, mOrderModel and sub-page fields. Two broadcast receivers are registered on demand:
 * one for the result of setting a mobile password and one that reads incoming SMS to fill in a
 * reset code. Finishing paths set a result intent carrying pay_state and close the container.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.zentero.framework.MD5;
import com.zentero.framework.Logger;
import com.zentero.framework.net.http.RequestBuilder;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinHttpRequest;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.callback.PayActionHandler;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.json.models.CreateOrderInfo;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.customview.MessageDialog;
import com.zentero.qcoinpay.payview.mimaconfirm.PayMainPage;
import com.zentero.qcoinpay.payview.mimaconfirm.PwdResetPayPage;
import com.zentero.qcoinpay.payview.mimaconfirm.PwdSetPage;
import com.zentero.qcoinpay.request.InitPayPwdRequest;
import com.zentero.qcoinpay.request.PayRequest;
import com.zentero.qcoinpay.request.ResetPayPwdRequest;
import com.zentero.qcoinpay.request.SmsCodeRequest;
import com.zentero.qcoinpay.utils.CoinConstants;
import com.zentero.qcoinpay.utils.PayNavigator;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.RiskInfoUtil;
import com.zentero.qcoinpay.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAct
  implements ActView, PayActionHandler
{
  /**
   * Same action string that myRegitsterBroadcast registers for and that
   * MessageReceivedManager.onReceive checks against.
   */
  public static final String RECEIVE_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";
  private static final String TAG = "PayAct";
  private PwdSetPage passWordPage;
  private PwdResetPayPage mPassWordResetPayPage;
  private QcoinActivity mContainer;
  private Intent mIntent;
  private PayMainPage mPayMainPage;
  private MessageDialog errorDialog;
  private MessageDialog exitDialog;
  /**
   * Holds the token and secKey from the launch intent. Every request in this class sends this
   * token and signs with this secKey, so it must be set in onCreate before any click handler runs.
   */
  private CreateOrderInfo createOrderInfo;
  private RiskInfoUtil mRiu;
  /**
   * Order fields parsed from the getOrder record. They are later changed in place when a safe
   * question or mobile password is set, then pushed back to the channel view with setOrder.
   */
  private OrderModel mOrderModel;
  private String mOderNum;
  /**
   * Status 1 carries the server reply. Statuses 2, 3, 5 and 4 show the net_io, net_timeout, net_ex
   * and net_nullpointer texts in a dialog that exits on confirm. Status -1 returns with nothing
   * shown, but loading is hidden first in every case.
   */
  private RequestBuilder.Callback getOrderCallback = new RequestBuilder.Callback()
  {
    @Override
    public void onResponse(int statusCode, JSONObject resp) {
      PayAct.this.mPayMainPage.hideLoading();
      if (statusCode == 2) {
        PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.net_io));
      }
      else if (statusCode == 3) {
        PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.net_timeout));
      }
      else if (statusCode == 5) {
        PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.net_ex));
      }
      else if (statusCode == 4) {
        PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.net_nullpointer));
      }
      else if (statusCode == -1) {
        return;
      }if (statusCode == 1) {
        OrderModel om = null;
        // Collects every record field as a string, including "sign", so vertifyGetOrderSign can
        // rebuild the signed text from exactly what the server sent.
        HashMap vmap = new HashMap();
        String rc = null;
        String rm = null;
        if (resp != null) {
          Logger.e("getOrderCallback", resp.toString());
          try { rc = resp.getString("result_code");
            rm = resp.getString("result_msg"); } catch (JSONException e) {
            Logger.e("PayAct", "JSONException", e);
          }
          // Only result code "0000" parses the record; any other code leaves om null and falls to
          // the failure dialog below.
          if ((rc != null) && ("0000".equals(rc))) {
            JSONObject mRecord = null;
            try {
              om = new OrderModel();
              mRecord = resp
                .getJSONObject("record");
              Logger.e("OrderModel", mRecord.toString());
              // Each record key is both copied into vmap and handed to OrderModel.setField. If a
              // JSONException interrupts the loop, om is reset to null and mOrderModel is not
              // assigned, because that assignment only runs once the whole record has been read.
              Iterator keys = mRecord.keys();

              while (keys.hasNext()) {
                String key = (String)keys.next();
                String value = mRecord.getString(key);
                vmap.put(key, value);
                om.setField(key, value);
              }
              PayAct.this.mOrderModel = om; } catch (JSONException e) {
              om = null;
              Logger.e("PayAct", "JSONException", e);
            }
          }
        }
        // Checks run in order. With no parsed order, the server's result_msg is shown, or the
        // pay_fail text when that is empty. A bad signature shows the verify-failed text, and an
        // order whose checkoutMethodAvail lacks MOBILE_QCOIN shows the not-supported text; each of
        // these dialogs exits. Only an order passing all three is shown, with the MOBILE_QCOIN
        // channel selected.
        if (om == null)
        {
          String msg = TextResources.getString(TextResources.StringKey.pay_fail);
          if ((rm != null) && (!"".equals(rm))) {
            msg = rm;
          }
          PayAct.this.showErrorDialog(msg);
        } else if (!PayAct.this.vertifyGetOrderSign(vmap)) {
          PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.dialog_vertify_failed));
        } else if (PayAct.this.ifSupportQcoin(om.checkoutMethodAvail)) {
          PayAct.this.mPayMainPage.setOrderModel(om);
          PayAct.this.mPayMainPage.methodPanel.setChannel("MOBILE_QCOIN");
        } else {
          PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.error_nosupport));
        }
      }
    } } ;

  /**
   * Question id chosen in clickSetPwd; setPwdCallback reads it as a 1-based index into
   * InitPayPwdRequest.questions.
   */
  private String curQuestion = null;
  private SetResultReceiver mReceiver;
  /**
   * Expected SMS code length from the last smscodelen reply, -1 until one is read. It is passed to
   * the reset page's countdown setup and to the SMS code extractor.
   */
  private int mMessageLength = -1;
  /**
   * Each network failure status resets the SMS button through handleRequestSMSCodeError; -1 is
   * ignored.
   */
  private RequestBuilder.Callback requestSMSCode = new RequestBuilder.Callback()
  {
    @Override
    public void onResponse(int result, JSONObject jo) {
      if (result == 2) {
        PayAct.this.handleRequestSMSCodeError();
      }
      else if (result == 3) {
        PayAct.this.handleRequestSMSCodeError();
      }
      else if (result == 5) {
        PayAct.this.handleRequestSMSCodeError();
      }
      else if (result == 4) {
        PayAct.this.handleRequestSMSCodeError();
      }
      else if (result == -1) {
        return;
      }if (result == 1) {
        String resultCode = null;
        String resultMsg = null;
        String errShowType = null;
        String errStr = TextResources.getString(TextResources.StringKey.request_sms_failed);

        if (jo != null) {
          try {
            resultCode = jo.getString("result_code");
            errShowType = jo.optString("err_show_type");
            resultMsg = jo.getString("result_msg");
            // smscodelen is read last in the try, so a reply missing result_code or result_msg
            // throws first and leaves mMessageLength at its previous value.
            int smsCodeLen = jo.getInt("smscodelen");
            PayAct.this.mMessageLength = smsCodeLen;
            Logger.e("PayAct", "requestSMSCode, smscodelen is : " + smsCodeLen);
          } catch (JSONException e) {
            Logger.e("PayAct", "JSONException", e);
          }

          Logger.e("PayAct", "requestSMSCode json is : " + jo.toString());

          if ((resultMsg != null) && (!resultMsg.equals(""))) {
            errStr = resultMsg;
          }

          // A reply without "0000" resets the button with the generic toast and also reports the
          // server text. That text is a toast unless err_show_type asks for a dialog.
          if ((resultCode != null) && ("0000".equals(resultCode)))
          {
            Logger.e("PayAct", "短信申请成功");
            PayAct.this.handleRequestSMSCodeSuccess();
          } else {
            PayAct.this.handleRequestSMSCodeError();
            PayAct.this.showErrorMsgByServer(errShowType, "1", errStr);
          }
        } else {
          PayAct.this.handleRequestSMSCodeError();
        }
      }
    }
  };
  private MessageReceivedManager mMessageReceivedManager;
  /**
   * Prevents registering the SMS receiver twice. It is set true only after registerReceiver
   * succeeds and cleared on unregister.
   */
  private boolean isSMSReceiverReg = false;
  /**
   * Network errors here are toasts rather than exiting dialogs, so a failed password set leaves
   * the payment screen open.
   */
  private RequestBuilder.Callback setPwdCallback = new RequestBuilder.Callback()
  {
    @Override
    public void onResponse(int statusCode, JSONObject response) {
      PayAct.this.mPayMainPage.hideLoading();

      if (statusCode == 2) {
        ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.net_io));
      }
      else if (statusCode == 3) {
        ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.net_timeout));
      }
      else if (statusCode == 5) {
        ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.net_ex));
      }
      else if (statusCode == 4) {
        ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.net_nullpointer));
      }
      else if (statusCode == -1) {
        return;
      }if (statusCode == 1) {
        // A success status with no body counts as a failed set.
        if (response == null) {
          ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.msg_setpwd_failed));
          return;
        }
        try {
          String resultCode = response.getString("result_code");
          if ("0000".equals(resultCode)) {
            ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.msg_setpwd_success));

            PayAct.this.passWordPage.close();

            String q = PayAct.this.curQuestion;
            // curQuestion is a 1-based numeric id; for example "2" stores questions[1] as the safe
            // question text. A non-numeric value throws NumberFormatException, which the
            // JSONException catch below does not handle.
            PayAct.this.mOrderModel.updateSafeQuestion(q, InitPayPwdRequest.questions[(Integer.valueOf(q).intValue() - 1)]);
            PayAct.this.mPayMainPage.methodPanel.channelView.setOrder(PayAct.this.mOrderModel);

            // The channel view goes to state 0 while setting a password is still enabled and to
            // state 4 otherwise. The same split appears after an "8805" reply in PayAfterResetPwd.
            if (PayAct.this.mPayMainPage.methodPanel.isSetPasswordEnabled()) {
              Logger.e("---", "normal");
              PayAct.this.mPayMainPage.methodPanel.channelView.setState(0);
            }
            else {
              Logger.e("---", "nomore");
              PayAct.this.mPayMainPage.methodPanel.channelView.setState(4);
            }
          }
          else {
            String errShowType = response.optString("err_show_type");
            String resultMsg = response.getString("result_msg");
            // An empty result_msg falls back to the set-failed text. With no err_show_type the
            // message is a toast ("1").
            String errStr = TextUtils.isEmpty(resultMsg) ? TextResources.getString(TextResources.StringKey.msg_setpwd_failed) : resultMsg;
            PayAct.this.showErrorMsgByServer(errShowType, "1", errStr);
          }
        } catch (JSONException e) {
          ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.msg_setpwd_failed));
          Logger.e("PayAct", "JSONException", e);
        }
      }
    } } ;

  /**
   * Drives the reset-then-pay sequence. On "0000" loading stays shown and PayAfterResetPwd pays
   * with the new password; its own callback hides loading.
   */
  private RequestBuilder.Callback resetPwdCallback = new RequestBuilder.Callback()
  {
    @Override
    public void onResponse(int statusCode, JSONObject response) {
      if (statusCode == 2) {
        PayAct.this.mPayMainPage.hideLoading();
        PayAct.this.mPassWordResetPayPage.finishRequest();
        ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.net_io));
      }
      else if (statusCode == 3) {
        PayAct.this.mPayMainPage.hideLoading();
        ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.net_timeout));
      }
      else if (statusCode == 5) {
        PayAct.this.mPayMainPage.hideLoading();
        ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.net_ex));
      }
      else if (statusCode == 4) {
        PayAct.this.mPayMainPage.hideLoading();
        ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.net_nullpointer));
      }
      else if (statusCode == -1) {
        return;
      }if (statusCode == 1) {
        String resultCode = null;
        String resultMsg = null;
        String errShowType = null;
        String errStr = TextResources.getString(TextResources.StringKey.msg_setpwd_failed);

        if (response != null) {
          Logger.info("PayAct", "setPwdCallback, json is :" + response.toString());
          try {
            resultCode = response.getString("result_code");
            errShowType = response.optString("err_show_type");
            resultMsg = response.getString("result_msg");
          }
          catch (JSONException e) {
            Logger.e("PayAct", "JSONException", e);
          }

          if (!TextUtils.isEmpty(resultMsg)) {
            errStr = resultMsg;
          }

          // A null resultCode means the reply lacked result_code; it reaches the last branch with
          // the stored text.
          if ((resultCode != null) && ("0000".equals(resultCode))) {
            Logger.info("PayAct", "setPwdCallback, start pay.");
            PayAct.this.PayAfterResetPwd(PayAct.this.mPassWordResetPayPage.getPayPwd());
          }
          else if ((resultCode != null) && ("600116".equals(resultCode))) {
            PayAct.this.mPayMainPage.hideLoading();
            PayAct.this.mPassWordResetPayPage.finishRequest();
            PayAct.this.showErrorMsgByServer(errShowType, "1", resultMsg);
          }
          else if ((resultCode != null) && ("600124".equals(resultCode))) {
            PayAct.this.mPayMainPage.hideLoading();
            PayAct.this.mPassWordResetPayPage.finishRequest();
            PayAct.this.showErrorMsgByServer(errShowType, "3", resultMsg);
          }
          else {
            PayAct.this.mPayMainPage.hideLoading();
            PayAct.this.mPassWordResetPayPage.finishRequest();
            PayAct.this.showErrorMsgByServer(errShowType, "1", errStr);
          }
        }
        else
        {
          PayAct.this.mPayMainPage.hideLoading();
          PayAct.this.mPassWordResetPayPage.finishRequest();
          PayAct.this.showErrorMsgByServer(errShowType, "1", errStr);
        }
      }
    } } ;

  /**
   * The container is the host Activity; every dialog, toast, receiver and request in this class is
   * bound to it.
   */
  public PayAct(QcoinActivity container)
  {
    this.mContainer = container;
  }

  public void onCreate(Bundle savedInstanceState) {
    this.mIntent = this.mContainer.getIntent();
    // Feature 1 is Window.FEATURE_NO_TITLE. It is requested before setContentView below, as the
    // platform requires.
    this.mContainer.requestWindowFeature(1);

    Bundle b = this.mIntent.getExtras();

    // A non-empty basefolder_load is stored with a trailing separator, so "/data/res" becomes
    // "/data/res/" while "/data/res/" stays as is. An absent or empty value leaves
    // CoinConstants.extraTwo unchanged.
    String apluginDir = b.getString("basefolder_load");
    if (!TextUtils.isEmpty(apluginDir)) {
      if (!apluginDir.endsWith(File.separator)) {
        apluginDir = apluginDir + File.separator;
      }

      CoinConstants.extraTwo = apluginDir;
    }

    Logger.info("PayAct", "onCreate() --> res dir = " + CoinConstants.extraTwo);

    String token = this.mIntent.getStringExtra("token");
    String secKey = this.mIntent.getStringExtra("seckey");
    this.createOrderInfo = new CreateOrderInfo(token, secKey);

    this.mPayMainPage = new PayMainPage(this.mContainer, this.createOrderInfo, this);
    this.mContainer.setContentView(this.mPayMainPage.getContentView());
    // Operator and location setup failures are only logged, so the order request below is still
    // sent.
    try
    {
      OperatorInterface.init(this.mContainer.getApplicationContext());
    } catch (Exception e) {
      Logger.e("PayAct", "Exception", e);
    }
    try {
      this.mRiu = new RiskInfoUtil(this.mContainer);
      this.mRiu.startLocating();
    } catch (Exception e) {
      e.printStackTrace();
    }
    requestOrderInfo(this.mContainer, this.createOrderInfo, this.getOrderCallback);
    this.isSMSReceiverReg = false;
  }
  /**
   * A plain substring test: "A,MOBILE_QCOIN" passes, as does any value containing that text, while
   * null or empty fails.
   */
  private boolean ifSupportQcoin(String checkout_method_avail) {
    boolean result = false;

    if (!TextUtils.isEmpty(checkout_method_avail)) {
      if (checkout_method_avail.contains("MOBILE_QCOIN")) {
        result = true;
      }
    }
    return result;
  }
  /**
   * Rebuilds the signed text from the record. Entries are sorted by key, "sign" is pulled out, the
   * rest are joined as key=value with "&", and secKey is appended with no separator. For record
   * {b:"2", a:"1", sign:s} the MD5 input is "a=1&b=2" followed by secKey, and the result must
   * equal s exactly.
   */
  private boolean vertifyGetOrderSign(HashMap<String, String> getOrderVertify) {
    String sign = "";
    List<Map.Entry<String, String>> infoIds = new ArrayList(getOrderVertify
      .entrySet());

    Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>()
    {
      public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2)
      {
        return ((String)o1.getKey()).toString().compareTo((String)o2.getKey());
      }
    });
    StringBuilder sbParams = new StringBuilder();
    for (Map.Entry item : infoIds) {
      if ("sign".equals(item.getKey())) {
        sign = (String)item.getValue();
      } else {
        sbParams.append((String)item.getKey()).append("=")
          .append((String)item.getValue()).append("&");
      }

    }

    // Removes only the trailing "&" left by the loop. When the record has no fields besides sign,
    // the buffer is empty and only secKey is hashed.
    if (sbParams.toString().endsWith("&")) {
      sbParams.deleteCharAt(sbParams.length() - 1);
    }
    sbParams.append(this.createOrderInfo.secKey);
    String md5Sign = MD5.getMD5(sbParams.toString());
    Logger.info("PayAct", "sign=" + md5Sign + "order.sign=" + sign);
    if (md5Sign.equals(sign)) {
      return true;
    }
    return false;
  }

  /**
   * Returns early while the page tree is not built. Otherwise, when no request is loading and no
   * sub page is open, it reopens the mobile password input after a delay of 200.
   */
  public void onResume()
  {
    if ((this.mPayMainPage == null) || (this.mPayMainPage.methodPanel == null) || (this.mPayMainPage.methodPanel.channelView == null))
    {
      Logger.d("PayAct", "onResume res not ready.");
      return;
    }
    if ((!this.mPayMainPage.isLoading()) && (!this.mPayMainPage.isSubPageShown()))
    {
      this.mPayMainPage.methodPanel.channelView.clickMobilePwdDelayed(200);
    }
  }

  public void onDestroy() {
    dismissDialog();
    try {
      OperatorInterface.reset();
    } catch (Exception e) {
      Logger.e("PayAct", "Exception", e);
    }
  }

  /**
   * Also hides a loading indicator still showing, which onDestroy does not do; onDestroy instead
   * resets OperatorInterface.
   */
  public void onFinish()
  {
    dismissDialog();
    if ((this.mPayMainPage != null) && 
      (this.mPayMainPage.isLoading()))
      this.mPayMainPage.hideLoading();
  }

  /**
   * Each dialog reference is nulled after dismissal, so onKeyDown's errorDialog check then treats
   * it as absent.
   */
  private void dismissDialog()
  {
    if (this.exitDialog != null) {
      this.exitDialog.dismiss();
      this.exitDialog = null;
    }
    if (this.errorDialog != null) {
      this.errorDialog.dismiss();
      this.errorDialog = null;
    }
  }

  protected void finalize() throws Throwable
  {
    super.finalize();
    Logger.e("PayAct", "finalize");
  }

  /**
   * Only keyCode 4 (KeyEvent.KEYCODE_BACK) is handled, and it is always consumed. The checks run
   * in priority order: a loading request blocks it, then the keyboard, the set page and the reset
   * page take it. After those, an open error dialog blocks it, then a sub page, a finished payment
   * and finally the exit confirmation take it in turn.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    Logger.info("PayAct", "Key Down!, keyCode = " + keyCode);
    if (4 == keyCode) {
      if ((this.mPayMainPage != null) && (this.mPayMainPage.isLoading()))
      {
        return true;
      }
      if ((this.mPayMainPage != null) && (this.mPayMainPage.methodPanel != null) && (this.mPayMainPage.methodPanel.channelView != null) && (this.mPayMainPage.methodPanel.channelView.isKeyboardShown()))
      {
        this.mPayMainPage.methodPanel.channelView.hideKeyboard();
      }
      else if ((this.passWordPage != null) && (this.passWordPage.getView() != null) && (this.passWordPage.getView().isShown()))
      {
        this.passWordPage.close();
      }
      else if ((this.mPassWordResetPayPage != null) && (this.mPassWordResetPayPage.getView() != null) && (this.mPassWordResetPayPage.getView().isShown()))
      {
        this.mPassWordResetPayPage.close();
      } else if ((this.errorDialog != null) && (this.errorDialog.isShowing()))
      {
        return true;
      }
      else if ((this.mPayMainPage != null) && (this.mPayMainPage.isSubPageShown())) {
        this.mPayMainPage.closeSubPage();
      }
      else if ((this.mPayMainPage != null) && (this.mPayMainPage.isPayFinished())) {
        // A finished payment returns result 100 with pay_state 700 when PayConfig.payStateFlag is
        // "Y" and 800 otherwise; the exit and error paths use the same pay_state rule with result
        // 200.
        Intent intent = new Intent();
        if ("Y".equals(PayConfig.payStateFlag)) {
          intent.putExtra("pay_state", 700);
        }
        else {
          intent.putExtra("pay_state", 800);
        }
        this.mContainer.setResult(100, intent);
        QcoinActivity.clearAll();
      }
      else {
        showExitPop();
      }
      return true;
    }

    return false;
  }

  /**
   * The channel view and reset page get the change only while MOBILE_QCOIN is the current channel;
   * the main page always gets it. mPayMainPage must already exist.
   */
  public void onConfigurationChanged(Configuration newConfig)
  {
    if ("MOBILE_QCOIN".equals(this.mPayMainPage.methodPanel.currentChannel))
    {
      this.mPayMainPage.methodPanel.channelView.onConfigurationChanged(newConfig);
      if (this.mPassWordResetPayPage != null) {
        this.mPassWordResetPayPage.onConfigurationChanged(newConfig);
      }
    }

    this.mPayMainPage.onConfigurationChanged(newConfig);
  }

  /**
   * Parameters go in a LinkedHashMap so their order is fixed. Token, the millisecond timestamp ts
   * and secure_url_paras are inserted first and signed with secKey, then sign is added last. If
   * building the secure parameters throws, the request is sent without them.
   */
  public void requestOrderInfo(Activity activity, CreateOrderInfo orderInfo, RequestBuilder.Callback callback)
  {
    LinkedHashMap mParams = new LinkedHashMap();
    String ts = System.currentTimeMillis() + "";
    mParams.put("token", orderInfo.token);
    mParams.put("ts", ts);

    try
    {
      mParams.put("secure_url_paras", PayUtils.getSecureParams(activity, mParams, orderInfo.secKey));
    }
    catch (Exception e) {
      Logger.e("PayAct", "Exception", e);
    }
    mParams.put("sign", PayUtils.signParams(mParams, orderInfo.secKey));
    // Loading is shown before sending; the callback passed in must hide it, as getOrderCallback
    // does first.
    this.mPayMainPage.showLoading();
    new RequestBuilder()
      .execute(
      activity, 
      RequestBuilder.Method.POST, 
      "https://api.360pay.cn/securePay/getOrder", 
      mParams, null, callback, true, QcoinHttpRequest.connectTimeout, QcoinHttpRequest.readTimeout)
      .createHandle();
  }

  /**
   * Reports success to the caller with result 100, pay_state, and the merchant trade code as
   * pay_order_id, then finishes the container.
   */
  private void showResultPage(String payMethod, String orderId, boolean show)
  {
    Intent intent = new Intent();
    if ("Y".equals(PayConfig.payStateFlag)) {
      intent.putExtra("pay_state", 700);
    }
    else
      intent.putExtra("pay_state", 800);
    intent.putExtra("pay_order_id", orderId);
    this.mContainer.setResult(100, intent);
    this.mContainer.finish();
  }

  public void showErrorDialog(String error) {
    showErrorDialog(error, true);
  }

  /**
   * The dialog cannot be cancelled, so only its confirm button closes it. With exitAfter true,
   * both receivers are unregistered, result 200 is set and QcoinActivity.clearAll runs. With
   * false, the payment stays open and any sub page is closed.
   */
  public void showErrorDialog(String error, final boolean exitAfter)
  {
    MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(
      this.mContainer);
    builder.setMessage(error);
    builder.setPositiveButton(
      TextResources.getString(TextResources.StringKey.confirm), 
      new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (exitAfter) {
          PayAct.this.myUnRegisterBroadcast();
          PayAct.this.unregistSetMobilePwdResultReceiver();
          Intent intent = new Intent();
          if ("Y".equals(PayConfig.payStateFlag)) {
            intent.putExtra("pay_state", 700);
          }
          else {
            intent.putExtra("pay_state", 800);
          }
          PayAct.this.mContainer.setResult(200, intent);
          QcoinActivity.clearAll();
        }
        else {
          if (PayAct.this.mPayMainPage != null)
            PayAct.this.mPayMainPage.closeSubPage();
        }
      } } );

    this.errorDialog = builder.create();
    this.errorDialog.setCancelable(false);
    this.errorDialog.show();
  }

  /**
   * Only MOBILE_QCOIN opens a page. A new PwdSetPage filling its parent (-1 is MATCH_PARENT) is
   * built on each call and added to the main page.
   */
  public void showNewWindow(String paymethod, String user_bindphone, View closeBtn) {
    if ("MOBILE_QCOIN".equals(paymethod)) {
      this.passWordPage = new PwdSetPage(
        this.mContainer, user_bindphone, this);
      this.passWordPage.getView().setLayoutParams(
        new FrameLayout.LayoutParams(-1, -1));
      this.mPayMainPage.addPage(this.passWordPage.getView());
      closeBtn.setEnabled(true);
    }
  }

  /**
   * Only MOBILE_QCOIN is handled. The request sends safe_token, is_mobile_paypwd selects payMobile
   * over payOrder, and the callback below decides between success, staying open and exiting.
   */
  public void clickBuy(View inputPwdPage, String payMethod, String paypwd, String safe_token, String user_bindphone, boolean is_mobile_paypwd)
  {
    if ("MOBILE_QCOIN".equals(payMethod)) {
      PayUtils.hideSoftKeyboard(this.mContainer);
      PayRequest request = new PayRequest(this.mContainer, 
        new RequestBuilder.Callback() {
        @Override
        public void onResponse(int statusCode, JSONObject response) {
          PayAct.this.mPayMainPage.hideLoading();
          if (statusCode == 2)
            PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.net_io));
          else if (statusCode == 3)
            PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.net_timeout));
          else if (statusCode == 5)
            PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.net_ex));
          else if (statusCode == 4)
            PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.net_nullpointer));
          else if (statusCode == -1) {
            return;
          }
          if (statusCode == 1) {
            String resultCode = null;
            String resultMsg = null;
            String mMerTradeCode = null;
            if (response != null) {
              Logger.d("PayAct", "clickBuy json is : " + response.toString());

              // The three reads share one try, so a failure reply lacking "record" still keeps the
              // result_code and result_msg read before the throw.
              try {
                resultCode = response.getString("result_code");
                resultMsg = response.getString("result_msg");
                mMerTradeCode = response.getJSONObject("record").getString("mer_trade_code");
              } catch (Exception e) {
                Logger.e("PayAct", "Exception", e);
              }
            }
            String errStr = TextResources.getString(TextResources.StringKey.pay_fail);
            if ((resultMsg != null) && (!resultMsg.equals(""))) {
              errStr = resultMsg;
            }
            if (resultCode != null) {
              // "0000" finishes with the trade code. "8805" clears the input and shows a dialog
              // that keeps the payment open. Any other code, or a missing one, shows a dialog that
              // exits.
              if (resultCode.equals("0000")) {
                PayAct.this.mOderNum = mMerTradeCode;
                PayAct.this.showResultPage("MOBILE_QCOIN", PayAct.this.mOderNum, false);
              }
              else if (resultCode.equals("8805"))
              {
                // A failure in resetInput is only printed; the dialog is still shown.
                try
                {
                  PayAct.this.mPayMainPage.methodPanel.channelView.resetInput(false);
                } catch (Exception e) {
                  e.printStackTrace();
                }

                PayAct.this.showErrorDialog(errStr, false);
              } else {
                PayAct.this.showErrorDialog(errStr);
              }
            } else
              PayAct.this.showErrorDialog(errStr);
          }
        }
      });
      this.mPayMainPage.showLoading();
      RequestBuilder.RequestHandle payHandle = null;
      if (is_mobile_paypwd)
        payHandle = request.payMobile(safe_token, this.createOrderInfo.token, this.createOrderInfo.secKey);
      else {
        payHandle = request.payOrder(safe_token, this.createOrderInfo.token, this.createOrderInfo.secKey);
      }
      payHandle.createHandle();
    }
  }

  /**
   * Fallback for the back key. Confirm unregisters both receivers, sets result 200 with pay_state
   * and calls QcoinActivity.clearAll; cancel only closes the dialog.
   */
  public void showExitPop() {
    MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(
      this.mContainer);
    builder.setMessage(TextResources.getString(TextResources.StringKey.dialog_exit));
    builder.setPositiveButton(
      TextResources.getString(TextResources.StringKey.confirm), 
      new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PayAct.this.myUnRegisterBroadcast();
        PayAct.this.unregistSetMobilePwdResultReceiver();
        Intent intent = new Intent();
        if ("Y".equals(PayConfig.payStateFlag)) {
          intent.putExtra("pay_state", 700);
        }
        else {
          intent.putExtra("pay_state", 800);
        }
        PayAct.this.mContainer.setResult(200, intent);
        QcoinActivity.clearAll();
      }
    });
    builder.setNegativeButton(
      TextResources.getString(TextResources.StringKey.cancel), 
      new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    this.exitDialog = builder.create();
    this.exitDialog.setCancelable(false);
    this.exitDialog.show();
  }

  /**
   * The keyboard is hidden and loading shown before the request; setPwdCallback hides loading.
   */
  public void clickSetPwd(String paypwd, String confirmpwd, String question, String answer)
  {
    PayUtils.hideSoftKeyboard(this.mContainer);
    InitPayPwdRequest request = new InitPayPwdRequest(this.mContainer, this.setPwdCallback);
    this.mPayMainPage.showLoading();
    RequestBuilder.RequestHandle payHandle = request.initPayPwd(paypwd, confirmpwd, question, answer, this.createOrderInfo.token, this.createOrderInfo.secKey);

    // Stored before createHandle starts the request, so setPwdCallback reads this question id when
    // the reply arrives.
    this.curQuestion = question;
    payHandle.createHandle();
  }

  /**
   * The result receiver is registered before QcoinUtil.setMobilePwd runs, so a result broadcast
   * sent afterwards reaches SetResultReceiver.
   */
  public void clickSetMobilePwd(String itemText, String user_bindphone, String tokenStr, boolean isReset) {
    registSetMobilePwdResultReceiver();
    QcoinUtil.setMobilePwd(
      this.mContainer, itemText, user_bindphone, tokenStr, isReset, 
      "pay_is_caller", "");
  }

  /**
   * Registers at most one receiver, for an action formed by the package name followed directly by
   * "pay_is_caller". On failure the field is reset to null so a later call can try again.
   */
  private void registSetMobilePwdResultReceiver()
  {
    if (this.mReceiver == null)
      try {
        IntentFilter filter = new IntentFilter(this.mContainer.getPackageName() + "pay_is_caller");
        this.mReceiver = new SetResultReceiver();
        this.mContainer.registerReceiver(this.mReceiver, filter);
      } catch (Exception e) {
        e.printStackTrace();
        this.mReceiver = null;
      }
  }

  /**
   * The field is cleared only when unregistering succeeds.
   */
  private void unregistSetMobilePwdResultReceiver()
  {
    if (this.mReceiver != null)
      try {
        this.mContainer.unregisterReceiver(this.mReceiver);
        this.mReceiver = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  /**
   * Only resultCode 200 returns to the main page. Leaving the reset page also unregisters the SMS
   * receiver when the order has a bound phone, matching the registration showNewWindow makes for a
   * non-empty phone.
   */
  public void goBack(String viewClassName, int resultCode)
  {
    PayUtils.hideSoftKeyboard(this.mContainer);

    if (viewClassName.equals(PwdSetPage.class.getName())) {
      if (resultCode == 200)
        this.mPayMainPage.backToMain();
    }
    else if (viewClassName.equals(PwdResetPayPage.class.getName())) {
      if (resultCode == 200) {
        this.mPayMainPage.backToMain();

        if (!TextUtils.isEmpty(this.mOrderModel.userBindPhone))
          myUnRegisterBroadcast();
      }
    }
  }

  /**
   * A null or empty errShowType takes defType. "1" shows a toast, "2" a dialog that keeps the
   * payment open and "3" a dialog that exits; any other value shows nothing. For example ("", "3",
   * msg) shows msg in an exiting dialog.
   */
  public void showErrorMsgByServer(String errShowType, String defType, String errStr)
  {
    if (TextUtils.isEmpty(errShowType)) {
      errShowType = defType;
    }
    if (errShowType.equals("2"))
      showErrorDialog(errStr, false);
    else if (errShowType.equals("3"))
      showErrorDialog(errStr, true);
    else if (errShowType.equals("1"))
      ToastUtil.show(this.mContainer, errStr);
  }

  /**
   * The reset page is built once and reused, so named, phone and tips passed on later calls do not
   * change it, though it is added to the main page each time. The SMS receiver is registered only
   * when a bound phone is given.
   */
  public void showNewWindow(String paymethod, String named, String user_bindphone, String serverTips, String tipsEnd, View closeBtn)
  {
    if ("MOBILE_QCOIN_RESET".equals(paymethod)) {
      if (this.mPassWordResetPayPage == null) {
        this.mPassWordResetPayPage = new PwdResetPayPage(this.mContainer, named, user_bindphone, serverTips, tipsEnd, this);
        this.mPassWordResetPayPage.getView().setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      }

      this.mPayMainPage.addPage(this.mPassWordResetPayPage.getView());

      if (!TextUtils.isEmpty(user_bindphone)) {
        Logger.e("PayAct", "showNewWindow user_bindphone is not empty.");
        myRegitsterBroadcast();
      }

      closeBtn.setEnabled(true);
    }
  }

  /**
   * The countdown and the code length just read into mMessageLength are applied only while the
   * reset page is visible.
   */
  private void handleRequestSMSCodeSuccess()
  {
    ToastUtil.show(this.mContainer, TextResources.getString(TextResources.StringKey.request_sms_success));

    if ((this.mPassWordResetPayPage != null) && (this.mPassWordResetPayPage.getView().isShown())) {
      this.mPassWordResetPayPage.startCountdown();
      this.mPassWordResetPayPage.setSmsCodeLength(this.mMessageLength);
    }
  }

  /**
   * The SMS button, disabled in clickRequestSMSCode, is reset only while the reset page is
   * visible; the toast shows either way.
   */
  private void handleRequestSMSCodeError()
  {
    ToastUtil.show(this.mContainer, TextResources.getString(TextResources.StringKey.request_sms_failed));
    if ((this.mPassWordResetPayPage != null) && (this.mPassWordResetPayPage.getView().isShown()))
      this.mPassWordResetPayPage.resetSmsButton();
  }

  /**
   * Called for each SMS that yields a code. The toast always shows, but the code is filled only
   * while the reset page is visible.
   */
  private void handleSMSCodeAutoInput(String messageCode)
  {
    ToastUtil.show(this.mContainer, TextResources.getString(TextResources.StringKey.sms_auto_input));
    if ((this.mPassWordResetPayPage != null) && (this.mPassWordResetPayPage.getView().isShown()))
      this.mPassWordResetPayPage.fillSmsCode(messageCode);
  }

  /**
   * Only the reset flow requests codes. The button is disabled before sending, and requestSMSCode
   * either starts the countdown or resets the button.
   */
  public void clickRequestSMSCode(String paymethod, String mobilePhone)
  {
    if ("MOBILE_QCOIN_RESET".equals(paymethod)) {
      if (this.mPassWordResetPayPage != null) {
        this.mPassWordResetPayPage.disableSmsButton();
      }
      new SmsCodeRequest(this.mContainer, this.requestSMSCode).requestCode(mobilePhone, SmsCodeRequest.CodeType.reset_qcoin_paypwd, this.createOrderInfo.token, this.createOrderInfo.secKey).createHandle();
    }
  }

  /**
   * Creates the receiver lazily and registers it for SMS_RECEIVED at most once, tracked by
   * isSMSReceiverReg. Failures in either step are logged and swallowed.
   */
  public void myRegitsterBroadcast()
  {
    Logger.e("PayAct", "enter myRegitsterBroadcast()");

    if (this.mMessageReceivedManager == null) {
      try {
        this.mMessageReceivedManager = new MessageReceivedManager();
      } catch (Exception e) {
        Logger.e("PayAct", "new MessageReceivedManager failed.");
      }
    }

    if ((this.mMessageReceivedManager != null) && (!this.isSMSReceiverReg))
      try {
        this.mContainer.registerReceiver(this.mMessageReceivedManager, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        this.isSMSReceiverReg = true;
        Logger.e("PayAct", "register MessageReceivedManager success.");
      } catch (Exception e) {
        Logger.e("PayAct", "register MessageReceivedManager failed.");
      }
  }

  /**
   * Unregistering drops the receiver instance, so the next registration builds a new one; nothing
   * happens when none is registered.
   */
  public void myUnRegisterBroadcast()
  {
    Logger.e("PayAct", "enter myUnRegisterBroadcast()");

    if ((this.mMessageReceivedManager != null) && (this.isSMSReceiverReg))
      try {
        this.mContainer.unregisterReceiver(this.mMessageReceivedManager);
        this.mMessageReceivedManager = null;
        this.isSMSReceiverReg = false;
        Logger.e("PayAct", "unregister MessageReceivedManager success.");
      } catch (Exception e) {
        Logger.e("PayAct", "unregister MessageReceivedManager failed.");
      }
  }

  /**
   * Reset by SMS code. Both overloads share resetPwdCallback, which pays right after a successful
   * reset.
   */
  public void clickResetPwd(String msgCode, String payPwd)
  {
    PayUtils.hideSoftKeyboard(this.mContainer);
    ResetPayPwdRequest request = new ResetPayPwdRequest(this.mContainer, this.resetPwdCallback);
    this.mPayMainPage.showLoading();
    request.resetPayPwdBySms(msgCode, payPwd, this.createOrderInfo.token, this.createOrderInfo.secKey).createHandle();
  }

  /**
   * Reset by safe question and answer, with the same loading and callback handling as the SMS
   * overload.
   */
  public void clickResetPwd(String question, String answer, String paypwd)
  {
    PayUtils.hideSoftKeyboard(this.mContainer);
    ResetPayPwdRequest request = new ResetPayPwdRequest(this.mContainer, this.resetPwdCallback);
    this.mPayMainPage.showLoading();
    request.resetPayPwdByQuestion(paypwd, question, answer, this.createOrderInfo.token, this.createOrderInfo.secKey).createHandle();
  }

  /**
   * Pays with the new password through payOrder. On "8805" it shows a dialog that keeps the
   * payment open, closes the reset page, resets the channel state and returns early. Every other
   * outcome, including status -1, reaches finishRequest on the reset page.
   */
  private void PayAfterResetPwd(String paypwd) {
    PayRequest request = new PayRequest(this.mContainer, new RequestBuilder.Callback() {
      @Override
      public void onResponse(int statusCode, JSONObject response) {
        PayAct.this.mPayMainPage.hideLoading();

        if (statusCode == 2)
          PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.net_io));
        else if (statusCode == 3)
          PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.net_timeout));
        else if (statusCode == 5)
          PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.net_ex));
        else if (statusCode == 4)
          PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.net_nullpointer));
        else if (statusCode == 1) {
          String resultCode = null;
          String resultMsg = null;
          String mMerTradeCode = null;
          String errStr = TextResources.getString(TextResources.StringKey.pay_fail);

          if (response != null) {
            Logger.info("PayAct", "PayAfterResetPwd json is : " + response.toString());

            try {
              resultCode = response.getString("result_code");
              resultMsg = response.getString("result_msg");
              mMerTradeCode = response.getJSONObject("record").getString("mer_trade_code");
            } catch (Exception e) {
              Logger.e("PayAct", "Exception", e);
            }
          }

          if ((resultMsg != null) && (!resultMsg.equals(""))) {
            errStr = resultMsg;
          }
          if (resultCode != null) {
            if (resultCode.equals("0000")) {
              PayAct.this.mOderNum = mMerTradeCode;
              PayAct.this.showResultPage("MOBILE_QCOIN", PayAct.this.mOderNum, false);
            } else if (resultCode.equals("8805")) {
              PayAct.this.showErrorDialog(errStr, false);
              PayAct.this.mPassWordResetPayPage.close();
              if (PayAct.this.mPayMainPage.methodPanel.isSetPasswordEnabled()) {
                Logger.e("---", "haspaypwd");
                PayAct.this.mPayMainPage.methodPanel.channelView.setState(0);
              }
              else {
                Logger.e("---", "nomore");
                PayAct.this.mPayMainPage.methodPanel.channelView.setState(4);
              }
              return;
            } else {
              PayAct.this.showErrorDialog(errStr);
            }
          } else
            PayAct.this.showErrorDialog(errStr);
        }
        PayAct.this.mPassWordResetPayPage.finishRequest();
      }
    });
    request.payOrder(paypwd, this.createOrderInfo.token, this.createOrderInfo.secKey).createHandle();
  }

  /**
   * Returns the main page's root view, which exists only after onCreate has built mPayMainPage.
   */
  public ViewGroup getRootViewGroup() {
    return this.mPayMainPage.getContentView();
  }

  /**
   * Stops the locating started in onCreate.
   */
  public void onPause()
  {
    this.mRiu.stopLocating();
  }

  /**
   * Receives the outcome of QcoinUtil.setMobilePwd. State 0 is ignored and keeps the receiver
   * registered. pc_error_code "1008" shows an exiting invalid-user dialog, whose confirm handler
   * unregisters this receiver. Every other state shows a toast and then unregisters.
   */
  private class SetResultReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      Bundle b = intent.getExtras();

      int setState = b.getInt("set_state");

      String pcErrorCode = b.getString("pc_error_code");
      String ucErrorCode = b.getString("uc_error_code");
      String errorMsg = b.getString("error_msg");

      Logger.e("PayAct", "SetResultReceiver setState " + setState);
      Logger.e("PayAct", "SetResultReceiver pcErrorCode " + pcErrorCode);
      Logger.e("PayAct", "SetResultReceiver ucErrorCode " + ucErrorCode);
      Logger.e("PayAct", "SetResultReceiver errorMsg " + errorMsg);

      if (setState == 0) {
        return;
      }
      if ("1008".equals(pcErrorCode)) {
        PayAct.this.showErrorDialog(TextResources.getString(TextResources.StringKey.invalid_user), true);
        return;
      }
      // On SET_SUCCESS the model is marked as having a mobile password. The channel view then goes
      // to state 1, or to state 4 when setting passwords is no longer enabled.
      if (setState == PayNavigator.SET_SUCCESS) {
        ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.set_mobile_pwd_succ_toast));
        PayAct.this.mOrderModel.setHasMobilePwd("Y");
        PayAct.this.mPayMainPage.methodPanel.channelView.setOrder(PayAct.this.mOrderModel);

        if (PayAct.this.mPayMainPage.methodPanel.isSetPasswordEnabled()) {
          Logger.e("---", "normal");
          PayAct.this.mPayMainPage.methodPanel.channelView.setState(1);
        }
        else {
          Logger.e("---", "nomore");
          PayAct.this.mPayMainPage.methodPanel.channelView.setState(4);
        }

      }
      else if (setState == PayNavigator.RESET_SUCCESS) {
        ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.reset_mobile_pwd_succ_toast));
      }
      else if (setState == PayNavigator.SET_FAILURE) {
        ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.set_mobile_pwd_fail_toast));
      }
      else if (setState == PayNavigator.RESET_FAILURE) {
        ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.reset_mobile_pwd_fail_toast));
      }
      else {
        ToastUtil.show(PayAct.this.mContainer, TextResources.getString(TextResources.StringKey.set_mobile_pwd_unknown_toast));
      }

      PayAct.this.unregistSetMobilePwdResultReceiver();
    }
  }

  /**
   * Reads SMS_RECEIVED broadcasts while registered during the reset flow. Each PDU becomes one
   * SmsMessage, and each body is passed with mMessageLength to
   * PayUtils.SmsFilter.extractVerificationCode; every non-null code goes to the reset page. Other
   * actions are logged and ignored, and exceptions and OutOfMemoryError are caught and logged.
   */
  public class MessageReceivedManager extends BroadcastReceiver
  {
    private String logTag = "MyReceivedManagerPWP";

    public void onReceive(Context context, Intent intent)
    {
      try {
        Logger.e("TAG", "MessageReceivedManager onReceive");
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
        {
          Object[] pdus = (Object[])intent.getExtras().get("pdus");

          // A missing or empty pdus extra does nothing.
          if ((pdus != null) && (pdus.length > 0)) {
            Logger.trace(this.logTag, "pdus.length is : " + pdus.length);
            SmsMessage[] msgs = new SmsMessage[pdus.length];

            for (int i = 0; i < pdus.length; i++) {
              msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
            }

            for (SmsMessage msg : msgs) {
              String msgBody = msg.getMessageBody();

              // the body holds the verification code, so it is not written to the log
              Logger.e(this.logTag, "get message content.");

              String messageCode = PayUtils.SmsFilter.extractVerificationCode(context, msgBody, PayAct.this.mMessageLength);

              if (messageCode != null) {
                PayAct.this.handleSMSCodeAutoInput(messageCode);
              }
            }
          }
        }
        else {
          Logger.e(this.logTag, "not our message.");
        }
      } catch (Exception e) {
        Logger.e(this.logTag, "Exception", e);
      } catch (OutOfMemoryError oe) {
        Logger.e(this.logTag, "catch OutOfMemoryError");
      }
    }
  }

  /**
   * The err_show_type and defType values that showErrorMsgByServer acts on.
   */
  public class ErrorShowType
  {
    public static final String SHOW_TOAST = "1";
    public static final String SHOW_DIALOG_STAY = "2";
    public static final String SHOW_DIALOG_EXIT = "3";
  }
}
