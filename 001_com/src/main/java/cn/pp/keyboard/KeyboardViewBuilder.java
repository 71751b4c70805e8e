package cn.pp.keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pp.pwdkeyboard.KeyboardCallback;

/**
 * Builds the password keyboard's view: six dots for the digits entered, a digit pad with a delete
 * key, and the confirm button. Key presses go to the KeyboardCallback; confirm closes with type 1.
 */
public class KeyboardViewBuilder {

	/**
	 * One builder per process: each createView replaces the dots and confirm button of the view
	 * built before.
	 */
	private static KeyboardViewBuilder instance;

	// 密码位的圆点
	public ImageView[] pwdDots = new ImageView[6];

	// 确认按钮
	public View confirmButton;

	private KeyboardCallback callback;

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized KeyboardViewBuilder getInstance() {
		if (instance == null) {
			instance = new KeyboardViewBuilder();
		}
		return instance;
	}

	public void setKeyboardCallback(KeyboardCallback callback) {
		this.callback = callback;
	}

	// 已输入位显示的圆点
	public Drawable getDotDrawable() {
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.BLACK);
		dot.setSize(24, 24);
		return dot;
	}

	// 横屏时数字键排成两行，竖屏时排成四行
	public LinearLayout createView(Activity activity, boolean landscape) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout dots = new LinearLayout(activity);
		dots.setGravity(Gravity.CENTER);
		for (int i = 0; i < pwdDots.length; i++) {
			pwdDots[i] = new ImageView(activity);
			pwdDots[i].setBackgroundColor(Color.LTGRAY);
			// Each dot slot is 48 by 48, twice the 24-by-24 dot of getDotDrawable.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(48, 48);
			lp.setMargins(4, 8, 4, 8);
			dots.addView(pwdDots[i], lp);
		}
		root.addView(dots);

		String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "<" };
		// The 11 keys in rows of 6 give two rows (6 + 5); in rows of 3 they give four (3 + 3 + 3 +
		// 2).
		int columns = landscape ? 6 : 3;
		LinearLayout row = null;
		for (int i = 0; i < keys.length; i++) {
			// Since i starts at 0, a row exists before the first button is added to it.
			if (i % columns == 0) {
				row = new LinearLayout(activity);
				root.addView(row);
			}
			// Final copy of the key so the click listener can capture it.
			final String key = keys[i];
			Button button = new Button(activity);
			button.setText(key);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Presses before setKeyboardCallback are ignored.
					if (callback == null) {
						return;
					}
					if ("<".equals(key)) {
						callback.onDelete();
					} else {
						callback.onDigitInput(key);
					}
				}
			});
			// Zero width with weight 1 shares each row equally among its keys, so the keys of a
			// shorter last row come out wider.
			row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		Button confirm = new Button(activity);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onClose(1);
				}
			}
		});
		confirmButton = confirm;
		root.addView(confirm);
		return root;
	}
}
