/*
 * Reports a back-key press on the password dialog to the owning keyboard as close type 3.
 */
package cn.pp.pwdkeyboard;

import android.content.DialogInterface;
import android.view.KeyEvent;

// 监听按返回键回调
class BackKeyListener implements DialogInterface.OnKeyListener{
	
	final PPKeyboard owner;
	
	BackKeyListener(PPKeyboard instance){
		owner = instance;
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			  owner.notifyDismiss(3);
           }
		// Returning false leaves the event unconsumed, so the dialog's default handling still
		// runs.
		return false;
	}	

}
