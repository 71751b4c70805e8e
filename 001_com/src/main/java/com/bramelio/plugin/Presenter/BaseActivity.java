package com.bramelio.plugin.Presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.bramelio.plugin.Presenter.listener.ResponseListener;

/**
 * A plug-in pay screen: reads its data from the intent, then starts the payment; answers from the
 * plug-in's server come back through onResponse.
 */
public abstract class BaseActivity extends Activity
  implements ResponseListener
{
  public ProgressDialog progressDialog = null;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Made before initData and startPay so they can show it.
    this.progressDialog = new ProgressDialog(this);
    this.progressDialog.setMessage("正在处理，请稍候...");
    // Not cancellable: the user cannot dismiss it while a payment is in progress.
    this.progressDialog.setCancelable(false);
    // initData runs first, so the payment starts from the data read from the intent.
    initData();
    startPay();
  }

  public abstract void initData();

  public abstract void startPay();
}
