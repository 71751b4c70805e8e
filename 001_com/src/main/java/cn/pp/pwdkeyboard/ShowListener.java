package cn.pp.pwdkeyboard;

import android.content.DialogInterface;

// 对话框显示后通知使用者
class ShowListener implements DialogInterface.OnShowListener {

	final PPKeyboard owner;

	ShowListener(PPKeyboard instance) {
		owner = instance;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Without a listener the show goes unannounced.
		if (owner.listener != null) {
			owner.listener.onShow();
		}
	}
}
