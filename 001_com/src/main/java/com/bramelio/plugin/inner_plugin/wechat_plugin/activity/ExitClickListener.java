/*
 * Dialog button handler that dismisses the dialog, then ends the payment flow with result "02".
 */
package com.bramelio.plugin.inner_plugin.wechat_plugin.activity;

import android.content.DialogInterface;

final class ExitClickListener
implements DialogInterface.OnClickListener
{
final WeChatNotifyActivity activity;

ExitClickListener(WeChatNotifyActivity activity)
{
  this.activity = activity;
}

@Override
public final void onClick(DialogInterface dialog, int which)
{
  dialog.dismiss();
  this.activity.finishWithResult("02", null, null);
}
}
