/*
 * Asks for confirmation before the user's channel is disbanded; confirming hands the work to
 * DisbandConfirmListener.
 */
package com.taldelor.qihoo.layout;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class DisbandClickListener implements View.OnClickListener {
    DisbandClickListener(MyRoom room2) {
		this.room = room2;
	}
	MyRoom room;
	
	@Override
    public final void onClick(View view)
    {
    	// The negative button carries the confirm label and the disband action. The positive
    	// button carries the cancel label and has no listener, so it only dismisses the dialog.
    	AlertDialog dialog = new AlertDialog.Builder(room.getContext()).setTitle("确定要解散频道吗？")
        .setNegativeButton("确定", new DisbandConfirmListener(this)).setPositiveButton("取消",null).create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
}
