/*
 * A cancel listener that BaseActivity attaches to its progress dialog; it dismisses the dialog and
 * sets the activity's cancelled flag.
 */
package com.calnolor.heepay.ui.base;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	private BaseActivity activity;

	DialogCancelListener(BaseActivity activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		this.activity.cancelled = true;
	}
}
