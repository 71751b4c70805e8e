/*
 * Builds a vertical coupon screen in code: a tab bar that stays hidden, a row for redeeming a
 * coupon code, and a list area that shows usable coupons or, on request, unusable ones made of a
 * "future" series followed by a "history" series. A full refresh starts at reloadCoupons, which
 * fetches the totals first and then loads the first page of usable coupons or goes to the
 * promotion lookup. Every loader shares one coupons list that backs the adapter, and one isLoading
 * flag that showLoading sets, hideLoading clears and the loaders check before starting. Pages hold
 * 20 records, and a shorter page or reaching a fetched total marks a series as complete and swaps
 * the more button for a no-more label.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.adapter.CouponRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.ExchangeCouponTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryCouponTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryCouponTotalTask;
import com.qihoo.gamecenter.sdk.suspend.image.ImageLoader;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalListItemLayout;
import com.qihoo.gamecenter.sdk.suspend.request.FloatAdCallback;
import com.qihoo.gamecenter.sdk.suspend.request.PersonalInfoTask;
import com.qihoo.gamecenter.sdk.suspend.request.model.FloatAdItem;
import com.qihoo.gamecenter.sdk.suspend.request.model.PersonalInfo;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.util.MessageHelper;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

/**
 * Acts as its own list scroll listener. The list footers and the standalone unusable button all
 * route to footerClickListener, and the two tab views route to tabClickListener.
 */
public class QiHooCouponRecordView extends LinearLayout implements AbsListView.OnScrollListener {

	private PayResources resHelper;
	private boolean landscape;
	/**
	 * Used for every view, task and system service created here. It is assigned only by the
	 * three-argument constructor.
	 */
	private Context mContext;

	private LinearLayout exchangeArea;

	/**
	 * A custom list that supplies its own adapter and footer views. createRecordList pulls these
	 * out so the loaders can toggle them.
	 */
	private CouponRecordListView recordList;
	private TextView loadingFooter;
	private TextView loadingTip;
	private TextView emptyText;
	private TextView unusableToggle;
	private TextView moreButton;
	private TextView noMoreText;
	private CouponRecordAdapter recordAdapter;
	/**
	 * The backing list handed to the adapter for whatever is on screen: usable coupons, or future
	 * coupons followed by history coupons. Loads append to it, offset-zero loads clear it, and a
	 * redeemed coupon is inserted at index 0.
	 */
	private ArrayList coupons;
	private EditTextWithDelete codeInput;
	private Button exchangeButton;
	private QueryCouponTask queryCouponTask;
	private QueryCouponTask queryFutureCouponTask;
	private QueryCouponTask queryHistoryCouponTask;
	private ExchangeCouponTask exchangeTask;

	/**
	 * The single busy flag for all loaders. loadUsableCoupons and loadFutureCoupons return at once
	 * while it is set. loadHistoryCoupons returns only if it is set and the future series is not
	 * yet complete.
	 */
	private boolean isLoading = false;
	private boolean allUsableLoaded = false;

	private TextView currentTab;
	private TextView historyTab;
	private ImageView currentIndicator;
	private ImageView historyIndicator;

	/**
	 * The unusable view is stitched from two server series. Each is kept apart so it can be paged
	 * by its own size, while coupons holds both in order.
	 */
	private ArrayList futureCoupons;
	private ArrayList historyCoupons;
	private TextView unusableButton;

	private boolean allFutureLoaded = false;
	private boolean allHistoryLoaded = false;

	/**
	 * Totals reported by loadCouponTotal. usableCount and historyCount let a page that ends
	 * exactly on the total count as the last one, even when the page is full.
	 */
	private int usableCount = 0;
	private int futureCount = 0;
	private int historyCount = 0;
	/**
	 * Set to 1 by the current tab and to 3 by the history tab. The initial value matches the
	 * current tab, which starts highlighted.
	 */
	private int usingCount = 1;

	/**
	 * Records which mode the list shows. footerClickListener reads it to decide what the toggle
	 * and the more button load.
	 */
	private boolean showingUsable = true;

	/*--------------------------广告处理--------------------------*/
	View adItemView;
	ImageView adIcon;
	TextView adTitle;
	TextView adDescription;
	ImageView adBadge;
	Button adActionButton;
	String adSource;
	/**
	 * The promotion last passed to showAd. The action button reads it, so a click before any
	 * promotion arrives only records the stat event.
	 */
	FloatAdItem adItem;
	private PersonalInfoTask adLoader;
	LinearLayout adContainer;

	/**
	 * Builds no child views and leaves every field at its default. The loading methods rely on the
	 * views created by the other constructor.
	 */
	public QiHooCouponRecordView(Context context) {
		super(context);
	}

	public QiHooCouponRecordView(Context context, Intent intent, Handler handler) {
		super(context);
		mContext = context;
		resHelper = PayResources.getInstance(context);
		// Read with a default of true when the extra is absent.
		landscape = intent.getBooleanExtra("screen_orientation", true);

		coupons = new ArrayList();
		futureCoupons = new ArrayList();
		historyCoupons = new ArrayList();
		setOrientation(VERTICAL);
		setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// The order of these calls sets the vertical stacking: the tab bar and its divider on top,
		// then the exchange row, then the weighted list area that takes the remaining height.
		initTabs();
		initExchangeView();
		initListArea();
	}

	/**
	 * A 12dp light grey strip that separates sections.
	 */
	private View createDivider(Context context) {
		LinearLayout divder = new LinearLayout(context);
		divder.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DisplayUtil.toPx(context, 12)));
		divder.setBackgroundColor(0xfff2f2f2);
		return divder;
	}

	/**
	 * Builds two text tabs, each with an underline indicator. The current tab starts highlighted
	 * and the history indicator starts hidden.
	 */
	private void initTabs() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.toPx(mContext, 40));
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		LinearLayout tabs = new LinearLayout(mContext);
		tabs.setLayoutParams(lp);
		tabs.setOrientation(HORIZONTAL);

		// 标签栏始终隐藏
		tabs.setVisibility(View.GONE);

		// Only the bar itself is gone. The divider added next still shows, and the tab views keep
		// their listeners.
		addView(tabs);
		addView(createDivider(mContext));

		LinearLayout.LayoutParams tabsLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.toPx(mContext, 38));
		// One params object is shared by both tab columns and both tab texts. Each column
		// therefore gets weight 1, and the two split the bar's width evenly.
		tabsLayoutParams.weight = 1f;

		LinearLayout currentTabLayout = new LinearLayout(mContext);
		currentTabLayout.setOrientation(VERTICAL);
		currentTabLayout.setLayoutParams(tabsLayoutParams);

		tabs.addView(currentTabLayout);

		currentTab = new TextView(mContext);
		currentTab.setLayoutParams(tabsLayoutParams);
		currentTab.setTextColor(0xffff6c00);
		currentTab.setTextSize(TypedValue.COMPLEX_UNIT_SP , DisplayUtil.toSp(mContext, 14));
		currentTab.setText("当前");
		currentTab.setGravity(Gravity.CENTER);
		currentTab.setOnClickListener(tabClickListener);
		currentTabLayout.addView(currentTab);

		// Shared by both indicators: full width and 2dp tall, drawn under the tab text in each
		// column.
		LinearLayout.LayoutParams indicatorStyle = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.toPx(mContext, 2));

		currentIndicator = new ImageView(mContext);
		currentIndicator.setBackgroundColor(0xffff6c00);
		currentIndicator.setLayoutParams(indicatorStyle);
		currentTabLayout.addView(currentIndicator);

		ImageView divider = new ImageView(mContext);
		LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
				DisplayUtil.toPx(mContext, 1), DisplayUtil.toPx(mContext, 20));
		dividerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		divider.setLayoutParams(dividerLayoutParams);
		divider.setBackgroundDrawable(resHelper.getDrawable(1073741959));
		tabs.addView(divider);

		LinearLayout historyTabLayout = new LinearLayout(mContext);
		historyTabLayout.setOrientation(VERTICAL);
		historyTabLayout.setLayoutParams(tabsLayoutParams);

		tabs.addView(historyTabLayout);

		historyTab = new TextView(mContext);
		historyTab.setLayoutParams(tabsLayoutParams);
		historyTab.setTextColor(0xff666666);
		historyTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.toSp(mContext, 14));
		historyTab.setText("历史");
		historyTab.setGravity(Gravity.CENTER);
		historyTab.setBackgroundColor(Color.TRANSPARENT);
		historyTab.setOnClickListener(tabClickListener);
		historyTabLayout.addView(historyTab);

		historyIndicator = new ImageView(mContext);
		historyIndicator.setBackgroundColor(0xffff6c00);
		historyIndicator.setLayoutParams(indicatorStyle);
		historyIndicator.setVisibility(View.GONE);
		historyTabLayout.addView(historyIndicator);
	}

	/**
	 * Builds an 80dp block holding a tappable rules link above a row with the code field and the
	 * redeem button.
	 */
	private void initExchangeView() {
		exchangeArea = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.toPx(mContext, 80));
		lp.gravity = Gravity.CENTER;
		exchangeArea.setOrientation(VERTICAL);
		lp.setMargins(
				DisplayUtil.toPx(mContext, 10),
				DisplayUtil.toPx(mContext, 8),
				DisplayUtil.toPx(mContext, 10),
				0);
		exchangeArea.setLayoutParams(lp);
		addView(exchangeArea);

		TextView tv = new TextView(mContext);
		tv.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.toSp(mContext, 14));
		String msgs = "使用规则";
		SpannableString text = new SpannableString(msgs);
		// The span covers the whole label, so tapping anywhere on the text opens the rules page.
		text.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {// 改变文字的颜色的方法
				super.updateDrawState(ds);
				ds.setColor(0xff999999);
				ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {
				QHStatDo.event("360sdk_coupon_rule_click", null);
				// Orientation is read from the current configuration at click time, not from the
				// landscape field set at construction.
				openRulePage(
						mContext.getResources().getConfiguration().orientation ==
								Configuration.ORIENTATION_LANDSCAPE);
			}
		}, 0, msgs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setHighlightColor(Color.TRANSPARENT); // prevent TextView change
													// background when
													// highlight
		tv.setText(text);
		// Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, and
		// the link would do nothing.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		exchangeArea.addView(tv);

		LinearLayout tmpLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.toPx(mContext, 45));
		txtLayoutParams.setMargins(0, DisplayUtil.toPx(mContext, 8), 0, 0);
		tmpLayout.setGravity(Gravity.CENTER_VERTICAL);
		tmpLayout.setBackgroundDrawable(resHelper.getDrawable(-1073741759));
		tmpLayout.setLayoutParams(txtLayoutParams);
		exchangeArea.addView(tmpLayout);

		codeInput = new EditTextWithDelete(mContext);

		// The field and the button both use MATCH_PARENT width, with weights 1 and 3. LinearLayout
		// then shares the negative surplus by weight. For a row of width W, ignoring margins, the
		// surplus is about −W. The field ends near W − W/4 = 3W/4 and the button near W − 3W/4 =
		// W/4.
		LinearLayout.LayoutParams lpk = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.toPx(mContext, 35), 1);
		lpk.setMargins(DisplayUtil.toPx(mContext, 5), 0, 0, 0);
		codeInput.setLongClickable(true);
		codeInput.setLayoutParams(lpk);
		codeInput.setBackgroundColor(Color.TRANSPARENT);
		codeInput.setHint("输入代金券码");
		codeInput.setHintTextColor(0xff999999);
		codeInput.setTextColor(0xff999999);
		codeInput.setSingleLine();
		// Caps input at 8 characters. Together with the trimmed length check in exchangeCoupon,
		// only a code of exactly 8 characters with no leading or trailing spaces passes.
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		codeInput.setBackgroundDrawable(resHelper.getDrawable(-1073741758));

		// The field starts unfocusable so the soft keyboard does not open when the screen appears.
		// The click listener grants focus and shows the keyboard, and hideInput takes focus away
		// again.
		codeInput.setFocusableInTouchMode(false);
		codeInput.setFocusable(false);
		codeInput.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				codeInput.setFocusableInTouchMode(true);
				codeInput.setFocusable(true);
				codeInput.requestFocus();
				showInput();
			}
		});
		tmpLayout.addView(codeInput);

		exchangeButton = new Button(mContext);
		LinearLayout.LayoutParams centerBtnStyle = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.toPx(mContext, 35), 3);
		centerBtnStyle.setMargins(DisplayUtil.toPx(mContext, 5), 0, DisplayUtil.toPx(mContext, 5),
				0);
		resHelper.styleButton(exchangeButton, -1073741695,
				-1073741693, -1073741694);
		exchangeButton.setLayoutParams(centerBtnStyle);
		exchangeButton.setText("兑换");
		exchangeButton.setTextColor(0xffffffff);
		exchangeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				exchangeCoupon();
			}
		});
		tmpLayout.addView(exchangeButton);
	}

	/**
	 * When offline it only shows a toast. Otherwise it launches the container activity by class
	 * name, with extras carrying a function code and the orientation.
	 */
	protected void openRulePage(boolean landscape) {
		if (!ConnectionTools.isNetworkAvailable(mContext)) {
			ToastUtil.show(mContext, StringResolver.resolve(StringKey.network_not_connected)
					+ "," + StringResolver.resolve(StringKey.pls_check_net_then_retry));
			return ;
		}
		Intent it = new Intent();
		it.putExtra("screen_orientation", landscape);
		it.putExtra("is_in_sdk_call", true);
		it.putExtra("function_code", 1033);
		it.putExtra("insdk_version", String.valueOf(424));
		it.setClassName(mContext, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		mContext.startActivity(it);
	}

	/**
	 * Height 0 with weight 1 makes this block fill whatever the tab bar and exchange row leave.
	 * Its children are stacked as list, empty text, loading tip, promotion and unusable button,
	 * and the loaders switch their visibility.
	 */
	private void initListArea() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				0,
				1f));
		layout.setOrientation(VERTICAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		addView(layout);

		layout.addView(createRecordList());
		layout.addView(createEmptyView());
		// Unlike the empty text, promotion and unusable button, the loading tip is not hidden at
		// creation. It shows until the first hideLoading.
		layout.addView(createLoadingView());
		layout.addView(createAdView());
		layout.addView(createUnusableButton());
	}

	/**
	 * Takes the adapter and footer views from the list and wires the three footer views to
	 * footerClickListener. The loaders toggle these references.
	 */
	private View createRecordList() {

		recordList = new CouponRecordListView(mContext, false);
		recordAdapter = recordList.getRecordAdapter();
		recordList.setOnScrollListener(this);
		loadingFooter = recordList.getLoadingFooter();
		unusableToggle = recordList.getUnusableToggle();
		unusableToggle.setOnClickListener(footerClickListener);
		moreButton = recordList.getMoreButton();
		moreButton.setOnClickListener(footerClickListener);
		noMoreText = recordList.getNoMoreText();
		noMoreText.setOnClickListener(footerClickListener);
		return recordList;
	}

	/**
	 * Hidden until a load ends with no records. The loaders set its text to say whether usable or
	 * unusable coupons are missing.
	 */
	private View createEmptyView() {
		LayoutParams emptyViewStyle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		emptyViewStyle.gravity = Gravity.CENTER;
		emptyText = new TextView(mContext);
		emptyText.setLayoutParams(emptyViewStyle);
		emptyText.setCompoundDrawablePadding(DisplayUtil.toPx(mContext, 15));
		resHelper.applyTextDrawables(emptyText, 0, 1073741991, 0, 0);
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		emptyText.setTextColor(0xffcbad55);
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setVisibility(View.GONE);
		return emptyText;
	}

	/**
	 * Shown below the area when the list is empty or a promotion is shown. It shares
	 * footerClickListener with the in-list toggle, so it switches modes the same way.
	 */
	private View createUnusableButton() {
		unusableButton = new TextView(mContext);
		unusableButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DisplayUtil.toPx(mContext, 35)));
		unusableButton.setGravity(Gravity.CENTER);
		unusableButton.setText("查看不可用代金券");
		unusableButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		unusableButton.setTextColor(0xfffb6a00);
		unusableButton.setVisibility(View.GONE);
		unusableButton.setOnClickListener(footerClickListener);
		return unusableButton;
	}

	/**
	 * The top-of-area loading text, shown by showLoading(true) for first pages. Later pages use
	 * the list's loadingFooter instead.
	 */
	private View createLoadingView() {
		LayoutParams loadingTipStyle = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.toPx(mContext, 35));
		loadingTipStyle.gravity = Gravity.CENTER;

		loadingTip = new TextView(mContext);
		loadingTip.setLayoutParams(loadingTipStyle);
		loadingTip.setGravity(Gravity.CENTER);
		loadingTip.setText(StringResolver.resolve(StringKey.loading_tip));
		loadingTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.toSp(mContext, 14));
		loadingTip.setTextColor(0xff4b4b47);
		return loadingTip;
	}

	/**
	 * Builds a 70dp promotion row from PersonalListItemLayout and finds its parts by ViewIds so
	 * showAd can fill them. The row stays hidden until showAd.
	 */
	private View createAdView() {
		LayoutParams adStyle = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.toPx(mContext, 70));
		adStyle.gravity = Gravity.CENTER;

		adContainer = new LinearLayout(mContext);
		adContainer.setOrientation(VERTICAL);
		adContainer.setBackgroundDrawable(resHelper.getDrawable(1073741903));
		adContainer.setLayoutParams(adStyle);

		adItemView = new PersonalListItemLayout(mContext);

		adIcon = (ImageView) adItemView.findViewById(ViewIds.PERSONAL_ITEM_ICON);
		adTitle = (TextView) adItemView.findViewById(ViewIds.PERSONAL_ITEM_TITLE);
		adDescription = (TextView) adItemView.findViewById(ViewIds.PERSONAL_ITEM_DESC);
		adBadge = (ImageView) adItemView.findViewById(ViewIds.PERSONAL_ITEM_BADGE);
		adActionButton = (Button) adItemView.findViewById(ViewIds.PERSONAL_ITEM_BUTTON);

		adActionButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				QHStatDo.event("360sdk_coupon_ad_click", null);
				if (null != adItem) {
					// The page opens only when the action is non-empty after trimming.
					String action = adItem.getAction().trim();
					if (!action.isEmpty()) {
						BBSHelper.openBbs(mContext, new Intent(), action, "huodong");
					}
				}
			}
		});

		adContainer.addView(adItemView);
		adContainer.setVisibility(View.GONE);
		return adContainer;
	}

	private OnClickListener tabClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// Clears isLoading before switching tabs. Otherwise the busy check in
			// loadUsableCoupons would stop the load chain that reloadCoupons starts.
			if (isLoading) {
				hideLoading();
			}
			if (v == historyTab) {
				QHStatDo.event("360sdk_coupon_history_click", null);
				setTabSelected(currentTab, false);
				setTabSelected(historyTab, true);
				// usingCount records the chosen tab. Both tabs then reload through the same totals
				// path.
				usingCount = 3;
			} else if (v == currentTab) {
				QHStatDo.event("360sdk_coupon_current_click", null);
				setTabSelected(historyTab, false);
				setTabSelected(currentTab, true);
				usingCount = 1;
			}
			reloadCoupons();
		}
	};

	private OnClickListener footerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == unusableToggle || v == unusableButton) {
				// Hidden on every toggle, because the load that follows decides whether it
				// reappears.
				unusableButton.setVisibility(View.GONE);
				PayLogger.log("QiHooCouponRecordView","footViewClick isUsedCoupun = " + showingUsable);
				// In usable mode a toggle moves to the unusable view, which restarts at the future
				// series with offset 0. Otherwise it returns to usable coupons from offset 0.
				if (showingUsable) {
					unusableToggle.setText("显示可用代金券");
					QHStatDo.event("360sdk_coupon_unavail_click", null);
					loadFutureCoupons(0);
				} else {
					QHStatDo.event("360sdk_coupon_using_click", null);
					loadUsableCoupons(0);
					unusableToggle.setText("显示不可用代金券");
				}
			} else if (v == moreButton) {
				if (showingUsable) {
					QHStatDo.event("360sdk_coupon_using_more_click", null);
					// The adapter count is used as the next offset.
					loadUsableCoupons(recordAdapter.getCount());
				} else {
					QHStatDo.event("360sdk_coupon_unavail_more_click", null);
					// The unusable view pages through the future series first. Once that series is
					// complete, further pages come from the history series, and each offset is
					// that series' own size. For example, with 20 future coupons loaded and the
					// series not complete, loadFutureCoupons(20) is called.
					if (allFutureLoaded) {
						loadHistoryCoupons(historyCoupons.size());
					} else {
						loadFutureCoupons(futureCoupons.size());
					}
				}
			} else if (v == noMoreText) {
			}
		}
	};

	/**
	 * Styles only the two known tabs; any other view passed in is ignored.
	 */
	private void setTabSelected(TextView tab, boolean active) {
		if (tab == currentTab) {
			if (active) {
				tab.setTextColor(0xffff6c00);
				currentIndicator.setVisibility(View.VISIBLE);
			} else {
				tab.setTextColor(0xff666666);
				currentIndicator.setVisibility(View.GONE);
			}
		}
		else
		{
			if (tab == historyTab) {
				if (active) {
					tab.setTextColor(0xffff6c00);
					historyIndicator.setVisibility(View.VISIBLE);
				} else {
					tab.setTextColor(0xff666666);
					historyIndicator.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Loads one page of usable coupons starting at offset, and does nothing while another load
	 * runs. Offset 0 resets the list and its completion state and shows the top tip. Larger
	 * offsets show the footer and append.
	 */
	public void loadUsableCoupons(final int offset) {
		if (isLoading) {
			return;
		}
		showingUsable = true;

		if (offset == 0) {
			showLoading(true);
			coupons.clear();
			recordAdapter.setCoupons(coupons);
			allUsableLoaded = false;
			moreButton.setVisibility(View.VISIBLE);
			noMoreText.setVisibility(View.GONE);
		} else {
			showLoading(false);
		}

		// When offline, a list that already has records keeps them and only a toast appears. An
		// empty list is replaced by the empty text.
		if (!ConnectionTools.isNetworkAvailable(mContext)) {
			hideLoading();
			if (coupons.isEmpty()) {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("暂无可用代金券");
				recordList.setVisibility(View.GONE);
			}
			ToastUtil.show(mContext, StringResolver.resolve(StringKey.network_not_connected)
					+ "," + StringResolver.resolve(StringKey.pls_check_net_then_retry));
			return;
		}

		// Only one usable query is tracked, and any earlier one is cancelled before the new one
		// starts.
		if (queryCouponTask != null) {
			queryCouponTask.cancel(true);
			queryCouponTask = null;
			PayLogger.log("QiHooCouponRecordView","mQueryCouponTask Last load task is interrupted...");
		}

		queryCouponTask = new QueryCouponTask(mContext, new ResultCallback<QueryCouponTask.Result>() {
			@Override
			public void onComplete(int localErrCode, String localErrMsg, QueryCouponTask.Result httpResp) {
				hideLoading();
				if (httpResp == null) {
					if (coupons.isEmpty()) {
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText("暂无可用代金券");
						recordList.setVisibility(View.GONE);
					}
					return;
				}
				ArrayList records = httpResp.getCoupons();
				// A page shorter than 20 means the series has no more records. For example, 7
				// records on the first page hide the more button and show the no-more label.
				if (records.size() < 20) {
					allUsableLoaded = true;
					moreButton.setVisibility(View.GONE);
					noMoreText.setText("无更多可用券");
					noMoreText.setVisibility(View.VISIBLE);
				}
				// The page is appended before the total check, so the check compares the whole
				// list with usableCount. With usableCount 40, a second full page brings the size
				// to 40 and ends paging even though all 20 records arrived.
				coupons.addAll(records);

				// 判断是否最后一页
				if (coupons.size() == usableCount) {
					allUsableLoaded = true;
					moreButton.setVisibility(View.GONE);
					noMoreText.setText("无更多可用券");
					noMoreText.setVisibility(View.VISIBLE);
				}
				// An empty result hides the list and asks for a promotion instead. loadExchangeAd
				// then chooses between showing the promotion and showing the empty text.
				if (coupons.size() <= 0) {
					recordList.setVisibility(View.GONE);
					loadExchangeAd();
				} else {
					recordAdapter.setCoupons(coupons);
					if (offset == 0) {
						// Only a fresh load scrolls back to the top; appended pages keep the
						// scroll position.
						recordList.setSelection(0);
					}
					unusableToggle.setText("显示不可用代金券");
					emptyText.setVisibility(View.GONE);
					recordList.setVisibility(View.VISIBLE);
				}
			}
		});
		// The offset itself is sent, so a list that grew by an exchanged coupon continues right
		// after its last record.
		queryCouponTask.execute(UserSession.getToken(), UserSession.getUserId(),
				"2", "1",
				String.valueOf(offset));
	}

	/**
	 * Loads the first unusable series and does nothing while another load runs. Offset 0 resets
	 * both the future list and the combined list. Once a short page shows this series is complete,
	 * it hands over to loadHistoryCoupons.
	 */
	public void loadFutureCoupons(final int offset) {
		if (isLoading) {
			return;
		}
		// Set before the network check, so the toggle and the more button act in unusable mode
		// even when this load fails.
		showingUsable = false;

		if (offset == 0) {
			showLoading(true);
			futureCoupons.clear();
			coupons.clear();
			recordAdapter.setCoupons(coupons);

			allFutureLoaded = false;
			moreButton.setVisibility(View.VISIBLE);
			noMoreText.setVisibility(View.GONE);
		} else {
			showLoading(false);
		}

		if (!ConnectionTools.isNetworkAvailable(mContext)) {
			hideLoading();
			if (coupons.isEmpty()) {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("暂无不可用代金券");
				recordList.setVisibility(View.GONE);
			}
			ToastUtil.show(mContext, StringResolver.resolve(StringKey.network_not_connected)
					+ "," + StringResolver.resolve(StringKey.pls_check_net_then_retry));
			return;
		}

		if (queryFutureCouponTask != null) {
			queryFutureCouponTask.cancel(true);
			queryFutureCouponTask = null;
			PayLogger.log("QiHooCouponRecordView","mQueryFutureCouponTask Last load task is interrupted...");
		}

		queryFutureCouponTask = new QueryCouponTask(mContext,
				new ResultCallback<QueryCouponTask.Result>() {
					@Override
					public void onComplete(int localErrCode, String localErrMsg,
							QueryCouponTask.Result httpResp) {
						// On failure hideLoading clears isLoading so later loads can run.
						if (httpResp == null) {
							hideLoading();
							if (coupons.isEmpty()) {
								emptyText.setVisibility(View.VISIBLE);
								emptyText.setText("暂无不可用代金券");
								recordList.setVisibility(View.GONE);
							}
							return;
						}
						ArrayList records = httpResp.getCoupons();
						PayLogger.log("QiHooCouponRecordView","mQueryFutureCouponTask records.size() "+records.size());
						if (records.size() < 20) {
							allFutureLoaded = true;
							// loadHistoryCoupons passes its busy check here despite isLoading
							// being set, because allFutureLoaded is now true. It runs before this
							// page is added below, and its offset-zero reset copies futureCoupons
							// into coupons first, so these records land after that copy.
							loadHistoryCoupons(0);
						}
						futureCoupons.addAll(records);
						coupons.addAll(records);
						// When the future series has nothing at all, the history series is loaded
						// instead of showing an empty list. Otherwise the loading state ends here.
						if (coupons.size() <= 0) {
							loadHistoryCoupons(0);
						} else {
							hideLoading();
							recordAdapter.setCoupons(coupons);
							emptyText.setVisibility(View.GONE);
							recordList.setVisibility(View.VISIBLE);
						}
					}
				});
		// Rounds the offset up to a whole page of 20. Offset 25 gives page 2 and a request offset
		// of 40, offset 40 stays 40, and offset 0 stays 0.
		int page = offset % 20 == 0 ? offset / 20
				: offset / 20 + 1;
		// Differs from the usable and history queries only in the fourth argument.
		queryFutureCouponTask.execute(UserSession.getToken(), UserSession.getUserId(),
				"2", "2",
				String.valueOf(page * 20));
	}

	/**
	 * Loads the second unusable series. Its busy check lets it run while a future load is still in
	 * flight once that series is complete, which is how loadFutureCoupons chains into it.
	 */
	public void loadHistoryCoupons(final int offset) {
		if (isLoading && !allFutureLoaded) {
			return;
		}

		// Offset 0 rebuilds the combined list as the loaded future coupons followed by fresh
		// history pages.
		if (offset == 0) {
			showLoading(true);
			historyCoupons.clear();
			coupons.clear();
			coupons.addAll(futureCoupons);
			recordAdapter.setCoupons(coupons);

			allUsableLoaded = false;
			moreButton.setVisibility(View.VISIBLE);
			noMoreText.setVisibility(View.GONE);
		} else {
			showLoading(false);
		}

		if (!ConnectionTools.isNetworkAvailable(mContext)) {
			hideLoading();
			if (coupons.isEmpty()) {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("暂无不可用代金券");
				recordList.setVisibility(View.GONE);
			}
			ToastUtil.show(mContext, StringResolver.resolve(StringKey.network_not_connected)
					+ "," + StringResolver.resolve(StringKey.pls_check_net_then_retry));
			return;
		}

		if (queryHistoryCouponTask != null) {
			queryHistoryCouponTask.cancel(true);
			queryHistoryCouponTask = null;
			PayLogger.log("QiHooCouponRecordView","mQueryHistoryCouponTask Last load task is interrupted...");
		}

		queryHistoryCouponTask = new QueryCouponTask(mContext,
				new ResultCallback<QueryCouponTask.Result>() {
					@Override
					public void onComplete(int localErrCode, String localErrMsg,
							QueryCouponTask.Result httpResp) {
						PayLogger.log("QiHooCouponRecordView","mQueryHistoryCouponTask httpResp " + httpResp);
						hideLoading();
						if (httpResp == null) {
							if (coupons.isEmpty()) {
								emptyText.setVisibility(View.VISIBLE);
								emptyText.setText("暂无不可用代金券");
								recordList.setVisibility(View.GONE);
							}
							return;
						}
						ArrayList records = httpResp.getCoupons();
						PayLogger.log("QiHooCouponRecordView","mQueryHistoryCouponTask records.size() "+records.size());
						// Applies the same end-of-series rules as the usable list, using
						// historyCount from the totals as the second test. For example, with
						// historyCount 20, one full page of 20 ends paging.
						if (records.size() < 20) {
							allHistoryLoaded = true;
							moreButton.setVisibility(View.GONE);
							noMoreText.setText("无更多不可用券");
							noMoreText.setVisibility(View.VISIBLE);
						}
						historyCoupons.addAll(records);
						coupons.addAll(records);

						// 判断是否最后一页
						if (historyCoupons.size() == historyCount) {
							allHistoryLoaded = true;
							moreButton.setVisibility(View.GONE);
							noMoreText.setText("无更多不可用券");
							noMoreText.setVisibility(View.VISIBLE);
						}
						// When both series are empty, the empty text appears and the standalone
						// button is relabeled to lead back to usable coupons. Because
						// showingUsable is false here, a click on it reloads the usable list.
						if (coupons.size() <= 0) {
							emptyText.setVisibility(View.VISIBLE);
							emptyText.setText("暂无不可用代金券");
							unusableButton.setText("查看可用代金券");
							unusableButton.setVisibility(View.VISIBLE);
						} else {
							recordAdapter.setCoupons(coupons);
							if (offset == 0) {
								recordList.setSelection(0);
							}
							emptyText.setVisibility(View.GONE);
							recordList.setVisibility(View.VISIBLE);
						}

					}
				});

		// Uses the same round-up as loadFutureCoupons. Offset 5 gives page 1 and a request offset
		// of 20.
		int page = offset % 20 == 0 ? offset / 20 : offset / 20 + 1;
		queryHistoryCouponTask.execute(UserSession.getToken(), UserSession.getUserId(),
				"2",
				"3",
				String.valueOf(page * 20));
	}

	/**
	 * Redeems the entered code. The button is disabled and relabeled first so repeated taps cannot
	 * start several exchanges. It is re-enabled by the offline branch, by a null response, or when
	 * a message dialog is dismissed.
	 */
	public void exchangeCoupon() {

		QHStatDo.event("360sdk_coupon_exchange_click", null);
		exchangeButton.setEnabled(false);
		exchangeButton.setText("兑换中");

		if (!ConnectionTools.isNetworkAvailable(mContext)) {
			ToastUtil.show(mContext, StringResolver.resolve(StringKey.network_not_connected)
					+ "," + StringResolver.resolve(StringKey.pls_check_net_then_retry));
			exchangeButton.setEnabled(true);
			exchangeButton.setText("兑换");
			return;
		}

		// Validation failures leave through showMessageDialog, whose dismiss listener restores the
		// button.
		if (codeInput.getText().toString().isEmpty()) {
			showMessageDialog("兑换码不能为空");
			return;
		}

		// The length is checked after trimming, so 1234567 followed by one space (8 characters in
		// the field) is rejected.
		if (codeInput.getText().toString().trim().length() < 8) {
			showMessageDialog("代金券兑换码不正确，请检查您输入的兑换码～");
			return;
		}

		exchangeTask = new ExchangeCouponTask(mContext,
				new ResultCallback<ExchangeCouponTask.ExchangeResult>() {

					@Override
					public void onComplete(int localErrCode, String localErrMsg,
							ExchangeCouponTask.ExchangeResult httpResp) {
						if (httpResp == null) { // 失败
							exchangeButton.setEnabled(true);
							exchangeButton.setText("兑换");
							return;
						}
						CouponInfo info = httpResp.getCoupon();
						String message = httpResp.getMessage();
						// A redeemed coupon goes to the head of the on-screen list, whichever mode
						// is shown. When the list was empty, the empty text, promotion and
						// unusable button are hidden and the list is made visible so the new item
						// appears.
						if (info != null) { // 成功
							codeInput.setText("");
							if (coupons == null || (coupons.size() == 0)) { // 之前没有券
																			// 应该显示无券页，，手动改为有券页逻辑
								coupons.add(0, info);
								recordAdapter.setCoupons(coupons);
								emptyText.setVisibility(View.GONE);
								recordList.setVisibility(View.VISIBLE);
								adContainer.setVisibility(View.GONE);
								unusableButton.setVisibility(View.GONE);
							} else {
								coupons.add(0, info);
								recordAdapter.setCoupons(coupons);
							}
						}
						if (message != null) {
							// A plain "ok" from the server is replaced by a success text. Any
							// other message is shown as sent.
							if (message.equals("ok")) { // 服务端返回 ok 时显示成功提示
								message = "代金券兑换成功，可以去游戏里消费啦~";
							}
							showMessageDialog(message);
						}
					}
				}, true);
		exchangeTask.execute(UserSession.getToken(), UserSession.getUserId(),
				codeInput.getText().toString());
	}

	/**
	 * The entry point for a full refresh, used by both tabs. It restarts from the totals query.
	 */
	public void reloadCoupons() {
		loadCouponTotal();
	}

	/**
	 * Fetches the coupon totals first so that later pages can be matched against them. It then
	 * decides between the usable list and the promotion lookup.
	 */
	public void loadCouponTotal() {
		showLoading(true);
		if (!coupons.isEmpty()) {
			coupons.clear();
		}

		if (!ConnectionTools.isNetworkAvailable(mContext)) {
			hideLoading();
			if (coupons.isEmpty()) {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("暂无可用代金券");
				recordList.setVisibility(View.GONE);
			}
			ToastUtil.show(mContext, StringResolver.resolve(StringKey.network_not_connected)
					+ "," + StringResolver.resolve(StringKey.pls_check_net_then_retry));
			return;
		}

		QueryCouponTotalTask task = new QueryCouponTotalTask(mContext,
				new ResultCallback<QueryCouponTotalTask.Result>() {
					@Override
					public void onComplete(int localErrCode, String localErrMsg,
							QueryCouponTotalTask.Result httpResp) {
						// hideLoading runs before chaining, so loadUsableCoupons is not stopped by
						// its own isLoading check.
						hideLoading();
						PayLogger.log("QiHooCouponRecordView","QueryCouponTotalTask httpResp = " + httpResp);
						PayLogger.log("QiHooCouponRecordView","QueryCouponTotalTask localErrCode = " + localErrCode + " localErrMsg +" + localErrMsg);
						// A failed totals query leaves the area blank, because showLoading(true)
						// hid every other child.
						if (httpResp == null) { // 失败
							return;
						}

						if (httpResp.getCode() == 0) {
							usableCount = Integer.valueOf(httpResp.getUsingCount());
							futureCount = Integer.valueOf(httpResp.getFutureCount());
							historyCount = Integer.valueOf(httpResp.getHistoryCount());
							PayLogger.log("QiHooCouponRecordView","usingCoupon = " + usableCount + " futureCoupon = " + futureCount + " historyCoupon =" + historyCount);

							int adCount = Integer.valueOf(httpResp.getAdCount());
							// A zero count skips the coupon query and goes straight to the
							// promotion lookup. Any other count loads the first usable page.
							if(adCount == 0){
								loadExchangeAd();
							}else{
								loadUsableCoupons(0);
							}
						}
					}
				});
		task.execute(UserSession.getToken(), UserSession.getUserId());
	}

	/**
	 * Ends any load state: it clears the busy flag and hides both the top tip and the list footer,
	 * whichever one was shown.
	 */
	private void hideLoading() {
		isLoading = false;
		loadingFooter.setVisibility(View.GONE);
		loadingTip.setVisibility(View.GONE);
	}

	/**
	 * true is used for first pages and clears the area so only the tip shows. false keeps the list
	 * visible and shows the footer below it.
	 */
	private void showLoading(boolean showTop) {
		isLoading = true;
		if (showTop) {
			loadingTip.setVisibility(View.VISIBLE);
			recordList.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
			adContainer.setVisibility(View.GONE);
			unusableButton.setVisibility(View.GONE);
		} else {
			loadingFooter.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
			if (!allUsableLoaded && view.getLastVisiblePosition() == view.getCount() - 1) {
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// do nothing
	}

	/*--------------------------广告处理--------------------------*/
	private void loadExchangeAd() {
		// Marks any earlier lookup cancelled and drops it, so each call creates a new lookup
		// below.
		if (adLoader != null) {
			adLoader.setCancelled(true);
			adLoader = null;
		}
		if (null == adLoader) {
			adLoader = new PersonalInfoTask(mContext, new FloatAdCallback() {
				@Override public void onResult(PersonalInfo profile) {
					if (null != profile && profile.getCode() == 0) {
						// An empty benefits list returns without showing anything, leaving the
						// area as the caller left it.
						if (profile.getBenefits() == null || profile.getBenefits().size() <= 0) {
							return;
						} else {
							FloatAdItem benefit = null;
							boolean found = false;
							// Looks for the first benefit whose type is "1" and whose key matches
							// the exchange-code entry. found keeps the last item examined from
							// being used when none match.
							for (int i = 0; i < profile.getBenefits().size(); ++i) {
								benefit = (FloatAdItem) profile.getBenefits().get(i);
								if (benefit.getType().equals("1") && benefit.getAdKey().equals("float_coupon_exchangecode")) {
									found = true;
									break;
								}
							}
							if (found) {
								showAd(benefit);
							} else {
								// no exchange ad
								PayLogger.log("QiHooCouponRecordView","no exchange ad !!!!!!!!!!!!!!");
								// With no matching promotion, the empty text and the standalone
								// button take its place. showingUsable is set so that a click on
								// the button loads the unusable list.
								emptyText.setText("暂无可用代金券");
								emptyText.setVisibility(View.VISIBLE);
								unusableButton.setVisibility(View.VISIBLE);
								showingUsable = true;
								return;
							}
						}
					}else {
						// A null or non-zero profile response falls back to the same empty state
						// as a missing promotion.
						emptyText.setText("暂无可用代金券");
						emptyText.setVisibility(View.VISIBLE);
						unusableButton.setVisibility(View.VISIBLE);
					}
				}
			});
			// Looks up the profile by the app's package name and the account's user id. The result
			// arrives in onResult above.
			adLoader.loadProfile(mContext.getPackageName(), AccountInfo.getUserId());
		}
	}

	/**
	 * Fills and shows the promotion row and keeps the item for the action button; a null item is
	 * ignored.
	 */
	public void showAd(final FloatAdItem adItem) {
		if (null != adItem) {
			QHStatDo.event("360sdk_coupon_ad_show", null);
			this.adItem = adItem;

			MessageHelper.showMessage("360FloatSdk_fuli_show_" + adItem.getAdKey(), adSource, mContext);

			ImageLoader.getInstance(mContext).display(adItem.getImageUrl(), adIcon, false);
			adTitle.setText(adItem.getTitle());
			adDescription.setText(adItem.getDescription());
			adContainer.setVisibility(View.VISIBLE);
			// The unusable button is shown under the promotion so that unusable coupons stay
			// reachable when there are no usable ones.
			unusableButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows a one-button dialog 280dp wide. Its dismiss listener is what re-enables the redeem
	 * button after validation errors and server messages.
	 */
	public void showMessageDialog(String msg) {
		PayDialog dialog = new PayDialog(mContext);
		dialog.initialize2(mContext.getResources().getConfiguration().orientation);
		dialog.setLeftButtonText("确定", 0xff000000);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				exchangeButton.setEnabled(true);
				exchangeButton.setText("兑换");
			}
		});
		dialog.setMessageWithGravity(msg, Gravity.CENTER,
				new LayoutParams(DisplayUtil.toPx(mContext, 280), LayoutParams.WRAP_CONTENT));
		dialog.setBackgroundStyle(-1073741729);
		dialog.setDefaultSize(false);
		dialog.setCancelable(true);
		// Back presses and outside taps also close it, and both paths run the dismiss listener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/*--------------------------键盘处理--------------------------*/
	public void hideInput() {
		// Removes focusability as well as the keyboard. The field returns to the state where only
		// a tap, through its click listener, brings the keyboard back.
		if (codeInput != null) {
			PayLogger.log("QiHooCouponRecordView","realHideInput");
			codeInput.setFocusableInTouchMode(false);
			codeInput.setFocusable(false);

			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
			imm.hideSoftInputFromWindow(codeInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void showInput() {
		if (codeInput != null) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// showSoftInput takes effect for a focused view, so the field's click listener
			// requests focus before calling this.
			imm.showSoftInput(codeInput, 0);
		}
	}
}
