package com.qihoo.gamecenter.sdk.login.plugin.activationcode.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.BackgroundDrawables;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;

/**
 * The activation code's input: a title, a heading that links to the page telling how to get a
 * code (shown only when there is one), the code's field and the submit button.
 */
public class ActivationCodeInputView extends LinearLayout {

	/**
	 * What the user did.
	 */
	public interface Callback {
		/** tapped the heading's link */
		void onWebLinkClick();

		/** submitted the code (trimmed; may be empty) */
		void onSubmit(String activationCode);
	}

	private final Activity activity;
	private final DrawableLoader skin;
	private CustEditText codeInput;
	private Callback callback;

	/**
	 * @param heading
	 *            the link's text; null shows none
	 */
	public ActivationCodeInputView(Activity activity, String heading) {
		super(activity);
		this.activity = activity;
		this.skin = DrawableLoader.getInstance(activity);
		// The fields are set first because buildViews uses skin and activity.
		buildViews(activity, heading);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	private void buildViews(Context context, String heading) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundDrawable(skin.getDrawable(-1073741793));
		// The width is 320dp; -2 makes the height wrap the content.
		setLayoutParams(new LayoutParams(RequestParams.dipToPx(context, 320.0F), -2));
		int padding = RequestParams.dipToPx(context, 16.0F);
		setPadding(padding, padding, padding, padding);

		TextView title = new TextView(context);
		title.setText("请输入激活码");
		title.setTextColor(-13421773);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
		title.getPaint().setFakeBoldText(true);
		addView(title, new LayoutParams(-2, -2));

		// A null or empty heading adds no link, so the field follows the title directly.
		if (!TextUtils.isEmpty(heading)) {
			TextView link = new TextView(context);
			link.setText(heading);
			link.setTextColor(Color.parseColor("#3d8ed9"));
			link.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LINK);
			link.getPaint().setUnderlineText(true);
			link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps made before setCallback are ignored.
					if (null != callback) {
						callback.onWebLinkClick();
					}
				}
			});
			LayoutParams linkParams = new LayoutParams(-2, -2);
			linkParams.topMargin = RequestParams.dipToPx(context, 10.0F);
			addView(link, linkParams);
		}

		codeInput = new CustEditText(context);
		codeInput.setSingleLine(true);
		codeInput.setTextColor(Color.BLACK);
		codeInput.setHintTextColor(-3355444);
		codeInput.setHint("激活码");
		codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		codeInput.setBackgroundDrawable(BackgroundDrawables.createInputBackground(activity));
		// At most 64 characters; longer input or pasted text is cut.
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(64) });
		codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		codeInput.setPadding(RequestParams.dipToPx(context, 10.0F), 0, RequestParams.dipToPx(context, 10.0F), 0);
		codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The soft keyboard sends a null event. A hardware key sends both down and up, so
				// only the up submits; otherwise the code would be submitted twice. Returning true
				// consumes the action.
				if (EditorInfo.IME_ACTION_DONE == actionId && (null == event || KeyEvent.ACTION_UP == event.getAction())) {
					submit();
					return true;
				}
				return false;
			}
		});
		// -1 fills the width; the field is 47dp high, the same as the button.
		LayoutParams inputParams = new LayoutParams(-1, RequestParams.dipToPx(context, 47.0F));
		inputParams.topMargin = RequestParams.dipToPx(context, 14.0F);
		addView(codeInput, inputParams);

		CustButton submitButton = new CustButton(context);
		submitButton.setText("激活");
		submitButton.setTextColor(Color.WHITE);
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
		submitButton.setGravity(Gravity.CENTER);
		skin.loadViewBackgroundState(submitButton, -1073741787, -1073741786, -1073741786);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		LayoutParams submitParams = new LayoutParams(-1, RequestParams.dipToPx(context, 47.0F));
		submitParams.topMargin = RequestParams.dipToPx(context, 16.0F);
		addView(submitButton, submitParams);
	}

	private void submit() {
		// The keyboard is hidden even when no callback is set.
		RequestParams.hideKeyboard(activity);
		if (null != callback) {
			// The code can be empty here; the callback has to check it.
			callback.onSubmit(codeInput.getText().toString().trim());
		}
	}
}
