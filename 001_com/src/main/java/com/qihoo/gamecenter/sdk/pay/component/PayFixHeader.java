/*
 * Builds the fixed header of the pay screen: a row with the amount to pay, a struck-through
 * original price and a help icon, plus an inner view that holds a voucher line and a 360 coin
 * (golds) balance row. setLayoutMode must run first, because it discards and rebuilds every child
 * view, including the inner view; until then the other setters return without doing anything. The
 * caller then passes amounts in hundredths of a yuan to updateAmounts. updateAmounts subtracts the
 * voucher and the checked balance, sets what is visible, and hands voucher and balance state to
 * the inner view. The inner view reports balance checkbox clicks and balance query results through
 * GoldsChangedListener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.qihoo.stat.QHStatDo;

public class PayFixHeader extends LinearLayout implements View.OnClickListener {
	private Intent payIntent;
	private PayResources resource;
	// 65281: 代金券与余额竖排；65282: 横排
	private int layoutMode = 65281;
	/**
	 * Only the first layout stores its divider here, which lets updateAmounts hide it when neither
	 * the voucher line nor the balance row is visible.
	 */
	private View divider = null;
	private ImageView helpIcon;
	private TextView originalPriceText;
	private TextView payAmountText;
	private VoucherHeadInfoView vouchersInfo;
	private PayActionListener dataCallback;
	private Activity activity;
	public PayFixHeader(Context context, Intent intent, Activity activity) {
		super(context);
		this.resource = PayResources.getInstance(context);
		setOrientation(LinearLayout.VERTICAL);
		this.payIntent = intent;
		this.activity = activity;
	}

	/**
	 * Removes all children and rebuilds the header: 65281 builds the first layout and any other
	 * value builds the second. Because vouchersInfo is created anew, listeners given earlier
	 * through setOnClickVouchersListener or setOnGoldsChangedListener are lost. They must be set
	 * again afterwards, along with the checked state and the amounts.
	 */
	public final void setLayoutMode(int mode) {
		if (getContext() == null) {
			return;
		}
		if (resource == null) {
			return;
		}
		removeAllViews();
		layoutMode = mode;
		if (layoutMode == 65281) {
			buildFirstLayout();
		} else {
			buildSecondLayout();
		}
	}

	protected void buildFirstLayout() {
		if (getContext() == null) {
			return;
		}
		if (resource == null) {
			return;
		}
		
		// The outer background shows through the 1px bottom padding set below, so a line is drawn
		// under the white header.
		setBackgroundColor(0xFFDDDDDD);
		int padding = DisplayUtil.dip2px(getContext(), 12.0F); // 边距

		// BEGIN total
		LayoutParams totalParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout headerLayout = new LinearLayout(getContext());
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setBackgroundColor(0xFFFFFFFF);
		setPadding(0, 0, 0, 1);
		addView(headerLayout);
		// The 6 is raw pixels added to the 12dp value, so the left padding does not scale exactly
		// with density.
		headerLayout.setPadding(6 + padding, padding, 0, 6 + padding);

		
		headerLayout.addView(buildAmountRow());
		//画点线
		divider = new View(getContext());
		LayoutParams dividerParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		dividerParams.topMargin = padding;
		divider.setLayoutParams(dividerParams);
		divider.setBackgroundColor(0xFFDDDDDD);
		headerLayout.addView(divider);

		// BEGIN vouchers info
		LayoutParams vouchersParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		vouchersInfo = new VoucherHeadInfoView(getContext());
		// With 65281 the inner view stacks the voucher text above the balance row, each with a
		// 12dp top margin.
		vouchersInfo.build(65281);
		vouchersInfo.setLayoutParams(vouchersParams);
		headerLayout.addView(vouchersInfo);
	}

	protected void buildSecondLayout() {
		if (getContext() == null) {
			return;
		}
		if (resource == null) {
			return;
		}
		setBackgroundColor(0xFFFFFFFF);
		int padding = DisplayUtil.dip2px(getContext(), 12.0F); // 边距

		LayoutParams totalParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout headerLayout = new LinearLayout(getContext());
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setBackgroundColor(0xFFFFFFFF);
		addView(headerLayout);
		// Only 1dp of side padding here, whereas the first layout indents by 6px plus 12dp.
		headerLayout.setPadding(DisplayUtil.dip2px(getContext(), 1.0F), 0, DisplayUtil.dip2px(getContext(), 1.0F), 0); 
		headerLayout.addView(buildAmountRow());
		
		LayoutParams vouchersParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		vouchersParams.topMargin = padding;

		vouchersInfo = new VoucherHeadInfoView(getContext());
		// With 65282 the inner view lays out the balance row and the voucher text side by side,
		// and the balance takes the leftover width.
		vouchersInfo.build(65282);
		vouchersInfo.setLayoutParams(vouchersParams);
		headerLayout.addView(vouchersInfo);
		
		//画点线
		LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
		dividerParams.topMargin = padding;
		// This divider is a local variable added to the outer view below the header. It is not
		// stored in the divider field, so updateAmounts never hides it.
		View divider = new View(getContext());
		divider.setLayoutParams(dividerParams);
		divider.setBackgroundColor(0xFFCCCCCC);
		addView(divider);
	}

	/**
	 * Builds a 35dp-high row with the pay amount at the left, the original price placed to its
	 * right through id 10001, and a 16dp help icon at the bottom right. It assigns payAmountText,
	 * originalPriceText and helpIcon, which updateAmounts later writes to. It returns null when
	 * there is no context.
	 */
	protected View buildAmountRow() {
		if (getContext() == null) {
			return null;
		}
		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(getContext(), 35.0F));
		RelativeLayout rowView = new RelativeLayout(getContext());
		rowView.setLayoutParams(bodyParams);

		RelativeLayout.LayoutParams amountPreffixTextParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		amountPreffixTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		payAmountText = new TextView(getContext());
		// originalPriceParams anchors RIGHT_OF this id, so the two values must stay equal.
		payAmountText.setId(10001);
		payAmountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 16.0F)); 
		payAmountText.setLayoutParams(amountPreffixTextParams);		
		payAmountText.setTextColor(0xFF333333);
		rowView.addView(payAmountText);
		
		// BEGIN originalPriceView ! 原价
		RelativeLayout.LayoutParams originalPriceParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		originalPriceParams.leftMargin = DisplayUtil.dip2px(getContext(), 10.0F);
		originalPriceParams.bottomMargin = DisplayUtil.dip2px(getContext(), 5.0F);
		originalPriceParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		originalPriceParams.addRule(RelativeLayout.RIGHT_OF, 10001); // 显示原价，原价在右，固定金额在左
		originalPriceText = new TextView(getContext());
		originalPriceText.setLayoutParams(originalPriceParams);
		originalPriceText.setTextColor(0xFF999999);
		originalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 13.0F)); 
		originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 画删除线
		rowView.addView(originalPriceText);
		// END originalPriceView

		// BEGIN help
		helpIcon = new ImageView(getContext());
		int helpIconSize = DisplayUtil.dip2px(getContext(), 16.0F);
		RelativeLayout.LayoutParams helpParams = new RelativeLayout.LayoutParams(helpIconSize, helpIconSize);
		helpParams.bottomMargin = DisplayUtil.dip2px(getContext(), 8.0F);
		helpParams.rightMargin = DisplayUtil.dip2px(getContext(), 15.0F);
		helpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		helpParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		helpIcon.setLayoutParams(helpParams);
		helpIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		
		resource.setStateImages(helpIcon, 1073741908,
				1073741909, 1073741909);
		helpIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showUsageDialog();
			}
		});
		rowView.addView(helpIcon);
		return rowView;
	}

	/**
	 * Shows a dialog that explains why options are grayed out. The dialog is set up from
	 * layoutMode, and the message leaves out 360 coins when UserSession reports golds as hidden.
	 */
	private void showUsageDialog() {
		PayDialog dialog = new PayDialog(this.getContext());
		dialog.initialize2(layoutMode);
		dialog.setBackgroundStyle(-1073741729);
		dialog.setTitle("使用说明");
		dialog.setLeftButtonText("知道了", -300544);
		String usageMessage = UserSession.isGoldsHidden() ? "若代金券为灰色且不能点击，说明当前支付方式不支持组合支付，请尝试其他支付方式。"
				: "若代金券或360币为灰色且不能点击，说明当前支付方式不支持组合支付，请尝试其他支付方式。";

		dialog.setMessage(usageMessage, new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	/**
	 * Does nothing before setLayoutMode or when the listener is null; otherwise the listener is
	 * attached to the voucher text.
	 */
	public void setOnClickVouchersListener(OnClickListener listener) {
		if ((vouchersInfo == null) || (listener == null)) {
			return;
		}
		vouchersInfo.setVoucherClickListener(listener);
	}

	/**
	 * golds is in hundredths of a yuan; the balance row shows it truncated to whole yuan.
	 */
	public void set360Golds(long golds) {
		if (vouchersInfo == null) {
			return;
		}
		vouchersInfo.setAmount(golds);
	}

	public void set360GoldsCheck(boolean checked) {
		if (vouchersInfo == null) {
			return;
		}
		vouchersInfo.setChecked(checked);
	}

	/**
	 * amount and voucherMoney are in hundredths of a yuan, and the screen shows whole or decimal
	 * yuan. When showDiscount is true, the voucher and the checked balance are subtracted.
	 * Otherwise the full amount is shown and the inner view is hidden. Does nothing if
	 * setLayoutMode has not built the views yet.
	 */
	public void updateAmounts(long amount, boolean showDiscount,
			boolean vouchersEnabled, boolean balanceEnabled, String payType, long voucherMoney,
			boolean disableCoupon) {
		if ((vouchersInfo == null) || (originalPriceText == null)) {
			return;
		}
		if (payAmountText == null) {
			return;
		}
		long checkedAmount = 0L;
		// The checked balance counts only when it is positive, because getCheckedAmount does not
		// clamp a negative balance the way getBalance does.
		if (vouchersInfo.isPositive(vouchersInfo.getCheckedAmount())) {
			checkedAmount = vouchersInfo.getCheckedAmount();
		}
		
		// couponHas and couponNo mean no voucher is applied, so the voucher money is dropped from
		// the discount.
		long couponValue = voucherMoney;
		if (!TextUtils.isEmpty(payType)) {
			if ((0 == payType.compareToIgnoreCase(APayContainer.couponHas))
					|| (0 == payType.compareToIgnoreCase(APayContainer.couponNo))) {
				couponValue = 0L;
			}
		}
		
		// For a purchase (isRecharge false or absent), the help icon appears when vouchers or
		// balance are disabled, which is the case the dialog explains. payIntent must be non-null
		// here.
		if (!payIntent.getBooleanExtra("isRecharge", false)
				&& (!balanceEnabled || !vouchersEnabled)) {
			helpIcon.setVisibility(View.VISIBLE);
		} else {
			helpIcon.setVisibility(View.GONE);
		}

		// If no voucher type applies and the balance is zero, there is nothing grayed out to
		// explain, so the icon is hidden even if the rule above showed it.
		if (!TextUtils.isEmpty(payType)
				&& (0 == payType
						.compareToIgnoreCase(APayContainer.couponNo))
				&& (0L == getBalance())) {
			helpIcon.setVisibility(View.GONE);
		}
		
		if (showDiscount) {
			boolean vouchersAndBalanceFullyCoveredAmount = false;
			long couponAndBalanceAmount = checkedAmount;
			// If the voucher alone covers the amount, the balance is not counted. For example,
			// amount 1000 with couponValue 1200 gives sumDiscount 1200, payAmount 0 and
			// fullyCovered true, which disables the balance row.
			if (couponValue >= amount) {
				couponAndBalanceAmount = 0L;
				vouchersAndBalanceFullyCoveredAmount = true;
			}

			long sumDiscount = couponAndBalanceAmount + couponValue;
			long payAmount = 0L;
			// With no discount, or with both sources disabled, the original price is hidden and
			// the full amount is shown truncated to whole yuan, so 1050 shows as 10.
			if ((sumDiscount <= 0L) || (!balanceEnabled && !vouchersEnabled)) {
				originalPriceText.setVisibility(View.GONE);
				payAmount = amount / 100L;
			} else {
				originalPriceText.setVisibility(View.VISIBLE);
				originalPriceText.setText("原价：" + String.valueOf(amount / 100L)
						+ "元");
				// Example: amount 1000, couponValue 300 and checked balance 200 give (1000 - 500)
				// / 100 = 5. If the discount reaches the amount, payAmount stays 0.
				if (sumDiscount < amount) {
					payAmount = (amount - sumDiscount) / 100L;
				}
			}

			payAmountText
					.setText(Html
							.fromHtml(String
									.format("实付金额："
											+ "<big><big><b><font color='#fb6a00'>%1$s</font></b></big></big>"
											+ "<font color='#666666'>%2$s</font>",
											new Object[] { String
													.valueOf(payAmount), "元" })));
			// The raw voucherMoney is passed, not couponValue, because the inner view applies the
			// pay type itself. disableCoupon becomes updateBalance's audioVipSMS flag.
			vouchersInfo.update(amount, vouchersEnabled, balanceEnabled,
					payType, voucherMoney, disableCoupon,
					vouchersAndBalanceFullyCoveredAmount);
			vouchersInfo.setVisibility(View.VISIBLE);
			if (divider != null) {
				divider.setVisibility(View.VISIBLE);
			}
			// This runs after the inner view has set its own visibility. If both parts are hidden,
			// the first layout hides only the divider, while the second layout hides the whole
			// inner view.
			if ((!vouchersInfo.isVoucherVisible())
					&& (!vouchersInfo.isBalanceVisible())) {
				if (layoutMode == 65281) {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
				} else {
					vouchersInfo.setVisibility(View.GONE);
				}
			}
		} else {
			// Without a discount, the divider exists only in the first layout, so only that layout
			// needs it hidden.
			originalPriceText.setVisibility(View.GONE);

			if ((layoutMode == 65281)
					&& (divider != null)) {
				divider.setVisibility(View.GONE);
			}

			// This branch shows decimal yuan, so 1050 gives 10.5, unlike the truncated value in
			// the discount branch.
			double Money = Math.round(amount) / 100.0D;
			payAmountText
					.setText(Html
							.fromHtml(String
									.format("实付金额："
											+ "<big><big><b><font color='#fb6a00'>%1$s</font></b></big></big>"
											+ "<font color='#666666'>%2$s</font>",
											new Object[] { String
													.valueOf(Money), "元" })));
			vouchersInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Holds the voucher text and the balance row. It computes their text, enablement and
	 * visibility from what the outer header passes in, and forwards balance events to
	 * changeListener.
	 */
	private class VoucherHeadInfoView extends LinearLayout {
		private final ColorStateList disabledColors = new ColorStateList(
				new int[][] { { 16842910, -16842919 },
						new int[] { 16842910, 16842919 },
						new int[] { -16842910 } },
				new int[] { -13421773, -13421773, -10066330 });

		private final ColorStateList enabledColors = new ColorStateList(
				new int[][] { { 16842910, -16842919 },
						new int[] { 16842910, 16842919 },
						new int[] { -16842910 } },
				new int[] { -16750900, -10066330, -10066330 });

		private PayHeaderBalanceView balanceView;
		private GoldsChangedListener changeListener;
		private TextView voucherText;

		public VoucherHeadInfoView(Context context) {
			super(context);
		}

	
		/**
		 * Creates voucherText and balanceView, connects the balance events, then arranges both by
		 * version: 65282 puts them side by side, and any other value stacks them vertically. It
		 * must run before update or the setters, which return early while the views are null.
		 */
		public void build(int version) {
			voucherText = new TextView(getContext());
			voucherText.setSingleLine();
			voucherText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			voucherText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					DisplayUtil.scaleTextSize(getContext(), 16.0F));
			voucherText.setTextColor(0xFF333333);

			if (version == 0) {
				voucherText.setMaxEms(12);
			}

			// Uses the outer header's activity and payIntent, so it relies on them being set by
			// the constructor.
			balanceView = new PayHeaderBalanceView(activity,payIntent, true);
			balanceView.setBalanceLable(StringResolver
					.getString((StringResolver.StringKey.qib_balance_label)));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
			params.gravity = 16;
			
			balanceView.setLayoutParams(params);
			balanceView
					.setOnQueryListener(new PayHeaderBalanceView.OnBalanceQueryListener() {
						@Override
						public void onQueryResult(String result,
								long balance, boolean success,
								String... extras) {
							// Every finished balance query, successful or not, notifies
							// changeListener so the owner can recompute amounts.
							if (changeListener == null)
								return;
							PayLogger.log("PopupHeadInfoView",
									"onComplete");
							changeListener.onChanged();
						}

						@Override
						public void onQueryStart() {
						}
					});
			balanceView.setCheckclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (changeListener == null)
						return;
					PayLogger
							.log("PopupHeadInfoView", "checkbox onClick");
					changeListener.onChanged();
					// The checkbox state is read after onChanged, and the stat event is named
					// after that state.
					String name = null;
					if (isChecked())
						name = "360sdk_360bi_pay_selected";
					else
						name = "360sdk_360bi_pay_unselected";
					PayLogger
							.log("PopupHeadInfoView", "[stat]" + name);
					
					QHStatDo.event(name, null);
				}
			});
			
			balanceView.showPayType("360bi", false);
			if (version == 65282) {
				setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams balanceParams = new LinearLayout.LayoutParams(0, -2);
				balanceParams.weight=1;
				balanceView.setLayoutParams(balanceParams);
				addView(balanceView);
				LinearLayout.LayoutParams voucherParams = new LinearLayout.LayoutParams(-2, -2);
				voucherParams.gravity = 16;
				voucherText.setLayoutParams(voucherParams);
				addView(voucherText);
			} else {
				setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams voucherParams = new LinearLayout.LayoutParams(-2, -2);
				voucherParams.topMargin = DisplayUtil.dip2px(getContext(), 12.0F);
				voucherText.setLayoutParams(voucherParams);
				addView(voucherText);

				LinearLayout.LayoutParams balanceParams = new LinearLayout.LayoutParams(-2, -2);
				balanceParams.topMargin = DisplayUtil.dip2px(getContext(), 12.0F);
				balanceView.setLayoutParams(balanceParams);
				addView(balanceView);
			}
		}

		
		/**
		 * audioVipSMS receives the disableCoupon flag from updateAmounts. The voucher line is
		 * updated before the balance row.
		 */
		public void update(long amount, boolean vouchersEnabled, boolean balanceEnabled, String payType, long voucherMoney, boolean audioVipSMS, boolean fullyCovered) {
			updateVoucher(amount, vouchersEnabled, payType, voucherMoney);
			updateBalance(balanceEnabled, audioVipSMS, fullyCovered);
		}

		
		public void updateVoucher(long amount, boolean vouchersEnabled, String payType, long voucherMoney) {
			if (voucherText == null) {
				return;
			}
			long voucherAmount = 0;
			boolean visible = true;
			// An empty payType is treated as couponHas, which shows the prompt to pick a voucher.
			String orderType = APayContainer.couponHas;
			
			if (!TextUtils.isEmpty(payType)) {
				orderType = payType;
			}
			
			long actualAmount = voucherMoney;
			voucherAmount = voucherMoney;
			long discount = voucherMoney;
			
			// couponHas shows the prompt, couponHasSelect caps the discount at amount, couponNo
			// hides the line, and any other type uses voucherMoney as the discount.
			if (0 == orderType.compareToIgnoreCase(APayContainer.couponHas)) {
				voucherAmount = 0;
				discount = 0;
			} else if (0 == orderType.compareToIgnoreCase(APayContainer.couponHasSelect)) {
				// Example: voucherMoney 1500 with amount 1000 gives discount 1000, shown as 10.
				if (actualAmount > amount) {
					discount = amount;
				} else {
					discount = actualAmount;
				}
			} else if (0 == orderType.compareToIgnoreCase(APayContainer.couponNo)) {
				visible = false;
				voucherAmount = 0;
				discount = 0;
			}

			if (!visible) {
				voucherText.setVisibility(View.GONE);
				return;
			}

			voucherText.setVisibility(View.VISIBLE);

			// Enabled vouchers get styled HTML and disabled vouchers get plain text with the same
			// numbers; in both cases discount / 100 truncates to whole yuan.
			if (voucherAmount > 0) {
				voucherText.setTextColor(disabledColors);
				if (vouchersEnabled) {
					voucherText.setText(Html.fromHtml(String.format("用代金券抵消："
							+ "<b><font color='#3a6ed9'>%1$s</font></b>"
							+ "<font color='#666666'>%2$s</font>", new Object[] {
									String.valueOf(discount / 100L), "元 >>" })));
				} else {
					voucherText.setText(String.format("用代金券抵消：%1$s%2$s",
							new Object[] { String.valueOf(discount / 100L), "元 >>" }));
				}
			} else {
				voucherText.setTextColor(enabledColors);
				voucherText.setText("请选择一张代金券 >");
			}
			// The enabled flag also selects the color from the ColorStateList set above.
			voucherText.setEnabled(vouchersEnabled);
		}

		// 更新余额
		public void updateBalance(boolean balanceEnabled,
				boolean audioVipSMS, boolean fullyCovered) {
			// A zero balance with audioVipSMS hides the row. A zero balance without it disables
			// the checkbox and text but lets balanceEnabled decide the refresh button. A nonzero
			// balance is fully disabled when the voucher covers the amount.
			if (balanceView == null) {
				return;
			}

			// The row is made visible first, because an earlier call may have hidden it.
			balanceView.setVisibility(View.VISIBLE);
			if (getBalance() == 0L) {
				if (audioVipSMS) {
					balanceView.setVisibility(View.GONE);
				} else {
					balanceView.setCheckBoxEnabled(false);
					balanceView.setBalanceTextEnabled(false);
					balanceView.enableRefreshButton(balanceEnabled);
				}
			} else {
				if (fullyCovered) {
					balanceView.setAllEnabled(false);
				} else {
					balanceView.setAllEnabled(balanceEnabled);
				}
			}
		}

		public boolean isVoucherVisible() {
			if (voucherText == null) {
				return false;
			}

			return voucherText.getVisibility() == View.VISIBLE;
		}

		public boolean isBalanceVisible() {
			if (balanceView == null) {
				return false;
			}

			return balanceView.getVisibility() == View.VISIBLE;
		}

		/**
		 * Returns the balance only while it is checked, without clamping negatives, so callers
		 * such as updateAmounts check isPositive.
		 */
		public long getCheckedAmount() {
			if ((balanceView == null) || (!balanceView.isChecked())) {
				return 0L;
			}

			return balanceView.getBalance();
		}
		
		/**
		 * 获取余额
		 */
		public long getBalance() {
			if (balanceView == null) {
				return 0L;
			}

			// A negative balance from the balance view is reported as 0, so a negative balance
			// counts as an empty one.
			long balance = balanceView.getBalance();
			if (balance < 0L) {
				balance = 0L;
			}

			return balance;
		}

		public void setAmount(long amount) {
			if (balanceView == null) {
				return;
			}

			balanceView.setAmount(amount);

			// The display value is truncated, so 1999 shows as 19, while setAmount receives the
			// exact hundredths.
			String balance = String.valueOf(amount / 100L);
			balanceView.setBalance(balance);
		}

		public void setChecked(boolean checked) {
			if (balanceView == null) {
				return;
			}

			balanceView.setChecked(checked);
		}

		public boolean isChecked() {
			if (balanceView == null) {
				return false;
			}

			return balanceView.isChecked();
		}

		public boolean isPositive(long value) {
			return value > 0L;
		}

		public void setChangeListener(GoldsChangedListener listener) {
			changeListener = listener;
		}

		public void setVoucherClickListener(OnClickListener listener) {
			if ((voucherText != null) && (listener != null))
				voucherText.setOnClickListener(listener);
		}
	}

	/**
	 * Called when the balance checkbox is clicked or a balance query finishes, so the owner can
	 * call updateAmounts again.
	 */
	public static abstract interface GoldsChangedListener {
		public abstract void onChanged();
	}

	

	public void setDataCallback(PayActionListener callback) {
		this.dataCallback = callback;
	}
	
	/**
	 * Must be called after setLayoutMode, because the listener is kept on the current inner view
	 * and a rebuild replaces it.
	 */
	public void setOnGoldsChangedListener(GoldsChangedListener listener) {
		if (vouchersInfo != null) {
			vouchersInfo.setChangeListener(listener);
		}
	}

	public boolean isChecked() {
		if (vouchersInfo == null) {
			return false;
		}

		return vouchersInfo.isChecked();
	}

	// 获取余额
	public long getBalance() {
		if (vouchersInfo == null) {
			return 0L;
		}

		return vouchersInfo.getBalance();
	}
}
