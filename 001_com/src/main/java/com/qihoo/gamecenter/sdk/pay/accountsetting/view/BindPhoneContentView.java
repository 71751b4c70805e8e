/*
 * Shows the phone-binding page: a header, then a loading line that gives way to the main content
 * once user info loads. The constructor builds the views and starts loadAccountInfo. On success,
 * checkAndBindPhone either shows the bound account, when the session reports a login, or launches
 * an SMS phone-binding flow. That flow answers with a broadcast to BindResultReceiver, which shows
 * a toast and, on every outcome except cancel, unregisters itself and finishes the activity. The
 * loadFailed flag links the error text to the tap-to-retry handler.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountCache;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.zentero.qcoinpay.QcoinUtil;

public class BindPhoneContentView extends FrameLayout {
	private LinearLayout rootLayout;
	private LinearLayout loadingLayout;
	private TextView loadingText;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	/**
	 * Read from the "screen_orientation" extra, default true. True gives 80dp side padding and a
	 * 15dp top; false gives 20dp all round.
	 */
	private boolean portraitLayout;
	/**
	 * Set when loading fails; the loading text reacts to taps only while this is true.
	 */
	private boolean loadFailed;
	private PayResources themeHelper;
	private Intent intent;
	private Activity activity;
	private TextView phoneNumberView;
	private AccountNameView accountNameView;
	/**
	 * Non-null only while registered, which guards against registering twice.
	 */
	private BindResultReceiver smsResultReceiver;

	public BindPhoneContentView(Activity activity, Intent intent) {
		this(activity);
		this.loadFailed = false;
		this.intent = intent;
		this.activity = activity;
		this.themeHelper = PayResources.getInstance(mContext);
		this.portraitLayout = intent.getBooleanExtra("screen_orientation", true);
		UserSession.refresh();
		// Order matters: initViews creates rootLayout, initLoadingView adds the loading row to it,
		// and both must exist before loadAccountInfo's callbacks swap or relabel them.
		initViews();
		initLoadingView();
		loadAccountInfo();
	}

	/**
	 * Reached only through the public constructor, which fills in the remaining fields.
	 */
	private BindPhoneContentView(Context context) {
		super(context);
	}

	/**
	 * Adds the 40dp account header to rootLayout and builds the scroll view with its content
	 * column, but leaves the scroll view unattached; showScrollContent attaches it after a
	 * successful load.
	 */
	private void initViews() {
		int paddingTop = 0;
		int padding = 0;
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		addView(rootLayout);

		if (portraitLayout) {
			paddingTop = DisplayUtil.dpToPx(activity, 15.0f);
			padding = DisplayUtil.dpToPx(activity, 80.0f);
		} else {
			padding = paddingTop = DisplayUtil.dpToPx(activity, 20.0f);
		}

		accountNameView = new AccountNameView(activity);
		accountNameView.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(activity, 40.0f)));
		accountNameView.setPadding(padding, 0, 0, 0);
		rootLayout.addView(accountNameView);
		scrollView = new ScrollView(activity);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

		contentLayout = new LinearLayout(activity);
		// No bottom padding; the top and the sides follow the orientation flag.
		contentLayout.setPadding(padding, paddingTop, padding, 0);
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout);
	}

	/**
	 * When the session reports a login, shows the bound-account form. Otherwise it registers the
	 * result receiver, strips the first two characters from both phone parts and passes them to
	 * the SMS binding flow. If either part is empty or two characters or fewer, it returns without
	 * starting the flow. For example, "ab1234" becomes "1234". AccountCache.getPhoneParts must
	 * return at least two elements.
	 */
	final void checkAndBindPhone() {
		if (UserSession.isLoggedIn()) {
			showBindPhoneForm();
		} else {
			// Registered first, so the broadcast for the "mg_is_caller" suffix can be received
			// once the binding flow answers.
			registerResultReceiver("mg_is_caller");
			String[] phoneNumbers = AccountCache.getPhoneParts();
			String normalPhone = null;
			String securityPhone = null;

			if ((!TextUtils.isEmpty(phoneNumbers[0])) && (phoneNumbers[0].length() > 2)) {
				normalPhone = phoneNumbers[0].substring(2);
			}

			if ((!TextUtils.isEmpty(phoneNumbers[1])) && (phoneNumbers[1].length() > 2)) {
				securityPhone = phoneNumbers[1].substring(2);
			}

			if ((TextUtils.isEmpty(normalPhone)) || (TextUtils.isEmpty(securityPhone))) {
				return;
			}

			// The same "mg_is_caller" suffix is passed here, matching the action the receiver
			// listens for.
			QcoinUtil.bindPhoneNunmber(activity, UserSession.getAccessToken(),
					normalPhone, securityPhone, "mg_is_caller", "为了保障支付安全，请绑定手机号，出现支付风险时，用于接收验证短信", "绑定手机号需要短信确认，验证码已下发至", null);
		}
	}

	/**
	 * Registers at most once. The filter action is the package name with the suffix appended
	 * directly, with no separator. From API 33 (TIRAMISU) a receiver registered at runtime must
	 * declare its export state, and RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
	 * On any exception the field is reset, so a later call can try again.
	 */
	private void registerResultReceiver(String action) {
		if (null == smsResultReceiver) {
			try {
				IntentFilter filter = new IntentFilter(activity.getPackageName() + action);
				smsResultReceiver = new BindResultReceiver();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					activity.registerReceiver(smsResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					activity.registerReceiver(smsResultReceiver, filter);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				smsResultReceiver = null;
			}
		}
	}

	/**
	 * The field is cleared only when unregistering succeeds.
	 */
	private void unregisterResultReceiver() {
		if (null != smsResultReceiver) {
			try {
				activity.unregisterReceiver(smsResultReceiver);
				smsResultReceiver = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the content with a tip line and a themed box that holds a 50dp phone icon beside
	 * the account name and a comment line.
	 */
	private void showBindPhoneForm() {
		contentLayout.removeAllViews();
		TextView tipView = new TextView(activity);
		tipView.setTextSize(1, DisplayUtil.getScaledSize(activity, 14.7f));
		tipView.setTextColor(-11776948);
		tipView.setText(StringResolver
				.resolve(StringResolver.StringKey.bind_phone_tips));
		contentLayout.addView(tipView);

		int paddingTop = 0;
		int padding = DisplayUtil.dpToPx(activity, 15.0f);

		// The box's top margin and vertical padding are 10dp in the portrait layout and 15dp
		// otherwise.
		if (portraitLayout) {
			paddingTop = DisplayUtil.dpToPx(activity, 10.0f);
		} else {
			paddingTop = padding;
		}
		LinearLayout.LayoutParams outerLinearParams = new LinearLayout.LayoutParams(
				-1, -2);
		outerLinearParams.topMargin = paddingTop;
		RelativeLayout bindLayout = new RelativeLayout(activity);
		bindLayout.setLayoutParams(outerLinearParams);
		// Gravity 16 is CENTER_VERTICAL.
		bindLayout.setGravity(16);
		themeHelper.applyTheme(bindLayout, -1073741654);

		bindLayout.setPadding(DisplayUtil.dpToPx(activity, 7.0f),
				paddingTop, DisplayUtil.dpToPx(activity, 7.0f),
				paddingTop);
		contentLayout.addView(bindLayout);

		android.widget.RelativeLayout.LayoutParams relativeLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				-1, -2);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		relativeLayoutParams.topMargin = DisplayUtil.dpToPx(activity, 7.0f);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(relativeLayoutParams);
		linearLayout.setGravity(16);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		bindLayout.addView(linearLayout);

		ImageView phoneIconImageView = new ImageView(activity);
		phoneIconImageView.setLayoutParams(new FrameLayout.LayoutParams(
				DisplayUtil.dpToPx(activity, 50.0f),
				DisplayUtil.dpToPx(activity, 50.0f)));
		themeHelper.applyTheme((View) phoneIconImageView, 1073741853);
		linearLayout.addView(phoneIconImageView);

		LinearLayout phoneLayout = new LinearLayout(activity);
		phoneLayout.setLayoutParams(relativeLayoutParams);
		phoneLayout.setGravity(16);
		phoneLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(phoneLayout);

		LinearLayout.LayoutParams phoneNumberLayoutParams = new LinearLayout.LayoutParams(
				-2, -2);
		phoneNumberLayoutParams.bottomMargin = DisplayUtil.dpToPx(
				activity, 8.0f);
		phoneNumberLayoutParams.leftMargin = DisplayUtil.dpToPx(
				activity, 10.0f);
		phoneNumberView = new TextView(activity);
		phoneNumberView.setLayoutParams(phoneNumberLayoutParams);
		// The account name is shown only when it is non-empty; otherwise the view stays blank.
		String phoneNumber = UserSession.getAccountName();
		if (!TextUtils.isEmpty(phoneNumber)) {
			phoneNumberView.setText(phoneNumber);
		}
		phoneNumberView.setTextColor(-11776948);
		phoneNumberView.setTextSize(1, DisplayUtil.getScaledSize(
				activity, 14.0f));
		phoneLayout.addView(phoneNumberView);

		LinearLayout.LayoutParams tipsLayoutParams = new LinearLayout.LayoutParams(
				-2, -2);
		tipsLayoutParams.leftMargin = DisplayUtil.dpToPx(activity, 10.0f);
		TextView tips = new TextView(activity);
		tips.setLayoutParams(tipsLayoutParams);
		tips.setText(StringResolver
				.resolve(StringResolver.StringKey.bind_phone_comment1));
		tips.setTextColor(-11776948);
		tips.setTextSize(1, DisplayUtil.getScaledSize(activity, 13.3f));
		phoneLayout.addView(tips);

		// Re-checks the login state and hides the whole column when logged out.
		if (!UserSession.isLoggedIn()) {
			contentLayout.setVisibility(View.GONE);
		}
		invalidate();
	}

	/**
	 * Switches the loading text to an error prompt and arms the retry tap.
	 */
	private void showLoadError() {
		loadFailed = true;
		loadingText.setText("获取信息失败，请点击刷新");
	}

	/**
	 * Swaps the loading row for the scroll view below the header.
	 */
	private void showScrollContent() {
		rootLayout.removeView(loadingLayout);
		rootLayout.addView(scrollView);
	}

	/**
	 * Builds a full-size, centered loading row (gravity 17 is CENTER) with a tappable 35dp text
	 * and adds it under the header.
	 */
	private void initLoadingView() {
		loadFailed = false;
		loadingLayout = new LinearLayout(activity);
		loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		loadingLayout.setGravity(17);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				-1, DisplayUtil.dpToPx(mContext, 35.0f));
		layoutParams.gravity = 17;
		loadingText = new TextView(mContext);
		loadingText.setLayoutParams(layoutParams);
		loadingText.setGravity(17);
		loadingText.setText(StringResolver
				.resolve(StringResolver.StringKey.loading_tip));
		loadingText.setTextSize(1,
				DisplayUtil.getScaledSize(mContext, 14.0f));
		loadingText.setTextColor(-11842745);
		loadingText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps while loading is still running are ignored; after a failure, a tap restores
				// the loading text and requests again.
				if (loadFailed) {
					loadFailed = false;
					loadingText
							.setText(StringResolver
									.resolve(StringResolver.StringKey.loading_tip));
					loadAccountInfo();
				}
			}
		});
		loadingLayout.addView(loadingText);
		rootLayout.addView(loadingLayout);
	}

	/**
	 * Requests user info with the current token. Success reveals the content, refreshes the
	 * session and runs checkAndBindPhone; failure shows the retry prompt.
	 */
	private void loadAccountInfo() {
		UserSession.requestUserInfo(activity,
				UserSession.getAccessToken(),
				new UserSession.Callback() {
					public void onSuccess(String token) {
						showScrollContent();
						UserSession.refresh();
						checkAndBindPhone();
					}

					public void onFailure() {
						showLoadError();
					}
				});
	}

	/**
	 * Handles the binding flow's broadcast; every outcome except cancel ends by unregistering and
	 * finishing the activity.
	 */
	private class BindResultReceiver extends BroadcastReceiver {
		private BindResultReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String pcErrorCode = bundle.getString("pc_error_code");
			String ucErrorCode = bundle.getString("uc_error_code");
			String errorMsg = bundle.getString("error_msg");

			// Checked before the bind state and independently of it, so this toast can appear
			// together with a bind-state toast.
			if ("1008".equals(pcErrorCode)) {
				ToastUtil.showToast(context, "用户身份异常, 请重新登录");
			}

			// Bundle.getInt returns 0 for a missing key, so a broadcast without bind_state takes
			// the first branch.
			int bindState = bundle.getInt("bind_state");
			// State 0 shows nothing but still falls through to the unregister and finish below.
			if (bindState == 0) {
				// do nothing
			} else if (bindState == 1700) {
				ToastUtil.showToast(activity, "绑定手机号成功");
				unregisterResultReceiver();
				// On success the original intent is continued with "phone" before the activity
				// closes.
				PayActionLauncher.continueWithIntent(activity, BindPhoneContentView.this.intent, "phone");
				activity.finish();
				return;
			} else if (bindState == 1500) {
				// cancelled: keep the receiver and the activity
				ToastUtil.showToast(activity, "绑定手机号取消");
				return;
			} else if (bindState == 1600) {
				ToastUtil.showToast(activity, "绑定手机号失败");
			} else if (bindState == 1800) {
				ToastUtil.showToast(activity, "绑定手机号已存在");
			}

			// Reached for states 0, 1600, 1800 and any other value.
			unregisterResultReceiver();
			activity.finish();
		}
	}
}
