/*
 * Hosts the account-settings pages in a frame. A white column holds a header and a content area,
 * with a popup menu and a progress overlay stacked above it. switchContent maps a tab name, first
 * from the "checked_menu" intent extra and later from popup menu clicks, to a lazily created page
 * that is cached in a field. It sets the header title and swaps the page into the content area
 * with a fade-in. Child pages call back through onAction to open the bank-card detail page or the
 * pay-password limit page. The bankDetailShown flag lets handleBackPress return from the card
 * detail page to the card list instead of leaving.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuView;
import com.qihoo.gamecenter.sdk.pay.credit.BankCard;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.view.PayHeaderView;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.stat.QHStatDo;

public class AccountSettingMainContentView extends FrameLayout implements PayActionListener {

	/**
	 * Created on the constructing thread and handed to the pay record page.
	 */
	private Handler handler = new Handler();
	private Activity activity;
	/**
	 * Read from the "screen_orientation" extra, defaulting to true. It is passed to the popup menu
	 * and to the bank list, and it picks the state sent to the card detail view.
	 */
	private boolean screenOrientation;
	/**
	 * A 250 ms alpha fade from 0 to 1, replayed on the content area each time its page is
	 * replaced.
	 */
	private LayoutAnimationController layoutAnimation;

	private PayHeaderView headerView;
	private LinearLayout contentLayout;
	private Intent intent;

	private RechargeContentView rechargeView;
	private PayRecordView payRecordView;
	private BindBankContentView bindBankView;
	private BindCardDetailView bindCardDetailView;
	private BindPhoneContentView bindPhoneView;
	private PopupMenuView popupMenuView;
	private ProgressView progressView;
	private PayPwdManageView payPwdManageView;
	private PayPwdLimitSetView payPwdLimitSetView;

	/**
	 * Set by the two sub-page methods and cleared at the start of every switchContent;
	 * handleBackPress reads bankDetailShown.
	 */
	private boolean bankDetailShown = false;
	private boolean payPwdShown = false;

	/**
	 * Builds only the shared fade animation; the public constructor chains here first, so the
	 * animation exists before any content switch.
	 */
	private AccountSettingMainContentView(Context ctx) {
		super(ctx);

		AnimationSet set = new AnimationSet(true);
		set.setDuration(250);
		set.addAnimation(new AlphaAnimation(0.0f, 1.0f));
		layoutAnimation = new LayoutAnimationController(set);
	}

	/**
	 * The order is required: switchContent uses headerView and contentLayout, which initLayout
	 * creates.
	 */
	public AccountSettingMainContentView(Activity activity, Intent intent) {
		this(activity);

		this.activity = activity;
		this.intent = intent;

		screenOrientation = this.intent.getBooleanExtra("screen_orientation", true);

		initLayout();

		initOverlays();

		// A missing or unrecognised tab matches no branch, so the new content area starts empty;
		// only the header back button is set.
		switchContent(this.intent.getStringExtra("checked_menu"), 0);
	}

	private void initLayout() {
		LinearLayout main = new LinearLayout(activity);
		main.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		main.setOrientation(LinearLayout.VERTICAL);
		main.setBackgroundColor(0xffffffff);
		addView(main);

		headerView = new PayHeaderView(activity, intent);
		headerView.hideMenuButton();
		main.addView(headerView);

		contentLayout = new LinearLayout(activity);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		main.addView(contentLayout);

	}

	/**
	 * Overlays are added after the main column, so the frame draws them on top; progressView is
	 * added last and sits above everything.
	 */
	private void initOverlays() {
		popupMenuView = new PopupMenuView(activity, intent, screenOrientation);
		popupMenuView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		popupMenuView.setOnItemClickListener(new PopupMenuView.OnItemClickListener() {
			@Override
			public void onItemClick(String tab, int quickFeedback) {
				switchContent(tab, quickFeedback);
			}
		});
		popupMenuView.setOnCloseListener(new PopupMenuView.OnCloseListener() {
			@Override
			public void onClose() {
				headerView.refreshNewBadge();
			}
		});
		addView(popupMenuView);

		progressView = new ProgressView(activity);
		// A grey veil with alpha 80 of 255, so the page beneath stays faintly visible.
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setViewTips(StringResolver.getString(StringKey.waiting_for_recharge));
		addView(progressView);
	}

	/**
	 * Replaces the content with the detail of one card and turns the header menu button into an
	 * unbind action.
	 */
	private void showBankCardDetail(final BankCard bankCard) {
		bankDetailShown = true;

		if (bindCardDetailView == null) {
			bindCardDetailView = new BindCardDetailView(activity);
			bindCardDetailView.onStateChanged(screenOrientation ? 65282 : 65281);
		} else {
			// The single cached detail view may still be attached from an earlier display; it is
			// detached first because a view cannot be added to a second parent.
			ViewParent par = bindCardDetailView.getParent();
			if (par instanceof ViewGroup) {
				((ViewGroup) par).removeView(bindCardDetailView);
			}
		}

		// Read from the intent on each call and captured by the unbind click handler below.
		final String userId = intent.getStringExtra("qihoo_user_id");
		final String accessToken = intent.getStringExtra("access_token");

		bindCardDetailView.setBindCard(bankCard, userId, accessToken);

		headerView.dismissNewBadge();
		headerView.setTitleTxt("银行卡信息");
		headerView.setMenuBtn(new PayHeaderView.ViewClickListener() {
			@Override
			public void onClicked(View view) {
				QHStatDo.event("360sdk_account_manage_unbind_btn_click", null);
				showUnbindDialog(userId, accessToken, bankCard.getOrderId(), bankCard.getBankId());
			}
		}, 1073741858, 1073741859,
		1073741858);
		// Back from the detail page refreshes the safe amount, then rebuilds the card list,
		// matching handleBackPress.
		headerView.setBackBtn(new PayHeaderView.ViewClickListener() {
			@Override
			public void onClicked(View view) {
				bindCardDetailView.updateSafeAmount(intent);
				switchContent("bank", 0);
			}
		});
		contentLayout.removeAllViews();
		contentLayout.setLayoutAnimation(layoutAnimation);
		contentLayout.addView(bindCardDetailView);
	}

	/**
	 * Asks for confirmation before unbinding. Cancel only records a stat event. Confirm calls
	 * unbindCard with a callback that refreshes the safe amount and returns to the bank list.
	 */
	private void showUnbindDialog(final String userId, final String accessToken, final String orderId, final String bankId) {
		String message = "将解除银行卡与360帐号的绑定关系，是否继续?";
		PayDialog dialog = new PayDialog(activity);
		dialog.initialize2(0);
		// The message box is 310 dp wide, converted to pixels, and its height wraps the text.
		dialog.setMessageWithGravity(message, 17, new FrameLayout.LayoutParams(DisplayUtil.dip2px(activity, 310.0f), -2));
		dialog.setBackgroundStyle(-1073741729);
		dialog.setDefaultSize(false);
		dialog.setLeftButton("取消", null, new int[0]);
		dialog.setLeftButton("取消", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				QHStatDo.event("360sdk_account_manage_unbind_cancel_btn_click", null);
			}
		}, new int[0]);
		dialog.setRightButton("确定解绑", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				QHStatDo.event("360sdk_account_manage_unbind_confirm_btn_click", null);
				bindCardDetailView.unbindCard(userId, accessToken, orderId, bankId, new Runnable() {
					@Override
					public void run() {
						bindCardDetailView.updateSafeAmount(intent);
						switchContent("bank", 0);
					}
				});
			}
		}, new int[0]);
		dialog.show();
	}

	/**
	 * Shows the pay-password limit page with the params forwarded unchanged from onAction. The
	 * header title is left as it was.
	 */
	private void showPayPwdLimitSet(Object... param) {
		payPwdShown = true;

		if (payPwdLimitSetView == null) {
			payPwdLimitSetView = new PayPwdLimitSetView(activity);
			payPwdLimitSetView.setOnBtnClickListener(this);
		} else {
			ViewParent par = payPwdLimitSetView.getParent();
			if (par instanceof ViewGroup) {
				((ViewGroup) par).removeView(payPwdLimitSetView);
			}
		}
		payPwdLimitSetView.setParams(param);
		// Here back does not switch pages; it hands the intent to the limit view to handle.
		headerView.setBackBtn(new PayHeaderView.ViewClickListener() {
			@Override
			public void onClicked(View view) {
				payPwdLimitSetView.handleIntent(intent);
			}
		});
		contentLayout.removeAllViews();
		contentLayout.setLayoutAnimation(layoutAnimation);
		contentLayout.addView(payPwdLimitSetView);
	}

	/**
	 * Every switch clears both sub-page flags, hides the soft keyboard and resets the header back
	 * button to finish the activity. Each page is created once and then reused.
	 */
	private void switchContent(String tab, int quickFeedback) {
		bankDetailShown = false;
		payPwdShown = false;
		DisplayUtil.hideSoftInput(activity);
		headerView.setBackBtn(new PayHeaderView.ViewClickListener() {
			@Override
			public void onClicked(View view) {
				// the check has no effect on the result; the activity is always closed
				if ((contentLayout.indexOfChild(bindPhoneView) != -1) && (!UserSession.isPhoneBound())) {
				}

				activity.finish();
			}
		});

		// Only tabs that set content replace the content area; "service" leaves the current view
		// in place.
		ViewGroup content = null;
		if ("recharge".equalsIgnoreCase(tab)) {
			if (rechargeView == null) {
				rechargeView = new RechargeContentView(activity, intent);
			}

			content = rechargeView;
			headerView.setTitleTxt(StringResolver.getString(StringKey.account_recharge));
		} else if ("bank".equalsIgnoreCase(tab)) {
			if (bindBankView == null) {
				bindBankView = new BindBankContentView(activity, intent);
				bindBankView.setOnBtnClickListener(this);
			}

			// Rebuilt on each visit, so a card unbound on the detail page is gone when the list
			// returns.
			bindBankView.refreshCardList();
			headerView.hideMenuButton();
			content = bindBankView;
			headerView.setTitleTxt(StringResolver.getString(StringKey.manage_bind_bank_card));
		} else if ("phone".equalsIgnoreCase(tab)) {
			QHStatDo.event("360sdk_account_manage_phone_number_manage", null);
			if (bindPhoneView == null) {
				bindPhoneView = new BindPhoneContentView(activity, intent);
			}

			content = bindPhoneView;
			headerView.setTitleTxt(StringResolver.getString(StringKey.manage_bind_phone_num));
		} else if ("paypwd".equalsIgnoreCase(tab)) {
			if (payPwdManageView == null) {
				payPwdManageView = new PayPwdManageView(activity, intent);
				payPwdManageView.setOnBtnClickListener(this);
			} else {
				// A reused page is refreshed from the current limit switch and limit amount in
				// PayPasswordSettings.
				payPwdManageView.updateState(PayPasswordSettings.isLimitSwitchOn(), PayPasswordSettings.getLimit());
			}
			content = payPwdManageView;
			headerView.setTitleTxt("手机支付密码");
		} else if ("record".equalsIgnoreCase(tab)) {
			QHStatDo.event("360sdk_account_manage_pay_record", null);
			if (payRecordView == null) {
				payRecordView = new PayRecordView(activity, intent, handler);
			}
			content = payRecordView;
			headerView.setTitleTxt(StringResolver.getString(StringKey.account_recharge_record));
			// Reloaded on every visit, not only when first created.
			payRecordView.reload();
		} else if ("service".equalsIgnoreCase(tab)) {
			// Broadcasts with the app's package name and clears the new-service flag before
			// opening customer service. A positive quickFeedback passes "2", otherwise "0".
			Intent feedIntent = new Intent("action_no_new_service_message");
			feedIntent.putExtra("packagename", activity.getPackageName());
			activity.sendBroadcast(feedIntent);

			SystemMessageManager.getInstance(activity).setNewCustomerService(false);

			QHStatDo.event("360sdk_account_manage_customer_service", null);

			PayActionLauncher.openCustomerService(activity, intent, quickFeedback > 0 ? "2" : "0");
		}

		// Null here means the service tab or an unknown tab, so the content area is left
		// untouched.
		if (content != null) {
			contentLayout.removeAllViews();
			contentLayout.setLayoutAnimation(layoutAnimation);
			contentLayout.addView(content, new LinearLayout.LayoutParams(-1, -1));
		}
	}

	/**
	 * Returns true when the back press was consumed: a visible popup menu is hidden, or the card
	 * detail page goes back to the bank list. Otherwise it returns false so the caller can handle
	 * back itself.
	 */
	public boolean handleBackPress() {
		if ((popupMenuView != null) && (popupMenuView.getParent() != null) && (popupMenuView.getVisibility() == 0)) {
			popupMenuView.hide();
			return true;
		}
		if (bankDetailShown) {
			bindCardDetailView.updateSafeAmount(intent);
			switchContent("bank", 0);
			return true;
		}
		// the check has no effect on the result
		if ((contentLayout.indexOfChild(bindPhoneView) != -1) && (!UserSession.isPhoneBound())) {
		}

		return false;
	}

	/**
	 * Lets the host refresh the header's new-message badge, for example after returning to this
	 * screen.
	 */
	public void resetHeader() {
		headerView.refreshNewBadge();
	}

	@Override
	public void onAction(int what, View child, Object... params) {
		switch (what) {
			case 65302:
				BankCard bankCard = (BankCard) DisplayUtil
				        .getArg(0, params, BankCard.class);
				if (bankCard != null) {
					showBankCardDetail(bankCard);
				}
					break;
			case 65305:
				switchContent("paypwd", 0);
					break;
			case 65304:
				showPayPwdLimitSet(params);
					break;
			default:
					break;
		}
	}
}
