/*
 * Preconfigures a non-cancelable alert with a title, a message and an OK button. The Cancel button
 * is added only when a negative listener is given, so passing null gives a single-button prompt.
 */
package com.bramelio.plugin.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class ConfirmDialogBuilder extends AlertDialog.Builder
{
  public ConfirmDialogBuilder(Context context, String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
  {
	  super(context);
    setTitle(title);
    setMessage(message);
    setCancelable(false);

    setPositiveButton("确定", positiveListener);
    if (negativeListener != null)
    {
      setNegativeButton("取消", negativeListener);
    }
  }
}
