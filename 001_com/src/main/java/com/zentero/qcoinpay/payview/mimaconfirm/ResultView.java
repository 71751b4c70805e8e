/*
 * Builds the payment result screen in code: a title bar, a stretched colour bar image, an icon
 * beside a title and an order line, an optional card message and a back button. The constructor
 * assembles the whole tree once. getRootLayout hands that tree to a caller, and updateMessage
 * fills in the texts afterwards. The back button ends the activity with result code 100 and a
 * pay_state extra taken from PayConfig.
 */
package com.zentero.qcoinpay.payview.mimaconfirm;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.resource.ResourceLoader;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ScreenUtils;

public class ResultView {

	private Activity activity;
	private ResourceLoader resourceLoader;
	private LinearLayout layout;
	private TextView titleText;
	private TextView orderText;
	private TextView cardText;

	public ResultView(Activity activity) {
		this.activity = activity;
		this.resourceLoader = ResourceLoader.getInstance(activity);
		buildLayout();
	}

	private void buildLayout() {
		// 总体布局
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		// ----标题栏----
		TitleBar title = new TitleBar(activity, null, null);
		LayoutParams titleLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				PayUtils.dpToPx(activity, 48f));
		layout.addView(title, titleLp);
		// ----标题栏end----

		// 彩条图片
		final ImageView colorBar = new ImageView(activity);
		// FIT_XY, with full width and wrap-content height, stretches the image across the screen.
		colorBar.setScaleType(ScaleType.FIT_XY);
		colorBar.setImageDrawable(resourceLoader
				.getDrawable(1073741842));
		LayoutParams colorBarLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, -2);
		layout.addView(colorBar, colorBarLp);
		// 彩条图片end

		// 图标
		final ImageView icon = new ImageView(activity);
		icon.setScaleType(ScaleType.FIT_XY);
		resourceLoader.setBackgroundRes(icon,
				1073741841);

		// 文字
		LinearLayout textLayout = new LinearLayout(activity);
		textLayout.setOrientation(LinearLayout.VERTICAL);

		titleText = new TextView(activity);
		titleText.setTextColor(0xFF333333);
		titleText.setTextSize(20f);
		// -2 is LayoutParams.WRAP_CONTENT, here and in the layouts below.
		LayoutParams titleLp_ = new LayoutParams(-2, -2);
		textLayout.addView(titleText, titleLp_);

		orderText = new TextView(activity);
		orderText.setTextColor(0xFF888888);
		orderText.setTextSize(14f);
		LayoutParams orderLp = new LayoutParams(-2, -2);
		textLayout.addView(orderText, orderLp);
		// 图标和文字
		LinearLayout imageTextLayout = new LinearLayout(activity);
		int iconSize = PayUtils.dpToPx(activity, 45.5f);
		imageTextLayout.addView(icon, new LayoutParams(iconSize, iconSize));
		imageTextLayout.addView(textLayout, new LayoutParams(-2, -2));

		// updateMessage hides or shows this view; its text is set only when showCard is true.
		cardText = new TextView(activity);
		cardText.setTextColor(0xFF888888);
		cardText.setTextSize(14f);

		// 返回按钮
		final TextView button = new TextView(activity);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(16f);
		button.setTextColor(0xFFFFFFFF);
		resourceLoader.setBackgroundSelector(button,
				-1073741814,
				-1073741813,
				-1073741814);
		button.setText(TextResources
				.getText(StringKey.result_msg_back));
		// 添加按钮点击事件监听
		button.setOnClickListener(new OnViewClickListener() {

			@Override
			public void onViewClick(View v) {
				Intent data = new Intent();
				// pay_state is 700 only when payStateFlag is exactly "Y"; any other value, null
				// included, gives 800.
				if ("Y".equals(PayConfig.payStateFlag)) {
					data.putExtra("pay_state", 700);
				} else {
					data.putExtra("pay_state", 800);
				}
				// Result code 100 and the extra go back to the activity that started this one, and
				// then the screen closes.
				activity.setResult(100, data);
				activity.finish();
			}
		});

		// 图片加文字
		LayoutParams imageTextLp = new LayoutParams(-2, -2);
		// dip20 is reused below for the card text margins.
		int dip20 = PayUtils.dpToPx(activity, 20f);
		imageTextLp.setMargins(dip20, dip20, dip20, 0);
		imageTextLp.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(imageTextLayout, imageTextLp);

		// 文字
		LayoutParams cardTextLp = new LayoutParams(-2, -2);
		cardTextLp.setMargins(dip20, dip20, dip20, 0);
		cardTextLp.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(cardText, cardTextLp);

		// 返回按钮
		int h = PayUtils.dpToPx(activity, 100.5f) + 2
				+ PayUtils.dpToPx(activity, 54f);
		// The width is the shorter screen side minus h, so the button fits in either orientation;
		// on a 1080x1920 screen it is 1080 - h in both portrait and landscape.
		int width = ScreenUtils.getScreenWidth(activity) > ScreenUtils
				.getScreenHeight(activity) ? (ScreenUtils
				.getScreenHeight(activity) - h)
				: (ScreenUtils.getScreenWidth(activity) - h);
		// From here to the end of the method, this local named LayoutParams shadows the class
		// name.
		LayoutParams LayoutParams = new LayoutParams(
				width, PayUtils.dpToPx(activity, 45f));
		LayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		LayoutParams.topMargin = PayUtils.dpToPx(activity, 30f);
		layout.addView(button, LayoutParams);

	}

	public LinearLayout getRootLayout() {
		return layout;
	}

	/**
	 * showCard true sets the card title and shows cardText with its content; false sets the plain
	 * title and makes cardText GONE, so it takes no space.
	 */
	public void updateMessage(String orderText, boolean showCard) {

		if (showCard) {
			titleText.setText(TextResources
					.getText(StringKey.result_msg_card_title));
			cardText.setText(TextResources
					.getText(StringKey.result_msg_content));
			cardText.setVisibility(View.VISIBLE);
		} else {
			titleText.setText(TextResources
					.getText(StringKey.result_msg_title));
			cardText.setVisibility(View.GONE);
		}
		// The this. prefix is needed because the parameter orderText hides the field; the order
		// label is put in front of the given text.
		this.orderText.setText(TextResources
				.getText(StringKey.result_msg_order)
				+ orderText);
	}

}
