package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The two-button dialog (WhiteDialogView) centred on a dimmed shade that covers the screen and
 * takes every touch while it shows.
 */
public class WhiteDialogViewWithShade extends RelativeLayout {
	private final WhiteDialogView dialogView;

	public WhiteDialogViewWithShade(Context context) {
		super(context);
		setBackgroundColor(0x99000000);
		dialogView = new WhiteDialogView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(dialogView, lp);
	}

	public WhiteDialogView getDialogView() {
		return dialogView;
	}

	/** tells the dialog's listener that it was dismissed */
	public void dismiss() {
		dialogView.dismiss();
	}

	/** the back key dismisses the dialog */
	public void onBackPressed() {
		dismiss();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
