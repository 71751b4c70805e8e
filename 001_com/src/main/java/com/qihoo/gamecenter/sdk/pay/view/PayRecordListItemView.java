/*
 * Builds one row of a payment record list entirely in code. The top part shows the record title,
 * the formatted time with a success or failure label, the payment method line, and an icon on the
 * right. Below it sit a divider and an expanded section, both hidden at first, holding the order
 * id and a tip. bindRecord fills every text from a PayRecord. It converts amounts in fen to yuan
 * strings and picks an HTML template by which of the 360 coin and coupon amounts are positive.
 * showExpandView and hideExpandView toggle the divider and the expanded section together, swap the
 * icon and set or clear the row background. isExpandVisible reports the state from the expanded
 * section alone.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PayRecordListItemView extends LinearLayout {
	private Context context;

	// view header
	private RelativeLayout headerRow;
	/**
	 * Despite its name, this view shows the record title in bindRecord, while statusView shows the
	 * formatted time together with the success or failure label.
	 */
	private TextView timeView;
	private TextView statusView;

	// view expand
	private LinearLayout expandContainer;
	private RelativeLayout orderInfoContainer;
	private TextView orderTipView;
	private TextView orderIdView;
	private TextView tipView;

	// view detail
	private LinearLayout detailContainer;
	private RelativeLayout payFunRow;
	private TextView funView;

	// view item
	private LinearLayout itemLayout;
	private ImageView iconView;
	/**
	 * Templates for String.format, rendered with Html.fromHtml. %1$s is the formatted time in grey
	 * and %2$s is the status word, green here and orange in failFormat.
	 */
	private String successFormat = "<font color='#afafaf'>%1$s</font> "
			+ "<font color='#39ad33'>%2$s</font>";
	private String failFormat = "<font color='#afafaf'>%1$s</font> "
			+ "<font color='#ff6600'>%2$s</font>";
	/**
	 * %1$s is the payment type and %2$s is the total in yuan, as produced by formatYuan; the unit
	 * label follows in grey.
	 */
	private String priceFormat = "<font color='#4a4847'>%1$s</font>"
			+ "<font color='#ff6600'>%2$s</font><font color='#4a4847'>元</font>";
	/**
	 * Adds a second amount: %2$s is the part paid by the main method and %3$s is the 360 coin
	 * part.
	 */
	private String priceWith360Format = "<font color='#4a4847'>%1$s</font>"
			+ "<font color='#ff6600'>%2$s</font>"
			+ "<font color='#4a4847'>元</font>"
			+ ",<font color='#4a4847'>360币支付</font>"
			+ "<font color='#ff6600'>%3$s</font>"
			+ "<font color='#4a4847'>元</font>";

	private String priceWithCouponFormat = "<font color='#4a4847'>%1$s</font>"
			+ "<font color='#ff6600'>%2$s</font>"
			+ "<font color='#4a4847'>元</font>"
			+ ",<font color='#4a4847'>代金券支付</font>"
			+ "<font color='#ff6600'>%3$s</font>"
			+ "<font color='#4a4847'>元</font>";

	/**
	 * %2$s is whatever remains after both deductions, %3$s is the coin amount and %4$s is the
	 * coupon amount.
	 */
	private String priceWithBothFormat = "<font color='#4a4847'>%1$s</font>"
			+ "<font color='#ff6600'>%2$s</font>"
			+ "<font color='#4a4847'>元</font>"
			+ ",<font color='#4a4847'>360币支付</font>"
			+ "<font color='#ff6600'>%3$s</font>"
			+ "<font color='#4a4847'>元</font>"
			+ ",<font color='#4a4847'>代金券支付</font>"
			+ "<font color='#ff6600'>%4$s</font>" + "<font color='#4a4847'>元</font>";

	/**
	 * Same text as priceWithCouponFormat. It is used when the coin and coupon amounts together
	 * equal the total.
	 */
	private String couponOnlyFormat = "<font color='#4a4847'>%1$s</font>"
			+ "<font color='#ff6600'>%2$s</font>"
			+ "<font color='#4a4847'>元</font>"
			+ ",<font color='#4a4847'>代金券支付</font>"
			+ "<font color='#ff6600'>%3$s</font>"
			+ "<font color='#4a4847'>元</font>";

	// root view
	private LinearLayout rootLayout;

    private PayResources resources;

	public PayRecordListItemView(Context context, Intent intent) {
		super(context);
		this.context = context;

        // Fetched before any view is built, because the icon and divider drawables below come from
        // it.
        this.resources = PayResources.getInstance(context);

		// Children are stacked vertically in the order they are added: the item row, the divider
		// container, the expanded section, then a grey line.
		rootLayout = new LinearLayout(context);
		LayoutParams rootParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rootParams.rightMargin = DisplayUtil.dip2px(context, 1);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setOrientation(VERTICAL);
		addView(rootLayout);

		// item layout
		LayoutParams itemLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemLayoutParams.topMargin = DisplayUtil.dip2px(context, 10);
		itemLayoutParams.bottomMargin = DisplayUtil.dip2px(context, 10);
		itemLayout = new LinearLayout(context);
		itemLayout.setLayoutParams(itemLayoutParams);

		rootLayout.addView(itemLayout);

		LayoutParams rowParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Left column of the item row: headerRow on top, payFunRow below it.
		LinearLayout detailLayout = new LinearLayout(context);
		detailLayout.setOrientation(LinearLayout.VERTICAL);
		detailLayout.setLayoutParams(rowParams);
		itemLayout.addView(detailLayout);

		LayoutParams headerRowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerRow = new RelativeLayout(context);
		headerRow.setLayoutParams(headerRowParams);
		headerRow.setGravity(Gravity.CENTER_VERTICAL);
		detailLayout.addView(headerRow);

		// Must run after headerRow exists, because it adds the time and status views into
		// headerRow; the same ordering holds for initPayFunView and initDetailViews below.
		initHeaderViews();

		LayoutParams payFunRowsParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		payFunRowsParams.topMargin = DisplayUtil.dip2px(context, 5);

		payFunRow = new RelativeLayout(context);
		payFunRow.setLayoutParams(payFunRowsParams);
		payFunRow.setGravity(Gravity.CENTER_VERTICAL);
		detailLayout.addView(payFunRow);

		initPayFunView();

		LayoutParams iconLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// These update itemLayoutParams, which is already attached to itemLayout, not
		// iconLayoutParams. Because itemLayout holds that same object, it picks up 10dip side
		// margins at its next layout.
		itemLayoutParams.leftMargin = DisplayUtil.dip2px(context, 10);
		itemLayoutParams.rightMargin = DisplayUtil.dip2px(context, 10);
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setLayoutParams(iconLayoutParams);
		itemLayout.addView(iconLayout);

		// item row right
		LayoutParams iconViewParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconViewParams.gravity = Gravity.CENTER;
		iconView = new ImageView(this.context);
		iconView.setLayoutParams(iconViewParams);
        // Icon for the collapsed state; showExpandView and hideExpandView swap it.
        iconView.setBackgroundDrawable(resources.getDrawable(1073741825));
		iconLayout.addView(iconView);

		LayoutParams detailLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		detailLayoutParams.leftMargin = DisplayUtil.dip2px(context, 10);
		detailLayoutParams.rightMargin = DisplayUtil.dip2px(context, 10);
		// create line
		detailContainer = new LinearLayout(context);
		detailContainer.setLayoutParams(detailLayoutParams);
		// Hidden together with the expanded section; both are toggled only by showExpandView and
		// hideExpandView.
		detailContainer.setVisibility(View.GONE);
		rootLayout.addView(detailContainer);

		LayoutParams grayLine1Params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ImageView divideLine = new ImageView(context);
		divideLine.setLayoutParams(grayLine1Params);
		divideLine.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable drawableLine = resources.getDrawable(1073742010);

		// The divider is tiled only when the drawable is a bitmap; any other drawable type leaves
		// the divider without a background.
		if (drawableLine instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawableLine;
			bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			drawableLine.setDither(true);
			divideLine.setBackgroundDrawable(drawableLine);
		}

		detailContainer.addView(divideLine);

		// create expand container
		LayoutParams expandLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		expandLayoutParams.topMargin = DisplayUtil.dip2px(context, 10);
		expandLayoutParams.bottomMargin = DisplayUtil.dip2px(context, 10);
		expandContainer = new LinearLayout(context);
		expandContainer.setLayoutParams(expandLayoutParams);
		expandContainer.setVisibility(View.GONE);
		rootLayout.addView(expandContainer);

		LayoutParams orderInfoRowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		orderInfoRowParams.rightMargin = DisplayUtil.dip2px(context, 10);
		orderInfoContainer = new RelativeLayout(context);
		orderInfoContainer.setLayoutParams(orderInfoRowParams);
		orderInfoContainer.setGravity(Gravity.CENTER_VERTICAL);
		expandContainer.addView(orderInfoContainer);

		initDetailViews();

		LinearLayout grayLine = new LinearLayout(context);
		
		LayoutParams grayLineParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		grayLineParams.bottomMargin = 1;
		grayLine.setLayoutParams(grayLineParams);
		grayLine.setBackgroundColor(0xffd6d6d6);
		rootLayout.addView(grayLine);
		PayLogger.log("PayRecordListItemView", "PayRecordListItemView construction end!");
	}

	/**
	 * timeView has a fixed 200dip width on the left. statusView is right-aligned with a 10dip
	 * margin and kept to one line.
	 */
	private void initHeaderViews() {
		// time view
		RelativeLayout.LayoutParams timeViewParams = new RelativeLayout.LayoutParams(
				DisplayUtil.dip2px(context, 200), LayoutParams.WRAP_CONTENT);
		timeView = new TextView(context);
		timeView.setLayoutParams(timeViewParams);
		timeView.setTextColor(0xff4a4847);
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleTextSize(context, 13.3F));
		headerRow.addView(timeView);

		// status view
		RelativeLayout.LayoutParams statusViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statusViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);
		statusViewParams.rightMargin = DisplayUtil.dip2px(context, 10);
		statusView = new TextView(context);
		// The RelativeLayout ids are enum ordinals. PAY_STATUS_ID is set on this view and again on
		// noteView, but the two views sit in different parents, so rules inside orderInfoContainer
		// resolve to noteView.
		statusView.setId(PayViewId.PAY_STATUS_ID.ordinal());
		statusView.setLayoutParams(statusViewParams);
		statusView.setTextColor(0xff39ad33);
		statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleTextSize(context, 13.3F));
		statusView.setSingleLine(true);
		headerRow.addView(statusView);
	}

	private void initPayFunView() {
		RelativeLayout.LayoutParams funViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		funView = new TextView(context);
		funView.setId(PayViewId.PAY_FUN_ID.ordinal());
		funView.setLayoutParams(funViewParams);
		funView.setSingleLine(true);
		funView.setTextColor(0xff4a4847);
		funView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleTextSize(context, 13.3F));
		payFunRow.addView(funView);
	}

	private void initDetailViews() {
		// order tip view
		RelativeLayout.LayoutParams orderTipParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		orderTipParams.leftMargin = DisplayUtil.dip2px(context, 10);
		orderTipView = new TextView(context);
		orderTipView.setId(PayViewId.ORDER_TIP_ID.ordinal());
		orderTipView.setLayoutParams(orderTipParams);
		orderTipView.setText(StringResolver.getString(StringKey.order_account));
		orderTipView.setTextColor(0xff4a4847);
		orderTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleTextSize(context, 13.3F));
		orderInfoContainer.addView(orderTipView);

		// order id view
		RelativeLayout.LayoutParams orderTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Puts the order id to the right of the order label; the rule only looks at siblings in
		// orderInfoContainer.
		orderTextParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.ORDER_TIP_ID.ordinal());
		orderIdView = new TextView(context);
		orderIdView.setId(PayViewId.ORDER_ID.ordinal());
		orderIdView.setLayoutParams(orderTextParams);
		orderIdView.setTextColor(0xff4a4847);
		orderIdView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleTextSize(context, 13.3F));
		orderIdView.setSingleLine(true);
		orderInfoContainer.addView(orderIdView);

		// note label
		RelativeLayout.LayoutParams noteParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noteParams.addRule(RelativeLayout.BELOW, PayViewId.ORDER_TIP_ID.ordinal());
		noteParams.leftMargin = DisplayUtil.dip2px(context, 10);
		noteParams.topMargin = DisplayUtil.dip2px(context, 5);

		TextView noteView = new TextView(context);
		noteView.setId(PayViewId.PAY_STATUS_ID.ordinal());
		noteView.setLayoutParams(noteParams);
		noteView.setTextColor(0xff4a4847);
		noteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleTextSize(context, 13.3F));
		noteView.setText(StringResolver.getString(StringKey.note_tips));
		orderInfoContainer.addView(noteView);

		RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipParams.addRule(RelativeLayout.BELOW, PayViewId.ORDER_TIP_ID.ordinal());
		// The tip goes below the order label and to the right of noteView, the view with
		// PAY_STATUS_ID inside this container, so the note label and the tip share a row.
		tipParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.PAY_STATUS_ID.ordinal());
		tipParams.topMargin = DisplayUtil.dip2px(context, 5);

		tipView = new TextView(context);
		tipView.setLayoutParams(tipParams);
		tipView.setTextColor(0xff4a4847);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleTextSize(context, 13.3F));
		orderInfoContainer.addView(tipView);
	}

	/**
	 * getTime is passed to Date, so it is milliseconds since the epoch and is formatted in the
	 * default locale. nowTime is only used to choose the colour of the title text.
	 */
	public void bindRecord(PayRecord payRecord, long nowTime) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String time = df.format(new Date(payRecord.getTime()));
		if (payRecord.isSuccess()) {
			statusView
					.setText(Html.fromHtml(String.format(successFormat, time, StringResolver.getString(StringKey.pay_succeed))));
		} else {
			statusView.setText(Html.fromHtml(String.format(failFormat, time,
					StringResolver.getString(StringKey.pay_fail))));
		}

		// 时间字体设置颜色
		if (payRecord.getTime() > nowTime) {
			timeView.setTextColor(0xFFff6600);
			PayLogger.log("PayRecordListItemView",
					"Color click=", payRecord.isClicked());
		} else {
			timeView.setTextColor(0xff4a4847);
			PayLogger.log("PayRecordListItemView",
					"Black click=", payRecord.isClicked());
		}

		orderIdView.setText(payRecord.getOrderId());

		timeView.setText(payRecord.getTitle());

		// Amounts are in fen, and formatYuan divides them by 100. With total 1000, coin 300 and
		// coupon 200, the both-template prints 5, 3 and 2. With coin 300 and coupon 700, the sum
		// equals the total, so couponOnlyFormat prints 3 and 7. With coin 250 only, it prints 7.5
		// and 2.5.
		int f360 = payRecord.getCoinAmount();
		int fcoupon = payRecord.getCouponAmount();

		String usedType = payRecord.getPayType();
		if (f360 > 0) {
			if (fcoupon > 0) {
				if (payRecord.getTotalAmount() == fcoupon + f360) {
					funView.setText(Html.fromHtml(String.format(
							couponOnlyFormat, usedType,
							formatYuan(payRecord.getTotalAmount() - fcoupon),
							formatYuan(fcoupon))));
				} else {
					funView.setText(Html.fromHtml(String.format(
							priceWithBothFormat, usedType,
							formatYuan(payRecord.getTotalAmount() - fcoupon - f360),
							formatYuan(f360), formatYuan(fcoupon))));
				}
			} else {
				funView.setText(Html.fromHtml(String.format(
						priceWith360Format, usedType,
						formatYuan(payRecord.getTotalAmount() - f360),
						formatYuan(f360))));
			}

		} else {
			// When the payment type already equals the coupon label, the coupon is not split out,
			// and priceFormat shows the full total instead. usedType and getPayType hold the same
			// value here.
			if (fcoupon > 0
					&& !payRecord.getPayType().equals("代金券支付")) {
				funView.setText(Html.fromHtml(String.format(
						priceWithCouponFormat, payRecord.getPayType(),
						formatYuan(payRecord.getTotalAmount() - fcoupon),
						formatYuan(fcoupon))));
			} else {
				funView.setText(Html.fromHtml(String.format(priceFormat,
						payRecord.getPayType(), formatYuan(payRecord.getTotalAmount()))));
			}

		}

		String tips = payRecord.getTips();
		// Status 1053 appends the total minus the coupon as an amount moved to 360 coin balance.
		// For example, total 1000 and coupon 200 append "8元转为360币余额".
		if (payRecord.getStatusCode() == 1053) {
			tips += formatYuan(payRecord.getTotalAmount() - fcoupon) + "元转为360币余额";
		}
		// Tips that already end in 。, . or the full-width ！ are kept as they are; any other ending
		// gets 。 appended, so "处理中" becomes "处理中。".
		if (tips.endsWith("。") ||
				tips.endsWith(".") ||
				tips.endsWith("！")) {

		} else {
			tips += "。";
		}
		tipView.setText(tips);
		PayLogger.log("PayRecordListItemView", "updateUi end!, record Id : ", payRecord.getOrderId());
	}

	/**
	 * Divides by 100.00 and drops a trailing ".0". So 500 gives "5.0" and then "5", 250 gives
	 * "2.5", 5 gives "0.05", and -300 gives "-3".
	 */
	private String formatYuan(int fen) {
		Double mReal = fen / 100.00;
		PayLogger.log("PayRecordListItemView", "mReal = ", mReal);
		String result = String.valueOf(mReal);
		if (result.endsWith(".0")) {
			result = result.substring(0, result.indexOf("."));
		}
		return result;
	}

	/**
	 * Shows both hidden parts, swaps in the expanded icon and gives the root a background. A
	 * clicked record also gets its orange title reset to grey.
	 */
	public void showExpandView(PayRecord record) {
		expandContainer.setVisibility(View.VISIBLE);
		detailContainer.setVisibility(View.VISIBLE);
        iconView.setBackgroundDrawable(resources.getDrawable(1073741828));
        rootLayout.setBackgroundDrawable(resources.getDrawable(-1073741655));
		if (record.isClicked()) {
			timeView.setTextColor(0xff4a4847);
		}
		PayLogger.log("PayRecordListItemView", "showExpendview end!");
	}

	/**
	 * Restores the collapsed icon and clears the root background. The title colour set by
	 * bindRecord or showExpandView is left as it is.
	 */
	public void hideExpandView() {
		expandContainer.setVisibility(View.GONE);
		detailContainer.setVisibility(View.GONE);
        iconView.setBackgroundDrawable(resources.getDrawable(1073741825));
        rootLayout.setBackgroundDrawable(null);
	}

	/**
	 * Checks only expandContainer, which is valid because show and hide always change it together
	 * with detailContainer.
	 */
	public boolean isExpandVisible() {
		return expandContainer.getVisibility() == View.VISIBLE;
	}
}
