package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.PayType;

/**
 * 支付帮助对话框的内容
 */
public class PayDialogFactory {

	/**
	 * 支付方式的说明：支付方式的提示和金额范围
	 */
	public static View createContent(Activity activity, Intent payIntent, PayType payType) {
		StringBuilder text = new StringBuilder();
		if (payType != null) {
			if (!TextUtils.isEmpty(payType.getTip())) {
				text.append(payType.getTip()).append('\n');
			}
			// The range is shown only when a maximum is set. Amounts are in fen, so min 100 and
			// max 500000 show as "1.0元 - 5000.0元".
			if (payType.getMaxMoney() > 0) {
				text.append("单笔支付金额：").append(payType.getMinMoney() / 100.0).append("元 - ")
						.append(payType.getMaxMoney() / 100.0).append("元\n");
			}
		}
		// This line is always added, so the dialog has text even when payType is null.
		text.append("支付遇到问题，可在“客户服务”中联系客服。");

		int padding = DisplayUtil.dipToPx(activity, 15);
		TextView textView = new TextView(activity);
		textView.setPadding(padding, padding, padding, padding);
		textView.setText(text);
		textView.setTextColor(0xFF333333);
		// The spacing is an extra 4dp in pixels, with the line height multiplier left at 1.
		textView.setLineSpacing(DisplayUtil.dipToPx(activity, 4), 1F);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		ScrollView scrollView = new ScrollView(activity);
		scrollView.setBackgroundColor(0xFFFFFFFF);
		// The ScrollView lets long tips scroll instead of being cut off.
		scrollView.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return scrollView;
	}
}
