/*
 * Shows a price line with the amount due in yuan and, for active users with a voucher, the
 * original price struck through beside it. buildView must run before setAmount, because it creates
 * both text views. setCouponAmount stores the voucher amount and threshold, and setAmount reads
 * them, so calling it first lets the voucher apply. Amounts and the threshold are in hundredths of
 * a yuan.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

public class PayFloatFixAmount extends LinearLayout {
	/**
	 * %1$s receives the yuan value as a string, shown in a large orange bold span.
	 */
	private final String amountFormat = "<big>&nbsp;&nbsp;<b><font color='#ff6600'><big>%1$s</big></font></b>&nbsp;元&nbsp;</big>";
	private PayActionListener dataCallback;
	private TextView amountText;
	private TextView couponText;
	private String voucherAmount;
	private String voucherThreshold;

	public PayFloatFixAmount(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Removes all children and recreates amountText and couponText. couponText is struck through
	 * and aligned to the bottom next to the amount.
	 */
	public void buildView(int layoutMode) {
		removeAllViews();

		LinearLayout totalPriceView = new LinearLayout(getContext());
		totalPriceView.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams originalPriceParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		totalPriceView.setLayoutParams(originalPriceParams);

		amountText = new TextView(getContext());
		amountText.setGravity(Gravity.BOTTOM);
		amountText.setText(Html.fromHtml(String.format(amountFormat,
				new Object[] { Double.valueOf(200) })));
		amountText.setTextColor(0xff666666);

		couponText = new TextView(getContext());
		couponText.setGravity(Gravity.BOTTOM);
		couponText.setPadding(DisplayUtil.dip2px(getContext(), 2.0F), 0,
				0, DisplayUtil.dip2px(getContext(), 2.0F));
		couponText.setText("200元");
		couponText.setTextColor(0xff666666);
		couponText
				.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 13.3F));
		couponText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		addView(amountText);
		LayoutParams commonItem = new LayoutParams(
				new LayoutParams(-2, -2));
		commonItem.gravity = Gravity.BOTTOM;
		addView(couponText, commonItem);
	}

	public void setAmount(long totalPrice, boolean isActiveUser) {
		// Active users and whole-yuan prices take the voucher branch; other prices show a decimal
		// amount with no voucher.
		if ((isActiveUser || totalPrice % 100L == 0)) { 
			amountText.setText(Html.fromHtml(String.format(amountFormat, new Object[] { String.valueOf(totalPrice / 100L) })));
			Long totalMoney = 0L;
			// An empty threshold means no minimum; a non-numeric one makes parseLong throw
			// NumberFormatException.
			Long termTime = TextUtils.isEmpty(voucherThreshold) ? 0
					: Long.parseLong(voucherThreshold);
			// Example: totalPrice 1000, voucher "300" and threshold "500" for an active user show
			// 10 struck through and 7 as due. A non-active user sees 10 and no voucher.
			if (TextUtils.isEmpty(voucherAmount) || (!isActiveUser) || (totalPrice < termTime)) {
				couponText.setVisibility(View.GONE);
				totalMoney = totalPrice;
			} else {
				couponText.setVisibility(View.VISIBLE);
				couponText.setText(formatYuan(totalPrice) + "元");
				// If the voucher is not below the price, totalMoney stays 0.
				if (DisplayUtil.toLong(voucherAmount) < totalPrice) {
					totalMoney = totalPrice - DisplayUtil.toLong(voucherAmount);
				}
			}
			amountText.setText(Html
					.fromHtml(String.format(amountFormat, new Object[] { formatYuan(totalMoney) })));   
		} else {
			// Reached only for non-active users with a fractional price, so 1050 shows as 10.5.
			double amountMoney = Math.round(totalPrice) / 100.0D;
			amountText.setText(Html
					.fromHtml(String.format(amountFormat, new Object[] { String.valueOf(amountMoney) })));   //不是活动用户，不是整数
			couponText.setVisibility(View.GONE);
		}
		PayLogger.log("PayFloatFixAmount",   "mAmount:" + amountText.getText());
	}

	/**
	 * Drops the decimals for whole yuan, so 1000 gives "10" and 1050 gives "10.5".
	 */
	private static String formatYuan(long cents) {
		return cents % 100L == 0 ? String.valueOf(cents / 100L) : String.valueOf(cents / 100.0D);
	}

	/**
	 * Only stores the values; they take effect on the next setAmount.
	 */
	public void setCouponAmount(String voucherAmount,
			String voucherThreshold) {
		this.voucherAmount = voucherAmount;
		this.voucherThreshold = voucherThreshold;
	}

	public void setDataCallback(PayActionListener callback) {
		dataCallback = callback;
	}
}
