/*
 * Runs one payment hand-off: order data comes from the launching intent, the payVoucher URI is
 * opened in another app, and on return the order status is queried and the activity finishes with
 * a result code. resumeCount, shared with RetryClickListener, decides which resumes run the query.
 * The listeners, onKeyDown and onResponse all end the flow through finishWithResult.
 */
package com.bramelio.plugin.inner_plugin.wechat_plugin.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bramelio.plugin.Presenter.BaseActivity;
import com.bramelio.plugin.config.PluginConfig;
import com.bramelio.plugin.dialog.ConfirmDialogBuilder;
import com.bramelio.plugin.net.request.RequestTask;
import com.bramelio.plugin.response.PayResponse;
import com.bramelio.plugin.net.sign.MD5Util;
import com.bramelio.plugin.result.SecondaryResultHandler;
import com.bramelio.plugin.utils.PluginTools;

import java.util.HashMap;

public class WeChatNotifyActivity extends BaseActivity
{
  private String appId = null;

  private String mhtOrderNo = null;

  private String errorCode = null;

  private String respMsg = null;

  /**
   * Starts at 0, so the first resume (1) skips the query and the return from the other app (2)
   * runs it.
   */
  int resumeCount = 0;

  Bundle intentExtras = null;

  private SecondaryResultHandler resultHandler = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Read before super.onCreate so that the field is already set during the base class's setup.
    this.intentExtras = getIntent().getExtras();
    super.onCreate(savedInstanceState);
    requestWindowFeature(1);
    setTheme(16973951);

    // Built after super.onCreate with the inherited progressDialog; it forwards each response it
    // receives to onResponse.
    this.resultHandler = new SecondaryResultHandler(this, this.progressDialog);
  }

  @Override
  public final void initData() {
    this.appId = this.intentExtras.getString("appId");

    this.mhtOrderNo = this.intentExtras.getString("mhtOrderNo");

    this.errorCode = this.intentExtras.getString("errorCode");

    this.respMsg = this.intentExtras.getString("respMsg");
  }

  @Override
  public final void startPay() {
    // Error details already present in the intent end the flow with "01" before any app is
    // launched.
    if ((this.errorCode != null) || (this.respMsg != null))
    {
      finishWithResult("01", this.errorCode, this.respMsg);
      return;
    }

    this.progressDialog.show();

    String payVoucher = this.intentExtras.getString("payVoucher");
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(payVoucher));
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      this.progressDialog.dismiss();

      String title = "提示";
      String message = "请安装微信客户端";
      new ConfirmDialogBuilder(this, title, message, new CancelClickListener(this), null)
        .create().show();
    }
  }

  @Override
  public final void onResponse(PayResponse payResponse)
  {
    String status = payResponse.status;
    // status is checked before respCode: "01" becomes result "03" with a fixed timeout message,
    // and "02" becomes "01" with the server's error details.
    if (status.equals("01"))
    {
      finishWithResult("03", payResponse.errorCode, "微信交易查询超时");
      return;
    }
    if (status.equals("02"))
    {
      finishWithResult("01", payResponse.errorCode, payResponse.respMsg);
      return;
    }

    String respCode = payResponse.respCode;
    if (respCode.equals("A001"))
    {
      finishWithResult("00", null, null);
      return;
    }
    // For these two codes the user may reopen the voucher or quit with "02"; any other respCode
    // leaves the activity open.
    if ((respCode.equals("A003")) || (respCode.equals("A004")))
    {
      String title = "提示";
      String message = "是否继续完成微信支付?";
      new ConfirmDialogBuilder(this, title, message, new RetryClickListener(this), new ExitClickListener(this)).create().show();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    this.resumeCount += 1;
    // Every second resume queries the order status
    if (this.resumeCount % 2 == 0)
    {
      this.progressDialog.dismiss();
      SecondaryResultHandler resultHandler = this.resultHandler;
      String appId = this.appId;
      String mhtOrderNo = this.mhtOrderNo;

      HashMap params = new HashMap();
      params.put("funcode", "MQ001");
      params.put("appId", appId);
      params.put("mhtOrderNo", mhtOrderNo);
      params.put("mhtCharset", "UTF-8");

      // The signature is the MD5 of the joined params plus "&" plus the MD5 of signKey. It is
      // computed before mhtSignature and mhtSignType are added, so neither of them is signed.
      String waitForSign = PluginTools.joinParams(params, true, false);
      StringBuilder mhtSignature = new StringBuilder().append(waitForSign).append
        ("&").append(MD5Util.md5(PluginConfig.signKey));
      String signature = MD5Util.md5(mhtSignature.toString());
      params.put("mhtSignature", signature);
      params.put("mhtSignType", "MD5");
      String query = PluginTools.joinParams(params, false, true);

      RequestTask task = new RequestTask(resultHandler, 3, null);
      task.execute(new String[] { query });
    }
  }

  final void finishWithResult(String respCode, String errorCode, String respMsg)
  {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putString("respCode", respCode);
    // Only "01" and "03" carry errorCode and respMsg; the other codes drop those arguments.
    if ((respCode.equals("01")) || (respCode.equals("03")))
    {
      bundle.putString("errorCode", errorCode);
      bundle.putString("respMsg", respMsg);
    }
    intent.putExtras(bundle);
    setResult(1, intent);
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 finishes with "02"; super.onKeyDown is never called and true is always returned,
    // so every key is consumed.
    if (keyCode == 4)
    {
      finishWithResult("02", null, null);
    }
    return true;
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    if (this.progressDialog != null)
      this.progressDialog.dismiss();
  }
}
