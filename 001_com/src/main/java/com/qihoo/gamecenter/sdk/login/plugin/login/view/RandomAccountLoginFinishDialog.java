package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;

/**
 * The prompt after a random-account login: shows the account the user was given, which he needs
 * to log in again, and offers to bind a phone to it (so the account can be found again) or to go
 * on to the game. Back goes on to the game.
 */
public class RandomAccountLoginFinishDialog extends LinearLayout {

	/**
	 * The user's choice.
	 */
	public interface Callback {
		/** go on to the game */
		void onFinish();

		/** bind a phone to the account */
		void onBindPhone();
	}

	private final Activity activity;
	private final Callback callback;
	private final DrawableLoader skin;
	private TextView accountText;

	public RandomAccountLoginFinishDialog(Activity activity, Callback callback) {
		super(activity);
		this.activity = activity;
		this.callback = callback;
		this.skin = DrawableLoader.getInstance(activity);
		buildViews(activity);
	}

	private void buildViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundDrawable(skin.getDrawable(-1073741793));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RequestParams.dipToPx(context, 320.0F), -2);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(params);
		int padding = RequestParams.dipToPx(context, 16.0F);
		setPadding(padding, padding, padding, padding);

		TextView title = new TextView(context);
		title.setText(StringRes.getString(StringRes.StringKey.login_success));
		title.setTextColor(-13421773);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
		title.getPaint().setFakeBoldText(true);
		title.setGravity(Gravity.CENTER);
		addView(title, new LinearLayout.LayoutParams(-2, -2));

		accountText = new TextView(context);
		accountText.setTextColor(Color.BLACK);
		accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		accountText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(-1, -2);
		accountParams.topMargin = RequestParams.dipToPx(context, 14.0F);
		addView(accountText, accountParams);

		TextView tip = new TextView(context);
		tip.setText("请牢记您的帐号，绑定手机后可用手机号登录和找回密码");
		tip.setTextColor(-7829368);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
		tip.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(-1, -2);
		tipParams.topMargin = RequestParams.dipToPx(context, 8.0F);
		addView(tip, tipParams);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(-1, -2);
		buttonsParams.topMargin = RequestParams.dipToPx(context, 16.0F);
		addView(buttons, buttonsParams);

		CustButton bindButton = createButton(context, "绑定手机");
		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != callback) {
					callback.onBindPhone();
				}
			}
		});
		LinearLayout.LayoutParams bindParams = new LinearLayout.LayoutParams(0, RequestParams.dipToPx(context, 44.0F));
		bindParams.weight = 1.0F;
		bindParams.rightMargin = RequestParams.dipToPx(context, 8.0F);
		buttons.addView(bindButton, bindParams);

		CustButton finishButton = createButton(context, "进入游戏");
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != callback) {
					callback.onFinish();
				}
			}
		});
		LinearLayout.LayoutParams finishParams = new LinearLayout.LayoutParams(0, RequestParams.dipToPx(context, 44.0F));
		finishParams.weight = 1.0F;
		buttons.addView(finishButton, finishParams);
	}

	private CustButton createButton(Context context, String text) {
		CustButton button = new CustButton(context);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
		button.setGravity(Gravity.CENTER);
		skin.loadViewBackgroundState(button, -1073741787, -1073741786, -1073741786);
		return button;
	}

	/**
	 * The account to show.
	 */
	public void setLoginName(String loginName) {
		accountText.setText("您的帐号：" + (null == loginName ? "" : loginName));
	}

	public void dismiss() {
		setVisibility(View.GONE);
		RequestParams.hideKeyboard(activity);
	}

	/**
	 * Back goes on to the game, as the finish button does.
	 */
	public void onBackPressed() {
		if (null != callback) {
			callback.onFinish();
		}
	}
}
