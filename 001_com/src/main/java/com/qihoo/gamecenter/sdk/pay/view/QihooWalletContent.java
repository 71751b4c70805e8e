/*
 * Builds a vertical wallet panel made of four parts: a payment-password risk banner that can be
 * hidden, a coupon row, a coin-balance row with a spinner and a refresh button, and a charge
 * section with a recharge button, a promotion tip and a cached ad banner. The constructor lays
 * everything out once. It uses the server time from the order info as the fixed clock for every
 * promotion and ad window check. queryBalance drives the balance row: it shows the spinner, runs a
 * background request, stores the result in qibBalance and reports it to an optional
 * OnQueryListener. Taps on the coupon row, the recharge button and the ad banner log a statistics
 * event and open a container activity or a link page.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.dialog.PasswordForgetDialog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask.BalanceQueryResult;
import com.qihoo.gamecenter.sdk.pay.task.ChargeInfoTask.ChargeAdItem;
import com.qihoo.gamecenter.sdk.pay.task.ChargeInfoTask.ChargeInfoResult;
import com.qihoo.gamecenter.sdk.pay.util.DateParser;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.text.ParseException;

/**
 * The panel is its own click listener, but only the recharge button and the ad image are routed to
 * onClick. The coupon row and the refresh button use their own anonymous listeners.
 */
public class QihooWalletContent extends LinearLayout implements
		OnClickListener {
	private static final String TAG = "QihooWalletContent";

	/**
	 * queryBalance calls onQueryStart before each request and onQueryResult once the request
	 * finishes. isCallerQuery receives the toast flag the caller passed. No extras are sent from
	 * this class.
	 */
	public interface OnQueryListener {
		public void onQueryStart();
		public void onQueryResult(String payType, long balance, boolean isCallerQuery, String... extras);
	}

	private Activity activity;
	private LinearLayout loadingLayout;
	private ImageView loadingIcon;
	private ImageView bgIcon;
	private CustButton chargeButton;
	private FrameLayout iconFrame;
	private TextView tipText;
	private TextView balanceText;
	private TextView qibLabelView;
	private ImageView adImage;
	// -999999999L 表示余额未查询或查询失败
	private long qibBalance = -999999999L;
	private ImageButton refreshButton;
	/**
	 * Holds only the latest balance request. A new query cancels it before starting another.
	 */
	private AsyncTask queryTask;
	private OnQueryListener queryListener;
	private PayResources resLoader;
	private ChargeInfoResult orderInfo;
	/**
	 * Cache file path of the first ad image. It stays null when there are no ads or the first ad
	 * has no image URL, and showAd then shows nothing.
	 */
	private String adPath = null;
	private String payType;

	private boolean pending = false;

	/**
	 * Server time in milliseconds, taken once in the constructor. It stays 0 when the order info
	 * has no time or the time cannot be parsed. It never advances, so a download that ends later
	 * is still judged against this moment.
	 */
	private long currentTime = 0;

	/**
	 * Used only by the public constructor through this(activity), so that every instance also gets
	 * activity, resources and order info.
	 */
	private QihooWalletContent(Context context) {
		super(context);
	}

	public QihooWalletContent(Activity activity, ChargeInfoResult orderInfo) {
		this(activity);
		this.activity = activity;
		resLoader = PayResources.getInstance(activity);
		this.orderInfo = orderInfo;
		// The server time must be parsed before buildChargeSection, because the promotion and ad
		// period checks read currentTime.
		if (this.orderInfo != null && this.orderInfo.getServerTime() != null)
			currentTime = parseTime(this.orderInfo.getServerTime());
		// The order matters: buildLayout adds the banner and rows first, so the charge section
		// added by buildChargeSection stacks below them in this vertical layout.
		buildLayout();
		buildChargeSection();
	}

	private void buildLayout() {
		// 设置总体布局样式
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		setOrientation(LinearLayout.VERTICAL);

		// 风险提示
		addView(createRiskTip());
		// An empty 12dp view that spaces the banner from the coupon row.
		LinearLayout gapLayout = new LinearLayout(activity);
		ViewGroup.LayoutParams gapLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, DisplayUtil.dipToPx(activity, 12));
		gapLayout.setLayoutParams(gapLayoutParams);
		addView(gapLayout);
		// 46dp leaves room for the 45dp coupon row plus the 1dp separator added below it.
		LayoutParams qibLayoutParam = new LayoutParams(
				LayoutParams.FILL_PARENT, DisplayUtil.dipToPx(activity, 46));
		LinearLayout bgLayout = new LinearLayout(activity);
		bgLayout.setLayoutParams(qibLayoutParam);
		bgLayout.setOrientation(LinearLayout.VERTICAL);
		bgLayout.setBackgroundColor(Color.WHITE);
		addView(bgLayout);
		RelativeLayout qibLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams qibLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DisplayUtil.dipToPx(activity, 45));
		qibLayout.setLayoutParams(qibLayoutParams);
		qibLayout.setPadding(DisplayUtil.dipToPx(activity, 10), 0,
				DisplayUtil.dipToPx(activity, 10), 0);
		bgLayout.addView(qibLayout);

		// cutline
		bgLayout.addView(createSeparator(activity));

		// 游戏代金券布局
		qibLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				QHStatDo.event("360sdk_wallet_coupon_click", null);
				// The current orientation is passed on so the opened page can match it. The
				// network check happens inside openCouponPage.
				openCouponPage(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			}
		});

		RelativeLayout.LayoutParams qibInfoLayoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 equals RelativeLayout.TRUE, so these rules pin the label group to the left edge and
		// center it vertically.
		qibInfoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		qibInfoLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		LinearLayout qibInfoLayout = new LinearLayout(activity);
		qibInfoLayout.setLayoutParams(qibInfoLayoutParam);
		qibInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
		qibLayout.addView(qibInfoLayout);
		ImageView qibIcon = new ImageView(mContext);
		qibIcon.setLayoutParams(new LinearLayout.LayoutParams(
				DisplayUtil.dipToPx(activity, 30),
				DisplayUtil.dipToPx(activity, 30)));
		resLoader.setIcon((View) qibIcon, 1073741974);
		qibInfoLayout.addView(qibIcon);
		TextView textView = new TextView(activity);
		textView.setTextColor(0xFF333333);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(
				activity, 14));
		textView.setPadding(DisplayUtil.dipToPx(activity, 5), 0, 0, 0);
		textView.setText("游戏代金券");
		qibInfoLayout.addView(textView);

		LinearLayout rightLayout = new LinearLayout(activity);
		RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		rightLayout.setLayoutParams(rightLayoutParams);
		rightLayout.setGravity(Gravity.CENTER);
		qibLayout.addView(rightLayout);

		LinearLayout.LayoutParams rightLayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		qibLabelView = new TextView(activity);
		qibLabelView.setLayoutParams(rightLayoutParam);
		// The view id is the enum ordinal, so any other view given the same ordinal-based id would
		// collide with it.
		qibLabelView.setId(PayViewId.QIB_LABEL_ID.ordinal());
		qibLabelView
				.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(
						activity, 12));
		qibLabelView.setTextColor(Color.parseColor("#999999"));
		rightLayout.addView(qibLabelView);
		// This local shadows the loadingLayout field. The coupon row's indicator is therefore
		// never shown, hidden or animated by showLoading or hideLoading, and it stays visible with
		// a static icon.
		LinearLayout loadingLayout = new LinearLayout(activity);
		loadingLayout.setPadding(DisplayUtil.dipToPx(activity, 5), 0, 0, 0);
		loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams loadingIconParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The field is assigned here first, then reassigned in createBalanceRow, which runs at the
		// end of this method. Afterwards loadingIcon refers to the balance row's icon, and that is
		// the one showLoading animates.
		loadingIcon = new ImageView(activity);
		loadingIcon.setLayoutParams(loadingIconParams);
		resLoader.setIcon((View) loadingIcon, 1073741983);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.addView(loadingIcon);
		rightLayout.addView(loadingLayout);

		addView(createBalanceRow());
	}
	
	/**
	 * Returns a 1dp grey line that fills the width, indented 5dp on the left.
	 */
	private View createSeparator(Activity activity) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(activity, 1));
		params.leftMargin = DisplayUtil.dipToPx(activity, 5);
		View cutImage = new ImageView(activity);
		cutImage.setLayoutParams(params);
		cutImage.setBackgroundColor(0xFFDFDFDF);
		
		return cutImage;
	}

	// 支付密码风险告
	LinearLayout riskLayout;
	TextView riskTipText;

	private View createRiskTip() {
		riskLayout = new LinearLayout(activity);
		LayoutParams riskParmes = new LayoutParams(LayoutParams.FILL_PARENT,
				DisplayUtil.dipToPx(activity, 50));
		riskLayout.setBackgroundColor(0xFFFFF7F0);
		riskLayout.setLayoutParams(riskParmes);
		riskLayout.setVisibility(View.GONE);
		riskLayout.setOrientation(LinearLayout.VERTICAL);
		// A 1px transparent top spacer. Together with the 48dp text and the 1dp bottom line it
		// roughly fills the 50dp banner.
		View holder = new View(activity);
		LayoutParams holderParmes = new LayoutParams(LayoutParams.FILL_PARENT,
				1);
		holderParmes.gravity = Gravity.TOP;
		holder.setLayoutParams(holderParmes);
		holder.setBackgroundColor(0x00FFFFFF);
		riskLayout.addView(holder);

		riskTipText = new TextView(activity);
		LayoutParams riskTextParams = new LayoutParams(
				LayoutParams.FILL_PARENT, DisplayUtil.dipToPx(activity, 48));
		riskTextParams.setMargins(DisplayUtil.dipToPx(activity, 10), 0,
				DisplayUtil.dipToPx(activity, 10), 0);
		riskTipText.setLayoutParams(riskTextParams);
		riskTipText.setPadding(0, DisplayUtil.dipToPx(activity, 6), 0, 0);
		riskTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				DisplayUtil.spToPx(activity, 12));
		riskTipText.setTextColor(0xFF666666);
		riskTipText.setGravity(Gravity.CENTER_VERTICAL);
		riskTipText
				.setText(Html
						.fromHtml("<p>您的账户存在风险，为了提升安全性请<font color='#3a6ed9'>设置手机支付密码&gt;</font></p>"));
		riskLayout.addView(riskTipText);

		holder = new View(activity);
		holderParmes = new LayoutParams(LayoutParams.FILL_PARENT,
				DisplayUtil.dipToPx(activity, 1));
		holderParmes.gravity = Gravity.BOTTOM;
		holder.setLayoutParams(holderParmes);
		holder.setBackgroundColor(0xFFDDDDDD);
		riskLayout.addView(holder);

		riskTipText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the tip opens the password dialog. The banner is hidden only if, after
				// any dialog action, the password settings report the switch as 1.
				PasswordForgetDialog forgetDialog = new PasswordForgetDialog(
						activity);
				forgetDialog.setActionListener(new PayActionListener() {

					@Override
					public void onAction(int action, View dialog,
							Object... objects) {
						if (1 == PayPasswordSettings
								.getPwdSwitch()) {
							riskLayout.setVisibility(View.GONE);
						}
					}
				});
				forgetDialog.show(false);
			}
		});

		// The banner starts hidden and is shown unless the stored preference "pay_pwd_switch"
		// equals 1. A missing preference counts as not set, if getInt returns a default other than
		// 1.
		if (1 != PreferenceUtil.getInt(activity, "pay_pwd_switch")) {
			riskLayout.setVisibility(View.VISIBLE);
		}
		return riskLayout;
	}

	/**
	 * 构建360币信息布局
	 */
	private View createBalanceRow() {
		LinearLayout bgLayout = new LinearLayout(activity);
		LayoutParams bgLayoutParam = new LayoutParams(
				LayoutParams.FILL_PARENT, DisplayUtil
						.dipToPx(activity, 45));
		bgLayout.setBackgroundColor(Color.WHITE);
		bgLayout.setPadding(DisplayUtil.dipToPx(activity, 10), 0,
				DisplayUtil.dipToPx(activity, 10), 0);
		bgLayout.setLayoutParams(bgLayoutParam);

		RelativeLayout qiblayout = new RelativeLayout(activity);
		qiblayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				DisplayUtil.dipToPx(activity, 45)));
		bgLayout.addView(qiblayout);

		RelativeLayout.LayoutParams qibInfoLayoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		qibInfoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		qibInfoLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		LinearLayout qibInfoLayout = new LinearLayout(activity);
		qibInfoLayout.setLayoutParams(qibInfoLayoutParam);
		qibInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
		qiblayout.addView(qibInfoLayout);
		ImageView qibIcon = new ImageView(mContext);
		qibIcon.setLayoutParams(new LinearLayout.LayoutParams(
				DisplayUtil.dipToPx(activity, 30),
				DisplayUtil.dipToPx(activity, 30)));
		resLoader.setIcon((View) qibIcon, 1073742003);
		qibInfoLayout.addView(qibIcon);
		TextView textView = new TextView(activity);
		textView.setLayoutParams(qibInfoLayoutParam);
		textView.setTextColor(0xFF333333);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(
				activity, 14));
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(DisplayUtil.dipToPx(activity, 5), 0, 0, 0);
		textView.setText("360币余额");
		qibInfoLayout.addView(textView);

		LinearLayout rightLayout = new LinearLayout(activity);
		RelativeLayout.LayoutParams rightLayoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		rightLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		rightLayout.setLayoutParams(rightLayoutParam);
		rightLayout.setGravity(Gravity.CENTER);
		qiblayout.addView(rightLayout);

		LinearLayout.LayoutParams balanceLayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		balanceText = new TextView(activity);
		balanceText.setLayoutParams(balanceLayoutParam);
		// 先设置为隐藏，在查询余额后显示
		balanceText.setVisibility(View.GONE);
		balanceText.setId(PayViewId.QIB_BALANCE_ID.ordinal());
		balanceText.setText("无");
		balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil
				.spToPx(activity, 12));
		balanceText.setTextColor(Color.parseColor("#999999"));
		rightLayout.addView(balanceText);

		// loading动画
		loadingLayout = new LinearLayout(activity);
		loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The frame stacks the background icon under the spinning icon, and the two are shown and
		// hidden together.
		iconFrame = new FrameLayout(activity);
		LinearLayout.LayoutParams frameParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconFrame.setLayoutParams(frameParam);
		loadingLayout.addView(iconFrame);
		// 背景图片
		FrameLayout.LayoutParams bgIconParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView bgIcon = new ImageView(activity);
		bgIcon.setLayoutParams(bgIconParam);
		bgIcon.setScaleType(ScaleType.FIT_XY);
		resLoader.setIcon(bgIcon, 1073741996);
		iconFrame.addView(bgIcon);
		bgIcon.setVisibility(View.GONE);
		this.bgIcon = bgIcon;

		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// No image is set here. showLoading assigns the spinner image each time it runs.
		loadingIcon = new ImageView(activity);
		loadingIcon.setLayoutParams(imgParams);
		loadingLayout.setVisibility(View.GONE);
		loadingLayout.setGravity(Gravity.CENTER);
		iconFrame.addView(loadingIcon);
		rightLayout.addView(loadingLayout);

		LinearLayout.LayoutParams refreshBtnParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshBtnParam.leftMargin = DisplayUtil.dipToPx(activity, 3);
		refreshButton = new ImageButton(activity);
		refreshButton.setLayoutParams(refreshBtnParam);
		// The refresh button stays hidden until the first query calls showLoading. After that it
		// remains visible.
		refreshButton.setVisibility(View.GONE);
		resLoader.setIcon((View) refreshButton, 1073741873,
				1073741874, 1073741873);
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing false means a successful refresh shows the success toast.
				refreshBalance(false);
			}
		});
		rightLayout.addView(refreshButton);

		return bgLayout;
	}

	/**
	 * queryBalance updates the balance text only if this value matches the balance pay type when
	 * the callback runs. Set it before the result arrives.
	 */
	public void setPayType(String payType) {
		this.payType = payType;
	}

	/**
	 * 显示动画
	 */
	private void showLoading() {
		// Builds an endless rotation around the icon's center: one full turn every 1000 ms with
		// constant speed. The spinner stays up until hideLoading clears the animation.
		resLoader.setIcon((View) loadingIcon, 1073741995);
		RotateAnimation loadingAnim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		loadingAnim.setRepeatCount(-1);
		loadingAnim.setDuration(1000);
		loadingAnim.setInterpolator(new LinearInterpolator());
		refreshButton.setVisibility(View.VISIBLE);
		loadingIcon.setAnimation(loadingAnim);
		balanceText.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		bgIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏动画
	 */
	public void hideLoading() {
		// Swaps the spinner for the balance text and stops the rotation. It is public, so a caller
		// can end loading when the callback skips the text update because the pay type does not
		// match.
		loadingLayout.setVisibility(View.GONE);
		balanceText.setVisibility(View.VISIBLE);
		refreshButton.setEnabled(true);
		loadingIcon.clearAnimation();
		bgIcon.setVisibility(View.GONE);
	}

	/**
	 * 获取用户360币余额
	 * 
	 * @param toast
	 *            为false时提示查询成功
	 */
	public void queryBalance(final boolean toast) {
		// Cancelling with interruption stops the previous request, so an older response does not
		// overwrite the newer one.
		if (queryTask != null) {
			queryTask.cancel(true);
		}
		PayLogger.log(TAG, "qid = " + UserSession.getQihooUserId());
		// Resets to the sentinel so hasBalance reports false while the request is in flight.
		qibBalance = -999999999L;
		showLoading();
		if (queryListener != null) {
			queryListener.onQueryStart();
		}

		queryTask = new BalanceQueryTask(activity,
				new ResultCallback<BalanceQueryResult>() {
					@Override
					public void onComplete(int status, String msg,
							BalanceQueryResult result) {
						// Resetting again inside the callback means every path except a successful
						// result leaves the sentinel. A non-zero status, a null result and an
						// unsuccessful result each end as "unknown".
						qibBalance = -999999999L;
						if (status != 0) {
							ToastUtil.show(
									mContext,
									StringResolver
											.resolve(StringKey.network_not_connected),
									Toast.LENGTH_SHORT, Gravity.BOTTOM);
						} else {
							if (result == null) {
								PayLogger.log(TAG, "360币余额查询失败, HttpResp is null!");
								ToastUtil
										.show(activity,
												StringResolver
														.resolve(StringKey.qib_query_fail));
							} else {
								if (result.isSuccess()) {
									qibBalance = result.getBalance();
									// hasBalance is true here unless the server returned the
									// sentinel value itself. For example, a server balance of 3 is
									// stored as 300.
									if (hasBalance()) {
										qibBalance *= 100;
									}
									// The flag is inverted: false shows the success toast and true
									// stays silent. Failures show a toast either way.
									if (!toast) {
										ToastUtil
												.show(activity,
														StringResolver
																.resolve(StringKey.qib_query_success));
									}
								} else {
									PayLogger.log(TAG, "360币余额查询失败, ErrCode: ", result.getErrCode());
									ToastUtil
											.show(activity,
													StringResolver
															.resolve(StringKey.qib_query_fail));
								}
							}
						}
						if ("360bi".equalsIgnoreCase(payType)) {
							balanceText
									.setText(qibBalance == -999999999L ? "查询失败"
											: (qibBalance / 100 + "个"));
							// These branches set the final text. The sentinel gives "查询失败", 0
							// gives "无", and a stored 300 gives 300 / 100 = 3, shown as "3个".
							// Integer division drops any remainder below 100.
							if (qibBalance == -999999999L) {
								balanceText.setText("查询失败");
							} else if (qibBalance == 0) {
								balanceText.setText("无");
							} else {
								balanceText.setText((qibBalance / 100) + "个");
							}
							hideLoading();
							refreshButton.setVisibility(View.VISIBLE);
						}
						// The listener always gets the scaled balance or the sentinel, together
						// with the caller's flag. This happens whether or not the pay type
						// matched.
						if (queryListener != null) {
							queryListener.onQueryResult("360bi", qibBalance, toast);
						}
					}
				}).execute(UserSession.getQihooUserId(), UserSession.getAccessToken());
	}

	/**
	 * 重新获取用户360币余额
	 * 
	 * @param toast
	 *            为false时提示查询成功
	 * @deprecated use #queryBalance(boolean) instead.
	 */
	@Deprecated
	public void refreshBalance(final boolean toast) {
		queryBalance(toast);
	}

	public void setOnQueryListener(OnQueryListener listener) {
		this.queryListener = listener;
	}

	/**
	 * @return 余额是否已查询成功
	 */
	public boolean hasBalance() {
		// Only the sentinel counts as "no balance". A real balance of 0 still returns true.
		return qibBalance != -999999999L;
	}

	/**
	 * 构建充值布局
	 */
	private void buildChargeSection() {
		LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout root = new LinearLayout(activity);
		root.setPadding(DisplayUtil.dipToPx(activity, 10), 0,
				DisplayUtil.dipToPx(activity, 10), 0);
		root.setLayoutParams(rootLayoutParams);
		root.setOrientation(LinearLayout.VERTICAL);
		addView(root);

		// 充值布局
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DisplayUtil.dipToPx(activity, 45));
		// A 25dp top margin separates the recharge button from the balance row.
		buttonParams.topMargin = DisplayUtil.dipToPx(activity, 25);
		chargeButton = new CustButton(activity);
		chargeButton.setLayoutParams(buttonParams);
		chargeButton.setTextColor(Color.WHITE);
		chargeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.spToPx(activity, 14));
		resLoader.setIcon(chargeButton, -1073741735, -1073741734,
				-1073741735);
		chargeButton.setText("充值360币");
		chargeButton.setNormalStyle();
		chargeButton.setPressedStyle();
		chargeButton.setOnClickListener(this);
		root.addView(chargeButton);

		LayoutParams infoLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Weight 1 makes this block take the remaining height. Bottom gravity then pushes the tip
		// and the ad image to the bottom edge, with a 10dp margin.
		infoLayoutParams.weight = 1;
		infoLayoutParams.bottomMargin = DisplayUtil.dipToPx(activity, 10);
		LinearLayout infoLayout = new LinearLayout(activity);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setLayoutParams(infoLayoutParams);
		infoLayout.setGravity(Gravity.BOTTOM);

		// 可参与活动提示
		tipText = new TextView(activity);
		tipText.setTextColor(0xFFFF6C00);
		tipText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				DisplayUtil.dipToPx(activity, 16)));

		// Inside the promotion window the tip appears only when the tip flag is "1". With another
		// flag the TextView keeps its default visibility but shows no text. Outside the window it
		// is INVISIBLE, so it still reserves its 16dp height.
		if (isInPromoPeriod()) {
			if (orderInfo.getTipFlag() != null
					&& orderInfo.getTipFlag().equals("1")) {
				tipText.setVisibility(View.VISIBLE);
				tipText.setText(orderInfo.getTipText());
			}
		} else {
			tipText.setVisibility(View.INVISIBLE);
		}
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.spToPx(activity, 13.3f));
		infoLayout.addView(tipText);

		// 活动图
		LayoutParams adImgParam = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// This image view forces its height from its width, so the banner keeps a fixed aspect.
		adImage = new QihooBiChargeTipImageView(activity);
		adImage.setLayoutParams(adImgParam);
		adImage.setVisibility(View.GONE);
		if (orderInfo != null) {
			ChargeAdItem[] ads = orderInfo.getAdItems();
			if (ads != null && ads.length > 0) {
				String adUrl = ads[0].getImageUrl();
				if (adUrl != null) {
					// The file name is derived from the image URL. The same URL therefore maps to
					// the same cache file, and later panels reuse the download.
					adPath = activity.getCacheDir() + "/"
							+ PasswordEncoder.encode(adUrl);
					File f = new File(adPath);
					// A cached file is shown at once, subject to the ad window. Otherwise it is
					// downloaded and showAd runs when the download ends. An empty URL string skips
					// the download in downloadAd.
					if (f.exists()) {
						showAd();
					} else {
						downloadAd(ads[0].getImageUrl(), adPath);
					}
				}
			}
		}

		adImage.setOnClickListener(this);
		infoLayout.addView(adImage);
		root.addView(infoLayout);
	}

	public class QihooBiChargeTipImageView extends ImageView {

		public QihooBiChargeTipImageView(Context context) {
			super(context);
		}

		// 高度按宽度的 78/481 固定
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Integer math: a 962px width gives 962 * 78 / 481 = 156px, applied as an exact
			// height.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec)
					* 78 / 481, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	// 显示活动图
	private void showAd() {
		// The window check comes first, so an expired ad is hidden even if its file exists. Inside
		// the window, the image shows only if the cache file is present.
		if (isAdInPeriod()) {
			if (adPath != null && new File(adPath).exists()) {
				QHStatDo.event("360sdk_wallet_show_ad", null);

				Drawable d = new BitmapDrawable();
				// createFromPath yields the drawable that is actually shown. If it returns null,
				// the view is made visible with no image.
				d = BitmapDrawable.createFromPath(adPath);
				adImage.setImageDrawable(d);
				adImage.setVisibility(View.VISIBLE);
			}
		} else {
			adImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 下载活动图片
	 */
	private void downloadAd(String url, String savePath) {
		// Blank URLs are ignored. The background step checks both arguments again after getArg.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		PayLogger.log(TAG, "ad picture Path: ", savePath);
		// The executor is created on the calling thread and captured by the task for use in the
		// background.
		final HttpExecutor executor = HttpExecutor.newInstance(activity);

		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... args) {
				String url = DisplayUtil.getArg(0, args);
				String savePath = DisplayUtil.getArg(1, args);

				if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
					return "Url or savePath is null";
				}

				// The string returned from the download is not used afterwards. onPostExecute
				// relies on showAd checking whether the file now exists.
				return executor.downloadToFile(url, savePath);
			}

			@Override
			protected void onPostExecute(String result) {
				PayLogger.log(TAG, "");
				// This runs on the UI thread after the download, and it is the only place where a
				// freshly downloaded ad gets shown.
				showAd();
			}
		};

		asyncTask.execute(url, savePath);
	}

	@Override
	public void onClick(View view) {
		PayLogger.log(TAG, "click = ", view);
		// Recharge uses the same statistics event name as the ad tap below.
		if (view == chargeButton) {
			QHStatDo.event("360sdk_wallet_qihoobi_click", null);
			openQihooBiCharge(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		} else if (view == adImage && isAdInPeriod()) {
			// 跳转到活动页面
			QHStatDo.event("360sdk_wallet_qihoobi_click", null);
			// isAdInPeriod returned true, which already ensures that orderInfo is non-null and has
			// at least one ad, so index 0 exists here. Blank link URLs are ignored.
			String url = orderInfo.getAdItems()[0].getLinkUrl();
			if (url != null && !url.trim().equals("")) {
				openAdLink(url.trim());
			}
		}
	}

	private void openAdLink(String url) {
		// 启动活动页面
		Intent intent = new Intent();
		BBSHelper.openBbs(activity, intent, url, "huodong");
	}

	/**
	 * Returns true only inside a valid promotion window measured at server time. An unknown start
	 * or end, parsed as 0, disables the tip. For example, start 1000, end 2000 and now 1000 gives
	 * true, while now 2000 gives false.
	 */
	private boolean isInPromoPeriod() {
		if (orderInfo == null) {
			return false;
		}

		long now = currentTime;
		long promoStart = parseTime(orderInfo.getActivityStart());
		long promoEnd = parseTime(orderInfo.getActivityEnd());

		if (promoStart == 0 || promoEnd == 0) {
			return false;
		} else {
			// The start is inclusive and the end is exclusive. If the server time is missing, now
			// is 0 and the check fails for any real start time.
			return (promoStart <= now && now < promoEnd);
		}
	}

	/**
	 * Reads only the first ad's window. A missing order, an empty ad list, or an unparsable start
	 * or end means no ad.
	 */
	private boolean isAdInPeriod() {
		if (orderInfo == null) {
			return false;
		}

		long now = currentTime;
		long adStart = 0;
		long adEnd = 0;
		ChargeAdItem[] ads = orderInfo.getAdItems();
		if (ads != null && ads.length > 0) {
			adStart = parseTime(ads[0].getStartTime());
			adEnd = parseTime(ads[0].getEndTime());
			if (adStart == 0 || adEnd == 0) {
				return false;
			}
		} else {
			return false;
		}

		// Both bounds are exclusive here. This differs from the promotion check, where an ad
		// starting exactly at now is already on.
		return (adStart < now && now < adEnd);
	}

	/**
	 * Returns epoch milliseconds. Null or unparsable input gives 0, which the period checks treat
	 * as "no window".
	 */
	private long parseTime(String time) {
		long millSeconds = 0;
		try {
			if (time != null) {
				millSeconds = DateParser.parse(time).getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millSeconds;
	}

	/**
	 * 打开360币直充页面
	 */
	protected void openQihooBiCharge(boolean isLandscape) {
		// Without a network, a combined "not connected, check and retry" toast is shown and
		// nothing is opened.
		if (!ConnectionTools.isNetworkAvailable(activity)) {
			ToastUtil
					.show(activity, StringResolver
							.resolve(StringKey.network_not_connected)
							+ ","
							+ StringResolver
									.resolve(StringKey.pls_check_net_then_retry));
			return;
		}
		// Starts the container activity by class name within the calling app's package. The extras
		// tell it the orientation, that the call comes from the SDK, and which function code to
		// show.
		Intent intent = new Intent();
		intent.putExtra("screen_orientation", isLandscape);
		intent.putExtra("is_in_sdk_call",
				true);
		intent.putExtra(
				"function_code",
				1029);
		intent.putExtra("insdk_version",
				String.valueOf(424));
		intent.setClassName(activity,
				"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		activity.startActivity(intent);
	}

	protected void openCouponPage(boolean isLandscape) {
		if (!ConnectionTools.isNetworkAvailable(activity)) {
			ToastUtil
					.show(activity, StringResolver
							.resolve(StringKey.network_not_connected)
							+ ","
							+ StringResolver
									.resolve(StringKey.pls_check_net_then_retry));
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("screen_orientation", isLandscape);
		intent.putExtra("is_in_sdk_call",
				true);
		intent.putExtra(
				"function_code",
				1031);
		intent.putExtra("insdk_version",
				String.valueOf(424));
		// Unlike the recharge page, the coupon page also gets the current user id and access token
		// in its intent.
		intent.putExtra("qihoo_user_id", UserSession.getQihooUserId());
		intent.putExtra("access_token", UserSession.getAccessToken());
		intent.setClassName(activity,
				"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		activity.startActivity(intent);
	}

}
