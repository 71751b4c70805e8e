package com.bramelio.plugin.Presenter.listener;

import com.bramelio.plugin.response.PayResponse;

public interface ResponseListener
{
  /**
   * Called with the plug-in server's answer to a payment request.
   */
  public abstract void onResponse(PayResponse payResponse);
}
