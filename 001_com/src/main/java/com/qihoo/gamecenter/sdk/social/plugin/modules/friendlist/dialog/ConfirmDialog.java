package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Asks before an invite is sent. The listener hears only of a confirmation, with whether the
 * user chose not to be asked again.
 */
public class ConfirmDialog {

	public interface ConfirmListener {
		void onConfirm(boolean dontAskAgain);
	}

	private final AlertDialog dialog;

	public ConfirmDialog(Activity activity, final ConfirmListener listener) {
		// The dialog is built once, so the box keeps its last state when the dialog is shown
		// again.
		final CheckBox dontAsk = new CheckBox(activity);
		dontAsk.setText("不再提示");
		// Cancel and the back key only close the dialog; the listener is never called for them.
		dialog = new AlertDialog.Builder(activity).setTitle("邀请好友")
				.setMessage("将以短信方式向对方发送邀请，确定邀请吗？").setView(dontAsk)
				.setPositiveButton("邀请", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (null != listener) {
							listener.onConfirm(dontAsk.isChecked());
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	public void show() {
		dialog.show();
	}
}
