/*
 * Runs when the disband dialog is confirmed: it shows loading on the UI thread, then calls the
 * session off that thread through DisbandTask.
 */
package com.taldelor.qihoo.layout;

import android.content.DialogInterface;

final class DisbandConfirmListener
  implements DialogInterface.OnClickListener
{
  DisbandClickListener parent;

  DisbandConfirmListener(DisbandClickListener parent)
  {
    this.parent = parent;
  }

  @Override
public final void onClick(DialogInterface dialog, int which)
  {
    parent.room.chatRoomLayout.showLoading();
    new Thread(new DisbandTask(this)).start();
  }
}
