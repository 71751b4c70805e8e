package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayStatus;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconLoader;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PasswordDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayHeaderBalanceView;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.view.PayScrollView;
import com.qihoo.gamecenter.sdk.pay.credit.BankCard;
import com.qihoo.gamecenter.sdk.pay.data.BankCardManager;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.dialog.PasswordForgetDialog;
import com.qihoo.gamecenter.sdk.pay.password.PasswordSetter;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.res.PayViews;
import com.qihoo.gamecenter.sdk.pay.task.PayInfoQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderInfo;
import com.qihoo.gamecenter.sdk.pay.task.RechargeQcoinOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.SmsVerifyTask;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayDialogFactory;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeLoader;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses provide createPayHeader, isQcoinPassed, getQcoinBalance and
 * setOnClickVouchersListener. This class is the pay button's click listener, and the card inputs
 * route their edit-done action (65291) into the same onClick, so pay clicks from either source
 * start there.
 */
public abstract class APayContainer extends LinearLayout implements View.OnClickListener {

	// 65282: single page layout, 65281: tabbed layout
	protected int screenType;
	protected long userInputAmount;
	protected String logTag = "APayContainer";
	protected CustButton payButton;
	protected Intent payIntent;
	protected Activity activity;
	protected PayResources resources;
	protected PayType payType;
	protected boolean couponSelectable = false;

	/**
	 * These are the three values couponState can take; refreshCouponDisplay picks one from the
	 * coupon list and the applied discount and hands it to refreshCouponState.
	 */
	public static String couponHas = "coupon_has";
	public static String couponHasSelect = "coupon_has_select";
	public static String couponNo = "coupon_no";

	/**
	 * Being static, the state last computed by any instance is the one every instance of the class
	 * sees.
	 */
	protected static String couponState;

	/**
	 * Starts at -1 in initFromIntent; handlePayResponse maps each known PayStatus to a code, and
	 * notifyPayFinished reports whatever value is current at that moment to the host.
	 */
	private int payResultCode;
	/**
	 * The card a bound-card payment uses. loadBankCards resets it to the first bindable card or
	 * null; a selected card without a bind id means the detail form still has to be filled.
	 */
	private BankCard selectedBankCard;
	private BubbleTip bubbleTip;
	/**
	 * Holds only the cards that report isBindable, in the order BankCardManager returns them;
	 * after the first load the same list object is reused and is also handed to changePayTypeView.
	 */
	private ArrayList bankCardList;
	private FrameLayout scrollContent;
	private LinearLayout payTypeRow;
	private LinearLayout learnMoreRow;
	private LinearLayout payContentLayout;
	private LinearLayout inputContainer;
	private PaySMSVerifyBox smsVerifyBox;
	private PayAmountSelectorGrid amountSelector = null;
	private PayDialog amountDialog = null;
	private TextView amountText = null;
	private LinearLayout couponRow = null;
	private LinearLayout bankCardRow;
	private PayImgTextView bankCardImageText;
	private TextView bankCardDetailText;
	private ChangePayTypeView changePayTypeView;
	private PayCardInfoInputor mobileCardInputor;
	private PayCardInfoInputor jcardInputor;
	private PayHeaderBalanceView headerBalanceView;
	private PayCardDetailInputor cardDetailInputor;
	private PayActionListener payCallback;
	private boolean isBankCardPay = false;
	/**
	 * Token from the last step that needed more input. It is the first confirm parameter and the
	 * SMS token for BANK_QUICKPAY, and terminal results reset it.
	 */
	private String transactionId;
	private ImageView actPicView;
	/**
	 * Extra order data from onPayResultWithData or queryPayResult; while it is null, the wallet
	 * branches of handlePayResponse query the result instead of reporting success.
	 */
	private PayOrderInfo.PayOrderExtra payOrderExtra;
	/**
	 * Order id kept from an ONGOING result so a later query can use it when no token is supplied;
	 * queryPayResult clears it before handling the answer.
	 */
	private String payOrderId;

	protected String couponId;
	protected String couponAmount;
	protected String couponLimit;
	protected ArrayList couponInfoList;

	/**
	 * Recomputed on every pay type change: it is cleared first, then raised by the branches that
	 * find coupons enabled for the new type.
	 */
	protected boolean payEnabled = true;
	/**
	 * Cleared by setHorizontalPayType and raised again when the new type has the balance option
	 * (retry count 1); setVerticalPayType leaves it untouched.
	 */
	protected boolean qcoinSelectable = true;
	protected String payToken;
	protected PayTypeView payTypeView = null;
	protected ViewPagerTabView payTabs;
	/**
	 * Maps a pay type's bank code to its tab index. It is filled while the tabs are built and read
	 * by findTabContent, so only codes that got a tab can be looked up.
	 */
	protected HashMap tabIndexMap = new HashMap<>();
	/**
	 * Nothing here changes it, so getDiscountBase returns 0 unless a subclass overrides it;
	 * checkPayAmount multiplies that value by 100.
	 */
	private long discountBase = 0L;
	protected View headerView = null;
	/**
	 * Screen size, read once in initFromIntent; onKeyboardLayout ignores layouts whose bottom edge
	 * lies beyond its height.
	 */
	DisplayMetrics displayMetrics;
	private PayDialog payDialog;

	/**
	 * Opens the bank card chooser in a dialog. The chooser view is reused across dialogs, so it is
	 * detached from its previous parent first, because Android lets a view have only one parent.
	 * It must already exist from bindPayTypeSelector, hence the exception.
	 */
	private View.OnClickListener changePayTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (changePayTypeView == null) {
				throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
			}
			ViewParent parent = changePayTypeView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(changePayTypeView);
			}
			payDialog = new PayDialog(activity);
			payDialog.initialize2(screenType);
			payDialog.setAutoDismiss(false);
			payDialog.setTitleWithButtons("选择付款方式", true, false);
			payDialog.setContentViewSize(changePayTypeView, DisplayUtil.dipToPx(activity, 320.0F), -2);
			payDialog.setContentBackground(resources.getDrawable(-1073741729));
			payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface di) {
				}
			});
			payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface di) {
				}
			});
			payDialog.show();
		}
	};

	/**
	 * Non-null while a recharge order is being created; startPasswordVerify returns early while it
	 * is set, so a double tap creates one order.
	 */
	private RechargeQcoinOrderTask passwordVerifier;
	/**
	 * Set once the recharge order exists, so later submitPay calls for the same payment, such as
	 * confirm steps, skip creating another order; failures and terminal results clear it.
	 */
	private boolean payPwdPending = false;
	private PayInfoQueryTask queryPayInfoTask;
	private PasswordDialog passwordInputDialog;
	/**
	 * The last deferred UI step (SMS dialog or password keyboard). handlePayResponse posts it,
	 * posts it again on LOCERROR, and drops it on terminal results.
	 */
	private Runnable pendingRunnable;
	/**
	 * Makes notifyPayFinished act once, however many dialogs or results try to end the payment.
	 */
	private boolean finished = false;
	private Drawable actPicDrawable;
	/**
	 * Bottom edge seen at the previous layout; it is -1 until the first layout, which only records
	 * a baseline.
	 */
	protected int keyboardHeight = -1;

	/**
	 * Shared setup. It is private so that every instance goes through the public constructor,
	 * which reads the intent and builds a layout.
	 */
	private APayContainer(Context context) {
		super(context);
		resources = PayResources.getInstance(context);
		bubbleTip = new BubbleTip(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Build order matters here. The first coupon in the list is applied before the layout is
	 * built. initFromIntent must store the intent and activity before screenType is chosen, and
	 * each layout path reads screenType. Portrait (65282) builds one page plus the shared card
	 * views and chooser; otherwise one tab is built per item of typeview.
	 */
	public APayContainer(Activity activity, Intent payIntent,
			Handler exceptionHandler, ArrayList couponlist, PayTypeView typeview) {
		this(activity);
		payTypeView = typeview;
		couponInfoList = couponlist;
		if (couponInfoList != null && couponInfoList.size() > 0) {
			setCouponInfo(((CouponInfo) couponInfoList.get(0)).getCouponId(),
					((CouponInfo) couponInfoList.get(0)).getCouponAmount(),
					((CouponInfo) couponInfoList.get(0)).getCouponLimit());
		}
		initFromIntent(activity, payIntent);
		if (screenType == 65282) {
			buildVerticalLayout();
			buildBankCardView();
			loadBankCards();
			bindPayTypeSelector();
		} else {
			buildDefaultLayout();
		}
		bindCouponListener();
	}

	/**
	 * Must run before any layout code: isPortrait reads the payIntent field assigned first here,
	 * and the layouts read activity and screenType.
	 */
	private void initFromIntent(Activity activity, Intent intent) {
		payIntent = intent;
		this.activity = activity;
		screenType = isPortrait() ? 65282 : 65281;
		payResultCode = -1;
		displayMetrics = new DisplayMetrics();
		((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
	}

	public long getExtraAmount() {
		return DisplayUtil.parseLong(payIntent.getStringExtra(""));
	}

	/**
	 * Single-page layout. A scroll view with weight 1 takes the height left over after the banner,
	 * the pay button and the version label, which are added below it in that order.
	 */
	private void buildVerticalLayout() {
		int i = DisplayUtil.dipToPx(activity, 10.0F);
		LinearLayout.LayoutParams PayTypeLayout = createLayoutParams(new int[]{ViewGroup.LayoutParams.MATCH_PARENT});
		PayTypeLayout.weight = 1.0F;
		PayScrollView localPayScrollView = new PayScrollView(activity);
		addView(localPayScrollView, PayTypeLayout);
		scrollContent = new FrameLayout(activity);
		localPayScrollView.addView(scrollContent, new ViewGroup.LayoutParams(-1, -1));
		scrollContent.addView(buildContentLayout(i));

		String payIntenStr = payIntent.getStringExtra("");
		final String ad_url = payIntent.getStringExtra("ad_url");
		int k = 0, m = 0;
		LinearLayout.LayoutParams PayTypeLayout1;
		// In the else branch the banner box is 350dp wide with a height at a 481:78 ratio; at 2px
		// per dp the width is 700 and the height 700*78/481 = 113 after integer division.
		if (screenType == 65281) {
			PayTypeLayout1 = new LinearLayout.LayoutParams(-1, -2);
			actPicView = new QihooBiChargeTipImageView(activity);
			actPicView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			k = DisplayUtil.dipToPx(activity, 350.0F);
			m = k * 78 / 481;
			PayTypeLayout1 = new LinearLayout.LayoutParams(k, m);
			actPicView = new ImageView(activity);
		}
		PayTypeLayout1.topMargin = i;
		PayTypeLayout1.leftMargin = i;
		PayTypeLayout1.rightMargin = i;
		PayTypeLayout1.bottomMargin = i;
		// The banner starts hidden; setHorizontalPayType hides it again on every pay type change.
		actPicView.setVisibility(View.GONE);
		actPicView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(ad_url)) {
					QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
					openWebPage(ad_url);
				}
			}
		});
		// A non-empty image source is cached under the app cache directory with an encoded file
		// name. The download runs only when that file is missing; otherwise the cached file is
		// decoded right away.
		if (!TextUtils.isEmpty(payIntenStr)) {
			String path_ = activity.getCacheDir() + "/" + PasswordEncoder.encode(payIntenStr);
			if (!new File(path_).exists()) {
				downloadActPic(payIntenStr, path_);
			} else {
				PayLogger.log(logTag, "act_pic is exists");
				actPicDrawable = Drawable.createFromPath(path_);
				actPicView.setImageDrawable(actPicDrawable);
			}
		}
		addView(actPicView, PayTypeLayout1);

		// Pay button: 45dp high with 25dp side margins; its click listener is this class's
		// onClick.
		PayTypeLayout = new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(activity, 45.0F));
		PayTypeLayout.topMargin = i;
		PayTypeLayout.leftMargin = DisplayUtil.dipToPx(activity, 25.0F);
		PayTypeLayout.rightMargin = DisplayUtil.dipToPx(activity, 25.0F);
		PayTypeLayout.bottomMargin = (i / 2);
		payButton = new CustButton(activity);
		payButton.setLayoutParams(PayTypeLayout);
		payButton.setId(PayViewId.GO_PAY_ID.ordinal());
		payButton.setTextColor(-1);
		payButton.setTextSize(1, DisplayUtil.spToPx(activity, 13.3F));
		resources.setStateBackground(payButton, -1073741695, -1073741693, -1073741694);
		payButton.applyStyle();
		payButton.applyPressEffect();
		payButton.setOnClickListener(this);
		addView(payButton);
		PayTypeLayout = createLayoutParams(new int[]{-1, -2});
		PayTypeLayout.topMargin = (i / 8);
		PayTypeLayout.bottomMargin = (i / 8);
		PayTypeLayout.rightMargin = DisplayUtil.dipToPx(activity, 25.0F);
		PayTypeLayout.leftMargin = i;
		TextView versionView = new TextView(activity);
		versionView.setText("1.2.2");
		versionView.setLayoutParams(PayTypeLayout);
		// 85 is Gravity.BOTTOM (80) plus Gravity.RIGHT (5), which places the label in the lower
		// right corner.
		versionView.setGravity(85);
		versionView.setTextColor(-5657684);
		versionView.setTextSize(1, DisplayUtil.spToPx(activity, 10.0F));
		addView(versionView);
	}

	/**
	 * Children of payContentLayout, in order: header, pay-type row, input container, tip row. The
	 * pay-type row and tip row stay hidden until a pay type fills them.
	 */
	private View buildContentLayout(int i) {
		payContentLayout = new LinearLayout(activity);
		payContentLayout.setOrientation(LinearLayout.VERTICAL);
		payContentLayout.setPadding(DisplayUtil.dipToPx(getContext(), 25.0F), DisplayUtil.dipToPx(getContext(), 15.0F),
				DisplayUtil.dipToPx(getContext(), 25.0F), DisplayUtil.dipToPx(getContext(), 15.0F));
		payContentLayout.addView(createPayHeader(i));
		payTypeRow = createPayRow(payContentLayout, i, false);
		inputContainer = new LinearLayout(activity);
		inputContainer.setOrientation(LinearLayout.VERTICAL);
		inputContainer.setLayoutParams(createLayoutParams(new int[]{LinearLayout.LayoutParams.MATCH_PARENT}));
		payContentLayout.addView(inputContainer);
		learnMoreRow = createTipRow(payContentLayout, i);
		return payContentLayout;
	}

	protected abstract View createPayHeader(int paramInt);

	/**
	 * Builds a row as an outer LinearLayout (light grey, hidden) holding an inner white row, with
	 * a single-line text at index 0 and a help icon at index 1; updateRowText depends on exactly
	 * this nesting. When boo is true the outer row gets 1px of bottom padding, so its grey shows
	 * through as a separator line under the white row.
	 */
	private final LinearLayout createPayRow(ViewGroup parent, int mar, boolean boo) {
		LinearLayout.LayoutParams PayTypeLayout = createLayoutParams(new int[]{-1});
		LinearLayout localLinearLayout1 = new LinearLayout(activity);
		localLinearLayout1.setLayoutParams(PayTypeLayout);
		localLinearLayout1.setBackgroundColor(-2236963);
		localLinearLayout1.setVisibility(View.GONE);
		localLinearLayout1.setOrientation(LinearLayout.HORIZONTAL);
		int j = 0;
		if (boo) {
			j = 1;
		}
		localLinearLayout1.setPadding(0, 0, 0, j);
		parent.addView(localLinearLayout1);
		PayTypeLayout = createLayoutParams(new int[]{-1});
		LinearLayout localLinearLayout2 = new LinearLayout(activity);
		localLinearLayout2.setLayoutParams(PayTypeLayout);
		localLinearLayout2.setBackgroundColor(-1);
		localLinearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		localLinearLayout1.addView(localLinearLayout2);
		PayTypeLayout = createLayoutParams(new int[]{-2});
		TextView statusView = PayViews.createTextView(activity, PayTypeLayout);
		statusView.setLayoutParams(PayTypeLayout);
		statusView.setSingleLine();
		statusView.setLineSpacing(DisplayUtil.dipToPx(activity, 4.0F), 1.0F);
		statusView.setPadding(0, 0, 0, mar);
		localLinearLayout2.addView(statusView);
		PayTypeLayout = createLayoutParams(new int[]{DisplayUtil.dipToPx(activity, 16.0F), DisplayUtil.dipToPx(activity, 16.0F)});
		PayTypeLayout.leftMargin = DisplayUtil.dipToPx(activity, 6.0F);
		PayTypeLayout.topMargin = DisplayUtil.dipToPx(activity, 3.0F);
		ImageView helpView = new ImageView(activity);
		helpView.setLayoutParams(PayTypeLayout);
		helpView.setScaleType(ImageView.ScaleType.FIT_XY);
		resources.setStateBackground(helpView, 1073741908, 1073741909, 1073741909);
		localLinearLayout2.addView(helpView);
		// The icon here and the link in the tip row both open the same help dialog for the current
		// payType.
		helpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPayHelpDialog();
			}
		});
		return localLinearLayout1;
	}

	/**
	 * Only the tabbed layout with the flag set gets the 1px separator; every other call removes
	 * it. refreshCouponDisplay removes it when the discounts cover the amount and the inputs hide.
	 */
	void setRowPadding(boolean paramBoolean) {
		int i = 0;
		if ((screenType == 65281) && (payTypeRow != null) && paramBoolean) {
			i = 1;
		}
		payTypeRow.setPadding(0, 0, 0, i);
	}

	/**
	 * Tip row: vertical, right-aligned and hidden. It holds the tip text at index 0 and an
	 * underlined help link at index 1, which updateTipText reads by position.
	 */
	private final LinearLayout createTipRow(ViewGroup parent, int i) {
		LinearLayout.LayoutParams PayTypeLayout = createLayoutParams(new int[]{-1});
		PayTypeLayout.topMargin = i;
		PayTypeLayout.bottomMargin = i;
		LinearLayout localLinearLayout = new LinearLayout(activity);
		localLinearLayout.setLayoutParams(PayTypeLayout);
		localLinearLayout.setVisibility(View.GONE);
		localLinearLayout.setOrientation(LinearLayout.VERTICAL);
		localLinearLayout.setGravity(5);
		parent.addView(localLinearLayout);

		PayTypeLayout = createLayoutParams(new int[]{-1});
		TextView tipView = new TextView(activity);
		tipView.setLayoutParams(PayTypeLayout);
		tipView.setTextColor(-10066330);
		tipView.setTextSize(1, DisplayUtil.spToPx(activity, 15.0F));
		tipView.setVisibility(View.GONE);
		tipView.setLineSpacing(DisplayUtil.dipToPx(activity, 4.0F), 1.0F);
		localLinearLayout.addView(tipView);

		PayTypeLayout = createLayoutParams(new int[0]);
		PayTypeLayout.topMargin = DisplayUtil.dipToPx(activity, 4.0F);
		TextView helpView = new TextView(activity);
		helpView.getPaint().setUnderlineText(true);
		helpView.setLayoutParams(PayTypeLayout);
		helpView.setTextColor(new ColorStateList(new int[][]{}, new int[]{-16750900, -10066330}));
		helpView.setGravity(5);
		helpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPayHelpDialog();
			}
		});
		helpView.setTextSize(1, DisplayUtil.spToPx(activity, 15.0F));
		localLinearLayout.addView(helpView);

		return localLinearLayout;
	}

	/**
	 * Builds the bound-card row (bank icon and name, alias detail, arrow), which opens the chooser
	 * dialog on click, and the card detail form used for new cards. Both are kept in fields and
	 * attached later by addCardDetailViews.
	 */
	private final void buildBankCardView() {
		DisplayUtil.dipToPx(activity, 10.0F);
		createLayoutParams(new int[]{LinearLayout.LayoutParams.MATCH_PARENT});
		LinearLayout.LayoutParams PayTypeLayout = createLayoutParams(new int[]{-1, DisplayUtil.dipToPx(activity, 45.0F)});
		LinearLayout layout1 = new LinearLayout(activity);
		layout1.setLayoutParams(PayTypeLayout);
		resources.setBorderBackground(layout1, -1, -3355444, -3355444);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout1.setGravity(Gravity.CENTER_VERTICAL);
		PayTypeLayout = new LinearLayout.LayoutParams(-2, -2);
		bankCardImageText = new PayImgTextView(activity);
		bankCardImageText.setLayoutParams(PayTypeLayout);
		bankCardImageText.setLayoutType(1);
		bankCardImageText.setTextColor(-13421773);
		bankCardImageText.setTextSize(1, DisplayUtil.spToPx(activity, 16.0F));
		bankCardImageText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		bankCardImageText.setSingleLine();
		PayTypeLayout = new LinearLayout.LayoutParams(-2, -2, 1.0F);
		bankCardDetailText = new TextView(activity);
		bankCardDetailText.setLayoutParams(PayTypeLayout);
		bankCardDetailText.setSingleLine();
		bankCardDetailText.setGravity(Gravity.CENTER_VERTICAL);
		bankCardDetailText.setTextColor(-10066330);
		bankCardDetailText.setTextSize(1, DisplayUtil.spToPx(activity, 14.0F));
		PayTypeLayout = createLayoutParams(new int[]{DisplayUtil.dipToPx(activity, 40.0F), -1});
		RelativeLayout layoutTmp = new RelativeLayout(activity);
		layoutTmp.setLayoutParams(PayTypeLayout);
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(activity, 9.0F), DisplayUtil.dipToPx(activity, 15.0F));
		arrowParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		ImageView statusView = new ImageView(activity);
		statusView.setLayoutParams(arrowParams);
		statusView.setScaleType(ImageView.ScaleType.FIT_XY);
		resources.setStateBackground(statusView, 1073742007, 1073742008, 1073742008);
		layoutTmp.addView(statusView);

		layout1.addView(bankCardImageText);
		layout1.addView(bankCardDetailText);
		layout1.addView(layoutTmp);
		layout1.setOnClickListener(this.changePayTypeClickListener);
		bankCardRow = new LinearLayout(activity);
		PayTypeLayout = new LinearLayout.LayoutParams(-1, -2);

		// The portrait page draws a 1px border on three sides and the tabbed page only a 1px
		// bottom line; in both cases it is the grey background showing through the padding.
		if (screenType == 65282) {
			bankCardRow.setPadding(1, 1, 1, 0);
			layout1.setPadding(DisplayUtil.dipToPx(activity, 12.0F), 0, 0, 0);
		} else {
			bankCardRow.setPadding(0, 0, 0, 1);
		}
		bankCardRow.setLayoutParams(PayTypeLayout);
		bankCardRow.setBackgroundColor(-3355444);
		bankCardRow.addView(layout1);

		PayTypeLayout = createLayoutParams(new int[]{LinearLayout.LayoutParams.MATCH_PARENT});
		cardDetailInputor = new PayCardDetailInputor(activity);
		cardDetailInputor.onStateChanged(screenType);
		cardDetailInputor.setVisibility(View.GONE);
		cardDetailInputor.setLayoutParams(PayTypeLayout);
		// Form actions: 65291 (edit done) behaves like a pay click, 65298 reports the card binding
		// result, and 65303 reports an unusable access token.
		cardDetailInputor.setInputListener(new PayActionListener() {
			@Override
			public void onAction(int action, View focusId, Object... values) {
				switch (action) {
				case 65291:
					APayContainer.this.onClick(focusId);
					break;
				// After a successful bind the card list is reloaded, the new card is put at index
				// 0 and selected, and the chooser is told to mark index 0, so the row, the chooser
				// and the selection agree.
				case 65298: {
					Boolean result = (Boolean) DisplayUtil.getArg(0, values, Boolean.class);
					BankCard bankCard = cardDetailInputor.getBankCard();
					if (result != null && result && bankCard != null) {
						loadBankCards();
						bankCardRow.setVisibility(View.VISIBLE);
						bankCardList.add(0, bankCard);
						selectedBankCard = bankCard;
						changePayTypeView.setBoundCardList(bankCardList, "添加新的银行卡");
						changePayTypeView.setOnSelected(0);

						bankCardImageText.setImageDrawable(resources.getDrawable(BankIconLoader.getIconId(selectedBankCard.getBankCode())),
								DisplayUtil.dipToPx(getContext(), 16.0F), DisplayUtil.dipToPx(getContext(), 16.0F));
						bankCardImageText.setText(selectedBankCard.getBankName() + selectedBankCard.getCardTail());
						bankCardDetailText.setText(Html.fromHtml("" + selectedBankCard.getBankAlias()) + ")");
						payButton.setText("");
						if (screenType == 65282) {
							bankCardRow.setPadding(1, 1, 1, 0);
						} else {
							bankCardRow.setPadding(0, 0, 0, 1);
						}
					}
					break;
				}
				case 65303:
					showErrorDialog((CharSequence) "access token不可用", null);
					break;
				default:
					break;
				}
			}
		});
		cardDetailInputor.setOnBindBankCardPotocalClickListener(new PayCardDetailInputor.BindCardCallback() {
			@Override
			public void onPhoneHelpClick() {
				showReservedPhoneTip();
			}

			@Override
			public void onHelpClick() {
				showBindCardTip();
			}

			@Override
			public void onAgreementClick() {
				// The agreement page needs the network, so without one only a toast is shown.
				if (ConnectionTools.isNetworkAvailable(activity)) {
					openAgreement();
				} else {
					ToastUtil.show(activity, StringResolver.resolve(StringKey.network_not_connected));
				}
			}
		});
	}

	/**
	 * Creates the chooser once, gives it the current card list and handles its item callback.
	 * Action 65295 selects the card at position values[0]; any other action switches to entering a
	 * new card. Either way the chooser dialog is dismissed.
	 */
	private void bindPayTypeSelector() {
		if (changePayTypeView == null) {
			changePayTypeView = new ChangePayTypeView(activity, payIntent, ChangePayTypeView.newCardType);
			changePayTypeView.buildLayout(1);
		}
		changePayTypeView.setBoundCardList(bankCardList, ChangePayTypeView.newCardType);

		changePayTypeView.buildCardItem(new PayActionListener() {
			@Override
			public void onAction(int action, View focusId, Object... values) {
				// In the tabbed layout payTypeRow is left pointing at the last tab built, so the
				// bank tab's row is looked up again. findPayTypeRow returns the tab's column,
				// whose child 0 is the row.
				if (screenType == 65281) {
					payTypeRow = findPayTypeRow("BANK_QUICKPAY");
					payTypeRow = (LinearLayout) payTypeRow.getChildAt(0);
				}
				if (action == 65295) {
					int position = Integer.MAX_VALUE;
					if (values != null && values.length > 0 && values[0] instanceof Integer) {
						position = (Integer) values[0];
					}
					// A position of -1 means no card was picked, so only the dialog closes.
					if (position != -1) {
						selectedBankCard = (BankCard) bankCardList.get(position);
						BankCard card = (BankCard) bankCardList.get(position);
						// A card without a bind id still needs the detail form, so the form is
						// shown prefilled from the card; a bound card hides the form and restores
						// the pay button label.
						if (TextUtils.isEmpty(card.getBindId())) {
							cardDetailInputor.setVisibility(View.VISIBLE);
							updateRowText(payTypeRow, new String[]{""});
							cardDetailInputor.bindBankCard(card);
							payButton.setText("");
						} else {
							cardDetailInputor.setVisibility(View.GONE);
							updateRowText(payTypeRow, new String[]{"使用已关联的银行卡进行支付"});
							payButton.setText(payType.getActionText());
						}
						selectedBankCard = card;

						bankCardImageText.setImageDrawable(resources.getDrawable(BankIconLoader.getIconId(selectedBankCard.getBankCode())),
								DisplayUtil.dipToPx(getContext(), 16.0F), DisplayUtil.dipToPx(getContext(), 16.0F));
						bankCardImageText.setText("" + selectedBankCard.getBankName() + selectedBankCard.getCardTail());
						bankCardDetailText.setText(Html.fromHtml("" + selectedBankCard.getBankAlias()) + ")");
					}

					if (payDialog != null) {
						payDialog.dismiss();
					}
				} else {
					// Clearing the selection makes hasBankCardSelected false, so the next order
					// takes its card data from the form.
					selectedBankCard = null;
					QHStatDo.event("360sdk_paycenter_selector_add_newcard_click", null);
					refreshBankCardRow(ChangePayTypeView.newCardType);
					if (payDialog != null) {
						payDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Prepares the shared input container for another pay type. It drops the header balance view
	 * and all inputs, re-enables the pay button, and clears the verify code field so an old code
	 * is not reused.
	 */
	private final void clearInputViews() {
		if (payContentLayout != null) {
			payContentLayout.removeView(headerBalanceView);
		}
		if (inputContainer != null) {
			inputContainer.removeAllViews();
		}
		payButton.setEnabled(true);
		if (cardDetailInputor != null) {
			cardDetailInputor.setValue(PayCardDetailInputor.creditVerifyId, "");
		}
	}

	/**
	 * Needs buildBankCardView to have run first. The views are reused, so the caller must have
	 * detached them (clearInputViews does this), or addView throws.
	 */
	private final void addCardDetailViews(ViewGroup parent) {
		parent.addView(bankCardRow);
		parent.addView(cardDetailInputor);

		cardDetailInputor.requestFocus();
		cardDetailInputor.focusFirstInput();
	}

	/**
	 * The mobile card input is created once and reused. The coupon row goes above it, and its
	 * edit-done action runs the same path as a pay click.
	 */
	private final void addMobileCardInput(ViewGroup parent, PayType payType) {
		if (mobileCardInputor == null) {
			mobileCardInputor = new PayCardInfoInputor(activity, true);
			mobileCardInputor.buildRow(screenType);
			mobileCardInputor.setEditDoneListener(new PayActionListener() {
				@Override
				public void onAction(int action, View focusId, Object... values) {
					if (action == 65291) {
						APayContainer.this.onClick(focusId);
					}
				}
			});
		}
		addCouponRow(parent, createLayoutParams(new int[]{-1, DisplayUtil.dipToPx(activity, 45.0F)}), payType);
		parent.addView(mobileCardInputor, createLayoutParams(new int[]{-1}));
		mobileCardInputor.requestFocus();
	}

	private final void addJcardInput(ViewGroup parent) {
		if (jcardInputor == null) {
			jcardInputor = new PayCardInfoInputor(activity, false);
			jcardInputor.buildRow(screenType);
			jcardInputor.setEditDoneListener(new PayActionListener() {
				@Override
				public void onAction(int action, View focusId, Object... values) {
					if (action == 65291) {
						APayContainer.this.onClick(focusId);
					}
				}
			});
		}
		parent.addView(jcardInputor, createLayoutParams(new int[]{-1}));
		jcardInputor.requestFocus();
	}

	/**
	 * Rebuilds the list of bindable cards and preselects the first one, or nothing when no card is
	 * bindable; bankCardList stays the same object after the first call.
	 */
	private final void loadBankCards() {
		ArrayList cards = BankCardManager.getCards();
		if (bankCardList == null) {
			bankCardList = new ArrayList<>();
		} else {
			bankCardList.clear();
		}
		selectedBankCard = null;
		for (BankCard card : (ArrayList<BankCard>) cards) {
			if (card.isBindable()) {
				bankCardList.add(card);
			}
		}
		if (!bankCardList.isEmpty()) {
			selectedBankCard = (BankCard) bankCardList.get(0);
		}
	}

	/**
	 * True only for a selected card that has a bind id, which means the order uses the stored card
	 * data rather than the form.
	 */
	private boolean hasBankCardSelected() {
		return selectedBankCard != null && !TextUtils.isEmpty(selectedBankCard.getBindId());
	}

	public final void setUserInputAmount(long amount) {
		userInputAmount = amount;
	}

	/**
	 * Works on rows from createPayRow. No arguments hides the row and clears its text. One
	 * argument shows the row with the help icon hidden; a second argument of any value also shows
	 * the icon. Only the first argument is displayed.
	 */
	protected final void updateRowText(LinearLayout paramLinearLayout, String... paramVarArgs) {
		if (paramLinearLayout == null) {
			return;
		}
		LinearLayout layout = (LinearLayout) paramLinearLayout.getChildAt(0);
		TextView localTextView = (TextView) layout.getChildAt(0);
		ImageView localImageView = (ImageView) layout.getChildAt(1);
		if ((paramVarArgs != null) && (paramVarArgs.length > 0)) {
			paramLinearLayout.setVisibility(View.VISIBLE);
			localTextView.setSingleLine();
			localTextView.setText(paramVarArgs[0]);
			localImageView.setVisibility(View.GONE);
			if (paramVarArgs.length > 1) {
				localImageView.setVisibility(View.VISIBLE);
			}
		} else {
			paramLinearLayout.setVisibility(View.GONE);
			localTextView.setText("");
		}
	}

	/**
	 * Works on rows from createTipRow. No arguments hides the row and clears both texts. The first
	 * argument is rendered as HTML in the tip text; a second one becomes the link text, and
	 * without it the link is hidden.
	 */
	protected final void updateTipText(LinearLayout paramLinearLayout, String... paramVarArgs) {
		if (paramLinearLayout == null) {
			return;
		}
		TextView textView1 = (TextView) paramLinearLayout.getChildAt(0);
		TextView textView2 = (TextView) paramLinearLayout.getChildAt(1);
		if ((paramVarArgs == null) || (paramVarArgs.length <= 0)) {
			paramLinearLayout.setVisibility(View.GONE);
			textView1.setText("");
			textView2.setText("");
			return;
		}
		paramLinearLayout.setVisibility(View.VISIBLE);
		int len = paramVarArgs.length;
		if (len < 1) {
			return;
		}
		textView1.setText(Html.fromHtml(paramVarArgs[0]));
		textView1.setVisibility(View.VISIBLE);

		if (len > 1) {
			textView2.setVisibility(View.VISIBLE);
			textView2.setText(paramVarArgs[1]);
		} else {
			textView2.setVisibility(View.GONE);
			textView2.setText("");
		}
	}

	public void setOnBtnClickListener(PayActionListener listener) {
		payCallback = listener;
	}

	public void setCouponInfo(String couponId, String couponAmount, String couponLimit) {
		this.couponId = couponId;
		this.couponAmount = couponAmount;
		this.couponLimit = couponLimit;
	}

	public final void setCouponInfoList(ArrayList couponInfoList) {
		this.couponInfoList = couponInfoList;
	}

	/**
	 * Validates the amount and the input fields of the current pay type.
	 * @return true if payment may go on
	 */
	protected boolean checkPayAmount() {
		Pair result = null;
		String payTypeCode = getPayType();
		// For BANK_QUICKPAY, what remains after the coupon (when the amount reaches its limit) and
		// the applied balance must fit under the type's maximum. Example: an amount of 10000, a
		// coupon of 500 with limit 5000 and a balance of 3000 leave 6500 to compare. If the
		// discounts cover everything, the full amount is compared instead.
		if ("BANK_QUICKPAY".equalsIgnoreCase(payTypeCode)) {
			Long leftAmount = getPayAmount()
					- ((!TextUtils.isEmpty(couponAmount) && (getPayAmount() >= getCouponLimit())) ? Long.parseLong(couponAmount) : 0L)
					- (isQcoinPassed() ? getQcoinBalance() : 0L);
			if (((leftAmount > 0L) && (leftAmount > payType.getMaxMoney())) || ((leftAmount <= 0L) && (payType.getMaxMoney() < getPayAmount()))) {
				ToastUtil.show(activity, "支付金额过大，请更改金额或使用其它支付");
				return false;
			}
			// A visible form is validated first. When it is valid and in state 0, card
			// verification starts and this click ends there without paying.
			if (cardDetailInputor.hasVisibleField()) {
				result = cardDetailInputor.validateFields();
				if (result == null && cardDetailInputor.getState() == 0) {
					cardDetailInputor.verifyBankCard(cardDetailInputor.buildBankCard(), getOrderExtra(), getAccessToken());
					return false;
				}
			}
		} else if ("MOBILE_CARD".equalsIgnoreCase(payTypeCode)) {
			result = mobileCardInputor.validateInputs();
		} else if ("JCARD".equalsIgnoreCase(payTypeCode)) {
			result = jcardInputor.validateInputs();
		}
		// The first invalid field gets focus, and a bubble with its message is placed by
		// showTipAt.
		if (result != null) {
			((View) result.first).requestFocus();
			showTipAt((String) result.second, (View) result.first);
			return false;
		}
		// The order is saved, the pay intent restarted with function code 1029 and this activity
		// finished, so this container does not pay, when three conditions hold: the header shows a
		// balance smaller than the amount, the pay type is a particular one, and the amount
		// exceeds getDiscountBase()*100 plus any applicable coupon.
		if (headerBalanceView != null) {
			long balance = headerBalanceView.getBalance();
			if (headerBalanceView.hasBalance() && balance < getPayAmount() && "".equalsIgnoreCase(payTypeCode)
					&& (getPayAmount() > (getDiscountBase() * 100L
							+ (!TextUtils.isEmpty(couponAmount) && (getPayAmount() >= getCouponLimit()) ? Long.valueOf(couponAmount).longValue() : 0L)))) {
				PayLogger.log(logTag, "" + getPayAmount());
				payIntent.putExtra("amount", String.valueOf(getPayAmount()));
				payIntent.putExtra("coupon_id", couponId);
				payIntent.putExtra("coupon_amount", couponAmount);
				new PayOrderTemporary.PayOrderTemporaryBuilder(payIntent).commit();
				PayLogger.log(logTag, "PayOrderTemporary.commit.apporder_id:" + payIntent.getStringExtra("app_order_id"));
				payIntent.putExtra("is_in_sdk_call", true);
				payIntent.putExtra("function_code", 1029);
				activity.startActivity(payIntent);
				activity.finish();
				return false;
			}
		}
		// The maximum check runs again for every pay type, using the same remaining-amount formula
		// as above.
		Long leftAmount = getPayAmount()
				- ((!TextUtils.isEmpty(couponAmount) && (getPayAmount() >= getCouponLimit())) ? Long.parseLong(couponAmount) : 0L)
				- (isQcoinPassed() ? getQcoinBalance() : 0L);
		if (((leftAmount > 0L) && (leftAmount > payType.getMaxMoney())) || ((leftAmount <= 0L) && (payType.getMaxMoney() < getPayAmount()))) {
			ToastUtil.show(activity, "支付金额过大，请更改金额或使用其它支付");
			return false;
		}
		return true;
	}

	public void refreshPayInfo() {
		refreshBankCards();
		refreshCouponDisplay();
	}

	/**
	 * Reports payResultCode to the host; calls after the first do nothing because of the finished
	 * flag.
	 */
	public void finishPay() {
		notifyPayFinished();
	}

	public int getPayResultCode() {
		return payResultCode;
	}

	/**
	 * Turns the results of activities started for payment into a PayStatus and a failure reason,
	 * hides the loading dialog and passes both to handlePayResponse. Request 108 only stores the
	 * chosen coupon, and unknown request codes are ignored.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// pay_state 700 turns the password switch on and 800 turns it off; only the result code
		// 100 decides success.
		case 2: {
			if (data != null) {
				int code = data.getIntExtra("pay_state", 0);
				PayLogger.log(logTag, "coin success pwd_code:" + code);
				if (code == 700) {
					PayPasswordSettings.setPwdSwitch(1);
				} else if (code == 800) {
					PayPasswordSettings.setPwdSwitch(0);
				}
			}
			PayStatus payStatus;
			String failReason;
			if (resultCode == 100) {
				payStatus = PayStatus.SUCCESS;
				failReason = "";
				QHStatDo.event("360sdk_360bi_pay_success", SdkConfig.getPayStats(activity));
			} else {
				payStatus = PayStatus.FAILURE;
				// isRechargeOrder always returns true, so the recharge-order message is the one
				// used.
				if (isRechargeOrder()) {
					failReason = StringResolver.resolve(StringKey.retry_for_recharge_order);
				} else {
					failReason = StringResolver.resolve(StringKey.retry_for_recharge);
				}
				QHStatDo.event("", SdkConfig.buildReasonMap(failReason));
			}
			LoadingDialog.INSTANCE.hide();
			handlePayResponse(payStatus, "", failReason);
			break;
		}
		// Only the coupon fields change; nothing is redrawn here, so refreshCouponDisplay must run
		// before the new coupon shows.
		case 108:
			if (data != null) {
				setCouponInfo(data.getStringExtra("coupon_id"), data.getStringExtra("coupon_amount"),
						data.getStringExtra("coupon_limit"));
			}
			break;
		// Result codes other than 458769 and 458753 fail at once. For those two codes the data's
		// result_code must be "00" to succeed; with either code but no data, the status stays
		// FAILURE with an empty reason.
		case 262144: {
			PayStatus payStatus = PayStatus.FAILURE;
			String failReason = "";
			if (resultCode != 458769 && resultCode != 458753) {
				payStatus = PayStatus.FAILURE;
				if (isRechargeOrder()) {
					failReason = StringResolver.resolve(StringKey.retry_for_recharge_order);
				} else {
					failReason = StringResolver.resolve(StringKey.retry_for_recharge);
				}
				QHStatDo.event("360sdk_weixin_fail", SdkConfig.buildReasonMap(failReason));
			} else if (data != null) {
				String result = data.getExtras().getString("result_code");
				String resultMessage = data.getExtras().getString("result_message");
				PayLogger.log(logTag, "" + (TextUtils.isEmpty(result) ? "" : result));
				PayLogger.log(logTag, "" + (TextUtils.isEmpty(resultMessage) ? "" : resultMessage));
				if (!TextUtils.isEmpty(result) && result.equals("00")) {
					payStatus = PayStatus.SUCCESS;
					failReason = "";
					QHStatDo.event("360sdk_weixin_success", SdkConfig.getPayStats(activity));
				} else {
					payStatus = PayStatus.FAILURE;
					if (isRechargeOrder()) {
						failReason = StringResolver.resolve(StringKey.retry_for_recharge_order);
					} else {
						failReason = StringResolver.resolve(StringKey.retry_for_recharge);
					}
					QHStatDo.event("360sdk_weixin_fail",
							SdkConfig.buildReasonMap(TextUtils.isEmpty(resultMessage) ? failReason : resultMessage));
				}
			}
			LoadingDialog.INSTANCE.hide();
			handlePayResponse(payStatus, "", failReason);
			break;
		}
		// Result code 1 means success; any other code is a failure.
		case 1048577: {
			PayStatus payStatus;
			String failReason;
			if (resultCode == 1) {
				payStatus = PayStatus.SUCCESS;
				failReason = "";
			} else {
				payStatus = PayStatus.FAILURE;
				if (isRechargeOrder()) {
					failReason = StringResolver.resolve(StringKey.retry_for_recharge_order);
				} else {
					failReason = StringResolver.resolve(StringKey.retry_for_recharge);
				}
			}
			LoadingDialog.INSTANCE.hide();
			handlePayResponse(payStatus, "", failReason);
			break;
		}
		default:
			break;
		}
	}

	public void setPayorderId(String ordderId) {
		this.payOrderId = ordderId;
	}

	/**
	 * Dispatches by layout: the tabbed layout (65281) uses setVerticalPayType, and the single page
	 * uses setHorizontalPayType.
	 */
	public void setQihooPayType(PayType payType) {
		if (screenType == 65281) {
			setVerticalPayType(payType);
		} else {
			setHorizontalPayType(payType);
		}
	}

	/**
	 * Has no effect in the single page, where no tabs exist.
	 */
	public void selectTab(int index) {
		if (payTabs != null) {
			payTabs.selectTab(index);
		}
	}

	/**
	 * Used by the tabbed layout, where each tab already owns its inputs. It only points payTypeRow
	 * at the selected tab's row, updates texts and visibility, and logs one show event per type.
	 */
	public void setVerticalPayType(PayType payTypeTmp) {
		payType = payTypeTmp;
		payButton.setText(payType.getActionText());
		payEnabled = false;

		String bankCode = payTypeTmp.getBankCode();
		// The coupon flag is the pay type's limit type being 1, the same test that isCouponEnabled
		// makes.
		boolean isEableCoupon = payTypeTmp.getLimitType() == 1;
		PayLogger.log("APayContainer", "setQihooPayType_isEableCoupon:" + isEableCoupon);
		if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				payEnabled = true;
			}
			refreshBankCards();
			if (bankCardList != null && !bankCardList.isEmpty()) {
				QHStatDo.event("360sdk_bank_card_binded_show", null);
			} else {
				QHStatDo.event("360sdk_bank_card_show", null);
			}
		} else if ("".equalsIgnoreCase(bankCode)) {
			if (screenType == 65281) {
				payTypeRow = findPayTypeRow("");
				payTypeRow = (LinearLayout) payTypeRow.getChildAt(0);
			}
			if (isEableCoupon) {
				payEnabled = true;
			}
			QHStatDo.event("360sdk_alipay_show", null);
		} else if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
			if (screenType == 65281) {
				payTypeRow = findPayTypeRow("MOBILE_WEIXIN");
				payTypeRow = (LinearLayout) payTypeRow.getChildAt(0);
			}
			QHStatDo.event("360sdk_weixin_show", null);
		} else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			QHStatDo.event("360sdk_mobile_card_show", null);
			if (screenType == 65281) {
				payTypeRow = findPayTypeRow("MOBILE_CARD");
				payTypeRow = (LinearLayout) payTypeRow.getChildAt(0);
			}
			// The second argument makes updateRowText show the help icon next to the tip.
			updateRowText(payTypeRow, new String[]{StringResolver.resolve(StringKey.pay_mobile_card_tips), ""});
			updateTipText(learnMoreRow, payTypeTmp.getTip(), StringResolver.resolve(StringKey.pay_learn_more));
			mobileCardInputor.setVisibility(View.VISIBLE);
			mobileCardInputor.requestFocus();
		} else if ("JCARD".equalsIgnoreCase(bankCode)) {
			QHStatDo.event("360sdk_jcard_show", null);
			if (screenType == 65281) {
				payTypeRow = findPayTypeRow("JCARD");
				payTypeRow = (LinearLayout) payTypeRow.getChildAt(0);
			}
			updateRowText(payTypeRow, new String[]{StringResolver.resolve(StringKey.pay_jcard_input_tips)});
		}
		refreshCouponDisplay();
		onPayTypeChanged();
	}

	/**
	 * Used by the single page, where all pay types share one row and one input container. The old
	 * state (tip, row text, inputs, tip row, banner) is torn down first so the reused input views
	 * can be attached again; then the branch for the bank code adds its own inputs and texts.
	 */
	public void setHorizontalPayType(PayType payTypeTmp) {
		hideTip();
		inputContainer.setVisibility(View.VISIBLE);
		payTypeRow.setVisibility(View.VISIBLE);
		updateRowText(payTypeRow, new String[0]);
		clearInputViews();
		updateTipText(learnMoreRow, new String[0]);
		actPicView.setVisibility(View.GONE);
		payType = payTypeTmp;
		payButton.setText(payType.getActionText());
		payEnabled = false;
		qcoinSelectable = false;
		String bankCode = payTypeTmp.getBankCode();
		boolean isEableCoupon = isCouponEnabled();
		boolean isEableQcoin = isQcoinEnabled();
		PayLogger.log("APayContainer", "setQihooPayType_bankCode:" + bankCode);
		PayLogger.log("APayContainer", "setQihooPayType_isEableCoupon+isEnableQcoin:" + isEableCoupon + isEableQcoin);
		if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				payEnabled = true;
			}
			if (isEableQcoin) {
				qcoinSelectable = true;
			}
			// The card views are attached before refreshBankCards runs, so the row it updates is
			// already on screen.
			addCardDetailViews(inputContainer);
			refreshBankCards();
			if (bankCardList != null && !bankCardList.isEmpty()) {
				QHStatDo.event("360sdk_bank_card_binded_show", null);
			} else {
				QHStatDo.event("360sdk_bank_card_show", null);
			}
		} else if ("".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				payEnabled = true;
			}
			if (isEableQcoin) {
				qcoinSelectable = true;
			}
			QHStatDo.event("360sdk_alipay_show", null);
		} else if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				payEnabled = true;
			}
			if (isEableQcoin) {
				qcoinSelectable = true;
			}
			updateRowText(payTypeRow, new String[]{payTypeTmp.getTip()});
			QHStatDo.event("360sdk_weixin_show", null);
		} else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				payEnabled = true;
			}
			if (isEableQcoin) {
				qcoinSelectable = true;
			}
			QHStatDo.event("360sdk_mobile_card_show", null);
			updateRowText(payTypeRow, new String[]{StringResolver.resolve(StringKey.pay_mobile_card_tips), ""});
			updateTipText(learnMoreRow, payTypeTmp.getTip());
			// addMobileCardInput also places the coupon row above the card fields.
			addMobileCardInput(inputContainer, payTypeTmp);
		} else if ("JCARD".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				payEnabled = true;
			}
			if (isEableQcoin) {
				qcoinSelectable = true;
			}
			QHStatDo.event("360sdk_jcard_show", null);
			addJcardInput(inputContainer);
			updateRowText(payTypeRow, new String[]{StringResolver.resolve(StringKey.pay_jcard_input_tips)});
		} else if ("".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				payEnabled = true;
			}
			if (isEableQcoin) {
				qcoinSelectable = true;
			}
			PreferenceUtil.putBoolean(getContext(), "act_config_is_show", false);
			QHStatDo.event("", null);
			updateTipText(learnMoreRow, payTypeTmp.getTip());
			String path_ = payIntent.getStringExtra("");
			PayLogger.log(logTag, "add coin type：path_:");
			if (!TextUtils.isEmpty(path_)) {
				String path = activity.getCacheDir() + "/" + PasswordEncoder.encode(path_);
				if (!new File(path).exists()) {
					actPicView.setVisibility(View.GONE);
				} else {
					PayLogger.log(logTag, "act_pic is exists");
					actPicDrawable = Drawable.createFromPath(path);
					actPicView.setImageDrawable(actPicDrawable);
					actPicView.setVisibility(View.VISIBLE);
					QHStatDo.event("360sdk_pay_center_360bi_act_pic_show", null);
				}
			}
		}
		// Both layouts end by recomputing the coupon and balance display and then calling the
		// onPayTypeChanged hook.
		refreshCouponDisplay();
		onPayTypeChanged();
	}

	/**
	 * Empty hook called after each pay type change; subclasses may override it.
	 */
	public void onPayTypeChanged() {
	}

	/**
	 * Help dialog for the current pay type. Its width is the shorter display side; the tabbed
	 * layout subtracts 60dp and makes the dialog square. Example: a 1080x1920 display at 3px per
	 * dp gives 1080-180 = 900, so 900x900; the single page gets 1080 wide with wrapped height.
	 */
	private final void showPayHelpDialog() {
		PayDialog dialog = new PayDialog(activity);
		dialog.initialize2(screenType);
		dialog.setBackgroundStyle(-1073741729);
		dialog.setTitle(payType.getPayTypeName() + "");
		int payWidth = ViewGroup.LayoutParams.WRAP_CONTENT, payHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		int width = Math.min(activity.getWindowManager().getDefaultDisplay().getWidth(),
				activity.getWindowManager().getDefaultDisplay().getHeight());
		if (screenType == 65281) {
			width = width - DisplayUtil.dipToPx(activity, 60.0F);
			payHeight = width;
		}
		dialog.setContentViewRaw(PayDialogFactory.createContent(activity, payIntent, payType), new LinearLayout.LayoutParams(width, payHeight));
		dialog.show();
	}

	/**
	 * Blocking error dialog. The order's description is appended when present, a hint view is used
	 * when the order has a hint, and the only button ends the payment and finishes the activity.
	 * If the dialog cannot be shown, onExceptionFinish ends the payment instead.
	 */
	private final void showErrorDialog(CharSequence message, PayOrderInfo.PayOrderExtra payOrderExtra) {
		if (payOrderExtra != null && !TextUtils.isEmpty(payOrderExtra.getDescription())) {
			message = message + "" + payOrderExtra.getDescription();
		}
		PayDialog dialog = new PayDialog(activity);
		dialog.initialize2(screenType);
		dialog.setTitle("");
		dialog.setRightButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result reaches the host before the activity finishes.
				notifyPayFinished();
				activity.finish();
			}
		}, -1073741695, -1073741693);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setBackgroundStyle(-1073741729);
		View view;
		if (payOrderExtra != null && !TextUtils.isEmpty(payOrderExtra.getHint())) {
			view = dialog.createHelpMessageView(message, Gravity.CENTER, payOrderExtra.getHint());
		} else {
			view = dialog.createMessageView(message, Gravity.CENTER);
		}
		dialog.setContentViewSize(view, DisplayUtil.dipToPx(activity, 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		if (dialog.isShowFailed()) {
			onExceptionFinish();
		}
	}

	/**
	 * Reports the result, finishes the activity unless it is already finishing, and clears the
	 * dispatcher's last activity.
	 */
	public void onExceptionFinish() {
		PayLogger.log(logTag, "onExceptionFinish");
		finishPay();
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
		DispatcherPay.clearLastActivity();
	}

	/**
	 * Only resets the send button of the SMS box; the dialog holding it is left as it is.
	 */
	protected final void hideSmsVerify() {
		if (smsVerifyBox != null) {
			smsVerifyBox.resetSendButton();
		}
	}

	/**
	 * SMS code dialog. A single PaySMSVerifyBox is kept and moved into each new dialog, so it is
	 * detached from the previous one and its input is cleared. needInitState requests a new code;
	 * otherwise only the countdown state is refreshed. Confirming sends a confirm step for
	 * BANK_QUICKPAY and a plain submit for other types.
	 */
	protected final void showSmsVerify(final String tips, final boolean needInitState, final int verifyLength) {
		TraceLogger.debug("@PayFloat", tips + " NeedRequest: " + needInitState + " | Length: " + verifyLength);
		final PayDialog dialog = new PayDialog(activity);
		if (smsVerifyBox == null) {
			smsVerifyBox = new PaySMSVerifyBox(activity);
			smsVerifyBox.onStateChanged(65281);
			smsVerifyBox.setGravity(Gravity.CENTER);
			// Tells the box what to send with a code request. The amount is sent for every type.
			// For BANK_QUICKPAY it also sends the transaction id, plus either the bound card's
			// number or the typed card number (spaces removed) with the typed phone; other types
			// send no token or card data.
			smsVerifyBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
				@Override
				public String getToken() {
					if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
						return transactionId;
					}
					return null;
				}

				@Override
				public String getMessage() {
					return String.valueOf(getPayAmount());
				}

				@Override
				public String getPrimaryParam() {
					if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
						return hasBankCardSelected() ? null
								: cardDetailInputor.getFieldValue(PayCardDetailInputor.creditCardId).replaceAll(" ", "");
					}
					return null;
				}

				@Override
				public String getSecondaryParam() {
					if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
						return hasBankCardSelected() ? selectedBankCard.getCardNo()
								: cardDetailInputor.getFieldValue(PayCardDetailInputor.creditPhoneId);
					}
					return null;
				}
			});
		} else {
			ViewParent parent = smsVerifyBox.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(smsVerifyBox);
			}
			smsVerifyBox.setVerify("");
		}
		smsVerifyBox.setPayType(getPayType());
		smsVerifyBox.setParams(payIntent);
		smsVerifyBox.focusInput();
		smsVerifyBox.setVerifyTips(tips);
		smsVerifyBox.setVerifyListener(new PayActionListener() {
			@Override
			public void onAction(int action, View focusId, Object... values) {
				switch (action) {
				// 65287 fires on input changes and enables the confirm button only when the code
				// is complete. 65291 (done on the keyboard) closes the dialog and submits the same
				// way the confirm button does.
				case 65287:
					dialog.setRightButtonEnabled(smsVerifyBox.isInputComplete());
					break;
				case 65291:
					dialog.dismiss();
					if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
						submitPay(new String[]{"do_pay_confirm"});
						break;
					}
					submitPay(new String[0]);
					break;
				default:
					break;
				}
			}
		});
		if (needInitState) {
			smsVerifyBox.requestSmsCode(activity);
		} else {
			smsVerifyBox.refreshVerifyState(false);
		}
		smsVerifyBox.setSMSVerifyLength(verifyLength);
		dialog.initialize2(screenType);
		dialog.setBackgroundStyle(-1073741729);
		dialog.setTitleWithClose("", true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentViewSize(smsVerifyBox, DisplayUtil.dipToPx(activity, 310.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setRightButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ConnectionTools.isNetworkAvailable(activity)) {
					ToastUtil.show(activity, "网络环境不通");
					// Without a network the dialog stays open, so the code can still be submitted
					// later.
					dialog.setAutoDismiss(false);
					return;
				}
				if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
					submitPay(new String[]{"do_pay_confirm"});
				} else {
					submitPay(new String[0]);
				}
			}
		}, -1073741695, -1073741693, -1073741694);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface di) {
				if (smsVerifyBox != null) {
					smsVerifyBox.setVerify("");
				}
			}
		});
		// Only BANK_QUICKPAY asks whether to abandon the payment; choosing to go on reopens this
		// dialog without requesting a new code.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface di) {
				if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
					showUnfinishedDialog(new Runnable() {
						@Override
						public void run() {
							showSmsVerify(tips, false, verifyLength);
						}
					});
				}
			}
		});
		// The confirm button's initial state matches the cleared or reused input.
		dialog.setRightButtonEnabled(smsVerifyBox.isInputComplete());
		dialog.show();
	}

	/**
	 * Values are LinearLayout sizes, where -1 is MATCH_PARENT and -2 is WRAP_CONTENT. No values
	 * give wrap by wrap, one value sets the width with a wrapped height, and two or more use the
	 * first two. Example: createLayoutParams(-1) gives match width and wrap height.
	 */
	protected final LinearLayout.LayoutParams createLayoutParams(int... sizes) {
		if (null != sizes && sizes.length > 0) {
			if (sizes.length == 1) {
				return new LinearLayout.LayoutParams(sizes[0], -2);
			}
			return new LinearLayout.LayoutParams(sizes[0], sizes[1]);
		}
		return new LinearLayout.LayoutParams(-2, -2);
	}

	/**
	 * Hiding the container clears the verify code field so an old code is not reused.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility != View.VISIBLE && cardDetailInputor != null) {
			cardDetailInputor.setValue(PayCardDetailInputor.creditVerifyId, "");
		}
	}

	/**
	 * Each new touch removes the bubble tip before any child sees the event; the event itself is
	 * passed on unchanged.
	 */
	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			hideTip();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Hides the keyboard belonging to the card number field when the form area is hidden.
	 */
	protected void refreshDetailHint() {
		hideKeyboard(cardDetailInputor.getCardNoEditText());
	}

	/**
	 * Works out how much the coupon and balance cover, then adapts the row, inputs and button. The
	 * coupon counts only when it is set, the amount reaches its limit and the type allows coupons;
	 * the balance counts only when it is applied and allowed. Example: amount 1000, a coupon of
	 * 300 with limit 500 and a balance of 800 give 1100, which covers the amount, so BANK_QUICKPAY
	 * hides its inputs. Recharges always report no coupon.
	 */
	protected final void refreshCouponDisplay() {
		if (!isRecharge()) {
			long payAmount = getPayAmount();
			long couponAmount = (!TextUtils.isEmpty(this.couponAmount) && (payAmount - getCouponLimit() >= 0L) && isCouponEnabled())
					? DisplayUtil.parseLong(this.couponAmount) : 0L;
			long qcoinAmount = isQcoinPassed() && isQcoinEnabled() ? getQcoinBalance() : 0L;
			if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
				if (screenType == 65281) {
					// In the tabbed layout the bank tab's column is found first. Its child 1 is
					// taken as inputContainer before payTypeRow is replaced by child 0, because
					// after that the field no longer points at the column.
					payTypeRow = findPayTypeRow("BANK_QUICKPAY");
					inputContainer = (LinearLayout) payTypeRow.getChildAt(1);
					payTypeRow = (LinearLayout) payTypeRow.getChildAt(0);
				}
				if (payAmount <= couponAmount + qcoinAmount) {
					updateRowText(payTypeRow, new String[]{"余额充足，可用余额支付"});
					if (inputContainer != null) {
						inputContainer.setVisibility(View.GONE);
						refreshDetailHint();
					}
					setRowPadding(false);
					payButton.setText("");
				} else {
					if (inputContainer != null) {
						inputContainer.setVisibility(View.VISIBLE);
					}
					setRowPadding(true);
					payTypeRow.setVisibility(View.VISIBLE);
					// Three cases for the bank type: an unbound selected card (form needed), no
					// card at all, or a bound card. A bound card also marks its position in the
					// chooser, using index 0 when it is not in the list.
					if (selectedBankCard != null && TextUtils.isEmpty(selectedBankCard.getBindId())) {
						updateRowText(payTypeRow, new String[]{""});
						payButton.setText("");
					} else if (selectedBankCard == null) {
						updateRowText(payTypeRow, new String[]{"支持工、招、建、中、农等主流银行卡"});
						payButton.setText("");
					} else {
						updateRowText(payTypeRow, new String[]{"使用已关联的银行卡进行支付"});
						payButton.setText(payType.getActionText());
						int pos = 0;
						if (bankCardList != null) {
							pos = bankCardList.indexOf(selectedBankCard);
						}
						changePayTypeView.setOnSelected(pos == -1 ? 0 : pos);
					}
				}
			} else if ("".equalsIgnoreCase(getPayType()) || "MOBILE_WEIXIN".equalsIgnoreCase(getPayType())) {
				if (payAmount <= couponAmount + qcoinAmount) {
					updateRowText(payTypeRow, new String[]{"余额充足，可用余额支付"});
					payButton.setText("");
				} else {
					updateRowText(payTypeRow, new String[]{payType.getTip()});
					payButton.setText(payType.getActionText());
				}
			}
			// couponHasSelect applies when a coupon is in use, couponHas when coupons exist but
			// none applies, and couponNo when there are none.
			if (couponInfoList != null && couponInfoList.size() > 0) {
				if (couponAmount > 0L) {
					couponState = couponHasSelect;
					refreshCouponState(couponState);
				} else {
					couponState = couponHas;
					refreshCouponState(couponState);
				}
			} else {
				couponState = couponNo;
				refreshCouponState(couponState);
			}
		} else {
			couponState = couponNo;
			refreshCouponState(couponState);
		}
	}

	protected void refreshCouponState(String state) {
	}

	/**
	 * Creates the recharge order first, then submits the payment.
	 */
	private void startPasswordVerify(final String... paramArgs) {
		// An order creation already in progress wins; this call then does nothing.
		if (passwordVerifier != null) {
			return;
		}
		passwordVerifier = new RechargeQcoinOrderTask(activity, payIntent);
		passwordVerifier.setCallback(new PayActionListener() {
			@Override
			public void onAction(int action, View focusId, Object... values) {
				// 65313 means the order was created, with its id in values[0]. The id goes into
				// the intent before paying, and the password switch is stored as on; any other
				// action fails the payment.
				if (action == 65313) {
					payPwdPending = true;
					String orderId = (String) values[0];
					payIntent.putExtra("app_order_id", orderId);
					submitPayOrder(paramArgs);
					PayPasswordSettings.setPwdSwitch(1);
					PreferenceUtil.putInt(activity, "pay_pwd_switch", 1);
				} else {
					payPwdPending = false;
					handlePayResponse(PayStatus.FAILURE, null, "");
				}
				// Cleared after either outcome so a later attempt can create an order again.
				passwordVerifier = null;
			}
		});
		passwordVerifier.createOrder();
	}

	/**
	 * Common entry point for submits. Without a network it stops before disabling the button;
	 * otherwise the button stays disabled until handlePayResponse. Recharges create their order
	 * once through startPasswordVerify, and later steps go straight to submitPayOrder.
	 */
	public void submitPay(String... paramArgs) {
		if (!ConnectionTools.isNetworkAvailable(activity)) {
			LoadingDialog.INSTANCE.hide();
			ToastUtil.show(activity, "网络环境不通");
			return;
		}
		payButton.setEnabled(false);
		if (isRecharge() && !payPwdPending) {
			startPasswordVerify(paramArgs);
		} else {
			submitPayOrder(paramArgs);
		}
	}

	/**
	 * Builds the parameters and runs the payment through PayDelegate. The loading dialog follows
	 * its progress, and every result, with or without extra order data, ends in handlePayResponse.
	 */
	private void submitPayOrder(String... params) {
		String[] payParams = buildPayParams(params);
		PayDelegate.INSTANCE.delegatePay(activity, payIntent, payType, payParams,
			new PayDelegate.PayListener() {
				@Override
				public void onPayStart() {
					LoadingDialog.INSTANCE.show(activity, StringResolver.resolve(StringKey.pay_on_going));
				}

				@Override
				public void onPayStatus(boolean ended, String message) {
					if (ended) {
						LoadingDialog.INSTANCE.hide();
					} else {
						LoadingDialog.INSTANCE.show(activity, message);
					}
				}

				@Override
				public void onPayResult(PayStatus status, String token, String message) {
					LoadingDialog.INSTANCE.hide();
					handlePayResponse(status, token, message);
				}

				@Override
				public void onPayResultWithData(PayStatus status, String token, String message, PayOrderInfo.PayOrderExtra extra) {
					LoadingDialog.INSTANCE.hide();
					payOrderExtra = extra;
					handlePayResponse(status, token, message);
				}
			}, params
		);
	}

	/**
	 * Decides whether a pay password is needed, using the password switch (0, 1 or 2) read from
	 * preferences. The order is submitted at once in four cases: neither a bound card nor applied
	 * balance, no password set, switch 0 without balance, or a coupon that covers the amount.
	 * Switch 0 with a balance shows the forget-password dialog. Non-bank types at switch 1 without
	 * balance pay directly; switch 1 otherwise asks the host for a password with action 65316.
	 * Switch 2 queries pay info and runs this check again; any other switch value submits nothing.
	 */
	private void checkPayPassword() {
		int switchMark = PreferenceUtil.getInt(activity, "pay_pwd_switch");
		int qcoinSwitch = PreferenceUtil.getInt(activity, "qcoin_pwd_switch");
		boolean isSetLimit = PreferenceUtil.getBoolean(activity, "pay_pwd_limit_switch");
		long storedLimit = PreferenceUtil.getLong(activity, "pay_pwd_limit");
		// The limit is only logged; no branch below compares it with the amount.
		long limit = storedLimit == 0L ? PayPasswordSettings.getDefaultLimit() : storedLimit;

		PayLogger.log("PayFloatContent", "" + switchMark + ";isSetLimit" + isSetLimit + "" + qcoinSwitch + ";limit:" + limit + ";getAmount:" + getPayAmount());
		if (!hasBankCardSelected() && !isQcoinPassed()) {
			submitPay(new String[]{"do_pay_order"});
			return;
		}
		if (!PayPasswordSettings.isPwdSet()) {
			submitPay(new String[]{"do_pay_order"});
			return;
		}
		if (switchMark == 0 && !isQcoinPassed()) {
			submitPay(new String[]{"do_pay_order"});
			return;
		}
		// Coupon discount for this check; it never applies to recharges.
		long discount = (!TextUtils.isEmpty(couponAmount) && (getPayAmount() >= getCouponLimit()) && !isRecharge())
				? Long.valueOf(couponAmount).longValue() : 0L;
		if (getPayAmount() <= discount) {
			submitPay(new String[]{"do_pay_order"});
			return;
		}
		if (switchMark == 0 && isQcoinPassed() && getQcoinBalance() > 0L) {
			PasswordForgetDialog forgetPwdDialog = new PasswordForgetDialog(activity);
			forgetPwdDialog.setActionListener(new PayActionListener() {
				@Override
				public void onAction(int action, View focusId, Object... values) {
					// After the forget-password dialog, a switch that is now on asks the host for
					// the password; otherwise the payment ends with code -1.
					if (PayPasswordSettings.getPwdSwitch() == 1) {
						payCallback.onAction(65316, null, "");
					} else {
						payResultCode = -1;
						notifyPayFinished();
						activity.finish();
					}
				}
			});
			forgetPwdDialog.show(false);
			return;
		}
		if (!"BANK_QUICKPAY".equalsIgnoreCase(payType.getBankCode()) && switchMark == 1 && !isQcoinPassed()) {
			submitPay(new String[]{"do_pay_order"});
			return;
		}
		if (switchMark == 1) {
			payCallback.onAction(65316, null, "");
			return;
		}
		if (switchMark == 2) {
			queryPayInfo();
		}
	}

	/**
	 * Queries pay info behind a loading dialog. On success checkPayPassword runs again; on failure
	 * the flow stops after the loading dialog hides.
	 */
	private void queryPayInfo() {
		PreferenceUtil.getBoolean(activity, "pay_pwd_limit_switch");
		long storedLimit = PreferenceUtil.getLong(activity, "pay_pwd_limit");
		long limit = storedLimit == 0L ? PayPasswordSettings.getDefaultLimit() : storedLimit;
		String token = payIntent.getStringExtra("");
		LoadingDialog.INSTANCE.show(activity, "正在查询支付信息...");
		queryPayInfoTask = new PayInfoQueryTask(activity, new HttpAsyncTask.ResultCallback() {
			public void onPayInfoResult(int taskId, String requestUrl, PayInfoQueryTask.PayInfoResult result) {
				LoadingDialog.INSTANCE.hide();
				if (result != null && result.isSuccess()) {
					checkPayPassword();
				}
				queryPayInfoTask = null;
			}

			@Override
			public void onComplete(int i, String s, Object object) {
				onPayInfoResult(i, s, (PayInfoQueryTask.PayInfoResult) object);
			}
		});
		queryPayInfoTask.execute(new String[]{token});
	}

	/**
	 * Password entry dialog. Confirming verifies the password through PasswordSetter and sends the
	 * result to handlePayResponse. Cancelling asks whether to abandon and reopens this dialog if
	 * the user goes on. Forgetting the password opens a dialog that refreshes this one afterwards.
	 */
	private void showPasswordInput() {
		passwordInputDialog = new PasswordDialog(activity, 1);
		// The amount is narrowed to int for the dialog.
		passwordInputDialog.setAmount((int) getPayAmount());
		passwordInputDialog.setCallback(new PasswordDialog.Callback() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onForgetPassword() {
				if (DisplayUtil.isTablet(activity)) {
					QHStatDo.event("360sdk_pay_process_show_mobile_password_forget_click", null);
				}
				PasswordForgetDialog dialog = new PasswordForgetDialog(activity);
				dialog.setActionListener(new PayActionListener() {
					@Override
					public void onAction(int action, View focusId, Object... values) {
						passwordInputDialog.refreshView();
					}
				});
				dialog.show(true);
			}

			@Override
			public void onConfirm(String password) {
				if (!ConnectionTools.isNetworkAvailable(activity)) {
					ToastUtil.show(activity, "网络环境不通");
					return;
				}
				passwordInputDialog.dismiss();
				payIntent.putExtra("", password);
				new PasswordSetter(activity).verifyPassword(payIntent, new PayDelegate.PayListener() {
					@Override
					public void onPayStart() {
						LoadingDialog.INSTANCE.show(activity, "");
					}

					@Override
					public void onPayStatus(boolean ended, String message) {
						if (ended) {
							LoadingDialog.INSTANCE.hide();
						} else {
							LoadingDialog.INSTANCE.show(activity, message);
						}
					}

					@Override
					public void onPayResult(PayStatus status, String tmpPayToken, String message) {
						LoadingDialog.INSTANCE.hide();
						handlePayResponse(status, tmpPayToken, message);
					}
				});
			}
		});
		passwordInputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface di) {
				showUnfinishedDialog(new Runnable() {
					@Override
					public void run() {
						showPasswordInput();
					}
				});
			}
		});
		passwordInputDialog.clickKeyboard();
		passwordInputDialog.show();
	}

	/**
	 * Shared by the pay button and the inputs' edit-done actions; it acts only while the button
	 * shows text. Checks run in this order: amount and fields, then network. After that,
	 * BANK_QUICKPAY and balance-enabled types go through the password check, and other types
	 * submit directly.
	 */
	@Override
	public final void onClick(View v) {
		if (payButton != null && !TextUtils.isEmpty(payButton.getText())) {
			hideKeyboard(v);
			// The keyboard handling may have hidden the button in the single page, so it is shown
			// again here.
			payButton.setVisibility(View.VISIBLE);
			if (!checkPayAmount()) {
				return;
			}
			if (!ConnectionTools.isNetworkAvailable(activity)) {
				ToastUtil.show(activity, "网络环境不通");
				return;
			}
			if (!"BANK_QUICKPAY".equalsIgnoreCase(getPayType()) && !isQcoinEnabled()) {
				submitPay(new String[0]);
			} else {
				checkPayPassword();
			}
		}
	}

	/**
	 * Uses the given view's window token, or this container's token when v is null.
	 */
	protected final void hideKeyboard(View v) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow((v == null ? getWindowToken() : v.getWindowToken()), 0);
	}

	/**
	 * Builds the request parameters of the current pay type.
	 */
	private final String[] buildPayParams(String... params) {
		String[] arrayOfString = null;
		// May swap payType before its code is read, so the parameters match the type that actually
		// pays.
		resolveDefaultPayType();
		String str = getPayType();
		if ("BANK_QUICKPAY".equalsIgnoreCase(str)) {
			// Confirm step: slot 0 holds the transaction id, slot 1 the SMS code when the box
			// exists, and slot 2 the password field; slot 3 stays null.
			if ("do_pay_confirm".equalsIgnoreCase(DisplayUtil.getStringArg(0, params))) {
				arrayOfString = new String[4];
				arrayOfString[0] = transactionId;
				if (smsVerifyBox != null) {
					arrayOfString[1] = smsVerifyBox.getInputText();
				}
				arrayOfString[2] = cardDetailInputor.getFieldValue(PayCardDetailInputor.fakePwdId);
			} else {
				// Order step with 17 slots; any slot not filled stays null. A bound card fills
				// slots 0, 1, 4, 9 and 10; otherwise the form fills the array. Slots 13 and 14
				// carry the coupon when it applies, 15 and 16 the balance and pay token, 5 the
				// amount, and 12 the agreement flag.
				arrayOfString = new String[17];
				if (hasBankCardSelected()) {
					arrayOfString[0] = selectedBankCard.getBindId();
					arrayOfString[1] = selectedBankCard.getBankAlias();
					arrayOfString[4] = selectedBankCard.getCardNo();
					arrayOfString[9] = selectedBankCard.getPhone();
					arrayOfString[10] = selectedBankCard.getBindSign();
					isBankCardPay = true;
				} else {
					cardDetailInputor.fillParams(arrayOfString);
					isBankCardPay = false;
				}
				if (isCouponEnabled() && (getPayAmount() >= getCouponLimit())) {
					arrayOfString[13] = couponId;
					arrayOfString[14] = couponAmount;
				}
				if (isQcoinEnabled() && isQcoinPassed()) {
					payIntent.putExtra("", isQcoinPassed());
					arrayOfString[15] = String.valueOf(getQcoinBalance());
					arrayOfString[16] = payToken;
				}
				arrayOfString[5] = String.valueOf(getPayAmount());
				arrayOfString[12] = cardDetailInputor.getProtocolAgreement();
			}
			// On confirm steps isBankCardPay keeps the value set by the order step, so the event
			// names that order's card kind.
			if (isBankCardPay) {
				QHStatDo.event("360sdk_bank_card_binded_card_pay_click", null);
			} else {
				QHStatDo.event("360sdk_bank_card_new_card_pay_click", null);
			}
		} else if ("zfb".equalsIgnoreCase(str)) {
			QHStatDo.event("360sdk_alipay_pay_click", null);
			payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
			payIntent.putExtra("bank_code", "MOBILE_ZFB");
			if (isCouponEnabled() && (getPayAmount() >= getCouponLimit())) {
				payIntent.putExtra("coupon_id", couponId);
				payIntent.putExtra("coupon_amount", couponAmount);
			}
			if (isQcoinEnabled() && isQcoinPassed()) {
				payIntent.putExtra("", isQcoinPassed());
				payIntent.putExtra("", String.valueOf(getQcoinBalance()));
				payIntent.putExtra("pay_token", payToken);
			}
		} else if ("MOBILE_WEIXIN".equalsIgnoreCase(str)) {
			QHStatDo.event("360sdk_weixin_pay_click", null);
			payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
			payIntent.putExtra("bank_code", "MOBILE_WEIXIN");
			if (isCouponEnabled() && (getPayAmount() >= getCouponLimit())) {
				payIntent.putExtra("coupon_id", couponId);
				payIntent.putExtra("coupon_amount", couponAmount);
			}
			if (isQcoinEnabled() && isQcoinPassed()) {
				payIntent.putExtra("", isQcoinPassed());
				payIntent.putExtra("", String.valueOf(getQcoinBalance()));
				payIntent.putExtra("pay_token", payToken);
			}
		} else if (!"JCARD".equalsIgnoreCase(str) && !"MOBILE_CARD".equalsIgnoreCase(str)) {
			if ("".equalsIgnoreCase(str)) {
				QHStatDo.event("360sdk_360bi_pay_click", null);
				payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
				payIntent.putExtra("", String.valueOf(getQcoinBalance()));
				payIntent.putExtra("pay_token", payToken);
				if (isCouponEnabled() && (getPayAmount() >= getCouponLimit())) {
					payIntent.putExtra("coupon_id", couponId);
					payIntent.putExtra("coupon_amount", couponAmount);
				}
			}
		} else {
			String num = amountSelector != null && !TextUtils.isEmpty(amountSelector.getSelectedTag())
					? amountSelector.getSelectedTag() : payType.getDispatchMode() + "";
			payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
			payIntent.putExtra("bank_code", str);
			arrayOfString = new String[3];
			if ("MOBILE_CARD".equalsIgnoreCase(str)) {
				arrayOfString[0] = mobileCardInputor.getText2(PayCardInfoInputor.CARD_NUMBER_ID).replace(" ", "");
				arrayOfString[1] = mobileCardInputor.getText2(PayCardInfoInputor.PASSWORD_ID).replace(" ", "");
				arrayOfString[2] = num;
			} else {
				arrayOfString[0] = jcardInputor.getText2(PayCardInfoInputor.CARD_NUMBER_ID).replace(" ", "");
				arrayOfString[1] = jcardInputor.getText2(PayCardInfoInputor.PASSWORD_ID).replace(" ", "");
			}
		}
		if (TraceLogger.DEBUG && (arrayOfString != null)) {
			for (int i = 0; i < arrayOfString.length; i++) {
				// values hold card numbers, passwords and codes, so only their presence is logged
				PayLogger.log(logTag, "params[", Integer.valueOf(i), "]= ", arrayOfString[i] == null ? "null" : "***");
			}
		}
		// The amount is saved on every build, confirm steps included.
		SdkConfig.savePayAmount(activity.getApplicationContext(), Long.valueOf(getPayAmount()));
		return arrayOfString;
	}

	/**
	 * When the balance option is on, this switches payType to one specific entry of the loaded
	 * list. That happens if the balance plus the coupon covers the amount and the coupon alone
	 * does not; when several entries match, the last one wins. Example: amount 1000, a coupon of
	 * 200 with its limit met and an applied balance of 900 give 200 < 1000 and 1100 >= 1000, so
	 * the type switches.
	 */
	private void resolveDefaultPayType() {
		if (isQcoinEnabled()) {
			long amount = getPayAmount();
			long couponAmount = (!TextUtils.isEmpty(this.couponAmount) && (amount - getCouponLimit() >= 0L))
					? DisplayUtil.parseLong(this.couponAmount) : 0L;
			long qcoinBalance = getQcoinBalance();
			if (couponAmount < amount && isQcoinPassed() && qcoinBalance + couponAmount >= amount) {
				for (PayType data : (List<PayType>) PayTypeLoader.loadPayTypes(activity, payIntent)) {
					if ("".equalsIgnoreCase(data.getBankCode())) {
						payType = data;
					}
				}
			}
		}
	}

	/**
	 * Asks whether to end an unfinished payment. The left button ends it and finishes the
	 * activity; the right button runs callback to resume the interrupted step. If the dialog
	 * cannot be shown, the payment ends.
	 */
	private void showUnfinishedDialog(final Runnable callback) {
		PayDialog dialog = new PayDialog(activity);
		dialog.initialize2(screenType);
		dialog.setLeftButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyPayFinished();
				activity.finish();
			}
		}, new int[]{-1073741751, -1073741750});
		dialog.setRightButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.run();
				}
			}
		}, -1073741749, -1073741748);
		dialog.setContentViewSize(
			dialog.createMessageView("支付尚未完成，是否结束支付？", Gravity.CENTER),
			DisplayUtil.dipToPx(activity, 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT
		);
		dialog.setAutoDismiss(false);
		dialog.setBackgroundStyle(-1073741729);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (dialog.isShowFailed()) {
			onExceptionFinish();
		}
	}

	/**
	 * Handles the result of the pay password check.
	 */
	public void handlePayError(int errorCode, String errMsg) {
		// Code 0 means the password passed, with errMsg carrying the pay token that buildPayParams
		// sends with balance payments.
		if (errorCode == 0) {
			payToken = errMsg;
			submitPay(new String[]{"do_pay_order"});
		} else if (errorCode == 1008) {
			payResultCode = 4009911;
			showErrorDialog((CharSequence) errMsg, null);
		} else if (errorCode == 2545) {
			payCallback.onAction(65317, null, null, "");
			showPasswordError(errMsg, new Runnable() {
				@Override
				public void run() {
					payCallback.onAction(65316, null, null, "");
				}
			}, false);
		} else if (errorCode == 2544) {
			payCallback.onAction(65317, null, null, "");
			showPasswordError(errMsg, null, true);
			QHStatDo.event("360sdk_pwd_lock_pay_fail", SdkConfig.buildReasonMap(""));
		} else if (errorCode == 1004) {
			ToastUtil.show(activity, "密码不能为重复数字或者连续数字");
			payCallback.onAction(65316, null, null, "");
		} else {
			ToastUtil.show(activity, errMsg);
			payCallback.onAction(65316, null, null, "");
		}
	}

	/**
	 * Password error dialog. The left button closes the password dialog, then retries through
	 * callback; if isLock is set or there is no callback, the payment ends with code -1 instead.
	 * The right button checks the network, opens the forget-password dialog, and asks the host for
	 * a password once that dialog is done.
	 */
	private void showPasswordError(String message, final Runnable callback, final boolean isLock) {
		if (DisplayUtil.isTablet(activity)) {
			QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error", null);
		}
		String leftText = "";
		String text = message;
		if (isLock) {
			leftText = "";
		}
		final PayDialog dialog = new PayDialog(activity);
		dialog.initialize2(screenType);
		dialog.setBackgroundStyle(-1073741729);
		dialog.setLeftButton(leftText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passwordInputDialog != null) {
					passwordInputDialog.dismiss();
				}
				if (!isLock && callback != null) {
					callback.run();
				} else {
					payResultCode = -1;
					notifyPayFinished();
					activity.finish();
				}
			}
		}, new int[]{-1073741751, -1073741750});

		dialog.setRightButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ConnectionTools.isNetworkAvailable(activity)) {
					ToastUtil.show(activity, "网络环境不通");
					dialog.setAutoDismiss(false);
					return;
				}
				if (DisplayUtil.isTablet(activity)) {
					QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error_forget_click", null);
				}
				PasswordForgetDialog forgetPwdDialog = new PasswordForgetDialog(activity);
				forgetPwdDialog.setActionListener(new PayActionListener() {
					@Override
					public void onAction(int action, View focusId, Object... values) {
						payCallback.onAction(65316, null, null, "");
					}
				});
				forgetPwdDialog.show(true);
			}
		}, -1073741749, -1073741748);
		dialog.setContentViewSize(dialog.createMessageView(text, Gravity.CENTER), DisplayUtil.dipToPx(activity, 300.0F),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setAutoDismiss(false);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (dialog.isShowFailed()) {
			onExceptionFinish();
		}
	}

	/**
	 * Central result handler for every step. It re-enables the pay button, maps the status to
	 * payResultCode, then branches. Intermediate statuses store the token and post the next UI
	 * step. Terminal ones clear transactionId, pendingRunnable and payPwdPending, then report to
	 * the host, query the result or show an error.
	 */
	public final void handlePayResponse(final PayStatus payStatus, final String token, final String message) {
		PayLogger.log(logTag, "handlePayResponse --> Result=> ", payStatus, " | ", token, " | ", message);
		payButton.setEnabled(true);
		// ONGOING maps to -2, FAILURE to 1, SUCCESS to 0, TOKEN_INVALID to 4010201 and QT_INVALID
		// to 4009911; other statuses keep the previous code.
		if (payStatus == PayStatus.ONGOING) {
			payResultCode = -2;
		} else if (payStatus == PayStatus.FAILURE) {
			payResultCode = 1;
		} else if (payStatus == PayStatus.SUCCESS) {
			payResultCode = 0;
		} else if (payStatus == PayStatus.TOKEN_INVALID) {
			payResultCode = 4010201;
		} else if (payStatus == PayStatus.QT_INVALID) {
			payResultCode = 4009911;
		}
		// LOCERROR posts the last pending step again. It matches none of the branches below, so
		// the final else also runs and shows the error dialog.
		if (payStatus == PayStatus.LOCERROR) {
			payPwdPending = false;
			hideSmsVerify();
			if (pendingRunnable != null) {
				post(pendingRunnable);
			}
		}
		// ONGOING without a token is treated as an error; with a token it is handled in the
		// success branch further down.
		if (payStatus == PayStatus.ONGOING && TextUtils.isEmpty(token)) {
			payPwdPending = false;
			pendingRunnable = null;
			transactionId = "";
			showErrorDialog((CharSequence) message, null);
			if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
				if (isBankCardPay) {
					QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", SdkConfig.buildReasonMap(message));
				} else {
					QHStatDo.event("360sdk_bank_card_new_card_pay_fail", SdkConfig.buildReasonMap(message));
				}
			}
		} else if (payStatus == PayStatus.PWD_AND_SMS_NEEDED) {
			transactionId = token;
			final boolean hasSentSms = Boolean.valueOf((String) payStatus.extras.get("has_send_sms"));
			final int verifyLength = Integer.valueOf((String) payStatus.extras.get("smscodelen"));
			final int interval = Integer.valueOf((String) payStatus.extras.get("interval"));
			cardDetailInputor.showPwdKeyboard(new PayActionListener() {
				@Override
				public void onAction(int action, View focusId, Object... values) {
					Boolean result = (Boolean) DisplayUtil.getArg(0, values, Boolean.class);
					if (result != null && result) {
						showUnfinishedDialog(new Runnable() {
							@Override
							public void run() {
								handlePayResponse(payStatus, token, message);
							}
						});
					} else {
						SmsVerifyTask.SmsCodeTimer.start(token, interval, message);
						pendingRunnable = new Runnable() {
							@Override
							public void run() {
								showSmsVerify(message, !hasSentSms, verifyLength);
							}
						};
						post(pendingRunnable);
					}
				}
			});
		} else if (payStatus == PayStatus.PAY_PWD_NEEDED) {
			transactionId = token;
			pendingRunnable = new Runnable() {
				@Override
				public void run() {
					cardDetailInputor.showPwdKeyboard(new PayActionListener() {
						@Override
						public void onAction(int action, View focusId, Object... values) {
							Boolean result = (Boolean) DisplayUtil.getArg(0, values, Boolean.class);
							if (result != null && result) {
								showUnfinishedDialog(new Runnable() {
									@Override
									public void run() {
										handlePayResponse(payStatus, token, message);
									}
								});
							} else {
								submitPay(new String[]{"do_pay_confirm"});
							}
						}
					});
				}
			};
			post(pendingRunnable);
		} else if (payStatus == PayStatus.CONFIRM_NEEDED) {
			transactionId = token;
			submitPay(new String[]{"do_pay_confirm"});
		} else if (payStatus == PayStatus.VERIFY_NEEDED) {
			transactionId = token;
			if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
				final int verifyLength = Integer.valueOf((String) payStatus.extras.get("smscodelen"));
				final boolean hasSentSms = Boolean.valueOf((String) payStatus.extras.get("has_send_sms"));
				SmsVerifyTask.SmsCodeTimer.start(token, Integer.valueOf((String) payStatus.extras.get("interval")).intValue(), message);
				pendingRunnable = new Runnable() {
					@Override
					public void run() {
						showSmsVerify(message, !hasSentSms, verifyLength);
					}
				};
				post(pendingRunnable);
			} else {
				pendingRunnable = new Runnable() {
					@Override
					public void run() {
						showSmsVerify(message, true, 0);
					}
				};
				post(pendingRunnable);
			}
		} else if (payStatus == PayStatus.VERIFY_DEATH
				|| payStatus == PayStatus.VERIFY_INCORRECT) {
			// Both statuses reopen the SMS dialog without requesting a code, with length -1 for
			// BANK_QUICKPAY and 0 otherwise. VERIFY_DEATH also resets the send button first so a
			// new code can be requested.
			pendingRunnable = new Runnable() {
				@Override
				public void run() {
					if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
						showSmsVerify(message, false, -1);
					} else {
						showSmsVerify(message, false, 0);
					}
				}
			};
			if (payStatus == PayStatus.VERIFY_DEATH) {
				cancelSmsVerify();
				hideSmsVerify();
			}
			post(pendingRunnable);
		} else if (payStatus == PayStatus.VERIFY_NO_RETRY) {
			payPwdPending = false;
			ToastUtil.showAt(activity, message, Gravity.BOTTOM);
			pendingRunnable = null;
			transactionId = "";
			cancelSmsVerify();
		} else if (payStatus == PayStatus.SUCCESS || payStatus == PayStatus.ONGOING) {
			payPwdPending = false;
			pendingRunnable = null;
			transactionId = "";
			cancelSmsVerify();
			if (!"".equalsIgnoreCase(getPayType())) {
				refreshCardSelection();
			}
			if ("".equalsIgnoreCase(getPayType()) && (payOrderExtra == null)) {
				queryPayResult(token);
				return;
			}
			if ((PayStatus.ONGOING == payStatus) && (payOrderExtra == null) && !TextUtils.isEmpty(token)) {
				setPayorderId(token);
				return;
			}
			if (("MOBILE_WEIXIN".equalsIgnoreCase(getPayType()) || "".equalsIgnoreCase(getPayType())) && (payOrderExtra == null)) {
				if (!TextUtils.isEmpty(token)) {
					queryPayResult(token);
				} else if (!TextUtils.isEmpty(payOrderId)) {
					queryPayResult(payOrderId);
				} else {
					ToastUtil.show(activity, "无有效订单号");
				}
				return;
			}
			if ("".equalsIgnoreCase(getPayType()) && (payOrderExtra == null)) {
				queryPayResult(token);
				return;
			}
			// Completed non-card payments report 65293 with the extra data and token; ongoing
			// results and card-type payments report 65292.
			if ((PayStatus.ONGOING != payStatus)
					&& !"MOBILE_CARD".equalsIgnoreCase(getPayType())
					&& !"JCARD".equalsIgnoreCase(getPayType())) {
				payCallback.onAction(65293, null, payOrderExtra, token);
				if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
					if (isBankCardPay) {
						QHStatDo.event("360sdk_bank_card_binded_card_pay_success", SdkConfig.getPayStats(activity));
					} else {
						QHStatDo.event("360sdk_bank_card_new_card_pay_success", SdkConfig.getPayStats(activity));
					}
				}
			} else {
				payCallback.onAction(65292, null, payOrderExtra, token);
			}
			// Card fields are cleared after reporting so the entered data is not kept in the form.
			if (cardDetailInputor != null) {
				cardDetailInputor.clearFields();
			}
			payType.setTimeStamp(getPayAmount());
		} else if (PayStatus.ORDER_FAILURE == payStatus) {
			payPwdPending = false;
			String reason = TextUtils.isEmpty(message)
					? StringResolver.resolve(StringKey.order_num_achieve_fail)
					: message;
			ToastUtil.showAt(activity, reason, Gravity.BOTTOM);
			if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
				if (isBankCardPay) {
					QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", SdkConfig.buildReasonMap(reason));
				} else {
					QHStatDo.event("360sdk_bank_card_new_card_pay_fail", SdkConfig.buildReasonMap(reason));
				}
			}
		} else if (PayStatus.TOKEN_INVALID == payStatus || PayStatus.QT_INVALID == payStatus) {
			payPwdPending = false;
			if (passwordInputDialog != null) {
				passwordInputDialog.dismiss();
				passwordInputDialog = null;
			}
			showErrorDialog((CharSequence) message, null);
		} else if (PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS == payStatus) {
			payIntent.putExtra("pwd_token", message);
			submitPay(new String[]{"do_pay_order"});
		} else if (PayStatus.NO_MOBILE_PAY_PWD == payStatus) {
			ToastUtil.show(activity, message);
			if (passwordInputDialog != null) {
				passwordInputDialog.dismiss();
				passwordInputDialog = null;
			}
		} else if (PayStatus.MOBILE_PAY_PWD_ERROR == payStatus) {
			showPasswordError(message, new Runnable() {
				@Override
				public void run() {
					showPasswordInput();
				}
			}, false);
		} else if (PayStatus.MOBILE_PAY_PWD_ERROR_LOCK == payStatus) {
			showPasswordError(message, null, true);
		} else {
			String showMessage = "";
			if (!ConnectionTools.isNetworkAvailable(activity)) {
				showMessage = "";
			}
			payPwdPending = false;
			pendingRunnable = null;
			transactionId = "";
			showErrorDialog(
				TextUtils.isEmpty(showMessage)
						? (!TextUtils.isEmpty(message) && !message.equals("null") ? message : "")
						: showMessage, payOrderExtra);
			if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
				if (isBankCardPay) {
					QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", SdkConfig.buildReasonMap(message));
				} else {
					QHStatDo.event("360sdk_bank_card_new_card_pay_fail", SdkConfig.buildReasonMap(message));
				}
			}
		}
	}

	/**
	 * Resets the send button; called when SMS verification ends or must start over.
	 */
	private void cancelSmsVerify() {
		if (smsVerifyBox != null) {
			smsVerifyBox.resetSendButton();
		}
	}

	/**
	 * Shows the bank row for the current card list. With no cards, the row hides and a reset form
	 * shows. With cards and an id other than newCardType, the selected card fills the row and the
	 * form hides. With newCardType, the row offers adding a new card and the form shows reset.
	 * With cards present, an empty id while the form is already visible changes only the row text.
	 */
	private void refreshBankCardRow(String id) {
		updateRowText(payTypeRow, new String[]{"支持工、招、建、中、农等主流银行卡"});
		if (bankCardList != null && !bankCardList.isEmpty()) {
			if ((TextUtils.isEmpty(id)) && cardDetailInputor != null && cardDetailInputor.getVisibility() == View.VISIBLE) {
				return;
			}
			bankCardRow.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(id) || !id.equals(ChangePayTypeView.newCardType)) {
				updateRowText(payTypeRow, new String[]{"使用已关联的银行卡进行支付"});
				cardDetailInputor.setVisibility(View.GONE);
				bankCardDetailText.setVisibility(View.VISIBLE);
				bankCardImageText.setImageDrawable(resources.getDrawable(BankIconLoader.getIconId(selectedBankCard.getBankCode())),
						DisplayUtil.dipToPx(getContext(), 16.0F), DisplayUtil.dipToPx(getContext(), 16.0F));
				bankCardImageText.setText(selectedBankCard.getBankName() + selectedBankCard.getCardTail());
				bankCardDetailText.setText(Html.fromHtml("" + selectedBankCard.getBankAlias()) + ")");
				if (screenType == 65282) {
					bankCardRow.setPadding(1, 1, 1, 1);
				} else {
					bankCardRow.setPadding(0, 0, 0, 0);
				}
				return;
			}
			bankCardImageText.setImageDrawable(resources.getDrawable(1073741929), DisplayUtil.dipToPx(getContext(), 16.0F),
					DisplayUtil.dipToPx(getContext(), 16.0F));
			bankCardImageText.setText("添加新的银行卡");
			bankCardDetailText.setText(" ");
			if (screenType == 65282) {
				bankCardRow.setPadding(1, 1, 1, 0);
			} else {
				bankCardRow.setPadding(0, 0, 0, 1);
			}
		} else {
			bankCardRow.setVisibility(View.GONE);
		}
		cardDetailInputor.setVisibility(View.VISIBLE);
		cardDetailInputor.resetView();
		payButton.setText("");
	}

	private final void refreshCardSelection() {
		if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
			refreshBankCards();
		} else if (headerBalanceView != null && "".equalsIgnoreCase(getPayType())) {
			headerBalanceView.queryBalance(true);
		}
	}

	/**
	 * Reloads the cards when the list is empty or BankCardManager marks it dirty, clearing the
	 * dirty flag first. For BANK_QUICKPAY it then refreshes the bank row and the chooser's list.
	 */
	private final void refreshBankCards() {
		if (bankCardList == null || bankCardList.isEmpty() || BankCardManager.isDirty()) {
			BankCardManager.setDirty(false);
			loadBankCards();
		}
		if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
			if (screenType == 65281) {
				payTypeRow = findPayTypeRow("BANK_QUICKPAY");
				payTypeRow = (LinearLayout) payTypeRow.getChildAt(0);
			}
			refreshBankCardRow("");
			if (changePayTypeView != null) {
				changePayTypeView.setBoundCardList(bankCardList, "");
			}
		}
	}

	/**
	 * Asks the server for the order result: 0 is success, 1 failure, 2 ongoing, and anything else
	 * LOCERROR. The extra data is stored and payOrderId cleared before the result re-enters
	 * handlePayResponse with the order id as token.
	 */
	private void queryPayResult(final String orderId) {
		LoadingDialog.INSTANCE.show(activity, "正在查询支付结果...");
		BankCardManager.queryPayResult(getContext(), UserSession.getUserId(), orderId,
				payIntent.getStringExtra("access_token"), new BankCardManager.PayResultCallback() {
			@Override
			public void onPayResult(int result, String message, PayOrderInfo.PayOrderExtra extra) {
				LoadingDialog.INSTANCE.hide();
				PayStatus status;
				if (result == 1) {
					status = PayStatus.FAILURE;
				} else if (result == 0) {
					status = PayStatus.SUCCESS;
				} else if (result == 2) {
					status = PayStatus.ONGOING;
				} else {
					status = PayStatus.LOCERROR;
				}
				payOrderExtra = extra;
				payOrderId = null;
				handlePayResponse(status, orderId, message);
			}
		});
	}

	/**
	 * Sends the result code to the host once. The activity must implement ActivityControlHost, or
	 * the cast throws.
	 */
	private final void notifyPayFinished() {
		if (finished) {
			return;
		}
		finished = true;
		payPwdPending = false;
		((ActivityControlHost) activity).execCallback(PayActionLauncher.buildResult(payResultCode));
	}

	/**
	 * Always true, so every failure message uses the recharge-order wording.
	 */
	protected final boolean isRechargeOrder() {
		return true;
	}

	protected final String getOrderExtra() {
		return payIntent.getStringExtra("");
	}

	protected final String getAccessToken() {
		return payIntent.getStringExtra("access_token");
	}

	/**
	 * Bank code of the current type; nearly every branch in this class compares it.
	 */
	protected final String getPayType() {
		return payType == null ? "" : payType.getBankCode();
	}

	/**
	 * The coupon option is encoded as limit type 1 and the balance option as retry count 1; both
	 * are false before a pay type is set.
	 */
	protected final boolean isCouponEnabled() {
		return payType == null ? false : payType.getLimitType() == 1;
	}

	protected final boolean isQcoinEnabled() {
		return payType == null ? false : payType.getRetryCount() == 1;
	}

	/**
	 * Defaults to portrait when the intent has no orientation extra.
	 */
	protected final boolean isPortrait() {
		return payIntent.getBooleanExtra("screen_orientation", true);
	}

	/**
	 * Read from the intent's amount extra on every call, so changes to that extra take effect at
	 * once.
	 */
	protected long getPayAmount() {
		return DisplayUtil.parseLong(payIntent.getStringExtra("amount"));
	}

	/**
	 * An unset limit counts as 0, so any amount qualifies; a non-numeric limit makes parseLong
	 * throw.
	 */
	protected long getCouponLimit() {
		return TextUtils.isEmpty(couponLimit) ? 0L : Long.parseLong(couponLimit);
	}

	protected boolean isRecharge() {
		return payIntent.getBooleanExtra("isRecharge", false);
	}

	/**
	 * Places the bubble over target. Posting waits until target has been laid out. The bubble is
	 * first attached invisibly so its text gets measured, then a second post sets the top padding
	 * to the target's offset minus the text height, clamped at 0. Example: a target 300px down
	 * with 60px of text gives 240; at 40px down the padding is 0.
	 */
	public final void showTipAt(final String message, final View target) {
		if (target == null) {
			return;
		}
		target.post(new Runnable() {
			@Override
			public void run() {
				if (screenType == 65281) {
					// In the tabbed layout the bubble goes into the current tab's frame, found by
					// the pay type's code.
					scrollContent = findTabContent(payType.getBankCode());
				}
				final int[] offset = new int[2];
				APayWidget.accumulateOffset(target, scrollContent, offset);

				bubbleTip.show(message, scrollContent);
				bubbleTip.tipContainer.setVisibility(View.INVISIBLE);

				bubbleTip.tipContainer.post(new Runnable() {
					@Override
					public void run() {
						bubbleTip.tipContainer.setPadding(offset[0],
							Math.max(offset[1] - bubbleTip.tipText.getHeight(), 0), 0, 0);
						bubbleTip.tipContainer.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	public final void hideTip() {
		bubbleTip.hide();
	}

	/**
	 * The coupon row is built once and afterwards only moved: later calls remove it from container
	 * before adding it back, so a repeat call with the same container does not throw.
	 */
	protected void addCouponRow(ViewGroup container, LinearLayout.LayoutParams couponrowparamter, final PayType payTypeTmp) {
		if (couponRow == null) {
			couponRow = new LinearLayout(activity);
			couponRow.setLayoutParams(couponrowparamter);
			couponRow.setBackgroundColor(-3355444);
			couponRow.setOrientation(LinearLayout.HORIZONTAL);
			if (screenType == 65282) {
				couponRow.setPadding(1, 1, 1, 0);
			} else {
				couponRow.setPadding(0, 0, 0, 1);
			}

			LinearLayout couponLayout = new LinearLayout(activity);
			couponLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			couponLayout.setOrientation(LinearLayout.HORIZONTAL);
			resources.setBorderBackground(couponLayout, -1, -3355444, -3355444);
			couponLayout.setGravity(Gravity.CENTER_VERTICAL);
			couponRow.addView(couponLayout);
			couponLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking opens the face value selector for this pay type.
					showAmountSelector(payTypeTmp);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
			if (screenType == 65282) {
				params.leftMargin = DisplayUtil.dipToPx(activity, 15.0F);
			}
			params.rightMargin = DisplayUtil.dipToPx(activity, 18.0F);
			TextView textViewprefer = new TextView(activity);
			textViewprefer.setTextColor(-16777216);
			textViewprefer.setTextSize(1, DisplayUtil.spToPx(activity, 16.0F));
			textViewprefer.setText("");
			textViewprefer.setLayoutParams(params);
			couponLayout.addView(textViewprefer);

			LinearLayout.LayoutParams amounttipsparameter = new LinearLayout.LayoutParams(-2, -2);
			amounttipsparameter.weight = 1.0F;
			amountText = new TextView(activity);
			amountText.setTextColor(-10066330);
			amountText.setTextSize(1, DisplayUtil.spToPx(activity, 16.0F));
			// Integer division of the dispatch mode by 100, so 5000 shows 50 and 150 shows 1.
			amountText.setText(payTypeTmp.getDispatchMode() / 100 + "");
			amountText.setLayoutParams(amounttipsparameter);
			couponLayout.addView(amountText);

			ImageView icon = new ImageView(activity);
			LinearLayout.LayoutParams iconparamter = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(activity, 9.0F), DisplayUtil.dipToPx(activity, 15.0F));
			iconparamter.leftMargin = DisplayUtil.dipToPx(activity, 15.0F);
			iconparamter.rightMargin = DisplayUtil.dipToPx(activity, 15.0F);
			icon.setLayoutParams(iconparamter);
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			resources.setStateBackground(icon, 1073742007, 1073742008, 1073742008);
			couponLayout.addView(icon);
		} else {
			container.removeView(couponRow);
		}
		container.addView(couponRow);
	}

	protected long getDiscountBase() {
		return discountBase;
	}

	/**
	 * Opens the quick pay agreement in the web container activity, keeping the orientation from
	 * the current activity's intent.
	 */
	private void openAgreement() {
		boolean portrait = activity.getIntent().getBooleanExtra("screen_orientation", true);
		Intent webIntent = new Intent();
		webIntent.putExtra("screen_orientation", portrait);
		webIntent.putExtra("function_code", 263);
		webIntent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "");
		webIntent.putExtra("WEBVIEW_LAYER_EXTRA_URL", "https://pay.example/htmlpage/quick_pay_agreement.html");
		webIntent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
		webIntent.putExtra("is_in_sdk_call", true);
		webIntent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		activity.startActivity(webIntent);
	}

	/**
	 * Same launch as openAgreement, for any url, such as the banner's ad link.
	 */
	private void openWebPage(String url) {
		boolean portrait = activity.getIntent().getBooleanExtra("screen_orientation", true);
		Intent webIntent = new Intent();
		webIntent.putExtra("screen_orientation", portrait);
		webIntent.putExtra("function_code", 263);
		webIntent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "");
		webIntent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
		webIntent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
		webIntent.putExtra("is_in_sdk_call", true);
		webIntent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		activity.startActivity(webIntent);
	}

	/**
	 * Information dialog explaining that the card is tied to the account and device and can be
	 * unbound in card management.
	 */
	private final void showBindCardTip() {
		PayDialog dialog = new PayDialog(getContext());
		dialog.initialize2(screenType);
		dialog.setBackgroundStyle(-1073741729);
		dialog.setTitle("");
		dialog.setLeftButtonText("", -300544);
		String message = "该银行卡将与您的帐号和当前设备绑定，如需解绑，请到银行卡管理界面操作。";
		dialog.setMessage(message, new LinearLayout.LayoutParams(-2, -2));
		dialog.show();
	}

	/**
	 * Information dialog explaining what the bank's reserved phone number is and what to do
	 * without one.
	 */
	private final void showReservedPhoneTip() {
		PayDialog dialog = new PayDialog(getContext());
		dialog.initialize2(screenType);
		dialog.setBackgroundStyle(-1073741729);
		dialog.setTitle("银行预留手机号");
		dialog.setLeftButtonText("", -300544);
		String message = "银行预留手机号是您在办理该银行卡时所填写的手机号。\n没有预留手机号，或手机换号、停用等情况，请联系该银行的客服。";
		dialog.setMessage(message, new LinearLayout.LayoutParams(-2, -2));
		dialog.show();
	}

	/**
	 * Downloads the banner to path on a background thread. When the task finishes, the file at
	 * path is decoded whatever the returned text says, and the banner becomes visible only when
	 * the current pay type is the one it belongs to.
	 */
	private void downloadActPic(String payIntenStr, final String path) {
		if (!TextUtils.isEmpty(payIntenStr)) {
			PayLogger.log(logTag, "ad picture Path: ", path);
			final HttpExecutor ha = HttpExecutor.newInstance(activity);
			new AsyncTask() {
				protected String download(String... paramVarArgs) {
					String paramString1 = DisplayUtil.getStringArg(0, paramVarArgs);
					String paramString2 = DisplayUtil.getStringArg(1, paramVarArgs);
					if (!TextUtils.isEmpty(paramString1) && !TextUtils.isEmpty(paramString2)) {
						return ha.downloadToFile(paramString1, paramString2);
					}
					// Returned instead of a download result when an argument is missing;
					// onDownloaded does not read it.
					return "Url or savePath is null";
				}

				protected void onDownloaded(String paramString) {
					PayLogger.log(logTag, "下载图片完成");
					actPicDrawable = Drawable.createFromPath(path);
					actPicView.setImageDrawable(actPicDrawable);
					if ("".equalsIgnoreCase(payType.getBankCode())) {
						actPicView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				protected void onPostExecute(Object o) {
					onDownloaded((String) o);
				}

				@Override
				protected Object doInBackground(Object[] objects) {
					return download((String[]) objects);
				}
			}.execute(new String[]{payIntenStr, path});
		}
	}

	/**
	 * Tabbed layout, in order: header, 1px divider, the tab view taking the remaining height, then
	 * the pay button and version label. Each item of payTypeView becomes a tab whose page comes
	 * from createTabParams, and its bank code is mapped to the tab index.
	 */
	private void buildDefaultLayout() {
		setBackgroundColor(-723724);
		createLayoutParams(new int[]{-1, -2});
		int profile = DisplayUtil.dipToPx(activity, 10.0F);
		headerView = createPayHeader(profile);
		addView(headerView);
		addView(PayViews.createDivider(activity, 1));

		payTabs = new ViewPagerTabView(activity, 0, new ViewPagerTabView.TabListener() {
			@Override
			public void onTabUnselected(int index, ViewPagerTabView.TabItem tab) {
			}

			@Override
			public void onTabSelected(int index, ViewPagerTabView.TabItem tab) {
				// Tab selection is forwarded to payTypeView with the selected tab's item view.
				if (null != tab && null != tab.tabView) {
					payTypeView.selectView(tab.tabView);
					return;
				}
			}
		});
		LinearLayout.LayoutParams playout = createLayoutParams(new int[]{-1, -1});
		playout.weight = 1.0F;
		payTabs.setLayoutParams(playout);
		payTabs.setTabHeight(DisplayUtil.dipToPx(activity, 50.0F));
		payTabs.setSeperatorHeight(DisplayUtil.dipToPx(activity, 17.0F));
		PayLogger.log(logTag, "count：", Integer.valueOf(payTypeView.getItemCount()));
		// createTabParams assigns payTypeRow and inputContainer for each tab, so after the loop
		// both refer to the last tab's views; later code looks up the right tab instead of relying
		// on them.
		for (int i = 0; i < payTypeView.getItemCount(); i++) {
			View v = payTypeView.getItemView(i);
			PayType data = (PayType) v.getTag();
			ViewPagerTabView.TabItem item = new ViewPagerTabView.TabItem(v, createTabParams(data));
			payTabs.addTab(item);
			tabIndexMap.put(data.getBankCode(), i);
		}
		payTabs.build();
		addView(payTabs);

		playout = new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(activity, 45.0F));
		playout.topMargin = profile;
		playout.leftMargin = DisplayUtil.dipToPx(activity, 15.0F);
		playout.rightMargin = DisplayUtil.dipToPx(activity, 15.0F);
		playout.bottomMargin = (profile / 2);
		payButton = new CustButton(activity);
		payButton.setLayoutParams(playout);
		payButton.setId(PayViewId.GO_PAY_ID.ordinal());
		payButton.setTextColor(-1);
		payButton.setTextSize(1, DisplayUtil.spToPx(activity, 13.3F));
		resources.setStateBackground(payButton, -1073741695, -1073741693, -1073741694);
		payButton.applyStyle();
		payButton.applyPressEffect();
		payButton.setOnClickListener(this);
		addView(payButton);
		playout = createLayoutParams(new int[]{-1, -2});
		playout.topMargin = (profile / 8);
		playout.bottomMargin = (profile / 8);
		playout.rightMargin = DisplayUtil.dipToPx(activity, 15.0F);
		playout.leftMargin = profile;
		TextView versionView = new TextView(activity);
		versionView.setText("1.2.2");
		versionView.setLayoutParams(playout);
		versionView.setGravity(85);
		versionView.setTextColor(-5657684);
		versionView.setTextSize(1, DisplayUtil.spToPx(activity, 10.0F));
		addView(versionView);
	}

	public abstract void setOnClickVouchersListener(View.OnClickListener mVouchersListener);

	/**
	 * Whether the stored balance is applied to this payment, and how large it is; both feed the
	 * remaining-amount math and the request parameters.
	 */
	protected abstract boolean isQcoinPassed();

	protected abstract long getQcoinBalance();

	/**
	 * Coupon selection: the current coupon and amount are written into the intent before the
	 * selection screen starts, so it opens with the present choice.
	 */
	protected void bindCouponListener() {
		setOnClickVouchersListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_change_coupon_click", null);
				payIntent.putExtra("coupon_id", couponId);
				payIntent.putExtra("coupon_amount", couponAmount);
				payIntent.putExtra("coupon_limit", couponLimit);
				payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
				PayActionLauncher.startCouponSelect(activity, payIntent);
			}
		});
	}

	/**
	 * Builds one tab page as a column holding a scroll view, a frame and a white column; inside
	 * the white column sit the pay-type row (child 0) and the input container (child 1).
	 * findTabContent and findPayTypeRow walk exactly this tree, so the nesting must not change.
	 */
	private View createTabParams(PayType data) {
		LinearLayout contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout.LayoutParams ParamsTmp = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT);
		ParamsTmp.weight = 1.0F;
		PayScrollView localPayScrollView = new PayScrollView(activity);
		localPayScrollView.setBackgroundColor(-723724);
		localPayScrollView.setLayoutParams(ParamsTmp);
		contentLayout.addView(localPayScrollView);
		FrameLayout localFrameLayout = new FrameLayout(activity);
		localFrameLayout.setBackgroundColor(-2236963);
		localPayScrollView.addView(localFrameLayout, new ViewGroup.LayoutParams(-1, -1));
		localFrameLayout.setPadding(0, 0, 0, 1);
		int k = DisplayUtil.dipToPx(activity, 10.0F);

		LinearLayout palyZFBlayout = new LinearLayout(activity);
		palyZFBlayout.setBackgroundColor(-1);
		palyZFBlayout.setOrientation(LinearLayout.VERTICAL);
		palyZFBlayout.setPadding(k, k, 0, 0);
		localFrameLayout.addView(palyZFBlayout, new ViewGroup.LayoutParams(-1, -2));

		String bankCode = data.getBankCode();
		// Every type but one gets the 1px separator under its row.
		boolean boo = true;
		if ("".equalsIgnoreCase(bankCode)) {
			boo = false;
		}
		payTypeRow = createPayRow(palyZFBlayout, k, boo);

		inputContainer = new LinearLayout(activity);
		inputContainer.setOrientation(LinearLayout.VERTICAL);
		palyZFBlayout.addView(inputContainer, new ViewGroup.LayoutParams(-1, -2));

		if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
			buildBankCardView();
			loadBankCards();
			bindPayTypeSelector();
			addCardDetailViews(inputContainer);
		} else if (!"".equalsIgnoreCase(bankCode)) {
			if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
				addMobileCardInput(inputContainer, data);
			} else if ("JCARD".equalsIgnoreCase(bankCode)) {
				addJcardInput(inputContainer);
			}
		}

		// Here the tip row lives inside the tab's input container instead of below it.
		LinearLayout tipRow = createTipRow(inputContainer, k);

		if ("".equalsIgnoreCase(bankCode)) {
			updateRowText(payTypeRow, new String[]{data.getTip()});
		}
		if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
			updateRowText(payTypeRow, new String[]{data.getTip()});
		} else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			updateRowText(payTypeRow, new String[]{StringResolver.resolve(StringKey.pay_mobile_card_tips)});
			updateTipText(tipRow, data.getTip());
		}

		String payIntenStr = payIntent.getStringExtra("");
		final String ad_url = payIntent.getStringExtra("ad_url");
		int k_ = 0, m = 0;
		LinearLayout.LayoutParams PayTypeLayout1;
		// For the tabbed layout the banner view derives its height from its width.
		if (screenType == 65281) {
			PayTypeLayout1 = new LinearLayout.LayoutParams(-1, -2);
			actPicView = new QihooBiChargeTipImageView(activity);
			actPicView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			k_ = DisplayUtil.dipToPx(activity, 350.0F);
			m = k_ * 78 / 481;
			PayTypeLayout1 = new LinearLayout.LayoutParams(k_, m);
			actPicView = new ImageView(activity);
		}
		PayTypeLayout1.topMargin = k;
		PayTypeLayout1.leftMargin = k;
		PayTypeLayout1.rightMargin = k;
		PayTypeLayout1.bottomMargin = k;
		actPicView.setVisibility(View.GONE);
		actPicView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(ad_url)) {
					QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
					openWebPage(ad_url);
				}
			}
		});
		if (!TextUtils.isEmpty(payIntenStr)) {
			String path = activity.getCacheDir() + "/" + PasswordEncoder.encode(payIntenStr);
			if (!new File(path).exists()) {
				downloadActPic(payIntenStr, path);
			} else {
				PayLogger.log(logTag, "act_pic is exists");
				actPicDrawable = Drawable.createFromPath(path);
				actPicView.setImageDrawable(actPicDrawable);
			}
		}
		// The banner is added last to the input container.
		inputContainer.addView(actPicView, PayTypeLayout1);

		return contentLayout;
	}

	/**
	 * Walks from the tab for the code down to the frame inside its scroll view. It only works in
	 * the tabbed layout and for codes present in tabIndexMap.
	 */
	private FrameLayout findTabContent(String payTypeeCode) {
		LinearLayout tabContent = (LinearLayout) payTabs.getTabItem((Integer) tabIndexMap.get(payTypeeCode)).pageView;
		ScrollView scrollView = (ScrollView) tabContent.getChildAt(0);
		return (FrameLayout) scrollView.getChildAt(0);
	}

	/**
	 * Returns the tab's white column, not the row itself; callers take child 0 for the row and
	 * child 1 for the input container.
	 */
	private LinearLayout findPayTypeRow(String payTypeeCode) {
		return (LinearLayout) findTabContent(payTypeeCode).getChildAt(0);
	}

	/**
	 * Face value dialog. The selector is built once from the type's options, with its dispatch
	 * mode preselected and three columns in the tabbed layout, four otherwise. Picking a value
	 * hides the dialog, detaches the selector, drops the dialog and shows the value divided by
	 * 100; the next open wraps the same selector in a new dialog.
	 */
	private void showAmountSelector(PayType payType) {
		if (activity == null) {
			return;
		}
		if (amountSelector == null) {
			amountSelector = new PayAmountSelectorGrid(activity);
			amountSelector.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			String[] options = payType.getOptions();
			amountSelector.setUnit("");
			int row;
			if (screenType == 65281) {
				row = 3;
			} else {
				row = 4;
			}
			amountSelector.setOnAmountSelectedListener(new PayAmountSelectorGrid.OnAmountSelectedListener() {
				@Override
				public void onAmountSelected(String amount) {
					if (amountDialog != null) {
						amountDialog.hide();
					}
					// Detaches the selector by emptying its wrapper, so it can be added to the
					// next dialog's wrapper.
					if (amountSelector != null) {
						((ViewGroup) amountSelector.getParent()).removeAllViews();
					}
					amountDialog = null;
					if (amountText != null) {
						amountText.setText(Integer.parseInt(amount) / 100 + "");
					}
				}
			});
			amountSelector.setDataArray(options, String.valueOf(payType.getDispatchMode()), row);
		}
		if (amountDialog == null) {
			amountDialog = new PayDialog(activity);
			amountDialog.initialize2(65281);
			amountDialog.setBackgroundStyle(-1073741729);
			amountDialog.setTitle("选择充值卡面值");
			amountDialog.setContentPadding(DisplayUtil.dipToPx(activity, 10.0F), 0, DisplayUtil.dipToPx(activity, 10.0F), 0);
			amountDialog.setCancelable(true);
			LinearLayout linearLayout = new LinearLayout(activity);
			linearLayout.addView(amountSelector);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			amountDialog.setContentView(linearLayout);
		}
		amountDialog.show();
	}

	/**
	 * When the soft keyboard opens, the single page hides its pay button and the tabbed layout
	 * hides its header, leaving room for inputs; onKeyboardHide restores them.
	 */
	void onKeyboardShow() {
		PayLogger.log("KeyBoardState", "onKeyBoardStateShow\n");
		View view = screenType == 65282 ? payButton : headerView;
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	void onKeyboardHide() {
		PayLogger.log("KeyBoardState", "onKeyBoardStateHide\n");
		View view = screenType == 65282 ? payButton : headerView;
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Detects the keyboard from changes of the bottom edge between layouts; only a change larger
	 * than 76dp counts. A bottom moving up means the keyboard was shown, moving down that it was
	 * hidden. Example at 3px per dp (threshold 228): a bottom going from 1800 to 1000 gives -800,
	 * so shown; back to 1800 gives +800, so hidden. Bottoms beyond the screen height and unchanged
	 * layouts are ignored.
	 */
	void onKeyboardLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		PayLogger.log("KeyBoardState", "onLayout,changed=" + paramBoolean + "" + paramInt1 + "" + paramInt2 + ""
				+ paramInt3 + "" + paramInt4);
		if (!paramBoolean) {
			return;
		}
		if ((displayMetrics != null) && (paramInt4 > displayMetrics.heightPixels)) {
			PayLogger.log("KeyBoardState", "screen width,height=" + displayMetrics.widthPixels + "," + displayMetrics.heightPixels);
			PayLogger.log("KeyBoardState", "'b > screen height' ignore");
			return;
		}
		// The first measured layout only sets the baseline.
		if (keyboardHeight == -1) {
			keyboardHeight = paramInt4;
		}
		int i = DisplayUtil.dipToPx(activity, 76.0F);
		int j = paramInt4 - keyboardHeight;

		keyboardHeight = paramInt4;
		PayLogger.log("KeyBoardState", "onLayout,keyboardHeightLimit=" + i + ",changedHeight=" + j);
		if (j == 0) {
			return;
		}
		if (Math.abs(j) > i) {
			if (j > 0) {
				onKeyboardHide();
			} else {
				onKeyboardShow();
			}
		}
	}

	/**
	 * Keyboard handling is posted so it runs after this layout pass has finished.
	 */
	@Override
	protected void onLayout(final boolean paramBoolean, final int paramInt1, final int paramInt2, final int paramInt3, final int paramInt4) {
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
		post(new Runnable() {
			@Override
			public void run() {
				onKeyboardLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
			}
		});
	}

	/**
	 * Banner image view whose height comes from its width: 962px wide gives 962*78/481 = 156px
	 * high, whatever height the parent offers.
	 */
	public class QihooBiChargeTipImageView extends ImageView {
		public QihooBiChargeTipImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// keeps the 481:78 aspect ratio of the banner
			super.onMeasure(widthMeasureSpec,
					View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec) * 78 / 481, View.MeasureSpec.EXACTLY));
		}
	}

	/**
	 * One bubble tip per container: a FrameLayout holding a styled text, moved to whichever parent
	 * needs it and positioned through the container's padding.
	 */
	private class BubbleTip {

		private TextView tipText;
		private FrameLayout tipContainer;

		private BubbleTip(Context context) {
			tipContainer = new FrameLayout(context);
			tipText = new TextView(context);
			tipText.setTextColor(-1);
			tipText.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
			tipText.setTextSize(1, DisplayUtil.spToPx(context, 15.0F));
			tipText.setGravity(Gravity.CENTER_VERTICAL);
			resources.setBackground(tipText, -1073741786);
			tipContainer.addView(tipText, new FrameLayout.LayoutParams(-2, -2));
		}

		/**
		 * Detaches the container from any previous parent before attaching it to parent.
		 */
		private void show(String text, ViewGroup parent) {
			tipText.setText(text);
			ViewParent resultParent = tipContainer.getParent();
			if (resultParent instanceof ViewGroup) {
				((ViewGroup) resultParent).removeView(tipContainer);
			}
			parent.addView(tipContainer);
		}

		/**
		 * Resets the padding so the next show starts at the origin until showTipAt positions it.
		 */
		private void hide() {
			tipContainer.setPadding(0, 0, 0, 0);
			ViewParent resultParent = tipContainer.getParent();
			if (resultParent instanceof ViewGroup) {
				((ViewGroup) resultParent).removeView(tipContainer);
			}
		}
	}
}
