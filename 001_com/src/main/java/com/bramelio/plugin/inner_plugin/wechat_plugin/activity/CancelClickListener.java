/*
 * Dialog button handler that ends the payment flow with result "02", finishing the activity before
 * dismissing the dialog.
 */
package com.bramelio.plugin.inner_plugin.wechat_plugin.activity;

import android.content.DialogInterface;

final class CancelClickListener
implements DialogInterface.OnClickListener
{
final WeChatNotifyActivity activity;

CancelClickListener(WeChatNotifyActivity activity)
{
  this.activity = activity;
}

@Override
public final void onClick(DialogInterface dialog, int which)
{
  this.activity.finishWithResult("02", null, null);
  dialog.dismiss();
}
}
