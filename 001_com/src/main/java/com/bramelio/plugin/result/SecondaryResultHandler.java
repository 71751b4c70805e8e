/*
 * Result handler that hands every PayResponse directly to the listener's onResponse without
 * changes; the progress dialog is not used in this class.
 */
package com.bramelio.plugin.result;

import android.app.ProgressDialog;

import com.bramelio.plugin.Presenter.listener.ResponseListener;
import com.bramelio.plugin.response.PayResponse;

public final class SecondaryResultHandler extends AbstractResultHandler
{
  public SecondaryResultHandler(ResponseListener resultCallback, ProgressDialog progressDialog)
  {
    super(resultCallback, progressDialog);
  }

  @Override
  public final void handleResponse(PayResponse payResponse) {
    this.resultCallback.onResponse(payResponse);
  }
}
