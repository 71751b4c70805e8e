/*
 * Dialog button handler that lets the user reopen the payment voucher URI after an unfinished
 * result.
 */
package com.bramelio.plugin.inner_plugin.wechat_plugin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RetryClickListener
  implements DialogInterface.OnClickListener
{
  final WeChatNotifyActivity activity;

  RetryClickListener(WeChatNotifyActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    WeChatNotifyActivity notifyActivity = this.activity;
    // Decrementing first makes the next resume land on an even count again: for example, 2 becomes
    // 1, and returning from the other app makes it 2, which re-queries the status.
    notifyActivity.resumeCount -= 1;
    dialog.dismiss();
    String httpurl = this.activity.intentExtras.getString("payVoucher");
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(httpurl));
    this.activity.startActivity(intent);
  }
}
