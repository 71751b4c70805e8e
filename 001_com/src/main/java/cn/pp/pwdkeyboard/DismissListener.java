package cn.pp.pwdkeyboard;

import android.content.DialogInterface;

// 对话框关闭回调
class DismissListener implements DialogInterface.OnDismissListener {

	final PPKeyboard owner;

	/**
	 * Built with the PPKeyboard whose dialog it listens to.
	 */
	DismissListener(PPKeyboard instance) {
		owner = instance;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener has already been told in notifyDismiss, before the dialog closed. The
		// encrypted segments stay, so the next show restores the dots.
	}
}
