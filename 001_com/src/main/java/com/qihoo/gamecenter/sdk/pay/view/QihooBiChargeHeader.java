/*
 * Builds and runs an Android screen for buying coins. It shows a balance row, preset and custom
 * amounts, a discounted price, an optional promotion banner and countdown, and a charge button
 * that starts the payment container. The constructor lays out only a loading tip and a hidden
 * content layer; loadChargeInfo must then be called. That call fetches promotion data, may refresh
 * the payment-password switches, rebuilds the content rows in a fixed order and starts a balance
 * query. Prices, discount labels, the banner and the countdown all read the shared chargeInfo,
 * serverTime and rechargeOver fields through isActivityActive, isAdActive and getRebateRatio.
 * Charging either goes first through password setup (request code 1009, answered by setOnresult)
 * or starts the container and finishes the host, relaying its result to the caller's callback_id.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.component.TextWatcherAdapter;
import com.qihoo.gamecenter.sdk.pay.dialog.PasswordForgetDialog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.ChargeInfoTask;
import com.qihoo.gamecenter.sdk.pay.task.PayInfoQueryTask;
import com.qihoo.gamecenter.sdk.pay.util.DateParser;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The view is added to a host activity and is its own click listener for the preset buttons, the
 * custom amount box, the charge button and the banner; onClick tells them apart by view identity.
 */
public class QihooBiChargeHeader extends LinearLayout implements OnClickListener {
	/**
	 * Host activity that supplies context, resources and preferences, launches the payment screens
	 * and is finished once a charge starts.
	 */
	private Activity activity;
	/**
	 * 容器类
	 */
	private LinearLayout contentLayout;

	/**
	 * Centred text shown while charge info loads; showLoading and hideLoading toggle it against
	 * contentLayout.
	 */
	private TextView loadingTip;
	// -------------- BALANCE BEGIN ---------------
	/** Redirect callback id */
	private long callbackId;
	/**
	 * Frame that stacks the spinning icon on top of its background image inside loadingLayout.
	 */
	private FrameLayout loadingContainer;
	private PayResources resourceManager;
	private TextView balanceLabel;
	/** 用户的360币余额 */
	private long balanceValue = -999999999;

	private TextView balanceText;

	/**
	 * Selected pay type; a finished balance query writes balanceText only when this equals
	 * "360bi", ignoring case.
	 */
	private String payType;

	/**
	 * Optional observer told when every balance query starts and ends.
	 */
	private QueryListener queryListener;



	/** 360币充值默认个数 */
	private int chargeCount = 10;

	/** 是否已经查询过余额 */
	private boolean balanceQueried = false;

	private LinearLayout loadingLayout;
	private ImageView loadingIcon;

	private ImageButton refreshButton;

	/**
	 * HTML template for the discount label; %1$s receives the ratio as updateDiscountText shortens
	 * it, drawn in orange.
	 */
	private String discountTextFormat = "充值享<font color='#ff6c00'>%1$s</font>折";
	private TextView discountText;
	/**
	 * Set once the promotion countdown has ended; from then on getRebateRatio returns 100, so
	 * every price shows without discount.
	 */
	private boolean rechargeOver = false;

	// -------------- BALANCE END -----------------

	// -------------- CHARGE AMOUNT BEGIN ---------

	private EditText customAmountEdit;
	/**
	 * Holds the original price text plus its strike line; refreshSourceMoney rebuilds its
	 * children.
	 */
	private FrameLayout amountLayout;
	private TextView sourceMoneyText;
	/**
	 * Discounted amount, the number the user actually pays, in orange.
	 */
	private TextView coinAmountText;
	private TextView yuanText;
	private CustButton chargeButton;
	/**
	 * Strike line drawn over the original price; its width is recomputed from the text each time
	 * the price changes.
	 */
	private View amountUnderline;

	/** 活动图片缓存路径 */
	private String adPath = null;

	private TextView presetButtonOne;
	private TextView presetButtonTwo;
	private TextView presetButtonThree;

	/**
	 * Promotion banner; a fixed-size ImageView in landscape, a QihooBiChargeTipImageView that
	 * keeps its aspect ratio in portrait.
	 */
	private ImageView adImage;
	/**
	 * Promotion line: static activity text for activity type "1", a ticking countdown for type
	 * "2".
	 */
	private TextView countdownText;

	/**
	 * Server clock in milliseconds, parsed from the charge info. It does not advance with real
	 * time; only the end of a pre-start countdown moves it. All time-window checks compare against
	 * this snapshot.
	 */
	private long serverTime = 0;

	/**
	 * Registered with CallbackRegistry in startRecharge so the payment container reports here. The
	 * result is forwarded to the callback the caller registered under callbackId, and dropped when
	 * no callback is found there.
	 */
	protected IDispatcherCallback chargeCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			IDispatcherCallback callback = CallbackRegistry.getCallback(callbackId);
			if (callback != null) {
				callback.onFinished(data);
			}
		}
	};
	
	/**
	 * Promotion data from ChargeInfoTask; null until loadChargeInfo completes or when the task
	 * returns nothing. In that case every promotion check falls back to no discount, no banner and
	 * no countdown.
	 */
	private ChargeInfoTask.ChargeInfoResult chargeInfo;

	/**
	 * Default preset counts; loadConfigAmounts replaces all three when the stored list has at
	 * least three entries.
	 */
	private int presetAmountOne = 10;

	private int presetAmountTwo = 50;

	private int presetAmountThree = 100;
	TextView riskTipText;

	LinearLayout riskTipLayout;

	/**
	 * Only the most recently started timer is kept here; cancelCountdown stops it.
	 */
	private ChargeCountdownTimer countdownTimer;
	/**
	 * Running balance query, cancelled before queryBalance starts a new one.
	 */
	private AsyncTask balanceTask;

	/**
	 * Private base constructor, used only by the public one, so the activity and intent are always
	 * supplied.
	 */
	private QihooBiChargeHeader(Context context) {
		super(context);
	}

	/**
	 * Reads the caller's callback id from the "callback_id" extra, 0 when it is absent, then
	 * builds only the loading skeleton; real content appears after loadChargeInfo.
	 */
	public QihooBiChargeHeader(Activity activity, Intent intent) {

		this(activity);
		this.activity = activity;
		resourceManager = PayResources.getInstance(this.activity);
		callbackId = intent.getLongExtra("callback_id", 0);
		initContentView();
	}

	/**
	 * Adds the risk tip and a 12dp spacer to contentLayout. The tip is visible whenever the stored
	 * "pay_pwd_switch" is anything other than 1, including when it was never stored.
	 */
	private void addRiskSection() {
		
		setOrientation(VERTICAL);
		View v = createRiskTipView();
		contentLayout.addView(v);
		int switchStatus = PreferenceUtil.getInt(activity,
				"pay_pwd_switch");
		if (1 != switchStatus) {
			//开关状态是关闭
			v.setVisibility(View.VISIBLE);
		} else {
			//开关状态是打开
			v.setVisibility(View.GONE);
		}
		LinearLayout remTip = new LinearLayout(activity);
		LayoutParams r = new LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.toPx(activity, 12));
		remTip.setLayoutParams(r);
		contentLayout.addView(remTip);
	}

	/**
	 * Builds a 50dp bar: a 1dp top line, a 48dp tappable text and a 1dp bottom line. Tapping opens
	 * PasswordForgetDialog; on any action it reports, the bar hides if PayPasswordSettings now
	 * gives the switch as 1.
	 */
	private View createRiskTipView() {
		
		riskTipLayout = new LinearLayout(activity);
		LayoutParams riskTipLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.toPx(activity, 50));
		riskTipLayout.setBackgroundColor(0xfffff7f0);
		riskTipLayout.setLayoutParams(riskTipLayoutParams);
		riskTipLayout.setVisibility(View.GONE);

		riskTipLayout.setOrientation(LinearLayout.VERTICAL);
		View downline = new View(activity);
		LayoutParams downlineParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.toPx(activity, 1));
		downlineParams.gravity = Gravity.TOP;
		downline.setLayoutParams(downlineParams);
		downline.setBackgroundColor(0xdddddd);
		riskTipLayout.addView(downline);
		riskTipText = new TextView(activity);
		LayoutParams riskTipTextPrms = new LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.toPx(activity, 48));
		riskTipTextPrms.setMargins(DisplayUtil.toPx(activity, 10), 0,
				DisplayUtil.toPx(activity, 10), 0);
		riskTipText.setLayoutParams(riskTipTextPrms);
		
		riskTipText.setPadding(0, DisplayUtil.toPx(activity, 6), 0, 0);
		riskTipText
				.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.toSp(activity, 12));
		riskTipText.setTextColor(0xff666666);
		riskTipText.setGravity(Gravity.CENTER_VERTICAL);
		riskTipText
				.setText(Html
						.fromHtml(("<p>您的账户存在风险，为了提升安全性请<font color='#3a6ed9'>设置手机支付密码&gt;</font></p>")));

		riskTipLayout.addView(riskTipText);
		View upline = new View(activity);
		LayoutParams uplineParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.toPx(activity, 1));
		uplineParams.gravity = Gravity.BOTTOM;
		upline.setLayoutParams(uplineParams);
		upline.setBackgroundColor(0xffdddddd);
		riskTipLayout.addView(upline);
		// The dialog's listener re-reads the switch instead of trusting the action code, so the
		// bar stays up until the switch really is on.
		riskTipText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				PasswordForgetDialog p = new PasswordForgetDialog(activity);
				p.setActionListener(new PayActionListener() {

					@Override
					public void onAction(int code,
										 View source,
										 Object... msg) {
						
						int payPwdSwitch = PayPasswordSettings
								.getPwdSwitch();
						if (payPwdSwitch == 1) {
							riskTipLayout.setVisibility(View.GONE);
						}
					}
				});
				p.show(false);
			}
		});
		// Visibility here follows the same preference rule as addRiskSection, which sets it again
		// after adding the view.
		int switchStatus = PreferenceUtil.getInt(activity,
				"pay_pwd_switch");
		if (1 != switchStatus) {
			//开关状态是关闭
			riskTipLayout.setVisibility(View.VISIBLE);
		}
		return riskTipLayout;
	}

	


	

	

	/**
	 * Opens the payment-password setup screen in ContainerActivity with request code 1009. The
	 * host must pass onActivityResult on to setOnresult, which resumes the charge once the switch
	 * reads 1. Without a network, only a toast is shown.
	 */
	protected void openSecuritySetting(boolean landScape) {

		if (!ConnectionTools.isNetworkAvailable(activity)) {
			ToastUtil
					.show(activity,
							StringResolver
									.resolve(StringResolver.StringKey.network_not_connected)
									+ ","
									+ StringResolver
											.resolve(StringResolver.StringKey.pls_check_net_then_retry));
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("screen_orientation", landScape);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("function_code", 1034);
		intent.putExtra("insdk_version", String.valueOf(424));
		intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		// Waits for a result rather than finishing, so this screen is still there when setup
		// returns.
		activity.startActivityForResult(intent, 1009);

	}

	/**
	 * Splits the stored "qihubinums" string on "#"; for example, "20#60#200" sets the presets to
	 * 20, 60 and 200. Extra entries are ignored, fewer than three keep the defaults, and a
	 * non-numeric entry makes Integer.parseInt throw. It must run before createChargeAmountPanel
	 * so the buttons show these values.
	 */
	private void loadConfigAmounts() {
		String amountList = PreferenceUtil.getString(activity,
				"qihubinums");
		if (null != amountList) {
			String[] options = amountList.split("#");
			PayLogger.log("QihooBiChargeHeader", "options = " + options);
			if (options.length >= 3) {
				presetAmountOne = Integer.parseInt(options[0]);
				presetAmountTwo = Integer.parseInt(options[1]);
				presetAmountThree = Integer.parseInt(options[2]);
			}
		}
	}

	/**
	 * Sets up the permanent skeleton: a weighted container holding the loading tip and the hidden
	 * contentLayout. The container scrolls in landscape, and buildContentAfterSettings fills
	 * contentLayout later.
	 */
	private void initContentView() {
		
		// 设置主体内容
		LayoutParams qihooPayContentParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The posted log runs after a layout pass and so sees the real height; the direct log just
		// below runs before layout, when getHeight still returns 0.
		post(new Runnable() {

			@Override
			public void run() {
				
				PayLogger
						.log("QihooBiChargeHeader", "yhh height = " + getHeight());
			}
		});
		PayLogger.log("QihooBiChargeHeader", "yhh height1 = " + getHeight());
		qihooPayContentParam.gravity = Gravity.CENTER_VERTICAL;
		setLayoutParams(qihooPayContentParam);
		setOrientation(VERTICAL);
		LinearLayout container = new LinearLayout(mContext);
		// Width MATCH_PARENT, height 0 with weight 1, so the container takes all the vertical
		// space this vertical layout has left.
		container.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		// 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the rows may be taller than the
		// screen, so they go in a scroll view; fillViewport lets short content still stretch to
		// full height.
		if (activity.getResources().getConfiguration().orientation == 2) {
			//横屏
			PayScrollView sv = new PayScrollView(	activity);
			sv.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			sv.setFillViewport(true);
			sv.addView(container);
			addView(sv);
		} else {
			addView(container);
		}

		// 加载提示
		container.addView(createLoadingTip());

		// 实际把所有内容都添加到这层来管理
		contentLayout = new LinearLayout(activity);
		// contentLayout reuses the root's MATCH_PARENT parameters, including centre-vertical
		// gravity.
		contentLayout.setLayoutParams(qihooPayContentParam);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// 初始化阶段，这层对用户隐藏
		contentLayout.setVisibility(View.GONE);

		container.addView(contentLayout);
	}

	// ---------------- BALANCE BEGIN

	/**
	 * 创建显示用户360币余额的区域
	 */
	private void createBalanceRow() {
		// 45dp white row. The right side holds the label, spinner, balance text and refresh button
		// in that order; the left side holds the discount label. Only one of balanceText and
		// loadingLayout is visible at a time.
		RelativeLayout layout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams layout_LP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.toPx(activity, 45));
		layout.setLayoutParams(layout_LP);
		layout.setPadding(DisplayUtil.toPx(activity, 10), 0, DisplayUtil.toPx(activity, 10), 0);
		layout.setBackgroundColor(0xffffffff);

		contentLayout.addView(layout);

		LinearLayout rowLayout = new LinearLayout(activity);
		RelativeLayout.LayoutParams rowLayoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// -1 is RelativeLayout.TRUE, which pins this group to the right edge.
		rowLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		rowLayout.setLayoutParams(rowLayoutParam);
		rowLayout.setGravity(Gravity.CENTER);

		layout.addView(rowLayout);

		LayoutParams wrapWrapParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		balanceLabel = new TextView(activity);
		balanceLabel.setLayoutParams(wrapWrapParams);
		balanceLabel.setId(PayViewId.QIB_LABEL_ID.ordinal());
		balanceLabel.setText("余额:");
		balanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.toSp(activity, 12));
		balanceLabel.setTextColor(0xff999999);
		rowLayout.addView(balanceLabel);


		// Spinner group, hidden until showBalanceLoading makes it visible and starts its
		// animation.
		loadingLayout = new LinearLayout(activity);
		loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

		loadingContainer = new FrameLayout(activity);
		LinearLayout.LayoutParams r2 = new LinearLayout.LayoutParams(-2, -2);
		loadingContainer.setLayoutParams(r2);
		loadingLayout.addView(loadingContainer);

		ImageView loadingBg = new ImageView(activity);
		FrameLayout.LayoutParams r3 = new FrameLayout.LayoutParams(-2, -2);
		loadingBg.setLayoutParams(r3);
		loadingBg
				.setScaleType(ImageView.ScaleType.FIT_XY);
		resourceManager.applyImage(loadingBg, 1073741996);
		loadingContainer.addView(loadingBg);

		FrameLayout.LayoutParams r4 = new FrameLayout.LayoutParams(-2, -2);
		loadingIcon = new ImageView(activity);
		loadingIcon.setLayoutParams(r4);
		loadingContainer.addView(loadingIcon);
		loadingLayout.setVisibility(View.GONE);
		loadingLayout.setGravity(Gravity.CENTER);
		rowLayout.addView(loadingLayout);

		// 默认隐藏和显示的是一个东西
		LayoutParams textParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Starts hidden, showing "0个"; hideBalanceLoading reveals it when a query ends.
		balanceText = new TextView(activity);
		balanceText.setLayoutParams(textParams);
		balanceText.setVisibility(View.GONE);
		balanceText.setId(PayViewId.QIB_BALANCE_ID.ordinal());
		balanceText.setText("0个");
		balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.toSp(activity, 12));
		balanceText.setTextColor(0xff999999);
		rowLayout.addView(balanceText);

		LayoutParams refreshButtonParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshButtonParams.leftMargin = DisplayUtil.toPx(activity, 3);
		refreshButton = new ImageButton(activity);

		refreshButton.setLayoutParams(refreshButtonParams);
		refreshButton.setVisibility(View.GONE);

		resourceManager.applyTheme((View) refreshButton,
				1073741873,
				1073741874,
				1073741873);
		// A manual refresh is a foreground query, so it shows a success toast as well as failure
		// toasts.
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				refreshBalance(false);
			}
		});
		rowLayout.addView(refreshButton);

		RelativeLayout.LayoutParams r5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		r5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		discountText = new TextView(activity);
		discountText.setLayoutParams(r5);
		discountText.setTextColor(0xff333333);

		// First label computed for 10 coins; it stays hidden when no promotion is running.
		updateDiscountText(10);
		discountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.toSp(activity, 13.3f));
		discountText.setGravity(Gravity.CENTER);
		layout.addView(discountText);
	}

	/**
	 * Shows the rebate percentage as a discount label. A ratio that is a multiple of 10 is divided
	 * by 10, so 90 becomes "9折"; other ratios are inserted unchanged. A ratio of 100 means no
	 * discount and hides the label, and outside the promotion window the label is hidden too.
	 */
	private void updateDiscountText(int amount) {
		if (isActivityActive()) {
			int rebateRatio = getRebateRatio(amount);
			discountText.setVisibility(View.VISIBLE);
			if (rebateRatio == 100) {
				discountText.setVisibility(View.GONE);
			} else if (rebateRatio % 10 == 0) {

				rebateRatio = rebateRatio/10;
			} 
			discountText.setText(Html.fromHtml(String.format(discountTextFormat, rebateRatio)));
		} else {
			discountText.setVisibility(View.GONE);
		}
	}

	public void setRefreshButtonEnabled(boolean enabled) {
		refreshButton.setEnabled(enabled);
	}

	/**
	 * Swaps the balance text for a spinner. It turns 0 to 360 degrees about its own centre (type 1
	 * is Animation.RELATIVE_TO_SELF), repeats forever (-1), and takes one second per turn with a
	 * linear interpolator.
	 */
	private void showBalanceLoading() {
		resourceManager.applyBackground(loadingIcon, 1073741995);
		RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f,
				1, 0.5f);
		animation.setRepeatCount(-1);
		animation.setDuration(1000L);
		animation.setInterpolator(new LinearInterpolator());
		refreshButton.setVisibility(View.VISIBLE);
		loadingIcon.setAnimation(animation);
		balanceText.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses showBalanceLoading; it also re-enables the refresh button and stops the rotation.
	 */
	public void hideBalanceLoading() {
		loadingLayout.setVisibility(View.GONE);
		balanceText.setVisibility(View.VISIBLE);
		refreshButton.setEnabled(true);
		loadingIcon.clearAnimation();
	}

	public void setBalanceLable(CharSequence txt) {
		balanceLabel.setText(txt);
	}

	/**
	 * Appends the resolved currency unit to the text; queryBalance writes balanceText directly
	 * instead.
	 */
	public void setBalance(String text) {
		
		String s1 = StringResolver.resolve(StringResolver.StringKey.yuan);
		balanceText.setText(text + s1);
	}

	public void setPayType(String payType) {
		
		this.payType = payType;
	}

	/**
	 * 刷新用户360币余额
	 * 
	 * @param background - 是否后台刷新
	 */
	public void queryBalance(final boolean background) {
		
		// The older task is cancelled first, so only the newest query is left running.
		if (balanceTask != null){
			balanceTask.cancel(true);
		}
		// Reset to the sentinel so isBalanceValid reads false while the query runs.
		balanceValue = -999999999;
		showBalanceLoading();
		if (queryListener != null) {
			queryListener.onQueryStart();
		}
		// Runs BalanceQueryTask with the session's user id and access token; onComplete below
		// handles every outcome.
		balanceTask = new BalanceQueryTask(activity, new ResultCallback<BalanceQueryTask.BalanceQueryResult>() {

			@Override
			public void onComplete(int localErrCode,
					String localErrMsg, BalanceQueryTask.BalanceQueryResult result) {
				
				// Each result starts from the sentinel, so every failure branch leaves the balance
				// invalid.
				balanceValue = -999999999;
				// 1. ERR_CODE != 0
				if (localErrCode != 0) {
					ToastUtil
							.show(activity,
									StringResolver
											.resolve(StringResolver.StringKey.network_not_connected)
											+ ","
											+ StringResolver
													.resolve(StringResolver.StringKey.pls_check_net_then_retry));
				} else if (result == null) {
					PayLogger.log("QihooBiChargeHeader",
							"360币余额查询失败, HttpResp is null!");
					ToastUtil.show(activity,
							StringResolver.resolve(StringResolver.StringKey.qib_query_fail));
				} else if (result.isSuccess()) {
					// 2. ERR_CODE == 0
					balanceValue = result.getBalance();

					// Scales the server balance by 100 to match the unit QueryListener promises.
					// For example, 25 becomes 2500 and is shown below as 2500 / 100 = "25个".
					if (isBalanceValid()) {
						balanceValue *= 100;
					}
					
					// background only hides the success toast; failure toasts show either way.
					if (!background) {
						ToastUtil.show(activity,
								StringResolver.resolve(StringResolver.StringKey.qib_query_success));
					}
				} else {
					// 3. 查询失败
					PayLogger.log("QihooBiChargeHeader",
							"360币余额查询失败, ErrCode: ", result.getErrCode());
					ToastUtil.show(activity,
							StringResolver.resolve(StringResolver.StringKey.qib_query_fail));
				}
				// Only the coin pay type updates the visible text. The listener below is called in
				// every case, with the sentinel value on failure.
				if ("360bi".equalsIgnoreCase(payType)) {
					String balance = balanceValue == -999999999
							? "查询失败"
							: balanceValue / 100 + "个";
					
					balanceText.setText(balance);
					hideBalanceLoading();
					refreshButton.setVisibility(View.VISIBLE);
				}
				if (queryListener != null) {
					queryListener.onQueryResult("360bi",
							balanceValue, background);
				}
			}
		}).execute(UserSession.getUserId(), UserSession.getAccessToken());
	}

	
	/**
	 * Plain alias for queryBalance, kept for existing callers.
	 */
	@Deprecated
	public void refreshBalance(boolean background){
		queryBalance(background);
	}

	/**
	 * Stores the pay type and starts a background balance query; loadChargeInfo clears
	 * balanceQueried each time it reloads.
	 */
	public void selectPayType(String type) {
		setPayType(type);
		if (!balanceQueried) {
			refreshBalance(true);
		}
		balanceQueried = true;
		refreshBalance(true);
	}

	public void setOnQueryListener(QueryListener l){
		this.queryListener = l;
	}

	/**
	 * Contract between this view and its host for balance query progress; see queryBalance for
	 * when each method is called.
	 */
	public interface QueryListener {

		/**
		 * 当{@link QihooBiChargeHeader#queryBalance(boolean)}方法被调用时，回调此方法
		 */
		void onQueryStart();

		/**
		 * 360币余额查询结束时回调
		 * @param payType 固定为 "360bi"
		 * @param balance 当查询成功时，“360币”余额，单位：分
		 * @param background 是否后台查询
		 * @param extras 预留扩展参数
		 */
		void onQueryResult(String payType, long balance, boolean background,
				String ... extras);
	}

	/**
	 * True only after a query has succeeded; the sentinel marks a balance that is not yet known or
	 * failed to load.
	 */
	public boolean isBalanceValid() {
		return balanceValue != -999999999;
	}

	// ---------------- BALANCE END

	// ---------------- CHARGE AMOUNT BEGIN

	private void createChargeAmountPanel() {
		
		// 充值数据的父布局
		LayoutParams qihooPayRechargePartParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// White charge section: amount row, price row, charge button and promotion area. It needs
		// chargeInfo, the presets and discountText, which comes from createBalanceRow, to be set
		// up already, because its listeners and setChargeCount use them.
		LinearLayout rechargePart = new LinearLayout(activity);
		rechargePart.setBackgroundColor(0xffffffff);
		rechargePart.setPadding(DisplayUtil.toPx(activity, 10), 0, DisplayUtil.toPx(activity, 10),
				0);
		rechargePart.setLayoutParams(qihooPayRechargePartParam);
		rechargePart.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(rechargePart);
		// 选择金额的父布局
		LayoutParams rl = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.toPx(activity, 40));
		// Three presets and the custom box each have weight 1 and width 0, so they split the row
		// into four equal columns.
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(rl);
		rechargePart.addView(linearLayout);

		// 三个预设个数按钮
		TextView mPresent10 = createAmountButton(activity, presetAmountOne+"个");
		// 默认选中第一个按钮
		mPresent10.setTextColor(0xffffffff);
		// The first preset is preselected by hand, using the same drawable and white text that
		// setAmountButtonSelected applies.
		mPresent10.setBackgroundDrawable(PayResources.getInstance(activity)
				.getDrawable(-1073741780));
		presetButtonOne = mPresent10;
		TextView mPresent50 = createAmountButton(activity, presetAmountTwo+"个");
		presetButtonTwo = mPresent50;
		TextView mPresent100 = createAmountButton(activity, presetAmountThree+"个");
		presetButtonThree = mPresent100;
		linearLayout.addView(mPresent10);
		linearLayout.addView(mPresent50);
		linearLayout.addView(mPresent100);
		// The box starts non-focusable, so the first tap reaches onClick, which makes it
		// focusable, focuses it and opens the keyboard; resetAmountInput undoes this.
		customAmountEdit = new EditText(activity);
		LayoutParams customAmountEditParams = new LayoutParams(
				0, DisplayUtil.toPx(activity, 40));
		customAmountEditParams.weight = 1;
		customAmountEditParams.gravity = Gravity.CENTER;
		customAmountEdit.setLayoutParams(customAmountEditParams);
		customAmountEdit.setOnClickListener(this);
		customAmountEdit.setLongClickable(false);
		
		resourceManager.applyTheme(customAmountEdit,
				-1073741737,
				-1073741776,
				-1073741738);
		customAmountEdit.setSingleLine();
		customAmountEdit.setTextColor(0xff333333);
		customAmountEdit.setGravity(Gravity.CENTER);
		customAmountEdit.setHint("其它个数");
		// At most five digits, so a typed count is at most 99999 and fits an int.
		customAmountEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		customAmountEdit.setId(PayViewId.PAY_360BI_CHARGE_ANY.ordinal());
		customAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		customAmountEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.toSp(activity, 13.3f));
		customAmountEdit.setSingleLine();
		customAmountEdit.setFocusableInTouchMode(false);
		customAmountEdit.setFocusable(false);
		customAmountEdit
				.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Only afterTextChanged does real work; the other two callbacks just log.
		customAmountEdit.addTextChangedListener(new TextWatcherAdapter() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
				super.beforeTextChanged(s, start, count, after);
				PayLogger.log("QihooBiChargeHeader", "beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				super.onTextChanged(s, start, before, count);
				PayLogger.log("QihooBiChargeHeader", "onTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				super.afterTextChanged(s);
				PayLogger.log("QihooBiChargeHeader", "afterTextChanged");
				String input = s.toString();
				
				// Setting the stripped text fires this watcher again, so it returns here and only
				// the second, clean pass is handled; for example, "007" is rewritten to "7" and
				// then priced.
				String output = stripLeadingZeros(input);
				if (!output.equals(input)) {
					customAmountEdit.setText(output);
					return;
				}
				
				// Changes made while the box is unfocused, such as resetAmountInput clearing it,
				// leave the amount alone.
				if (customAmountEdit.hasFocus()) {
					PayLogger.log("QihooBiChargeHeader",
							"afterTextChanged hasFocus");
					long tmp = DisplayUtil.parseLong(output);
					chargeCount = (int)tmp;
					// A value of 0 hides the whole price row and leaves chargeCount at 0; any
					// other value goes through setChargeCount.
					if (tmp == 0) {
						amountLayout.setVisibility(View.INVISIBLE);
						coinAmountText.setVisibility(View.INVISIBLE);
						yuanText.setVisibility(View.INVISIBLE);
						discountText.setVisibility(View.INVISIBLE);
					} else {
						amountLayout.setVisibility(View.VISIBLE);
						coinAmountText.setVisibility(View.VISIBLE);
						yuanText.setVisibility(View.VISIBLE);
						setChargeCount((int) tmp);
					}
				} else {
					PayLogger.log("QihooBiChargeHeader",
							"afterTextChanged has no Focus");
				}
			}
		});

		// The keyboard's Done action hides the keyboard and calls startRecharge at once with
		// realCharge = rebate ratio × count; at ratio 100 and 30 coins that is 3000.
		customAmountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager mgr = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
					
					startRecharge(activity.getResources().getConfiguration().orientation == 2, 
							true, (int)(getRebateRatio(chargeCount) * chargeCount));
					return true;
				}
				return false;
			}
		});

		// Gaining focus deselects all presets. If the box is empty, the price is hidden and
		// chargeCount becomes 0, so charging before typing is refused by startRecharge's zero
		// check.
		customAmountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					PayLogger.log("QihooBiChargeHeader", "hasFocus");
					setAmountButtonSelected(presetButtonOne, false);
					setAmountButtonSelected(presetButtonTwo, false);
					setAmountButtonSelected(presetButtonThree, false);
					if (customAmountEdit.getText().toString().equals("")
							|| customAmountEdit.getText().toString() == null) {

						PayLogger.log("QihooBiChargeHeader", "hasFocus",
								customAmountEdit.getText().toString()
										.equals(""),
								" null is ",
								customAmountEdit.getText().toString() == null);
						amountLayout.setVisibility(View.INVISIBLE);
						coinAmountText.setVisibility(View.INVISIBLE);
						yuanText.setVisibility(View.INVISIBLE);
						discountText.setVisibility(View.INVISIBLE);
                        chargeCount = 0;
					}
				} else {
					PayLogger.log("QihooBiChargeHeader", "nohasFocus");

				}
			}
		});
		linearLayout.addView(customAmountEdit);

		// 显示原价与实际金额
		LayoutParams chinarlShow = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.toPx(activity, 30));
		chinarlShow.topMargin = DisplayUtil.toPx(activity, 5);
		// 30dp price row: struck original price, then the discounted amount and its unit.
		LinearLayout chinarlLayout = new LinearLayout(activity);
		chinarlLayout.setLayoutParams(chinarlShow);
		rechargePart.addView(chinarlLayout);

		amountLayout = new FrameLayout(activity);
		FrameLayout.LayoutParams r7 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		amountLayout.setLayoutParams(r7);

		sourceMoneyText = new TextView(activity);
		sourceMoneyText.setGravity(Gravity.CENTER_VERTICAL);
		sourceMoneyText.setPadding(DisplayUtil.toPx(activity, 3), 0, 0, 0);
		sourceMoneyText.setText(presetAmountOne+ "元");
		sourceMoneyText.setTextColor(0xff666666);
		sourceMoneyText
				.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.toSp(activity, 13.3f));
		// The original price is shown only while a promotion is running, since without one it
		// would equal the amount paid.
		if (isActivityActive()) {
			amountLayout.setVisibility(View.VISIBLE);
		} else {
			amountLayout.setVisibility(View.GONE);
		}

		amountLayout.addView(sourceMoneyText);
		
		// Adds the strike line sized to the first preset's text.
		refreshSourceMoney();
		chinarlLayout.addView(amountLayout);

		LayoutParams coinAmountTextPrams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		coinAmountText = new TextView(activity);
		coinAmountText.setLayoutParams(coinAmountTextPrams);
		coinAmountText.setPadding(DisplayUtil.toPx(activity, 4), 0, 0, 0);
		coinAmountText.setText(formatCoinAmount(presetAmountOne));
		coinAmountText.setTextColor(0xffff6c00);
		coinAmountText
				.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.toSp(activity, 18));
		chinarlLayout.addView(coinAmountText);

		yuanText = new TextView(activity);
		yuanText.setText("元");

		yuanText.setLayoutParams(coinAmountTextPrams);
		yuanText.setGravity(Gravity.CENTER_VERTICAL);
		yuanText.setTextColor(0xff333333);
		yuanText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.toSp(activity, 13.3f));
		chinarlLayout.addView(yuanText);

		// 充值按钮部分
		LayoutParams rechargeBtn = new LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.toPx(activity, 45));
		rechargeBtn.topMargin = DisplayUtil.toPx(activity, 25);
		rechargeBtn.bottomMargin = DisplayUtil.toPx(activity, 25);
		// Clicks go to onClick, which calls onChargeClicked.
		chargeButton = new CustButton(activity);
		chargeButton.setLayoutParams(rechargeBtn);
		chargeButton.setTextColor(0xffffffff);
		chargeButton
				.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.toSp(activity, 14));
		resourceManager.applyTheme(chargeButton,
				-1073741735,
				-1073741734,
				-1073741735);
		chargeButton.setText("去充值");
		chargeButton.applyStyle();
		chargeButton.applyStates();
		chargeButton.setOnClickListener(this);
		rechargePart.addView(chargeButton);

		// 参与活动部分
		LinearLayout linerLayout = new LinearLayout(activity);
		LayoutParams linerLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linerLayoutParams.weight = 1;

		linerLayoutParams.bottomMargin = DisplayUtil.toPx(activity, 10);
		linerLayout.setOrientation(LinearLayout.VERTICAL);
		linerLayout.setLayoutParams(linerLayoutParams);
		linerLayout.setGravity(Gravity.BOTTOM);

		countdownText = new TextView(activity);
		countdownText.setTextColor(0xffff6c00);
		countdownText.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.toPx(activity, 16)));

		// isActivityActive being true guarantees chargeInfo is non-null here. Type "1" shows fixed
		// activity text; for type "2" the countdown timer fills in the text later.
		if (isActivityActive()) {
			if (chargeInfo.getActivityType() != null) {
				if (chargeInfo.getActivityType().equals("1")) {
					countdownText.setVisibility(View.VISIBLE);
					countdownText.setText(chargeInfo.getActivityText());
				}
			}
		} else {
			countdownText.setVisibility(View.INVISIBLE);
		}
		countdownText
				.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.toSp(activity, 13.3f));
		linerLayout.addView(countdownText);

		int adWidth;
		int adHeight;
		// In landscape the banner is 350dp wide, with height = width × 78 / 481; for example,
		// 481px wide gives 78px tall. Portrait applies the same ratio to whatever width the view
		// is measured at.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adWidth = DisplayUtil.toPx(activity, 350);
			adHeight = adWidth * 78 / 481;
			adImage = new ImageView(activity);
			LayoutParams adImageParams = new LayoutParams(adWidth,
					adHeight);
			adImageParams.gravity = Gravity.BOTTOM;
			adImage.setLayoutParams(adImageParams);
		} else {
			adImage = new QihooBiChargeTipImageView(activity);
			LayoutParams adImageParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			adImageParams.gravity = Gravity.BOTTOM;
			adImage.setLayoutParams(adImageParams);
		}
		adImage.setVisibility(View.VISIBLE);
		// The first ad item's image is cached in the app cache directory under a name from
		// PasswordEncoder.encode(url). A cached file is shown at once; otherwise it is downloaded
		// and then shown.
		if (chargeInfo != null) {
			ChargeInfoTask.ChargeAdItem[] adItems = chargeInfo.getAdItems();
			if (adItems != null && adItems.length > 0) {
				String url = adItems[0].getImageUrl();
				if (url != null) {
					adPath = activity.getCacheDir()+ "/"+ PasswordEncoder.encode(url);
					File f = new File(adPath);
					if(f.exists()){
						showAdImage();
					}else{
						downloadAdImage(adItems[0].getImageUrl(), adPath);
					}
					
				}
			}
		}
		
		adImage.setOnClickListener(this);
		linerLayout.addView(adImage);

		rechargePart.addView(linerLayout);
	}
	
	/**
	 * 显示活动图片
	 */
	private void showAdImage(){
		// Shows the cached banner only while the ad window is open and only once the file exists;
		// outside the window it hides the banner. It runs at build time and after each download.
		if (isAdActive()) {
			if (adPath != null) {
				
				File file = new File(adPath);
				if (file.exists()) {
					QHStatDo.event("360sdk_360bi_show_ad",null);
					BitmapDrawable bitmap = new BitmapDrawable();
					// createFromPath is a static Drawable method, so the BitmapDrawable instance
					// here only serves to reach it.
					Drawable drawable = bitmap.createFromPath(adPath);
					adImage.setImageDrawable(drawable);
					adImage.setVisibility(View.VISIBLE);
				}
			}
		} else {
			adImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Downloads the image to adPath through HttpExecutor on a background thread. On the UI thread
	 * it then calls showAdImage whatever the result string says, because showAdImage checks for
	 * the file itself.
	 */
	private void downloadAdImage(final String Url,final String adPath) {
		
		if(!TextUtils.isEmpty(Url)){
			PayLogger.log("QihooBiChargeHeader", "ad picture Path: " , adPath);
			final HttpExecutor executor = HttpExecutor.newInstance(activity);
			AsyncTask<String, Integer, String> pictureDownload = new AsyncTask<String, Integer, String>() {
				protected String download(String... args) {
					// Takes the url and path back out of the varargs by position, in the order
					// execute passes them.
					String url = DisplayUtil.getParam(0, args);
					String path = DisplayUtil.getParam(1, args);
					
					String downloadToFile = "Url or savePath is null";
					if(!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(path)){
						downloadToFile = executor.downloadToFile(url, path);
					}
					
					return downloadToFile;
				}

				protected void onDownloaded(String result) {
					PayLogger.log("QihooBiChargeHeader",
							"");
					showAdImage();
				}

				@Override
				protected void onPostExecute(String result) {
					onDownloaded(result);
				}

				@Override
				protected String doInBackground(String... params) {
					return download(params);
				}
			};
			pictureDownload.execute(Url,adPath);
		}
	}

	/**
	 * 去掉输入开头的所有0
	 * @param input
	 * @return
	 */
	private String stripLeadingZeros(String input) {
		// Null or empty input gives ""; input made only of zeros also gives "", so "000" becomes
		// "" and "0120" becomes "120".
		if (TextUtils.isEmpty(input)) return "";

		char[] arr = input.toCharArray();
		int n = 0;
		while (n < arr.length && arr[n] == '0') {
			n++;
		}
		input = input.substring(n);
		return input;
	}

	/**
	 * 刷新金额的下划线
	 */
	private void refreshSourceMoney() {
		// Rebuilds the original-price overlay each time, because the line must match the current
		// text. The line is the text's measured width plus 6dp, 2px tall and centred over the
		// text, which gives a strike-through look.
		amountLayout.removeAllViews();
		amountLayout.addView(sourceMoneyText);
		LinearLayout lineLayout = new LinearLayout(activity);
		LayoutParams lineLayoutprams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lineLayout.setLayoutParams(lineLayoutprams);
		lineLayout.setGravity(Gravity.CENTER);
		amountUnderline = new View(activity);
		PayLogger.log(
				"QihooBiChargeHeader",
				"mSourceMoney.getWidth() ="
						+ (int) sourceMoneyText.getPaint().measureText(
								sourceMoneyText.getText().toString())
						+ DisplayUtil.toPx(activity, 6));
		LayoutParams lineParams = new LayoutParams(
				(int) sourceMoneyText.getPaint().measureText(
						sourceMoneyText.getText().toString())
						+ DisplayUtil.toPx(activity, 6), 2);

		amountUnderline.setBackgroundColor(0xffff6c00);
		amountUnderline.setLayoutParams(lineParams);
		lineLayout.addView(amountUnderline);
		amountLayout.addView(lineLayout);
	}

	/**
	 * Discounted amount = amount × ratio / 100 as a double, with a trailing ".0" removed: 50 at 90
	 * gives "45" and 15 at 85 gives "12.75". Outside the promotion the ratio stays 100, so the
	 * amount comes back unchanged.
	 */
	private String formatCoinAmount(int amount) {
		int rebateRatio = 100;
		if (isActivityActive()) {
			rebateRatio = getRebateRatio(amount);
		}
		String mReal = String.valueOf(amount * rebateRatio / 100.0);
		PayLogger.log("QihooBiChargeHeader", "mReal = ", mReal);

		if (mReal.endsWith(".0")) {
			mReal = mReal.substring(0, mReal.indexOf("."));
		}
		return mReal;
	}

	/**
	 * Preset button: weight 1, 40dp tall, 5dp right margin, unselected drawable, with clicks sent
	 * to onClick.
	 */
	private TextView createAmountButton(Context context, String text) {
		LayoutParams mPresent10prams = new LayoutParams(0,
				DisplayUtil.toPx(mContext, 40));
		mPresent10prams.weight = 1;
		TextView button = new TextView(context);
		button.setTextColor(0xff333333);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.toSp(activity, 13.3f));
		mPresent10prams.rightMargin = DisplayUtil.toPx(mContext, 5);
		button.setLayoutParams(mPresent10prams);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(this);
		button.setBackgroundDrawable(PayResources.getInstance(mContext)
				.getDrawable(-1073741781));
		return (button);
	}

	/**
	 * Presets select themselves, clear the custom box and set the count. The custom box gets focus
	 * and the keyboard, the charge button goes to onChargeClicked, and the banner opens the first
	 * ad item's link while the ad window is open.
	 */
	@Override
	public void onClick(View v) {
		PayLogger.log("QihooBiChargeHeader", "click = ", v);
		if (v == presetButtonThree) {
			PayLogger.log("QihooBiChargeHeader", "charge ", presetAmountThree);
			setAmountButtonSelected(presetButtonOne, false);
			setAmountButtonSelected(presetButtonTwo, false);
			setAmountButtonSelected(presetButtonThree, true);
			// 选择已有选项
			resetAmountInput();
			setChargeCount(presetAmountThree);
		} else if (v.equals(presetButtonTwo)) {
			PayLogger.log("QihooBiChargeHeader", "charge ", presetAmountTwo);
			setAmountButtonSelected(presetButtonOne, false);
			setAmountButtonSelected(presetButtonTwo, true);
			setAmountButtonSelected(presetButtonThree, false);
			resetAmountInput();
			setChargeCount(presetAmountTwo);

		} else if (v.equals(presetButtonOne)) {
			PayLogger.log("QihooBiChargeHeader", "charge ", presetAmountOne);
			setAmountButtonSelected(presetButtonOne, true);
			setAmountButtonSelected(presetButtonTwo, false);
			setAmountButtonSelected(presetButtonThree, false);
			resetAmountInput();
			setChargeCount(presetAmountOne);

		} else if (v.equals(customAmountEdit)) {
			PayLogger.log("QihooBiChargeHeader", "charge any");

			customAmountEdit.setFocusableInTouchMode(true);
			customAmountEdit.setFocusable(true);
			customAmountEdit.requestFocus();
		
			showAmountInput();
		} else if (v == chargeButton) {
			onChargeClicked();

		} else if (v == adImage) {
			// isAdActive is true only when at least one ad item exists, so index 0 is present.
			if (isAdActive()) {
				QHStatDo.event("360sdk_360bi_ad_click",null);
				String url = chargeInfo.getAdItems()[0].getLinkUrl();
				if (url != null && !url.trim().equals("")) {
					url = url.trim();
					openActivityPage(url);
				}
			}
		}
	}

	private void openActivityPage(String url) {
		
		BBSHelper.openBbs(activity, new Intent(), url, "huodong");
	}

	/**
	 * @param amount
	 *            个数
	 */
	private void setChargeCount(int amount) {
		
		// Central update for a chosen count. It stores the count and refreshes the original price,
		// discounted amount and discount label. The original price and its strike line are shown
		// only during the promotion.
		chargeCount = amount;
		sourceMoneyText.setText(amount + "元");
		if (isActivityActive()) {
			amountLayout.setVisibility(View.VISIBLE);
			sourceMoneyText.setVisibility(View.VISIBLE);
			amountUnderline.setVisibility(View.VISIBLE);
			refreshSourceMoney();
		} else {
			sourceMoneyText.setVisibility(View.GONE);
			amountUnderline.setVisibility(View.GONE);
		}
		coinAmountText.setVisibility(View.VISIBLE);
		coinAmountText.setText(formatCoinAmount(amount));
		yuanText.setVisibility(View.VISIBLE);
		updateDiscountText(amount);
	}

	/**
	 * Selected buttons get the highlighted drawable and white text; unselected ones get the plain
	 * drawable and dark text.
	 */
	private void setAmountButtonSelected(TextView button, boolean selected) {
		if (selected) {
			button.setBackgroundDrawable(resourceManager
					.getDrawable(-1073741780));
			button.setTextColor(0xffffffff);
		} else {
			button.setBackgroundDrawable(resourceManager
					.getDrawable(-1073741781));
			button.setTextColor(0xff4a463b);
		}
	}

	/**
	 * Re-runs the price update so a promotion that has just started shows discounted prices; it is
	 * skipped when no amount is chosen.
	 */
	private void reapplyCharge() {
		if (chargeCount > 0) {
			setChargeCount(chargeCount);
		}
	}

	/**
	 * rechargeOver is set first so that formatCoinAmount below prices at the full rate. The
	 * promotion views and original price are then hidden, and the server time in chargeInfo is
	 * cleared when an amount is chosen.
	 */
	private void onRechargeOver() {
		rechargeOver = true;
		countdownText.setVisibility(View.GONE);
		adImage.setVisibility(View.GONE);
		discountText.setVisibility(View.GONE);
		amountLayout.setVisibility(View.GONE);

		if (chargeCount > 0) {
			coinAmountText.setVisibility(View.VISIBLE);
			coinAmountText.setText(formatCoinAmount(chargeCount));
			yuanText.setVisibility(View.VISIBLE);
			if (chargeInfo != null) {
				chargeInfo.setServerTime("");
			}
		}
	}


	/**
	 * Returns the rebate percentage for an amount. The first range whose min..max (both inclusive,
	 * parsed from strings) contains it wins; a range 10–49 at 95 gives 95 for 20. No chargeInfo,
	 * an ended promotion, no ranges or no match all give 100.
	 */
	private int getRebateRatio(int amount) {
		PayLogger.log("QihooBiChargeHeader", "isRechargeOve= ", rechargeOver);
		if (chargeInfo == null || rechargeOver) {
			return 100;
		}
		ChargeInfoTask.ChargeRebateRange[] rebateRanges = chargeInfo.getRebateRanges();
		if (rebateRanges == null || rebateRanges.length == 0) {
			return 100;
		}
		for (int i = 0; i < rebateRanges.length; i++) {
			if (amount >= Integer.parseInt(rebateRanges[i].getMin())
					&& amount <= Integer.parseInt(rebateRanges[i].getMax())) {
				return Integer.parseInt(rebateRanges[i].getRatio());
			}
		}
		return 100;
	}

	/**
	 * 活动是否正在进行
	 */
	private boolean isActivityActive() {
		// Active when start ≤ serverTime < end; a missing or unparseable start or end, which
		// parseTime returns as 0, counts as inactive.
		if (chargeInfo == null) {
			return false;
		}
		long now = serverTime;
		long activityStartTime = parseTime(chargeInfo.getActivityStart());
		long activityEndTime = parseTime(chargeInfo.getActivityEnd());
		if (activityStartTime == 0 || activityEndTime == 0) {
			return false;
		}
		return activityStartTime <= now && now < activityEndTime;
	}

	/**
	 * 活动是否还未开始
	 */
	private boolean isActivityUpcoming() {
		// Needs a non-null chargeInfo; its callers only reach it after refreshCountdownFromInfo
		// has checked that. It is true only when serverTime is before a known start.
		long now = serverTime;
		long activityStartTime = parseTime(chargeInfo.getActivityStart());
		if (activityStartTime == 0) {
			return false;
		}
		return now < activityStartTime;
	}


	/**
	 * Uses the first ad item's window, with both ends exclusive. With no ad items both bounds stay
	 * 0, so the result is false.
	 */
	private boolean isAdActive() {
		if (chargeInfo == null) {
			return false;
		}
		ChargeInfoTask.ChargeAdItem[] adItems;
		long now = serverTime;
		long adStartTime = 0;
		long adEndTime = 0;
		if ((adItems = chargeInfo.getAdItems()) != null && adItems.length > 0) {
			
			adStartTime = parseTime(adItems[0].getStartTime());
			adEndTime = parseTime(adItems[0].getEndTime());
			if (adStartTime == 0 || adEndTime == 0) {
				return false;
			}
		}
		return adStartTime < now && now < adEndTime;
	}

	/**
	 * Splits milliseconds into days, hours, minutes and seconds, leaving out zero units: 90061000
	 * gives "1天1时1分1秒", 3600000 gives "1时", and anything under a second gives "".
	 */
	private String formatCountdown(long time) {
		StringBuffer sb = new StringBuffer();
		int days = 0;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;

		if ((days = (int) (time / 86400000)) > 0) {
			time %= 86400000;
			sb.append(days).append("天");
		}
		if ((hours = (int) (time / 3600000)) > 0) {
			time %= 3600000;
			sb.append(hours).append("时");
		}
		if ((minutes = (int) (time / 60000)) > 0) {
			time %= 60000;
			sb.append(minutes).append("分");
		}
		if ((seconds = (int) (time / 1000)) > 0) {
			sb.append(seconds).append("秒");
		}
		return sb.toString();
	}

	/**
	 * Stops the current timer if one was started; the reference is kept.
	 */
	public void cancelCountdown(){
		if (countdownTimer != null){
			countdownTimer.cancel();
		}
	}
	
	/**
	 * Starts a one-second timer covering endTime minus serverTime. If endTime fails to parse,
	 * leaving 0, or is not after serverTime, no timer starts.
	 */
	private void startCountdown(String endTime) {
		long endTimeDate = 0;
		try {
			endTimeDate = DateParser.parse(endTime).getTime();
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		long now = serverTime;
		if (endTimeDate > now) {
			countdownTimer = new ChargeCountdownTimer(
					endTimeDate - now, 1000);
			countdownTimer.start();
		}
	}

	/**
	 * Null or unparseable input gives 0, which every caller treats as missing.
	 */
	private long parseTime(String time) {
		long timeDate = 0;
		if (time != null) {
			try {
				timeDate = DateParser.parse(time).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return timeDate;
	}


	/**
	 * CountDownTimer calls back on the thread that started it, here the UI thread, so these
	 * callbacks can touch views directly.
	 */
	class ChargeCountdownTimer extends CountDownTimer {

		public ChargeCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
		}

		/**
		 * When a pre-start countdown for type "2" ends, serverTime jumps to the activity start so
		 * isActivityActive becomes true; a countdown to the activity end then begins and prices
		 * are reapplied. Any other finish, including the end-of-activity countdown, ends the
		 * promotion through onRechargeOver.
		 */
		@Override
		public void onFinish() {
			if (isActivityUpcoming()) {

				if (chargeInfo != null) {
					String activityType = chargeInfo.getActivityType();
					if (activityType != null && activityType.equals("2")) {
						serverTime = parseTime(chargeInfo.getActivityStart());
						startCountdown(chargeInfo.getActivityEnd());
						reapplyCharge();
					}
				}
			} else {
				onRechargeOver();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String countDown = formatCountdown(millisUntilFinished);
			if (isActivityActive()) {
				countdownText.setVisibility(View.VISIBLE);

				countdownText.setText("距离活动结束还有：" + countDown);
			} else {
				countdownText.setVisibility(View.VISIBLE);
				countdownText.setText("距离活动开始还有：" + countDown);
			}
		
		}

	}
	/**
	 * Unless the stored "pay_pwd_switch" is 1, the user goes to password setup first. Otherwise it
	 * charges realCharge = rebate ratio × count; ratio 95 and 20 coins give 1900.
	 */
	protected void onChargeClicked() {

		int switchStatus = PreferenceUtil.getInt(activity,
				"pay_pwd_switch");
		if (1 != switchStatus) {
			//开关状态是关闭，去手机支付密码设置界面。
			openSecuritySetting(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		} else {
			//再去充值
			startRecharge(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, 
					true, (int)(getRebateRatio(chargeCount) * chargeCount));
		}
	}
	
	/**
	 * Stops with a toast when realCharge ≤ 0 or there is no network. Otherwise it builds the
	 * payment bundle: the offered pay types, session identity, realCharge as "amount", and
	 * chargeCount in the product name and "app_ext_2". It then starts the container with function
	 * code 1025 and finishes the host.
	 */
	protected void startRecharge(boolean landscape, boolean isBi, int realCharge) {
		QHStatDo.event("360sdk_360bi_recharge",null);

		if (realCharge<=0) {
			ToastUtil.show(activity, "360币充值个数不能为0");
			return;
		} 

		if (!ConnectionTools.isNetworkAvailable(activity)) {
			ToastUtil
					.show(activity,
							StringResolver
									.resolve(StringResolver.StringKey.network_not_connected)
									+ ","
									+ StringResolver
											.resolve(StringResolver.StringKey.pls_check_net_then_retry));
			return;
		}

		Bundle data = new Bundle();
		List<String> payTypes = new ArrayList<String>();
		payTypes.add("BANK_QUICKPAY");
		payTypes.add("zfb");
		payTypes.add("MOBILE_WEIXIN");
		// The list is filled just above, so this check always passes.
		int payTypeCount = payTypes.size();
		if (payTypeCount > 0) {
			data.putStringArray("pay_type_definition", payTypes.toArray(new String[payTypeCount]));
		}
		data.putBoolean("screen_orientation", landscape);
		data.putString("ui_background_pictrue", "");
		data.putString("qihoo_user_id", UserSession.getUserId());
		data.putString("access_token", UserSession.getAccessToken());

		data.putString("amount", String.valueOf(realCharge));
		data.putString("rate", "1");
		data.putString("product_name", chargeCount + "个360币");
		data.putString("product_id", "36000");
		data.putString("notify_uri", "http://notify.example");
		data.putString("app_name", "充值");
		data.putString("app_user_name", UserSession.getUserName());
		data.putString("app_user_id", UserSession.getUserId());
		// The promotion's ext value is sent only when charge info loaded.
		if (chargeInfo != null) {
		data.putString("app_ext_1", chargeInfo.getAppExt1());
		}
		data.putString("app_ext_2", String.valueOf(chargeCount));
		data.putString("app_order_id", "12354663");
		data.putBoolean("isRecharge", true);
		Intent intent = new Intent();
		intent.putExtras(data);
		intent.putExtra("is_in_sdk_call", true);
		// Each charge registers chargeCallback under a new id; the container reports to that id
		// and chargeCallback forwards to the caller's original id.
		intent.putExtra("callback_id",
				CallbackRegistry.register(chargeCallback));
		intent.putExtra("function_code", 1025);
		intent.putExtra("insdk_version", String.valueOf(424));
		intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		
		activity.startActivity(intent);
		// Finishing the host means this screen is gone once payment starts; results arrive only
		// through chargeCallback.
		activity.finish();
		
	}
	
	/**
	 * 回调界面出现时
	 * @param requestCode
	 * 			回调的requestCode，1009 为设置支付密码界面的请求码
	 * @param resultCode 回调的resultCode
	 * @param data 回调的数据
	 */
	public void setOnresult(int requestCode, int resultCode, Intent data) {
		// Only request code 1009 is handled. Coming back from password setup, it charges when the
		// switch now reads 1; otherwise the user stays on this screen.
		switch (requestCode) {
		case 1009:
			int switchStatus = PreferenceUtil
					.getInt(activity, "pay_pwd_switch");
			if (1 == switchStatus) {
				//开关状态是打开,去充值
				startRecharge(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, true, (int)(getRebateRatio(chargeCount) * chargeCount));
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * Clears the custom box and makes it non-focusable again, so the next tap goes through
	 * onClick, then hides the keyboard. Text is set only when non-empty, to avoid an extra watcher
	 * pass.
	 */
	public void resetAmountInput() {
		if (customAmountEdit != null) {
			PayLogger.log("QihooBiChargeHeader", "realHideInput");
			if (!customAmountEdit.getText().toString().equals("")) {
				customAmountEdit.setText("");
			}
			customAmountEdit.setFocusableInTouchMode(false);
			customAmountEdit.setFocusable(false);
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(customAmountEdit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Only requests the keyboard; onClick makes the box focusable and focuses it first.
	 */
	public void showAmountInput() {
		if (customAmountEdit != null) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(customAmountEdit, 0);
		}
	}

	/**
	 * Portrait banner view that forces its height to width × 78 / 481 with EXACTLY, whatever
	 * height its layout asks for; 962px wide gives 156px tall.
	 */
	public class QihooBiChargeTipImageView extends ImageView {

		public QihooBiChargeTipImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(MeasureSpec
							.getSize(widthMeasureSpec)* 78 / 481,
							MeasureSpec.EXACTLY));
		}
	}

	/**
	 * 35dp centred text shown in place of the content while loading.
	 */
	private View createLoadingTip() {
		LayoutParams loadingTipParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.toPx(mContext, 35));
		loadingTipParams.gravity = Gravity.CENTER;
		loadingTip = new TextView(mContext);
		loadingTip.setLayoutParams(loadingTipParams);
		loadingTip.setGravity(Gravity.CENTER);
		loadingTip.setText(StringResolver.resolve(StringResolver.StringKey.loading_tip));
		loadingTip
				.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.toSp(mContext, 14));
		loadingTip.setTextColor(0xff4b4b47);
		return loadingTip;
	}
	
	/**
	 * 加载充值活动信息，完成后构建界面
	 */
	public void loadChargeInfo() {
		// Shows the loading tip, clears balanceQueried and runs ChargeInfoTask with user id,
		// access token and "2". onComplete stores the result even when it is null, logging errors
		// only, and takes serverTime from it. It then loads presets and builds the content, in
		// that order, because building reads both.
		showLoading();
		balanceQueried = false;
		new ChargeInfoTask(activity, new ResultCallback<ChargeInfoTask.ChargeInfoResult>() {
			@Override
			public void onComplete(int localErrCode, String localErrMsg,
					ChargeInfoTask.ChargeInfoResult result) {
				
				PayLogger.log("QihooBiChargeHeader",
						"localErrCode = ", localErrCode,
						" localErrMsg = ", localErrMsg);
				chargeInfo = result;
				if (chargeInfo != null && chargeInfo.getServerTime() != null) {
					serverTime = parseTime(chargeInfo.getServerTime());
				}
				loadConfigAmounts();
				buildContentAfterSettings();
			}
		}).execute(UserSession.getUserId(), UserSession.getAccessToken(), "2");
	}
	/**
	 * 设置倒计时
	 */
	private void refreshCountdownFromInfo() {
		// Only type "2" gets a countdown: an active promotion counts to its end, and an upcoming
		// one counts to its start, whose onFinish then switches to the end countdown. Type "1",
		// other types and promotions already over start none.
		if (chargeInfo == null) {
			return;
		}
		String activityType = chargeInfo.getActivityType();
		if (activityType == null) {
			return;
		}
		if (activityType.equals("2")) {
			// 倒计时
			if (isActivityActive()) {
				startCountdown(chargeInfo.getActivityEnd());
			} else if (isActivityUpcoming()) {
				startCountdown(chargeInfo.getActivityStart());
			}
		}
	}

	/**
	 * When the stored "pay_pwd_switch" is 2, PayInfoQueryTask first fetches the switches and
	 * writes them to PayPasswordSettings and preferences as 1 or 0. The risk tip and charge gate
	 * then read fresh values; a failed query leaves them as stored.
	 */
	private void buildContentAfterSettings() {
		if (PreferenceUtil.getInt(activity,
				"pay_pwd_switch") == 2) {
			new PayInfoQueryTask(activity, new ResultCallback<PayInfoQueryTask.PayInfoResult>() {

				@Override
				public void onComplete(int localErrCode, String localErrMsg,
						PayInfoQueryTask.PayInfoResult result) {
					hideLoading();
					if (result != null && result.isSuccess()) {
						PayPasswordSettings.setPwdSwitch(result.isPayPwdOpen() ? 1 : 0);
						PayPasswordSettings.setQcoinPwdSwitch(result.isQcoinPwdOpen() ? 1 : 0);
						PreferenceUtil.putInt(activity, "pay_pwd_switch", result.isPayPwdOpen() ? 1 : 0);
						PreferenceUtil.putInt(activity, "qcoin_pwd_switch", result.isQcoinPwdOpen() ? 1 : 0);
					}

					// The order matters. The risk section goes first, and the balance row comes
					// before the amount panel because the panel uses discountText. selectPayType
					// needs the balance widgets, and the countdown comes last so countdownText
					// exists.
					contentLayout.removeAllViews();
					addRiskSection();
					createBalanceRow();
					createChargeAmountPanel();
					selectPayType("360bi");
					refreshCountdownFromInfo();
				}
			}).execute(UserSession.getUserId());
		} else {

			// Same rebuild as the query path, run right away because the stored switch is already
			// 0 or 1.
			hideLoading();
			contentLayout.removeAllViews();
			addRiskSection();
			createBalanceRow();
			createChargeAmountPanel();
			selectPayType("360bi");
			refreshCountdownFromInfo();
		}
	}

	
	/**
	 * The loading tip and the content layer are always in opposite states.
	 */
	private void showLoading() {
		loadingTip.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
	}

	private void hideLoading() {
		loadingTip.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}
}
