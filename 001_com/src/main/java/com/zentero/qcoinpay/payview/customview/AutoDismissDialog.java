/*
 * Shows a Dialog that closes itself after a delay, and a builder for a toast-like version whose
 * only content is one styled message. show() posts a dismiss task on a Handler, and dismiss()
 * removes that task before closing. A manual close therefore leaves no timer behind, and the
 * timer's own call to dismiss() clears itself the same way. ToastBuilder collects the text, icon
 * and duration, and create() builds a borderless dialog around a single rounded TextView.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class AutoDismissDialog extends Dialog{
	
	private long durationMillis = 3000;
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the dialog, and the delayed dismissal runs there.
	 */
	private Handler handler = new Handler();
	private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};
	
	public AutoDismissDialog(Context context) {
		super(context);
	}

	public AutoDismissDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	public void show() {
		super.show();
		// The duration is read when the task is posted, so setDuration after show() only affects
		// the next show. Two show() calls post two tasks, and the first one to fire removes both
		// through dismiss().
		handler.postDelayed(dismissTask, durationMillis);
	}
	
	@Override
	public void dismiss() {
		// Removing the callback first stops a pending task from firing later on a dialog that was
		// already closed by hand.
		handler.removeCallbacks(dismissTask);
		super.dismiss();
	}

	public void setDuration(long duration) {
		this.durationMillis = duration;
	}

	public static class ToastBuilder {
		private Context context;
		private long durationMillis = 3000;
		private int backgroundColor;
		private int textColor;
		/**
		 * Held in dp and converted to pixels only in create().
		 */
		private int cornerRadius;
		private String message;
		private Drawable icon;
		
		public ToastBuilder(Context context) {
			this.context = context;
			this.backgroundColor = Color.parseColor("#f8f8f8");
			this.textColor = Color.parseColor("#333333");
			this.cornerRadius = 4;
		}

		public ToastBuilder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public ToastBuilder setIcon(Drawable icon) {
			this.icon = icon;
			return this;
		}
		
		public ToastBuilder setMessage(int messgaeId) {
			this.message = (String) context.getText(messgaeId);
			return this;
		}
		
		public ToastBuilder setDuration(long durationMillis){
			this.durationMillis = durationMillis;
			return this;
		}
		
		private int dpToPx(float dp) {
	        float density = context.getResources().getDisplayMetrics().density;
	        // Rounds to the nearest pixel. For example, 45 dp at density 2.75 gives 123.75 + 0.5 =
	        // 124.25, which truncates to 124 px.
	        return (int) (dp * density + 0.5f);
	    }
		
		private GradientDrawable createBackground(int color, float leftUp,
				float rightUp, float rightDown, float leftDown) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setColor(color);
			// setCornerRadii takes one x/y pair per corner, in the order top-left, top-right,
			// bottom-right, bottom-left. Each pair repeats one value, so every corner is circular.
			drawable.setCornerRadii(new float[] { leftUp, leftUp, rightUp,
					rightUp, rightDown, rightDown, leftDown, leftDown });
			return drawable;
		}
		
		public AutoDismissDialog create(){
			///1:create dialog
			final AutoDismissDialog dialog = new AutoDismissDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent window background leaves only the TextView's rounded shape visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setDuration(durationMillis);
			///2:create message TextView
			TextView tv = new TextView(context);
			tv.setTextSize(16F);
			tv.setText(message);
			tv.setTextColor(textColor);
			tv.setGravity(Gravity.CENTER);
			if (icon != null) {
				// setCompoundDrawables draws with the bounds it is given, so the icon is fixed to
				// a 45 dp square before it is placed left of the text.
				icon.setBounds(0, 0, dpToPx(45), dpToPx(45));
				tv.setCompoundDrawables(icon, null, null, null);
				tv.setCompoundDrawablePadding(dpToPx(15));
			}
			// The default 4 dp becomes 8 px at density 2, and the same value is used for all four
			// corners.
			int rValue = dpToPx(cornerRadius);
			tv.setBackgroundDrawable(createBackground(backgroundColor, rValue,
					rValue, rValue, rValue));

			
			int paddingH = dpToPx(46);
			int paddingV = dpToPx(28);
			tv.setPadding(paddingH, paddingV, paddingH, paddingV);
			
			
			dialog.setContentView(tv, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			return dialog;
		}
	}
}
