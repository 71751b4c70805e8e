/*
 * Builds the content panel of a floating payment dialog and drives the confirm step for bank quick
 * pay and for paying from the account balance. The constructor keeps only the quick-pay-bound
 * cards and preselects the first one. createContent builds an amount/coupon row and a pay-mode
 * detail row; onContentBuilt and updatePayModeViews later set their visibility, texts and
 * pwdRequired from payType, the coupon fields and the intent's amount extras. The pay button, the
 * change-pay-type dialog, the quit dialog and the SMS and password dialogs report back through
 * payAction with numeric codes and "do_pay_order"/"do_pay_confirm", and getParams assembles the
 * request data for those steps. The state they share is the intent extras, the coupon fields,
 * selectedCard and payType, so the coupon and onlyQcoin setters must run before createContent to
 * affect the built views.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayFloat;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.credit.BankCard;
import com.qihoo.gamecenter.sdk.pay.data.BankCardManager;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.dialog.PasswordForgetDialog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeLoader;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.List;

public class PayFloatContent extends PayFloat {
	private boolean isRecharge;//标识充值中心进入
	/**
	 * Set through setPayToken. Used as the first confirm parameter in getParams and returned by
	 * the SMS box's token getter.
	 */
	private String payToken;
	private String payType;//支付类型
	private PayType payChannel2;
	/**
	 * Passed to PayActionLauncher.buildResult in finishWithCallback. It is set to -1 on
	 * password-driven exits and to 4009911 for result code 1008, and otherwise keeps the int
	 * default of 0.
	 */
	private int resultCode;
	
	/**
	 * When non-empty, createContent copies its first entry into couponId/couponAmount/couponLimit.
	 * onContentBuilt also shows the coupon row only when this list is non-empty.
	 */
	private ArrayList<CouponInfo> couponList;
	/**
	 * The coupon strings are parsed as long amounts wherever they are used, and an empty value
	 * counts as 0.
	 */
	private String couponId;
	private String couponAmount;
	private String couponLimit;
	private TextView couponView;
	
	/**
	 * Recomputed by updatePayModeViews and onContentBuilt, then fed to setButtonEnabled by
	 * refresh, refreshAll and the pay-type switch.
	 */
	private boolean pwdRequired = false;
	/**
	 * Created lazily by the first showSmsVerifyDialog call and reused afterwards. getParams reads
	 * its typed code for the confirm request.
	 */
	private PaySMSVerifyBox smsVerifyBox;

	private boolean onlyQcoin;//是否仅支持360币支付
	
	private LinearLayout couponRow;
	private PayFloatFixAmount fixAmountView;
	private PayImgTextView cardTextView; // 显示银行名字
	private TextView cardSubtitleView; // 银行名字后面显示的文字（快捷支付：储蓄卡）
	private TextView qcoinTipView; // 内容为“使用360币余额支付”，快捷支付时隐藏
	private LinearLayout detailLayout; // 容纳支付方式相关控件
	/**
	 * Holds only cards whose isQuickPayBound is true. The index returned by the change-pay-type
	 * view is looked up in this list.
	 */
	private ArrayList<BankCard> boundCards;
	/**
	 * Stays null when no card is bound. The quick-pay paths (getParams, updatePayModeViews)
	 * dereference it, so they rely on at least one bound card.
	 */
	private BankCard selectedCard;
	private ChangePayTypeView changePayTypeView;
	/**
	 * Holds the most recently shown change-pay-type dialog so the selection callback can dismiss
	 * it.
	 */
	private PayDialog changeTypeDialog;
	
	public PayFloatContent(Activity activity, Intent intent, PayType type) {
		super(activity, intent);
		this.isRecharge = PayActionLauncher.isRecharge(intent);//是否从充值界面进入
		payChannel2 = type;
		payType = type.getBankCode();//得到支付方式
		onlyQcoin = false;
		
		ArrayList<BankCard> allCards = BankCardManager.getCards();//得到所有银行卡信息
		if (boundCards == null) {
			boundCards = new ArrayList<BankCard>();
		} else {
			boundCards.clear();
		}
		selectedCard = null;
		// Filters BankCardManager's full list down to quick-pay-bound cards. For example, three
		// cards of which only the second is bound give a one-element boundCards, and that card
		// becomes selectedCard.
		for (BankCard card : allCards) {
			if (card.isQuickPayBound()) {//如果绑定了快捷支付
				boundCards.add(card);
			}
		}
		if (!boundCards.isEmpty()) {
			selectedCard = boundCards.get(0);//默认选择第一张绑卡信息
		}
	}
	
	public final void setPayToken(String token) {
		payToken = token;
	}
	
	/**
	 * Re-applies the button state from the current pwdRequired without rebuilding any views.
	 */
	public void refresh() {
		setButtonEnabled(pwdRequired);
	}
	
	/**
	 * Dismisses the float first, then shows a PayDialog that lists the bound cards and other pay
	 * options. The selection comes back through buildCardItem's listener.
	 */
	private final View.OnClickListener changePayTypeListener = new View.OnClickListener() {//切换支付方式的监听器
		@Override
		public void onClick(View v) {
			dismiss();
			if (changePayTypeView == null) {
				changePayTypeView = new ChangePayTypeView(activity, intent, ChangePayTypeView.otherPayType);
				changePayTypeView.buildLayout(1);
				changePayTypeView.setBoundCardList(boundCards, null);
			}
			// Pre-marks row 0 only when quick pay is active and the current card is the first
			// bound card. The boundCards non-empty check ensures selectedCard was set in the
			// constructor.
			if ("BANK_QUICKPAY".equalsIgnoreCase(payType) && boundCards != null && !boundCards.isEmpty() && selectedCard.getCardId().equals(boundCards.get(0).getCardId())) {
				changePayTypeView.setOnSelected(0);
			}
			changePayTypeView.buildCardItem(new PayActionListener() {
				@Override
				public void onAction(int what, View view, Object... args) {
					// Code 65295 carries the chosen index in args[0]. If args[0] is missing or not
					// an Integer, index stays at Integer.MAX_VALUE.
					if (what == 65295) {
						// 切换支付方式结束
						int index = Integer.MAX_VALUE;
						if (args != null && args.length > 0 && args[0] instanceof Integer) {
							index = (Integer) args[0];
						}
						// A non-negative index selects that bound card; for example, args[0]=1
						// makes boundCards.get(1) the selectedCard. In both handled cases payType
						// is cleared before onContentBuilt rebuilds the detail row, so the
						// BANK_QUICKPAY branch of updatePayModeViews no longer matches.
						if (index != -1 && index != -2) {
							selectedCard = boundCards.get(index);
							payType = "";
							onContentBuilt();//重置内容区域视图(根据当前选择的支付方式)
							setButtonEnabled(pwdRequired);//设置支付按钮的状态（可用或置灰）
						}
						if (index == -2) {
							//选择360币支付
							payType = "";
							onContentBuilt();//重置内容区域视图(根据当前选择的支付方式)
							setButtonEnabled(pwdRequired);//设置支付按钮的状态（可用或置灰）
						}
						if(changeTypeDialog!=null){
							changeTypeDialog.dismiss();
						}
					} else {
						if (payAction != null) {
							QHStatDo.event("360sdk_change_paytype_dialog_selector_otherpay_click", null);
							payAction.onAction(65286, view);
							if(changeTypeDialog!=null){
								changeTypeDialog.dismiss();
							}
						
						}
					}
				}
			
			});
			
			if (changePayTypeView == null) {
				throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
			}
			// A View can have only one parent, so the reused changePayTypeView is detached from
			// any earlier dialog before it becomes this dialog's content.
			ViewParent currentParent = changePayTypeView.getParent();
			if (currentParent instanceof ViewGroup) {
				((ViewGroup) currentParent).removeView(changePayTypeView);
			}
			
			PayDialog dialog = new PayDialog(activity);
			changeTypeDialog = dialog;
			dialog.initialize2(payChannel);
			dialog.setDefaultSize(false);
			dialog.setTitleWithButtons("选择付款方式", true, false);
			dialog.setContentBackground(resourceHelper.getDrawable(-1073741729));
			dialog.setContentViewSize(changePayTypeView, DisplayUtil.dip2px(activity, 320f), ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
				
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			dialog.show();
		}
	};
	
	/**
	 * Looks up payType among the loaded pay types and reports true only when the matching bank
	 * code has limit type 1. If no type matches, it returns false and coupons are not applied.
	 * payType.equals is called, so payType must be non-null.
	 */
	protected final boolean isChannelEnabled() {
		List<PayType> payTypes = PayTypeLoader.loadPayTypes(activity, intent);
		for (PayType t : payTypes) {
			if (payType.equals(t.getBankCode())) {
				return t.getLimitType() == 1;
			}
		}
		return false;
	}
	
	public final void setCouponInfo(String couponId, String couponAmount, String couponLimit) {
		this.couponId = couponId;
		this.couponAmount = couponAmount;
		this.couponLimit = couponLimit;
	}
	
	public final void setCouponList(ArrayList<CouponInfo> couponList) {
		this.couponList = couponList;
	}
	
	public final void setOnlyQcoin(boolean val) {
		onlyQcoin = val;
	}
	
	private PPKeyboard keyboard;
	private PayActionListener keyboardListener;
	private String pwdInput = "";
	
	/**
	 * Returns a 4-slot array [field payToken, SMS code, password] for a quick-pay confirm, or a
	 * 17-slot array with card fields at fixed indexes for a quick-pay order. For other pay types
	 * it writes the data into intent extras and returns null. Unused slots stay null.
	 */
	protected final String[] getParams(String action, String payToken) {
		PayLogger.log("@PayFloater", "getParams=>PayAction:", action);

		PayLogger.log("@PayFloater", "getParams=>payToken:", payToken);
		// An empty couponLimit means no threshold. A non-numeric value makes Long.parseLong throw
		// NumberFormatException.
		Long limit = TextUtils.isEmpty(couponLimit) ? 0 : Long.parseLong(couponLimit);
		String[] params1 = null;
		if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
			if ("do_pay_confirm".equalsIgnoreCase(action)) {
				params1 = new String[4];
				params1[0] = this.payToken;
				if (smsVerifyBox != null) {
					params1[1] = smsVerifyBox.getInputText();
				}
				params1[2] = pwdInput;
			} else {
				params1 = new String[17];
				params1[0] = selectedCard.getCardId();
				params1[1] = selectedCard.getCardTypeName();
				params1[4] = selectedCard.getMobile();
				params1[5] = String.valueOf(getAmount());
				params1[9] = selectedCard.getBankCode();
				params1[10] = selectedCard.getCardCode();
				// The coupon is attached only when the amount reaches the limit and the channel
				// allows coupons. For example, limit "5000" with amount 6000 fills slots 13 and
				// 14, while amount 4000 leaves them null.
				if(getAmount() >= limit && isChannelEnabled()) {
					params1[13] = couponId;
					params1[14] = couponAmount;
				}
			}
		} else {
			intent.putExtra("pay_amount", String.valueOf(getAmount()));
			intent.putExtra("pay_token", payToken);
			intent.putExtra("", String.valueOf(getQcoinBalance()));
			if(getAmount() >= limit && isChannelEnabled()) {
				intent.putExtra("coupon_id", couponId);
				intent.putExtra("coupon_amount", couponAmount);
			}
		}
		// The amount is saved on every call, whatever the branch.
		SdkConfig.savePayAmount(activity.getApplicationContext(), getAmount());
		return params1;
	}
	
	/**
	 * Read from the "amount" extra each time, so updates to the intent take effect immediately.
	 * The display code divides by 100, so values are in hundredths of the display unit.
	 */
	protected long getAmount() {//解析当前支付金额
		return DisplayUtil.toLong(intent.getStringExtra("amount"));
	}
	
	private long getQcoinBalance() {//360币余额
		return DisplayUtil.toLong(intent.getStringExtra("qihoo_amount"));
	}
	
	/**
	 * Builds two rows: amount plus coupon link, then the card/balance detail with a change link.
	 * Visibility and texts are finalized later by onContentBuilt.
	 */
	@Override
	protected View createContent(int contentWidth) {
		LinearLayout contentView = new LinearLayout(activity);
		contentView.setOrientation(LinearLayout.VERTICAL);
		int padding = DisplayUtil.dip2px(activity, 12);
		newLayoutParams(-1, -2);
		
		// The first coupon becomes the default before fixAmountView is built, so the amount row
		// shows it from the start.
		if (couponList != null && couponList.size() > 0) {
			setCouponInfo(couponList.get(0).getCouponId(),
					couponList.get(0).getCouponAmount(),
					couponList.get(0).getCouponLimit());
		}
		couponRow = new LinearLayout(activity);
		couponRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		couponRow.setOrientation(LinearLayout.HORIZONTAL);
		// 0x51 is Gravity.BOTTOM (0x50) combined with Gravity.CENTER_HORIZONTAL (0x01).
		couponRow.setGravity(0x51);
		{
			// 组装金额行
			LinearLayout.LayoutParams lp = newLayoutParams(-2, -2);
			fixAmountView = new PayFloatFixAmount(activity);
			fixAmountView.setLayoutParams(lp);
			fixAmountView.buildView(contentWidth);
			fixAmountView.setCouponAmount(couponAmount, couponLimit);
			// The second argument is true unless the intent has isRecharge set.
			fixAmountView.setAmount(getAmount(), !intent.getBooleanExtra("isRecharge", false));
			fixAmountView.setDataCallback(new PayActionListener() {
				@Override
				public void onAction(int what, View view, Object... params) {
					if (payAction != null) {
						payAction.onAction(what, view, params);
					}
				}
			});
			
			couponRow.addView(fixAmountView);
			
			lp = newLayoutParams(-2, -2);
			lp.leftMargin = padding;
			couponView = new TextView(activity);
			couponView.setText("");
			couponView.setLayoutParams(lp);
			couponView.setPadding(0, 0, 0, DisplayUtil.dip2px(activity, 2));
			couponView.setTextColor(0xFF4B4B47);
			couponView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 14));
			ColorStateList colorStateList = new ColorStateList(
					new int[][]{},
					new int[]{
							0xFFCC5600,
							0xFFFF6600,
							0xFFFF6600
					});
			// Copies the current coupon and amount into the intent before launching coupon
			// selection, so the selector starts from the present choice.
			couponView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					QHStatDo.event("360sdk_change_coupon_click", null);
					intent.putExtra("coupon_id", couponId);
					intent.putExtra("coupon_amount", couponAmount);
					intent.putExtra("coupon_limit", couponLimit);
					PayLogger.log("PayFloatContent", "getAmount:" + getAmount());
					intent.putExtra("pay_amount", String.valueOf(getAmount()));
					PayActionLauncher.startCouponSelect(activity, intent);
				}
			});
			// Kept hidden here; onContentBuilt decides whether a coupon row is shown.
			couponView.setVisibility(View.GONE);
			couponRow.addView(couponView);
			contentView.addView(couponRow);
		}
		
		
		{
			LinearLayout.LayoutParams lp = newLayoutParams(-1, -2);
			lp.topMargin = padding;
			detailLayout = new LinearLayout(activity);
			detailLayout.setLayoutParams(lp);
			detailLayout.setOrientation(65282);
			// 0x11 is Gravity.CENTER, meaning vertical and horizontal centering.
			detailLayout.setGravity(0x11);
			{
				lp = new LinearLayout.LayoutParams(-2, -2);
				cardTextView = new PayImgTextView(activity);
				cardTextView.setLayoutParams(lp);
				cardTextView.setLayoutType(contentWidth);
				cardTextView.setTextColor(0xff000000);
				cardTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 14.7f));
				cardTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				cardTextView.setSingleLine();
				
				lp = new LinearLayout.LayoutParams(-2, -2);
				cardSubtitleView = new TextView(activity);
				cardSubtitleView.setLayoutParams(lp);
				cardSubtitleView.setSingleLine();
				cardSubtitleView.setGravity(Gravity.CENTER_VERTICAL);
				cardSubtitleView.setTextColor(0xff666666);
				cardSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 14.7f));
				// With no bound card, both card texts stay empty until a card is chosen.
				if (selectedCard != null) {
					cardTextView.setText(new StringBuilder()
							.append(selectedCard.getBankName())
							.append(selectedCard.getCardTail()).toString());
					cardSubtitleView.setText(Html.fromHtml(new StringBuilder()
							.append(selectedCard.getCardTypeName()).toString()) + ")");
				}
				
				qcoinTipView = new TextView(activity);
				qcoinTipView.setLayoutParams(lp);
				qcoinTipView.setGravity(Gravity.CENTER_VERTICAL);
				qcoinTipView.setTextColor(0xff000000);
				qcoinTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 16f));
				qcoinTipView.setText("使用360币余额支付");
				
				lp = new LinearLayout.LayoutParams(-2, -2);
				TextView changeTextView = new TextView(activity);
				changeTextView.setLayoutParams(lp);
				changeTextView.setPadding(DisplayUtil.dip2px(activity, 8), 0, 0, 0);
				changeTextView.setText("");
				changeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 14.7f));
				changeTextView.setTextColor(0xFF3A6ED9);
				changeTextView.setOnClickListener(changePayTypeListener);
				
				// Created eagerly here, so the lazy creation in changePayTypeListener only matters
				// if the listener fires before createContent.
				changePayTypeView = new ChangePayTypeView(activity, intent, ChangePayTypeView.otherPayType);
				changePayTypeView.buildLayout(1);
				changePayTypeView.setBoundCardList(boundCards, null);
				
				// 360币等额抵后根据剩余需支付的金额来处理
				long couponAmountLong = TextUtils.isEmpty(couponAmount) ? 0 : Long.parseLong(couponAmount);
				changePayTypeView.setQihooBalance(getQcoinBalance(), getAmount() - couponAmountLong);
				
				detailLayout.addView(cardTextView);
				detailLayout.addView(cardSubtitleView);
				detailLayout.addView(qcoinTipView);
				detailLayout.addView(changeTextView);
				
				// When only the balance may be used, the change-pay-type link is hidden, so
				// setOnlyQcoin must be called before createContent.
				if (onlyQcoin) {
					changeTextView.setVisibility(View.GONE);
				} else {
					changeTextView.setVisibility(View.VISIBLE);
				}
				contentView.addView(detailLayout);
			}
		}
		
		{
			LinearLayout.LayoutParams lp = newLayoutParams(-1, -2);
			TextView ts = new TextView(activity);
			ts.setText("");
			ts.setLayoutParams(lp);
			ts.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			ts.setTextColor(0xffe9ebec);
			ts.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 13.3f));
		}
		return contentView;
	}
	
	@Override
	protected View.OnClickListener createPayListener() {// 支付按钮的监听器
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a network connection the user only gets a toast and confirmPay is not
				// reached.
				if (!ConnectionTools.isNetworkAvailable(activity)) {
					ToastUtil.showToast(activity, "网络环境不通");//网络验证
					return;
				}
				confirmPay();//确认支付
			}
		};
	}
	
	/**
	 * Chooses the next step from the coupon, payType, the balance and the password settings.
	 */
	public void confirmPay() {
		Long limit = TextUtils.isEmpty(couponLimit) ? 0 : DisplayUtil.toLong(couponLimit);
		//金额大于代金卷限制金额，则抵扣代金卷
		long couponAmountTemp = 0;
		// The coupon is deducted only if it is set, the amount reaches its limit and this is not a
		// recharge.
		if(!TextUtils.isEmpty(couponAmount) && getAmount() >= limit && !intent.getBooleanExtra("isRecharge", false)) {
			couponAmountTemp = Long.valueOf(couponAmount);
		}
		// A coupon that covers the whole amount skips every pay-mode check; for example, amount
		// 1000 with coupon 1000 sends do_pay_order at once.
		if (couponAmountTemp >= getAmount()) {
			//代金券金额大于等于支付金额
			payAction.onAction(65291, null, "do_pay_order", payType);
			return;
		}
		if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
			// Quick pay sends do_pay_order here only when no password is set or pay_pwd_switch is
			// 0.
			if (PayPasswordSettings.isPwdSet() && PreferenceUtil.getInt(activity, "pay_pwd_switch") != 0) {
				
			} else {
				payAction.onAction(65291, null, "do_pay_order", payType);
			}
		} else if ("360bi".equalsIgnoreCase(payType)) {
			// Example: balance 300 and coupon 200 against amount 1000 gives 500 < 1000. With
			// onlyQcoin a temporary order is created; otherwise payAction gets 65286.
			if (onlyQcoin && couponAmountTemp + getQcoinBalance() < getAmount()) {
				//代金卷金额 + 360币 < 需要支付的金额，跳转充值中心
				startTempOrder();
			} else if (couponAmountTemp + getQcoinBalance() < getAmount()) {
				//代金卷金额 + 360币 < 需要支付的金额，跳转其它支付方式
				payAction.onAction(65286, null, "do_pay_order", payType);
			} else {
				// With enough funds, the outcome depends on isPwdSet and the pay_pwd_switch and
				// qcoin_pwd_switch preferences. Combinations not matched below take no action.
				if (PayPasswordSettings.isPwdSet() && PreferenceUtil.getInt(activity, "pay_pwd_switch") == 0 && PreferenceUtil.getInt(activity, "qcoin_pwd_switch") == 1) {
					payAction.onAction(65291, null, "do_pay_order", payType);
				}
				else if (PayPasswordSettings.isPwdSet() && PreferenceUtil.getInt(activity, "pay_pwd_switch") == 0) {
					PasswordForgetDialog dialog = new PasswordForgetDialog(activity);
					dialog.setActionListener(new PayActionListener() {
						@Override
						public void onAction(int what, View view, Object... args) {
							// After the forget-password dialog reports back, a switch value of 1
							// re-enables the button and input. Any other value ends with
							// resultCode -1 and closes the activity.
							if (PayPasswordSettings.getPwdSwitch() == 1) {
								setButtonEnabled(true);
								setInputVisible(true);
							} else {
								resultCode = -1;
								finishWithCallback();
								activity.finish();
							}
						}
					
					});
					dialog.show(false);
				}
				else if (!PayPasswordSettings.isPwdSet() && PreferenceUtil.getInt(activity, "qcoin_pwd_switch") == 0) {
					ToastUtil.showToast(activity, "暂时不能用360币支付");
				}
				else if (!PayPasswordSettings.isPwdSet() && PreferenceUtil.getInt(activity, "qcoin_pwd_switch") == 1) {
					payAction.onAction(65291, null, "do_pay_order", payType);
				}
			}
		}
	}
	
	/**
	 * Writes the amount and coupon into the intent before committing, so the builder sees them.
	 * The same intent is then relaunched with function_code 1029, and this activity finishes.
	 */
	public void startTempOrder() {
		PayLogger.log("PayFloatContent", "" + getAmount());
		intent.putExtra("amount", String.valueOf(getAmount()));
		intent.putExtra("coupon_id", couponId);
		intent.putExtra("coupon_amount", couponAmount);
		new PayOrderTemporary.PayOrderTemporaryBuilder(intent).commit();//生成临时订单
		PayLogger.log("PayFloatContent", "PayOrderTemporary.commit.apporder_id:" + intent.getStringExtra("app_order_id"));
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("function_code", 1029);
		activity.startActivity(intent);
		activity.finish();
	}
	
	//以下为状态切换
	@Override
	protected void onContentBuilt() {
		// For a recharge, the coupon fields are blanked and the row is hidden. Otherwise the
		// coupon applies only with a non-empty list, an enabled channel, a nonzero amount and a
		// limit no greater than the payment amount.
		if (!intent.getBooleanExtra("isRecharge", false)) {
			long amount = getAmount();
			if(couponList != null && couponList.size() > 0 && isChannelEnabled()) {
				Long couponAmountValue = TextUtils.isEmpty(couponAmount) ? 0 : DisplayUtil.toLong(couponAmount);
				Long couponLimitValue = TextUtils.isEmpty(couponLimit) ? 0 : DisplayUtil.toLong(couponLimit);
				// The row becomes visible before the applicability check, so a non-applicable
				// coupon shows an empty row rather than a hidden one.
				couponView.setVisibility(View.VISIBLE);
				if (couponAmountValue != 0 && couponLimitValue <= amount) {
					couponView.setVisibility(View.VISIBLE);
					// A covering coupon hides the detail row and clears pwdRequired. The shown
					// value uses integer division by 100, so amount 1999 displays 19.
					if (couponAmountValue >= getAmount()) {
						//抵扣金额大于等于支付金额
						couponView.setText("" + getAmount() / 100 + "");
						couponView.setText(Html.fromHtml(String.format("代金券抵<b><font color='#3a6ed9'>%1$s</font></b><font color='#666666'>%2$s</font>", String.valueOf(getAmount() / 100), "")));
						detailLayout.setVisibility(View.GONE);
						pwdRequired = false;
						setButtonTip("");
					} else {
						updatePayModeViews(couponAmountValue);//切换支付方式视图
						couponView.setText(Html.fromHtml(String.format("代金券抵<b><font color='#3a6ed9'>%1$s</font></b><font color='#666666'>%2$s</font>", String.valueOf(couponAmountValue / 100), "")));
						// The change view gets the amount remaining after the coupon, e.g. 5000 -
						// 1500 = 3500.
						changePayTypeView.setQihooBalance(getQcoinBalance(), amount - couponAmountValue);
					}
				} else {
					couponView.setText("");
					updatePayModeViews(0l);//切换支付方式视图
					changePayTypeView.setQihooBalance(getQcoinBalance(), amount);
				}
			} else {
				couponView.setVisibility(View.GONE);
				updatePayModeViews(0l);//切换支付方式视图
				changePayTypeView.setQihooBalance(getQcoinBalance(), amount);
			}
		} else {
			setCouponInfo("", "", "");
			couponView.setVisibility(View.GONE);
			updatePayModeViews(0l);//切换支付方式视图
		}
	}
	
	/**
	 * Quick pay shows the card name and subtitle and unchecks the balance option; otherwise, for
	 * an empty payType, it shows the balance tip and checks that option. Quick pay dereferences
	 * selectedCard, so a bound card must exist.
	 */
	private void updatePayModeViews(Long couponAmountValue) {//切换支付方式视图
		detailLayout.setVisibility(View.VISIBLE);
		if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
			QHStatDo.event("360sdk_bindcard_pay_dialog_show", null);
			cardTextView.setVisibility(View.VISIBLE);
			cardSubtitleView.setVisibility(View.VISIBLE);
			qcoinTipView.setVisibility(View.GONE);
			cardTextView.setText(new StringBuilder()
					.append(selectedCard.getBankName())
					.append(selectedCard.getCardTail()).toString());
			cardSubtitleView.setText(Html.fromHtml(new StringBuilder()
					.append(selectedCard.getCardTypeName()).toString()) + ")");
			qcoinTipView.setVisibility(View.GONE);
			changePayTypeView.setQihooBiChecked(false);
			// In the quick-pay path pwdRequired is only ever set to true. When the condition
			// fails, it keeps its previous value.
			if (PayPasswordSettings.isPwdSet() && PreferenceUtil.getInt(activity, "pay_pwd_switch") == 1) {
				pwdRequired = true;
				setButtonTip("");
			} else {
				setButtonTip("");
			}
		} else if ("".equalsIgnoreCase(payType)) {
			QHStatDo.event("", null);
			cardTextView.setVisibility(View.GONE);
			cardSubtitleView.setVisibility(View.GONE);
			qcoinTipView.setVisibility(View.VISIBLE);
			changePayTypeView.setQihooBiChecked(true);
			// Balance plus coupon must cover the amount. Only then can pwdRequired become true,
			// and only if a password is set and pay_pwd_switch is 1.
			if (couponAmountValue + getQcoinBalance() >= getAmount()) {
				if (PayPasswordSettings.isPwdSet() && PreferenceUtil.getInt(activity, "pay_pwd_switch") == 1) {
					pwdRequired = true;
					setButtonTip("");
				} else {
					pwdRequired = false;
					if(PayPasswordSettings.isPwdSet() && PreferenceUtil.getInt(activity, "pay_pwd_switch") == 0 && PreferenceUtil.getInt(activity, "qcoin_pwd_switch") == 0) {
						setButtonTip("");
						QHStatDo.event("360sdk_360bi_pay_dialog_no_pwd_show", null);
					} else {
						setButtonTip("");
						QHStatDo.event("360sdk_360bi_pay_dialog_no_pwd_show", null);
					}
				}
			} else {
				if (onlyQcoin) {
					pwdRequired = false;
					setButtonTip("");
				} else {
					pwdRequired = false;
					setButtonTip("");
				}
			}
		}
	}
	
	/**
	 * Sends the confirm request with the SMS box as the view argument, but only if a payAction
	 * listener exists.
	 */
	public void submitPayConfirm() {
		if (payAction != null) {
			payAction.onAction(65291, smsVerifyBox, "do_pay_confirm", payType);
		}
	}
	
	/**
	 * The dialog cannot be cancelled or dismissed by an outside touch, so its button is the only
	 * way out. That button runs the result callback and finishes the activity.
	 */
	private final void showErrorDialog(CharSequence message) {
		PayDialog dialog = new PayDialog(activity);
		dialog.initialize2(payChannel);
		dialog.setTitle("");
		dialog.setRightButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithCallback();
				activity.finish();
			}
		}, -1073741695, -1073741693);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setBackgroundStyle(-1073741729);
		dialog.setContentViewSize(dialog.createMessageView(message, Gravity.CENTER), DisplayUtil.dip2px(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	/**
	 * With rollBack and no callback, payAction gets 65285 before the dialog opens. The input is
	 * hidden while the dialog shows; cancelling runs the callback in rollback mode or restores the
	 * input otherwise.
	 */
	public void showQuitDialog(final boolean rollBack,
	                           final Runnable callback) {
		if (rollBack && callback == null && payAction != null) {
			payAction.onAction(65285, null);
		}
		setInputVisible(false);
		PayDialog dialog = new PayDialog(activity);
		dialog.initialize2(payChannel);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setDefaultSize(false);
		dialog.setBackgroundStyle(-1073741729);
		LinearLayout view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setPadding(0, 2, 0, 0);
		{
			int p = DisplayUtil.dip2px(activity, 10);
			// p2 is 1.5 × p; for example, 20 px gives 30 px of horizontal padding.
			int p2 = p * 3 / 2;
			LinearLayout titleLayout = new LinearLayout(activity);
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			titleLayout.setPadding(p2, p, p2, p);
			titleLayout.setBackgroundColor(0xFFF9F9F9);
			{
				ImageView imgLogo = new ImageView(activity);
				imgLogo.setImageDrawable(PayResources.getInstance(activity).getDrawable(1073741932));
				imgLogo.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(activity, 119), DisplayUtil.dip2px(activity, 20)));
				titleLayout.addView(imgLogo);
			}
			
			View line = new View(activity);
			line.setBackgroundColor(0xFFE9E9E9);
			
			View msgView = dialog.createMessageView("支付尚未完成，是否结束支付？", Gravity.CENTER);
			view.addView(msgView);
		}
		dialog.setContentViewSize(view, DisplayUtil.dip2px(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
		{
			dialog.setLeftButton("", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					QHStatDo.event("360sdk_pay_floater_quit_dialog_quit_click", null);
					if (payAction != null) {
						payAction.onAction(65285, null);
					}
				}
			}, new int[]{-1073741751, -1073741750});
			// In rollback mode the right button runs the callback, if given. Otherwise it offers
			// other pay methods, unless onlyQcoin limits payment to the balance.
			if (rollBack) {
				dialog.setRightButton("", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callback != null) {
							callback.run();
						}
					}
				}, -1073741749, -1073741748);
			} else {
				dialog.setRightButton("其它支付方式", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onlyQcoin) {
							ToastUtil.showToast(activity, "当前您只能使用360币支付");
							setInputVisible(true);
							return;
						} else {
							QHStatDo.event("360sdk_pay_floater_quit_dialog_otherpay_click", null);
							if (payAction != null) {
								payAction.onAction(65286, null);
							}
						}
					}
				}, -1073741749, -1073741748);
			}
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				QHStatDo.event("360sdk_pay_floater_quit_dialog_back_click", null);
				if (rollBack) {
					if (callback != null) {
						callback.run();
					}
				} else {
					setInputVisible(true);
				}
			}
		});
		QHStatDo.event("360sdk_pay_floater_quit_dialog_show", null);
		dialog.show();
	}
	
	/**
	 * 0 goes on to the order, and 1008 ends through the error dialog with resultCode 4009911. 2545
	 * shows a password error that restores the input afterwards, 2544 shows one in exit mode, and
	 * any other code restores the input after a toast.
	 */
	public void onPayResult(int code, String msg) {
		if (code == 0) {
			payAction.onAction(65291, null, "do_pay_order", payType);
			QHStatDo.event("360sdk_pay_floater_go_pay_click", null);
		} else if (code == 1008) {
			resultCode = 4009911;
			showErrorDialog("");
		} else if (code == 2545) {
			setInputVisible(false);
			showPwdErrorDialog(msg, new Runnable() {
				@Override
				public void run() {
					setInputVisible(true);
				}
			}, false);
		} else if (code == 2544) {
			setInputVisible(false);
			showPwdErrorDialog(msg, null, true);
			QHStatDo.event("360sdk_pwd_lock_pay_fail", SdkConfig.buildReasonMap(""));
		} else if (code == 1004) {
			ToastUtil.showToast(activity, "密码不能为重复数字或者连续数字");
			setInputVisible(true);
		} else {
			ToastUtil.showToast(activity, TextUtils.isEmpty(msg) ? "" : msg);
			setInputVisible(true);
		}
	}
	
	/**
	 * The left button finishes with resultCode -1 when exit is true or no callback is given;
	 * otherwise it runs the callback. The right button opens the forget-password flow.
	 */
	private void showPwdErrorDialog(String msg, final Runnable callback, final boolean exit) {
		if (DisplayUtil.isMobileMode(activity)) {
			QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error", null);
		}
		String leftButtonText = "";
		String right_button = "";
		String tips = msg;
		if (exit) {
			leftButtonText = "";
		}
		
		final PayDialog dialog = new PayDialog(PayFloatContent.this.activity);
		dialog.initialize2(payChannel);
		dialog.setLeftButton(leftButtonText, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (exit || callback == null) {
					resultCode = -1;
					finishWithCallback();
					activity.finish();
				} else {
					callback.run();
				}
			}
		}, new int[]{-1073741751, -1073741750});
		dialog.setRightButton(right_button, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ConnectionTools.isNetworkAvailable(activity)) {
					ToastUtil.showToast(activity, "网络环境不通");//网络验证
					// setAutoDismiss(false) keeps this dialog open when the network check fails,
					// so the user can retry.
					dialog.setAutoDismiss(false);
					return;
				}
				if (DisplayUtil.isMobileMode(activity)) {
					QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error_forget_click", null);
				}
				PasswordForgetDialog passwordForgetDialog = new PasswordForgetDialog(activity);
				passwordForgetDialog.setActionListener(new PayActionListener() {
					@Override
					public void onAction(int what, View view, Object... args) {
						setInputVisible(true);
					}
				});
				passwordForgetDialog.show(true);
			}
		}, -1073741749, -1073741748);
		dialog.setContentViewSize(dialog.createMessageView(tips, Gravity.CENTER), DisplayUtil.dip2px(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setBackgroundStyle(-1073741729);
		dialog.setDefaultSize(false);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Reuses one SMS box across calls. It is detached from the previous dialog and its code
	 * cleared before being placed in a new PayDialog.
	 */
	private void showSmsVerifyDialog(final String verifyTips,
	                                 final boolean sendRequest,
	                                 final boolean showExitDialog) {
		final PayDialog dialog = new PayDialog(activity);
		if (smsVerifyBox == null) {
			smsVerifyBox = new PaySMSVerifyBox(activity);
			smsVerifyBox.onStateChanged(65281);
			smsVerifyBox.setGravity(Gravity.CENTER);
			smsVerifyBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
				@Override
				public String getToken() {
					return payToken;
				}
				
				@Override
				public String getMessage() {
					return String.valueOf(getAmount());
				}
				
				@Override
				public String getPrimaryParam() {
					return null;
				}
				
				@Override
				public String getSecondaryParam() {
					return selectedCard == null ? null : selectedCard.getMobile();
				}
			});
		} else {
			ViewParent currentParent = smsVerifyBox.getParent();
			if (currentParent instanceof ViewGroup) {
				((ViewGroup) currentParent).removeView(smsVerifyBox);
			}
			smsVerifyBox.setVerify("");
		}
		smsVerifyBox.setPayType("BANK_QUICKPAY");
		smsVerifyBox.setParams(intent);
		smsVerifyBox.focusInput();
		smsVerifyBox.setVerifyTips(verifyTips);
		smsVerifyBox.setVerifyListener(new PayActionListener() {
			@Override
			public void onAction(int what, View view, Object... args) {
				// 65287 follows input changes and enables the confirm button only once the code is
				// complete. 65291 dismisses the dialog and sends do_pay_confirm.
				switch (what) {
					case 65287:
						if (dialog.isShowing()) {
							dialog.setRightButtonEnabled(smsVerifyBox.isInputComplete());
						}
						break;
					case 65291:
						dialog.dismiss();
						if (payAction != null) {
							payAction.onAction(65291, smsVerifyBox, "do_pay_confirm", payType);
						}
						break;
					default:
						break;
				}
			}
		});
		// sendRequest asks for a new code; otherwise the box only refreshes its state, as when the
		// dialog is reopened after a cancel.
		if (sendRequest) {
			smsVerifyBox.requestSmsCode(activity);
		} else {
			smsVerifyBox.refreshVerifyState(false);
		}
		dialog.initialize2(payChannel);
		dialog.setTitleWithClose("", true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentBackground(resourceHelper.getDrawable(-1073741729));
		dialog.setContentViewSize(smsVerifyBox, DisplayUtil.dip2px(activity, 290), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setRightButton("", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ConnectionTools.isNetworkAvailable(activity)) {
					ToastUtil.showToast(activity, "网络环境不通");//网络验证
					dialog.setAutoDismiss(false);
					return;
				}
				if (payAction != null) {
					payAction.onAction(65291, null, "do_pay_confirm", payType);
				}
			}
		}, -1073741695, -1073741693, -1073741694);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (smsVerifyBox != null) {
					smsVerifyBox.setVerify("");
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling opens the quit dialog in rollback mode. Its callback reopens this
				// dialog with sendRequest false, so going back does not trigger another SMS.
				showQuitDialog(true, new Runnable() {
					@Override
					public void run() {
						showSmsVerifyDialog(verifyTips, false, showExitDialog);
					}
				});
			}
		});
		// Sets the initial button state, because the 65287 handler only updates it while the
		// dialog is showing.
		dialog.setRightButtonEnabled(smsVerifyBox.isInputComplete());
		dialog.show();
	}
	
	public void refreshCouponAmount() {
		String amount = couponAmount;
		if (!TextUtils.isEmpty(couponAmount) && !TextUtils.isEmpty(couponLimit)) {
			long leftAmount = getAmount() - Long.parseLong(couponLimit);
			amount = leftAmount > 0 ? couponAmount : "";
		}
		// Forwards the intent first, then refreshes the amount row with the current coupon and
		// amount.
		forwardIntent(activity, intent);
		fixAmountView.setCouponAmount(couponAmount, couponLimit);
		fixAmountView.setAmount(getAmount(), !intent.getBooleanExtra("isRecharge", false));
	}
	
	public void refreshAll() {
		onContentBuilt();
		setButtonEnabled(pwdRequired);
	}
	
	public long getTotalAmount() {
		return getAmount();
	}
	
	/**
	 * Creates the keyboard once and reuses it. On later calls the open keyboard is dismissed and
	 * shown again, and only the latest listener receives events.
	 */
	public void setKeyboardListener(PayActionListener listener) {
		keyboardListener = listener;
		if (keyboard == null) {
			keyboard = new PPKeyboard(activity);
			keyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
				@Override
				public void onShow() {
				}
				
				@Override
				public void onPwdChange(int i, int i1) {
					
				}
				
				@Override
				public void onDismiss(String cnt, int len, int action) {
					// Only a non-empty entry of length 6 is kept as the password; anything shorter
					// clears pwdInput.
					if (len == 6 && !TextUtils.isEmpty(cnt)) {
						pwdInput = cnt;
					} else {
						pwdInput = "";
					}
					boolean dismiss = true;
					// Action 1 reports dismiss=false to the listener, and every other action
					// reports true.
					switch (action) {
						case 1:
							dismiss = false;
							break;
						default:
							break;
					}
					if (keyboardListener != null) {
						keyboardListener.onAction(65301, null, dismiss);
					}
				}
			});
		} else {
			keyboard.pwdKeyboardDismiss();
		}
		// A PwdKeyboardException from showing the keyboard is caught and ignored.
		try {
			keyboard.pwdKeyboardShow();
		} catch (PwdKeyboardException e) {
		}
	}
	
	public void requestSmsVerify(String verifyTips,
	                             boolean sendRequest,
	                             int fillLat) {
		PayLogger.log("@PayFloat", verifyTips, " NeedRequest: ", sendRequest, " | Length: ", fillLat);
		setInputVisible(false);
		// The dialog call creates smsVerifyBox when it is missing, so the length can be set right
		// after it.
		showSmsVerifyDialog(verifyTips, sendRequest, true);
		smsVerifyBox.setSMSVerifyLength(fillLat);
	}
	
	private LinearLayout.LayoutParams newLayoutParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}
	
	/**
	 * Casts the activity to ActivityControlHost, so a host activity that does not implement it
	 * throws ClassCastException.
	 */
	public void finishWithCallback() {
		((ActivityControlHost) activity).execCallback(PayActionLauncher.buildResult(resultCode));
	}
	
}
