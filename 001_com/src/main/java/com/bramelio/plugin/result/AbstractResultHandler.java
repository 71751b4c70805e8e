/*
 * Base for response handlers: stores the listener that receives PayResponse objects and a progress
 * dialog, both public, and leaves handleResponse from ResultCallback to subclasses.
 */
package com.bramelio.plugin.result;

import android.app.ProgressDialog;

import com.bramelio.plugin.Presenter.listener.ResponseListener;
import com.bramelio.plugin.result.callback.ResultCallback;

public abstract class AbstractResultHandler
  implements ResultCallback
{
  public ResponseListener resultCallback = null;

  public ProgressDialog progressDialog = null;

  public AbstractResultHandler(ResponseListener resultCallback, ProgressDialog progressDialog)
  {
    this.resultCallback = resultCallback;
    this.progressDialog = progressDialog;
  }
}
