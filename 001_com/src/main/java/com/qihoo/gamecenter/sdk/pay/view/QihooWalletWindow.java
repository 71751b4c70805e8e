/*
 * Builds and runs the wallet window: a dimmed full-screen frame holding a centred panel with a
 * title bar, a close button, a popup menu and a two-tab pager (the 360币 top-up view and the 代金券
 * coupon view). show() sizes the panel from this view's current width and height, then builds the
 * tab pager into it. The panel sizes in contentWidth and contentHeight are computed once and then
 * read by the close button, the loading view and the tab pager. Closing goes through a confirm
 * dialog that reports any pending order to its callback and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuViewold;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.stat.QHStatDo;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooWalletWindow extends FrameLayout {

	/**
	 * Reference proportions for the panel. Portrait uses height/width = 990/640; landscape uses
	 * the inverse, and its clamped width comes from 990/520.
	 */
	private static int designWidth = 640;
	private static int designHeight = 990;
	private static int designMaxHeight = 520;
	/**
	 * Set by buildContentFrame, and read afterwards by buildLoadingView, buildCloseButton and
	 * setupTabPager, so those must run after it.
	 */
	private int contentWidth;
	private int contentHeight;
	private Activity activity;
	private Intent intent;
	private LinearLayout contentLayout;
	private QihooBiChargeHeader biChargeHeader;
	private FrameLayout rootLayout;
	private ImageView closeButton;
	private LinearLayout menuButton;
	private ImageView menuIcon;
	private View loadingView;
	private PopupMenuViewold popupMenu;
	private QiHooCouponRecordView couponRecordView;
	/**
	 * Same size as the panel but with no top margin; setupPopupMenu reuses it so the menu overlay
	 * spans the panel's width and height.
	 */
	FrameLayout.LayoutParams contentParams;
	protected ViewPagerTabView tabView;
	/**
	 * Index of the tab to open first, as a string; filled from the intent in setupTabPager and
	 * parsed when the selection runs.
	 */
	private String position = "0";

	/**
	 * Only stores the activity and intent; no child views exist until show() is called.
	 */
	public QihooWalletWindow(Activity activity, Intent intent) {
		super(activity);

		this.activity = activity;
		this.intent = intent;
	}

	/**
	 * Layout must be built before the tabs, because setupTabPager adds its pager to contentLayout
	 * and reads the panel size. Both steps read getWidth() and getHeight(), so this view must
	 * already be measured, or the sizes come out as 0.
	 */
	public void show() {
		buildLayout(this.activity);
		initTabs(this.activity);
	}

	private void buildLayout(Activity activity) {
		setBackgroundColor(1073741824);

		rootLayout = new FrameLayout(activity);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.addView(buildContentFrame(activity));
		rootLayout.addView(buildCloseButton(activity));

		// In landscape the whole root is wrapped in a scroll view, so a panel taller than the
		// screen can still be scrolled into reach.
		if (getWidth() > getHeight()) {
			scrollView = new PayScrollView(activity);
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			scrollView.setFillViewport(true);
			scrollView.addView(rootLayout);
			scrollView.smoothScrollTo(0, 0);
			addView(scrollView);
		} else {
			addView(rootLayout);
		}

		// The popup menu is added to rootLayout last, so it sits above the panel and the close
		// button.
		setupPopupMenu();
	}

	/**
	 * Fits a panel inside this view's size with 10dp side padding each side, keeping the design
	 * proportions, and clamps the height to the view height minus 40dp. It returns the vertical
	 * panel holding the title bar and a hidden loading view.
	 */
	private View buildContentFrame(Activity activity) {
		int w = getWidth();
		int h = getHeight();
		PayLogger.debug("QihooBiWindow", "width = ", Integer.valueOf(w), " height = ", Integer.valueOf(h));
		int padding = DisplayUtil.dpToPx(activity, 10.0F);
		// Portrait example at density 3 with 1080x1920: the width is 1080-30-30 = 1020, the height
		// is 1020*990/640 = 1577, and the limit is 1920-120 = 1800, so no clamp is applied.
		if (h > w) {
			contentWidth = w - padding - padding;
			this.contentHeight = (contentWidth * designHeight / designWidth);
			int maxHeight = h - DisplayUtil.dpToPx(activity, 40.0F);
			if (contentHeight > maxHeight) {
				PayLogger.debug("QihooBiWindow", "mFrameHeight > maxH");
				contentHeight = maxHeight;
				contentWidth = ((int) (contentHeight * ((float)designWidth / designHeight)));
			}
		} else {
			// Landscape example with 1920x1080: the width is 1860 and the height is 1860*640/990 =
			// 1202, which exceeds 1080-120 = 960. The height is clamped to 960 and the width
			// becomes (int)(960*990/520f - 60) = 1767.
			contentWidth = (w - padding - padding);
			this.contentHeight = (contentWidth * designWidth / designHeight);
			int maxHeight = h - DisplayUtil.dpToPx(activity, 40.0F);
			if (contentHeight > maxHeight) {
				PayLogger.debug("QihooBiWindow", "mFrameHeight > maxH");
				contentHeight = maxHeight;
				contentWidth = ((int) (contentHeight * ((float)designHeight / designMaxHeight) - 60.0F));
			}
		}

		contentParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);
		contentParams.gravity = Gravity.CENTER_HORIZONTAL;
		contentLayout = new LinearLayout(activity);
		FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(contentWidth, contentHeight);
		// Half of the leftover height goes above the panel, which centres it vertically; the
		// horizontal centring comes from the gravity.
		lps.topMargin = ((h - contentHeight) / 2);
		lps.gravity = Gravity.CENTER_HORIZONTAL;
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(lps);

		PayResources.getInstance(activity).setViewBackground(contentLayout, -1073741648);

		contentLayout.addView(buildTitleBar(activity));
		// The loading view is added hidden, below the title bar, so it takes no space until
		// something shows it.
		loadingView = buildLoadingView(activity);
		loadingView.setVisibility(GONE);
		contentLayout.addView(loadingView);

		return contentLayout;
	}

	private PayScrollView scrollView;

	/**
	 * Passes straight to setupTabPager; the activity argument is not used.
	 */
	private void initTabs(Activity activity) {
		setupTabPager();
	}

	private View buildLoadingView(Activity activity) {
		LinearLayout localLinearLayout = new LinearLayout(activity);
		// Fills the panel height less 47 pixels; this value is raw pixels, not dp.
		localLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.contentHeight - 47));

		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.mContext, 35.0F));
		lps.gravity = Gravity.CENTER;
		TextView tip = new TextView(this.mContext);
		tip.setLayoutParams(lps);
		tip.setGravity(Gravity.CENTER);
		tip.setText(StringResolver.getString(StringKey.loading_tip));
		tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(this.mContext, 14.0F));
		tip.setTextColor(-11842745);
		localLinearLayout.addView(tip);

		return localLinearLayout;
	}

	/**
	 * A 45dp bar with a centred title and a 40dp menu button on the left. The button is kept in a
	 * field, because clickListener tells it apart from the close button by identity.
	 */
	private View buildTitleBar(Activity activity) {
		RelativeLayout localRelativeLayout = new RelativeLayout(activity);
		localRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 45.0F)));
		PayResources.getInstance(activity).setViewBackground(localRelativeLayout, -1073741629);

		TextView title = new TextView(activity);
		RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		title.setLayoutParams(titleParam);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(activity, 16.0F));
		title.setTextColor(-13421773);
		title.setText("360钱包");
		localRelativeLayout.addView(title);

		menuButton = new LinearLayout(activity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(activity, 40.0F),
				DisplayUtil.dpToPx(activity, 40.0F));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		menuButton.setPadding(DisplayUtil.dpToPx(activity, 10.0F), 0, 0, 0);
		menuButton.setGravity(Gravity.CENTER_VERTICAL);
		localRelativeLayout.addView(menuButton);
		menuButton.setLayoutParams(layoutParams);
		menuButton.setOnClickListener(clickListener);
		menuIcon = new ImageView(activity);
		menuIcon.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(activity, 20.0F),
				DisplayUtil.dpToPx(activity, 18.0F)));
		PayResources.getInstance(activity).setStateBackground((View) menuIcon,
                1073742020, 1073742021, 1073742020);
		menuButton.addView(menuIcon);

		return localRelativeLayout;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private View buildCloseButton(Activity activity) {
		closeButton = new ImageView(activity);

		int btnSize = DisplayUtil.dpToPx(activity, 41.0F);

		int w = getWidth();
		int h = getHeight();
		PayLogger.debug("QihooBiWindow", " width = ", Integer.valueOf(w), " height = ", Integer.valueOf(h));
		// The button centre sits on the panel's top edge, and a quarter of the button hangs past
		// its right edge; negative margins are clamped to 0. Example: with a 123px button and the
		// portrait panel above, the top is -61+(1920-1577)/2 = 110 and the right is
		// -30+(1080-1020)/2 = 0.
		int topMargin = -btnSize / 2 + (h - contentHeight) / 2;
		topMargin = (topMargin < 0 ? 0 : topMargin);
		int rightMargin = -btnSize / 4 + (w - contentWidth) / 2;
		rightMargin = (rightMargin < 0 ? 0 : rightMargin);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(btnSize, btnSize);

		layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		layoutParams.topMargin = topMargin;
		layoutParams.rightMargin = rightMargin;

		closeButton.setLayoutParams(layoutParams);

		PayResources.getInstance(activity).setStateBackground((View) closeButton,
                 1073741887, 1073741888, 1073741888);
		closeButton.setOnClickListener(clickListener);

		return closeButton;
	}

	/**
	 * A single listener is shared by the close and menu buttons and told apart by view identity.
	 * The menu path calls popupMenu, which setupPopupMenu creates during show().
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == closeButton) {
				showExitDialog();
			} else if (view == menuButton) {
				QHStatDo.event("360sdk_wallet_menu_click", null);
				popupMenu.showAnchoredTo(view);
			}
		}
	};

	/**
	 * Asks before leaving the page. The left button confirms the exit; the right button has an
	 * empty handler. Touching outside the dialog or pressing back cancels it.
	 */
	public void showExitDialog() {
		PayDialog payDialog = new PayDialog(this.activity);
		payDialog.initialize2(this.activity.getResources().getConfiguration().orientation);
		final OnClickListener confirmExit = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The countdown is stopped before anything else, so nothing in the header keeps
				// running after the page closes.
				if (biChargeHeader != null) {
					biChargeHeader.cancelCountdown();
				}
				// Only when an order is still pending is it cleared and reported. The callback is
				// looked up by the intent's callback_id (0 if absent) and receives the result
				// built from -1.
				if (PayOrderTemporary.PayOrderTemporaryBuilder.getCurrent() != null) {
					PayOrderTemporary.PayOrderTemporaryBuilder.clear();
					IDispatcherCallback callback = CallbackRegistry.getCallback(
							intent.getLongExtra("callback_id", 0L));
					if (callback != null) {
						callback.onFinished(PayActionLauncher.buildResult(-1));
					}
				}
				if ((activity != null) && (!activity.isFinishing())) {
					activity.finish();
				}
			}
		};
		payDialog.setLeftButton("确认退出", confirmExit, new int[0]);

		payDialog.setRightButton("继续", new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		}, new int[0]);

		payDialog.setMessageWithGravity("您确定要退出此页面吗？", Gravity.CENTER,
				new FrameLayout.LayoutParams(DisplayUtil.dpToPx(activity, 280.0F),
						ViewGroup.LayoutParams.WRAP_CONTENT));
		payDialog.setBackgroundStyle(-1073741729);
		payDialog.setDefaultSize(false);
		payDialog.setCancelable(true);
		payDialog.setCanceledOnTouchOutside(true);
		payDialog.show();
		// If the dialog could not be shown, the user would have no way to confirm. The page is
		// then closed directly through the confirm button's own exit.
		if ((payDialog.isShowFailed()) && (activity != null) && (!activity.isFinishing())) {
			confirmExit.onClick(null);
		}
	}

	/**
	 * Forwards an activity result to the top-up view; before that view exists, the result is
	 * dropped.
	 */
	public void setOnresult(int requestCode, int resultCode, Intent data) {
		if (biChargeHeader != null) {
			biChargeHeader.setOnresult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Creates the two-tab pager, adds it to contentLayout, and schedules selection of the start
	 * tab. The listener turns the selected tab label orange and the unselected one gray, then
	 * refreshes the page being shown and resets the other.
	 */
	private void setupTabPager() {
		tabView = new ViewPagerTabView(activity, 0, new ViewPagerTabView.TabListener() {

			@Override
			public void onTabSelected(int pos, ViewPagerTabView.TabItem tabItem) { 
				if ((null == tabItem) || (null == tabItem.tabView)) {
					return;
				}
				PayLogger.debug("QihooBiWindow", "onPageSelected idx = " + pos);

				TextView tipText = (TextView) tabItem.tabView.findViewById(
						PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
				if (tipText != null) {
					tipText.setTextColor(Color.parseColor("#ff7e00"));
				}
				
				// Tab 0 is the top-up view, which reloads its charge info; any other index is the
				// coupon view, which reloads coupons. The coupon path also clears the top-up
				// amount input.
				if(pos == 0) {
					QHStatDo.event("360sdk_wallet_qihoobi_click", null);
					if (biChargeHeader == null) {
						biChargeHeader = new QihooBiChargeHeader(activity, intent);
					}
					biChargeHeader.loadChargeInfo();
					couponRecordView.hideInput();
				} else {
					QHStatDo.event("360sdk_wallet_coupon_click", null);
					if(null == couponRecordView) {
						couponRecordView = new QiHooCouponRecordView(activity, intent, null);
					}
					couponRecordView.reloadCoupons();
					biChargeHeader.resetAmountInput();
				}
			}

			@Override
			public void onTabUnselected(int pos, ViewPagerTabView.TabItem tabItem) {
				TextView tipText = (TextView)tabItem.tabView.findViewById(
						PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
				if (tipText != null) {
					tipText.setTextColor(Color.parseColor("#ff666666"));
				}
			}
		});
		
		LinearLayout.LayoutParams lps;
		// A landscape panel (height below width) gets a fixed pager height and smaller tabs (30dp,
		// with a 10dp separator). Portrait fills the parent with 50dp tabs and a 17dp separator.
		if (this.contentHeight < this.contentWidth) {
			lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.contentHeight);
			tabView.setTabHeight(DisplayUtil.dpToPx(activity, 30.0F));
			tabView.setSeperatorHeight(DisplayUtil.dpToPx(activity, 10.0F));
		} else {
			lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			tabView.setTabHeight(DisplayUtil.dpToPx(activity, 50.0F));
			tabView.setSeperatorHeight(DisplayUtil.dpToPx(activity, 17.0F));
		}
		lps.weight = 1.0f;
		tabView.setLayoutParams(lps);
		// Each page is created only if still null, so the same instances are shared with the tab
		// listener.
		if (biChargeHeader == null) {
			biChargeHeader = new QihooBiChargeHeader(activity, intent);
		}
		ViewPagerTabView.TabItem qihooBiTab = new ViewPagerTabView.TabItem(buildTabItem("360币"), biChargeHeader);
		tabView.addTab(qihooBiTab);
		if(null == couponRecordView) {
			couponRecordView = new QiHooCouponRecordView(activity, intent, null);
		}
		ViewPagerTabView.TabItem couponRecordTab = new ViewPagerTabView.TabItem(buildTabItem("代金券"), couponRecordView);
		tabView.addTab(couponRecordTab);
		tabView.build();
		contentLayout.addView(tabView); 
				
		// The start tab is read from params.params.position. When it is missing or not a number,
		// position is "0".
		try {
			JSONObject param = new JSONObject(this.intent.getStringExtra("params"));
			position = param.optJSONObject("params").optString("position");
			PayLogger.debug("QihooBiWindow", "params = " + param.toString() + " real position = " + Integer.valueOf(position));
		} catch (Exception e) {
			position = "0";
			e.printStackTrace();
		}

		// The selection is queued on the view's message queue instead of run here, so it happens
		// after the pager is built and attached. A position that still fails to parse there would
		// throw.
		post(new Runnable() {
			@Override
			public void run() {
				tabView.selectTab(Integer.valueOf(position));
			}
		});
	}
	
	/**
	 * A 72dp tab header with a 1px light-gray line at the top and a centred label.
	 */
	private View buildTabItem(String tagtext) {
		RelativeLayout localRelativeLayout = new RelativeLayout(this.mContext);
		localRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				DisplayUtil.dpToPx(this.mContext, 72.0F)));

		View localView = new View(this.mContext);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		localView.setLayoutParams(layoutParams2);
		localView.setBackgroundColor(Color.LTGRAY);
		localRelativeLayout.addView(localView);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		TextView textView = new TextView(this.mContext);
		// This id is what onTabSelected and onTabUnselected look up to recolor the label.
		textView.setId(PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
		textView.setText(tagtext);
		textView.setLayoutParams(layoutParams);
		textView.setTextColor(-10066330);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(this.mContext, 16.0F));
		int padding = DisplayUtil.dpToPx(this.mContext, 15.0F);
		int top = DisplayUtil.dpToPx(this.mContext, 5.0F);
		textView.setPadding(padding, top, padding, top);
		localRelativeLayout.addView(textView);

		return localRelativeLayout;
	}
	
	/**
	 * Wires menu actions to the shared intent, so later launches carry the user id and access
	 * token and no longer carry the original params.
	 */
	private void setupPopupMenu() {
		popupMenu = new PopupMenuViewold(this.activity, this.intent);
		popupMenu.setLayoutParams(contentParams);
		popupMenu.setOnItemClickListener(new PopupMenuViewold.LegacyOnItemClickListener() {
			@Override
			public void onItemClick(String code, int serviceNum) {
				intent.removeExtra("params");
				intent.putExtra("qihoo_user_id", UserSession.getUserId());
				intent.putExtra("access_token", UserSession.getAccessToken());
				if ("service".equalsIgnoreCase(code)) {
					QHStatDo.event("360sdk_account_manage_customer_service", null);
					Intent i = new Intent("action_no_new_service_message");
					i.putExtra("packagename", activity.getPackageName());
					activity.sendBroadcast(i);
					SystemMessageManager.getInstance(mContext).setNewCustomerService(false);
					// Opens customer service with "2" when serviceNum is above 0 and "0"
					// otherwise. It first broadcasts to this package and clears the new-message
					// flag.
					PayActionLauncher.openCustomerService(activity,
                            intent, serviceNum > 0 ? "2" : "0");
				} else if ("paypwd".equalsIgnoreCase(code)) {
					// The password view is created on first use; later picks refresh it with the
					// current limit switch and limit.
					if(payPwdView == null) {
					    payPwdView = new PayPwdManageView(activity, intent);
					} else {
						payPwdView.updateState(
								PayPasswordSettings.isLimitSwitchOn(),
                                PayPasswordSettings.getLimit());
					}
				} else {
					// Any other code is passed unchanged to openMenuPage.
					PayActionLauncher.openMenuPage(activity, intent, code);
				}
			}
		});

		popupMenu.setOnCloseListener(new PopupMenuViewold.LegacyOnCloseListener() {
			@Override
			public void onClose() {
			}
		});
		rootLayout.addView(popupMenu);
	}
	
	private PayPwdManageView payPwdView;
	
	public PopupMenuViewold getPopupMenu() {
		return popupMenu;
	}
	
}
