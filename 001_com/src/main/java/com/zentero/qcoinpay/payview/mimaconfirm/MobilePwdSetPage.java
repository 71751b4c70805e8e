/*
 * Builds the screen where the user sets a mobile payment password: a scroll view holding a hint
 * and a password display field, laid out differently for portrait and landscape. Tapping the field
 * attaches a secure keyboard to the controller's root view group, and the content is shifted up
 * when the field would sit under the keyboard. The keyboard listener mirrors typed length into the
 * field and hands a non-empty secret to the controller for the confirm step, then scrolls the page
 * back. layoutContent must run before any layout rebuild, because it creates the scroll view and
 * its content container that every later step uses.
 */
package com.zentero.qcoinpay.payview.mimaconfirm;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.Logger;
import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.qcoinpay.TitledPayPage;
import com.zentero.qcoinpay.callback.MimaSetCallback;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * 移动支付设置安全密码页面
 */

public class MobilePwdSetPage extends TitledPayPage {
	/**
	 * Tag for every log line this page writes.
	 */
	private final static String PAGE_TAG = "MimaSetActPage";
	private RelativeLayout scrollContent;
	private RelativeLayout mMobilePwdRelativelLayout;
	private TextView mMobilePwdHintView;
	private MobileKeyBoardEditView mMobilePwdView;

	private MimaSetCallback controller;
	private KeyboardView mKeyboardView;
	private CustomScrollView scrollView;
	/**
	 * Keyboard type currently built into the keyboard view: 0 until the first keyboard is shown,
	 * then 1 when built from the portrait layout and 2 from the landscape one. A change of value
	 * forces a full keyboard rebuild.
	 */
	private int mKeyboardType = 0;
	private int mKeyBoardHeight;
	/**
	 * Screen height minus the status bar, cached by attachKeyboard; 0 means not yet computed, and
	 * onConfigurationChanged sets it back to 0.
	 */
	private int mValidHeight;

	/**
	 * The controller is stored before initViews() runs, since the methods here read it without
	 * null checks.
	 */
	public MobilePwdSetPage(final Activity activity, final MimaSetCallback controller) {
		super(activity);
		this.controller = controller;
		initViews();
	}

	@Override
	protected TitleBar createTitleBar() {
		TitleBar titleBar = new TitleBar(activity, null);
		titleBar.setTitle(TextResources.getString(StringKey.set_mobile_pwd));
		titleBar.setId(PayUtils.nextSequence());
		titleBar.setLeftClickListener(new OnViewClickListener() {
			@Override
			public void onViewClick(final View v) {
				// The soft keyboard is hidden before leaving, so it does not stay open over the
				// previous page.
				PayUtils.hideSoftKeyboard(activity);
				controller.goBack();
			}
		});
		return titleBar;
	}

	/**
	 * The inherited title field holds the last orientation applied, so the views are torn down and
	 * rebuilt only when the orientation really changes. Any string other than the two markers is
	 * logged and ignored.
	 */
	private void updateViewByDirection(final String direction) {
		if (!"IS_PORT".equals(direction) && !"IS_LAND".equals(direction)) {
			Logger.e(PAGE_TAG, "illegal param for updateViewByDirection!");
			return;
		}
		if (!direction.equals(title)) {
			title = direction;
			scrollContent.removeAllViews();
			if ("IS_PORT".equals(title)) {
				buildPortraitLayout();
			} else {
				buildLandscapeLayout();
			}
		}
	}

	/**
	 * Portrait layout: a full-width container with the hint 45dp from the top and a full-width
	 * 55dp field with 15dp side margins below it. The three views are created once and reused on
	 * every rebuild.
	 */
	private void buildPortraitLayout() {
		if (mMobilePwdRelativelLayout == null) {
			mMobilePwdRelativelLayout = new RelativeLayout(activity);
			// Zero-size RelativeLayout params are set up front, so the later getLayoutParams()
			// cast always finds RelativeLayout params to fill in.
			mMobilePwdRelativelLayout.setLayoutParams(new LayoutParams(0, 0));
		}
		// Children are detached first so re-adding the reused hint and field does not fail because
		// they still have a parent. Zero padding undoes any bottom padding left by
		// updatePageOffset.
		mMobilePwdRelativelLayout.removeAllViews();
		mMobilePwdRelativelLayout.setPadding(0, 0, 0, 0);
		LayoutParams mMobilePwdRelativelLayoutParams = (LayoutParams) mMobilePwdRelativelLayout.getLayoutParams();
		mMobilePwdRelativelLayoutParams.width = LayoutParams.MATCH_PARENT;
		mMobilePwdRelativelLayoutParams.height = LayoutParams.MATCH_PARENT;
		mMobilePwdRelativelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		scrollContent.addView(mMobilePwdRelativelLayout,mMobilePwdRelativelLayoutParams);

		if (mMobilePwdHintView == null) {
			mMobilePwdHintView = new TextView(activity);
			mMobilePwdHintView.setId(PayUtils.nextSequence());
			mMobilePwdHintView.setTextColor(0xff333333);
			mMobilePwdHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			mMobilePwdHintView.setText(TextResources.getString(TextResources.StringKey.mobile_pwd_hint1));
			mMobilePwdHintView.setLayoutParams(new LayoutParams(0, 0));
		}
		LayoutParams mMobilePwdHintViewParams = (LayoutParams) mMobilePwdHintView.getLayoutParams();
		mMobilePwdHintViewParams.width = LayoutParams.WRAP_CONTENT;
		mMobilePwdHintViewParams.height = LayoutParams.WRAP_CONTENT;
		mMobilePwdHintViewParams.topMargin = PayUtils.dpToPx(activity, 45);
		mMobilePwdHintViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mMobilePwdRelativelLayout.addView(mMobilePwdHintView,mMobilePwdHintViewParams);

		if (mMobilePwdView == null) {
			mMobilePwdView = new MobileKeyBoardEditView(activity);
			mMobilePwdView.setId(PayUtils.nextSequence());
			mMobilePwdView.setLayoutParams(new LayoutParams(0, 0));
		}
		// The click handler is set on every build so the keyboard type matches the current
		// orientation.
		mMobilePwdView.setOnClickListener(new OnViewClickListener() {
			@Override
			public void onViewClick(final View v) {
				showKeyboard(1);
			}
		});
		LayoutParams mobilePwdViewLayoutParams = (LayoutParams) mMobilePwdView.getLayoutParams();
		mobilePwdViewLayoutParams.width = LayoutParams.MATCH_PARENT;
		mobilePwdViewLayoutParams.height = PayUtils.dpToPx(activity, 55);
		mobilePwdViewLayoutParams.leftMargin = PayUtils.dpToPx(activity, 15);
		mobilePwdViewLayoutParams.rightMargin = PayUtils.dpToPx(activity, 15);
		mobilePwdViewLayoutParams.topMargin = PayUtils.dpToPx(activity, 15);
		// Works only because the hint got its id when created; placing the field below the hint
		// depends on that id.
		mobilePwdViewLayoutParams.addRule(RelativeLayout.BELOW, mMobilePwdHintView.getId());
		mMobilePwdRelativelLayout.addView(mMobilePwdView, mobilePwdViewLayoutParams);

	}

	/**
	 * Landscape variant: the hint is 20dp from the top and the field is 330dp wide and centered,
	 * with no side margins set here.
	 */
	private void buildLandscapeLayout() {
		if (mMobilePwdRelativelLayout == null) {
			mMobilePwdRelativelLayout = new RelativeLayout(activity);
			mMobilePwdRelativelLayout.setLayoutParams(new LayoutParams(0, 0));
		}
		mMobilePwdRelativelLayout.removeAllViews();
		mMobilePwdRelativelLayout.setPadding(0, 0, 0, 0);
		LayoutParams mMobilePwdRelativelLayoutParams = (LayoutParams) mMobilePwdRelativelLayout.getLayoutParams();
		mMobilePwdRelativelLayoutParams.width = LayoutParams.MATCH_PARENT;
		mMobilePwdRelativelLayoutParams.height = LayoutParams.MATCH_PARENT;
		mMobilePwdRelativelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		scrollContent.addView(mMobilePwdRelativelLayout, mMobilePwdRelativelLayoutParams);
		if (mMobilePwdHintView == null) {
			mMobilePwdHintView = new TextView(activity);
			mMobilePwdHintView.setId(PayUtils.nextSequence());
			mMobilePwdHintView.setTextColor(0xff333333);
			mMobilePwdHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			mMobilePwdHintView.setText(TextResources.getString(TextResources.StringKey.mobile_pwd_hint1));
			mMobilePwdHintView.setLayoutParams(new LayoutParams(0, 0));
		}
		LayoutParams mMobilePwdHintViewParams = (LayoutParams) mMobilePwdHintView.getLayoutParams();
		mMobilePwdHintViewParams.width = LayoutParams.WRAP_CONTENT;
		mMobilePwdHintViewParams.height = LayoutParams.WRAP_CONTENT;
		mMobilePwdHintViewParams.topMargin = PayUtils.dpToPx(activity, 20);
		mMobilePwdHintViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mMobilePwdRelativelLayout.addView(mMobilePwdHintView, mMobilePwdHintViewParams);
		if (mMobilePwdView == null) {
			mMobilePwdView = new MobileKeyBoardEditView(activity);
			mMobilePwdView.setId(PayUtils.nextSequence());
			mMobilePwdView.setLayoutParams(new LayoutParams(0, 0));
		}
		mMobilePwdView.setOnClickListener(new OnViewClickListener() {
			@Override
			public void onViewClick(final View v) {
				showKeyboard(2);
			}
		});

		LayoutParams mobilePwdViewLayoutParams = (LayoutParams) mMobilePwdView.getLayoutParams();
		mobilePwdViewLayoutParams.width = PayUtils.dpToPx(activity, 330);
		mobilePwdViewLayoutParams.height = PayUtils.dpToPx(activity, 55);
		mobilePwdViewLayoutParams.addRule(RelativeLayout.BELOW, mMobilePwdHintView.getId());
		mobilePwdViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mobilePwdViewLayoutParams.topMargin = PayUtils.dpToPx(activity, 15);
		mMobilePwdRelativelLayout.addView(mMobilePwdView,mobilePwdViewLayoutParams);
		mMobilePwdRelativelLayout.invalidate();
	}

	/**
	 * The keyboard view is created once. A new keyboard is built only when the type differs; with
	 * the same type the existing view is just made visible again, for example after hideKeyboard
	 * set it to GONE. On the first call mKeyboardType is 0, so showKeyboard(1) always takes the
	 * rebuild branch.
	 */
	private void showKeyboard(final int type) {
		if (mKeyboardView == null) {
			mKeyboardView = new KeyboardView(activity);
			mKeyboardView.setPadding(0, 1, 0, 0);
			mKeyboardView.setOnKeyboardLegalActionListener(keyboardListener);
		}
		if (mKeyboardType != type) {
			mKeyboardType = type;
			// Detaching here is required: attachKeyboard adds the view to the root group again,
			// and a view that still has a parent cannot be added.
			resetKeyboard(true);
			KeyboardInfo keyboardInfo = KeyboardInfo.newStandardInstance(activity, type);
			Keyboard keyboard = new Keyboard(activity, keyboardInfo);
			mKeyboardView.setKeyboard(keyboard);
			int real_top_position = attachKeyboard(PayUtils.dpToPx(activity, 230));
			Logger.d(PAGE_TAG, "real_top_position is : " + real_top_position);
			adjustPageForKeyboard(real_top_position);
		} else {
			mKeyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The field's bottom plus a 45dp gap is compared with the keyboard's top edge. For example,
	 * bottom 900 plus 135 (45dp at density 3) gives 1035; with a keyboard top of 960 the page is
	 * pushed up by 75, and with a top of 1200 nothing moves.
	 */
	private void adjustPageForKeyboard(final int real_top_position) {
		int mMobilePwdViewBottom = mMobilePwdView.getBottom()+ PayUtils.dpToPx(activity, 45);
		Logger.d(PAGE_TAG, "mMobilePwdView Bottom : " + mMobilePwdViewBottom);
		if (mMobilePwdViewBottom > real_top_position) {
			updatePageOffset(mMobilePwdViewBottom - real_top_position);
		}
	}

	/**
	 * Gives the container a bottom padding equal to the whole content height, so the scroll view
	 * has room to scroll up by the requested amount. For example, a 1920px display with a 72px
	 * status bar gives 1848px of padding. The container is then re-added with width and side
	 * padding set for the current orientation.
	 */
	private void updatePageOffset(final int up) {
		Logger.d(PAGE_TAG, "updateSelfParam up is : " + up);
		Configuration cfg = PayUtils.getOrientedConfiguration(activity);
		Resources resources = activity.getResources();
		android.util.DisplayMetrics dm = resources.getDisplayMetrics();
		int mContentHeight = dm.heightPixels;
		mContentHeight = mContentHeight - PayUtils.getStatusBarHeight(activity);

		int vMargin = PayUtils.dpToPx(activity, 15);
		int mAppTxtHMargin = PayUtils.dpToPx(activity, 15);
		RelativeLayout.LayoutParams relativelLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		relativelLayoutParams.height = LayoutParams.MATCH_PARENT;
		if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			relativelLayoutParams.width = LayoutParams.MATCH_PARENT;
			mMobilePwdRelativelLayout.setPadding(mAppTxtHMargin,vMargin, mAppTxtHMargin, mContentHeight);
		} else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			relativelLayoutParams.width = PayUtils.dpToPx(activity, 330);
			mMobilePwdRelativelLayout.setPadding(0, vMargin, 0, mContentHeight);
		} else {
			relativelLayoutParams.width = LayoutParams.MATCH_PARENT;
			mMobilePwdRelativelLayout.setPadding(mAppTxtHMargin, vMargin,mAppTxtHMargin, mContentHeight);
		}
		relativelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		scrollContent.removeView(mMobilePwdRelativelLayout);
		scrollContent.addView(mMobilePwdRelativelLayout,relativelLayoutParams);

		// 向上滚动页面，使密码框位于键盘之上
		PayUtils.scrollViewDelayed(activity, scrollView, up, 500);
	}
	
	/**
	 * Adds the keyboard view at the bottom of the controller's root group and returns its top edge
	 * in screen terms, found as usable height minus the keyboard's own height. For example, 1848
	 * minus 700 gives 1148.
	 */
	private int attachKeyboard(final int keyboardHeight) {
		Logger.d(PAGE_TAG, "showKeyBoard mKeyBoardHeight : " + mKeyBoardHeight);
		// The usable height is computed once and cached; later calls reuse it until a
		// configuration change resets the field.
		if (mValidHeight == 0) {
			android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			mValidHeight = dm.heightPixels - PayUtils.getStatusBarHeight(activity);
		}
		FrameLayout.LayoutParams keyboardlayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		keyboardlayoutParams.gravity = Gravity.BOTTOM;
		controller.getRootViewGroup().addView(mKeyboardView, keyboardlayoutParams);
		Keyboard keyboard = mKeyboardView.getKeyboard();
		int keyboard_height = keyboard.getHeight();
		int real_top_position = mValidHeight - keyboard_height;
		return real_top_position;
	}

	/**
	 * Scrolls back to the top first and clears the extra padding only after the same 500ms delay,
	 * so the content does not jump while the scroll is still running.
	 */
	public void restoreLayout(Configuration cfg) {
		PayUtils.scrollViewDelayed(activity, scrollView, 0, 500);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mMobilePwdRelativelLayout.setPadding(0, 0, 0, 0);
			};
		}, 500);
	}

	/**
	 * Creates the scroll view and its content container that every later rebuild fills. An
	 * undefined orientation falls back to the portrait layout.
	 */
	@Override
	public void layoutContent(final RelativeLayout contentView, Configuration cfg) {
		
		scrollView = new CustomScrollView(activity);
		contentView.addView(scrollView,new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		scrollContent = new RelativeLayout(activity);
		scrollView.addView(scrollContent, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			updateViewByDirection("IS_PORT");
		} else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateViewByDirection("IS_LAND");
		} else {
			updateViewByDirection("IS_PORT");
		}

	}

	/**
	 * Clears the cached usable height so the next attachKeyboard measures the new screen, and
	 * resizes the root group to the new display minus the status bar. The layout is then rebuilt
	 * and the keyboard shown with the type for that orientation. An undefined orientation matches
	 * neither branch and leaves everything unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration cfg) {
		final ViewGroup rootView = controller.getRootViewGroup();
		mValidHeight = 0;
		DisplayMetrics mDisplayMetrics = activity.getResources().getDisplayMetrics();
		rootView.getLayoutParams().width = mDisplayMetrics.widthPixels;
		rootView.getLayoutParams().height = mDisplayMetrics.heightPixels - PayUtils.getStatusBarHeight(activity);
		if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			updateViewByDirection("IS_PORT");
			showKeyboard(1);
		} else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateViewByDirection("IS_LAND");
			showKeyboard(2);
		}
	}

	/**
	 * 输入完成回调
	 */
	private KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {

		@Override
		public void onCompleted() {
			// An empty secret only shows a failure toast; a non-empty one goes to the controller's
			// confirm step. In both cases the page is scrolled back and its padding cleared.
			String sec = mKeyboardView.getSec();
			if (TextUtils.isEmpty(sec)) {
				ToastUtil.showShortToast(activity, TextResources.getString(StringKey.mp_check_fail));
			} else {
				controller.gotoConfirmMobilePwd(sec);
			}
			Configuration cfg = PayUtils.getOrientedConfiguration(activity);
			restoreLayout(cfg);
		}

		@Override
		public void onChanged(int length) {
			// Only the length is passed to the field, so it can show how many characters were
			// entered.
			mMobilePwdView.setLength(length);
		}

		@Override
		public void onError(int errcode) {
			// Error codes 200, 400 and 300 select the repeated, descending and ascending input
			// messages; every other code gets the generic message.
			StringKey strkey = null;
			switch (errcode) {
			case 200:
				strkey = StringKey.illegal_input_repeat;
				break;

			case 400:
				strkey = StringKey.illegal_input_loopdown;
				break;
			case 300:
				strkey = StringKey.illegal_input_loopup;
				break;
			default:
				strkey = StringKey.illegal_input_other;
				break;
			}
			ToastUtil.showShortToast(activity.getApplicationContext(), TextResources.getString(strkey));
		}

	};

	/**
	 * Always clears the display field and resets the keyboard's input. Only when clean is true is
	 * the keyboard view also removed from its parent, which showKeyboard needs before attaching it
	 * again.
	 */
	public void resetKeyboard(boolean clean) {
		if (mMobilePwdView != null) {
			mMobilePwdView.clear();
		}
		if (mKeyboardView != null) {
			ViewParent vp = mKeyboardView.getParent();
			if (vp != null && clean) {
				((ViewGroup) vp).removeView(mKeyboardView);
			}
			mKeyboardView.reset();
		}
	}

	@Override
	protected void onConfirm() {
		controller.handleExit();
	}

	/**
	 * False when no keyboard has been created yet; otherwise true only for VISIBLE, so GONE and
	 * INVISIBLE both count as hidden.
	 */
	public boolean isKeyboardVisible() {
		if(mKeyboardView!=null){
			if(mKeyboardView.getVisibility() == View.VISIBLE){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * GONE keeps the keyboard attached with its input, so a later showKeyboard with the same type
	 * only needs to make it visible again.
	 */
	public void hideKeyboard() {
		if(mKeyboardView!=null){
			mKeyboardView.setVisibility(View.GONE);
		}
	}

	/**
	 * The click goes through the field's own listener, so the keyboard opens with the type set by
	 * the current layout. Nothing happens when the field is missing or not on screen.
	 */
	public void triggerPwdClick() {
		if (mMobilePwdView != null && mMobilePwdView.isShown()) {
			mMobilePwdView.performClick();
		}
	}

}
