package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 支付成功后引导设置手机支付密码：说明文字，下面是“设置支付密码”和“返回游戏”两个按钮。
 * style 为 1 时两个按钮横向排列，否则竖向排列。
 */
public class GuideSettingPwdView extends LinearLayout {

	public interface GuideActionListener {
		void onSetPassword();

		void onReturnToGame();
	}

	public GuideSettingPwdView(Activity activity, Intent intent, int style, final GuideActionListener listener) {
		super(activity);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		PayResources resources = PayResources.getInstance(activity);
		int margin = DisplayUtil.dipToPx(activity, 10);

		TextView tips = new TextView(activity);
		tips.setText("设置360手机支付密码，使用银行卡和360币支付时验证身份，保障支付安全。");
		tips.setTextColor(0xFF666666);
		tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tips.setLineSpacing(DisplayUtil.dipToPx(activity, 3), 1F);
		addView(tips, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(style == 1 ? HORIZONTAL : VERTICAL);
		LayoutParams buttonsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonsParams.topMargin = margin;
		addView(buttons, buttonsParams);

		Button setButton = createButton(activity, "设置支付密码", Color.WHITE);
		resources.setStateBackground(setButton, -1073741695, -1073741693, -1073741694);
		setButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSetPassword();
				}
			}
		});

		Button backButton = createButton(activity, "返回游戏", 0xFF333333);
		resources.setStateBackground(backButton, -1073741751, -1073741750, -1073741751);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onReturnToGame();
				}
			}
		});

		int height = DisplayUtil.dipToPx(activity, 40);
		LayoutParams first = style == 1 ? new LayoutParams(0, height, 1F) : new LayoutParams(LayoutParams.MATCH_PARENT, height);
		LayoutParams second = style == 1 ? new LayoutParams(0, height, 1F) : new LayoutParams(LayoutParams.MATCH_PARENT, height);
		if (style == 1) {
			second.leftMargin = margin;
		} else {
			second.topMargin = margin;
		}
		buttons.addView(backButton, first);
		buttons.addView(setButton, second);
	}

	private static Button createButton(Activity activity, String text, int textColor) {
		Button button = new Button(activity);
		button.setText(text);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		button.setPadding(0, 0, 0, 0);
		return button;
	}
}
