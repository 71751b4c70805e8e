package com.zalrelor.uac.android.api.view.basic;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Replaces the button handler of an AlertDialog so that a button press runs its listener but
 * does not dismiss the dialog by itself: the listener decides when to dismiss.
 */
public class ButtonHandler extends Handler {
	/* the dialog's own request to dismiss after a button press */
	private static final int MSG_DISMISS_DIALOG = 1;

	/**
	 * Held weakly so a pending message does not keep a dismissed dialog alive.
	 */
	private final WeakReference<DialogInterface> dialog;

	public ButtonHandler(DialogInterface dialog) {
		// On the main looper, the listeners run on the UI thread whatever thread built the
		// handler.
		super(Looper.getMainLooper());
		this.dialog = new WeakReference<DialogInterface>(dialog);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DialogInterface.BUTTON_POSITIVE:
		case DialogInterface.BUTTON_NEGATIVE:
		case DialogInterface.BUTTON_NEUTRAL:
			DialogInterface target = dialog.get();
			// Skipped when the dialog is already collected or the message carries no listener.
			if (null != target && msg.obj instanceof DialogInterface.OnClickListener) {
				((DialogInterface.OnClickListener) msg.obj).onClick(target, msg.what);
			}
			break;
		case MSG_DISMISS_DIALOG:
			// kept open: the button's listener dismisses when it is done
			break;
		// Any other message is dropped.
		default:
			break;
		}
	}
}
