/*
 * Single-method contract for receiving a finished PayResponse.
 */
package com.bramelio.plugin.result.callback;

import com.bramelio.plugin.response.PayResponse;

public abstract interface ResultCallback
{
  public abstract void handleResponse(PayResponse payResponse);
}
