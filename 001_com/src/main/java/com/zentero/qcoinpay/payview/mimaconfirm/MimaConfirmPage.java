/*
 * Builds the screen where the user confirms a mobile password by typing it on a secure on-screen
 * keyboard instead of the system keyboard. layoutContent creates a scroll view holding a form with
 * a tip text and a password box, and rebuilds it whenever the orientation changes. Tapping the box
 * attaches a keyboard of type 1 (portrait) or 2 (landscape) to the bottom of the controller's root
 * view, then pads and scrolls the form if the keyboard would cover the box. When input completes,
 * the keyboard view is passed to the MimaConfirmAct for its token and the scroll is undone. The
 * tip, box, form and keyboard views are created once and reused across rebuilds.
 */
package com.zentero.qcoinpay.payview.mimaconfirm;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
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
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.Logger;
import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.qcoinpay.TitledPayPage;
import com.zentero.qcoinpay.callback.MimaSetCallback;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

public class MimaConfirmPage extends TitledPayPage {
	private static final String PAGE_TAG = "MimaConfirmActPage";	
	
	private MobileKeyBoardEditView pwdEditView;
	/**
	 * Type of the keyboard now built into keyboardView: 0 means none yet, so the first
	 * showKeyboard call always builds one; 1 and 2 are the portrait and landscape types.
	 */
	private int keyboardType = 0;
	private TokenKeyboardView keyboardView;
	private TextView tipView;
	/**
	 * Holds the tip and password box; lives inside contentLayout2 and receives the extra padding
	 * that makes room for the keyboard.
	 */
	private RelativeLayout formLayout;
	private CustomScrollView scrollView;
	private RelativeLayout contentLayout2;
	private MimaSetCallback controller;
	private MimaConfirmAct mimaConfirmAct;
	
	public MimaConfirmPage(Activity act, MimaConfirmAct mimaConfirmAct, MimaSetCallback controller) {
		super(act);
		this.controller = controller;
		// controller is assigned before initViews(), but mimaConfirmAct only after it, so
		// mimaConfirmAct is still null for any code that initViews reaches.
		initViews();
		this.mimaConfirmAct = mimaConfirmAct;
	}
	
	/* TitledPayPage */
	@Override
	protected TitleBar createTitleBar() {
		Logger.d(PAGE_TAG, "enter initTileBar.");
		TitleBar t1 = new TitleBar(activity, null);
		t1.setTitle(TextResources.getString(StringKey.confirm_mobile_pwd));
		t1.setId(PayUtils.nextSequence());		
		// Hides the system soft keyboard before asking the controller to go back.
		t1.setLeftClickListener(new OnViewClickListener() {
			@Override
			public void onViewClick(View v) {
				PayUtils.hideSoftKeyboard(activity);
				controller.goBack();
			}
		});
		return t1;
	}
	
	private void updateViewByDirection(String dirction) {
		if (!("IS_PORT".equals(dirction) || "IS_LAND".equals(dirction))) {
			Logger.e(PAGE_TAG, "illegal param for updateViewByDirection!");
			return;
		}
		// The inherited title field stores the last applied direction, so a repeated call with the
		// same direction keeps the current views and only a real change rebuilds them.
		if (!dirction.equals(title)) {
			title = dirction;
			// Detaches formLayout so the layout methods below can add it again without it already
			// having a parent.
			contentLayout2.removeAllViews();
			
			if ("IS_PORT".equals(title)) {
				layoutPortrait();
			} else {
				layoutLandscape();
			}
		}
	}
	
	private void layoutPortrait() {
		//proxy
		if (null == formLayout) {
			formLayout = new RelativeLayout(activity);
			formLayout.setLayoutParams(new LayoutParams(0, 0));
		}
		// Detaches the reused tip and password views so they can be added to formLayout again.
		formLayout.removeAllViews();
		// Drops any keyboard padding left by resizeForKeyboard.
		formLayout.setPadding(0, 0, 0, 0);
		LayoutParams proxyParam = (LayoutParams) formLayout.getLayoutParams();
		proxyParam.width = LayoutParams.MATCH_PARENT;
		proxyParam.height = LayoutParams.MATCH_PARENT;
		proxyParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		contentLayout2.addView(formLayout, proxyParam);		
		
		//提示信息
		if (null == tipView) {
			tipView = new TextView(activity);
			tipView.setId(PayUtils.nextSequence());
			tipView.setTextColor(0xff333333);
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tipView.setText(TextResources.getString(StringKey.input_mobile_pwd_to_validate_identity));
			tipView.setLayoutParams(new LayoutParams(0, 0));
		}
		LayoutParams tipParam = (LayoutParams) tipView.getLayoutParams();
		tipParam.width = LayoutParams.WRAP_CONTENT;
		tipParam.height = LayoutParams.WRAP_CONTENT;
		tipParam.topMargin = PayUtils.dpToPx(activity, 45);
		tipParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		formLayout.addView(tipView, tipParam);		
		
		// 密码输入框区
		if (null == pwdEditView) {
			pwdEditView = new MobileKeyBoardEditView(activity);
			pwdEditView.setId(PayUtils.nextSequence());
			pwdEditView.setLayoutParams(new LayoutParams(0, 0));
		}
		// The listener is set again on every rebuild, so a tap always asks for the keyboard type
		// of the current orientation, here 1.
		pwdEditView.setOnClickListener(new OnViewClickListener() {
			@Override
			public void onViewClick(View v) {
				showKeyboard(1);
			}
		});
		LayoutParams boardParam = (LayoutParams) pwdEditView.getLayoutParams();
		boardParam.width = LayoutParams.MATCH_PARENT;
		boardParam.height = PayUtils.dpToPx(activity, 55);
		// Portrait stretches the box to the full width with 15dp side margins; landscape instead
		// uses a fixed 330dp width centred.
		boardParam.leftMargin = PayUtils.dpToPx(activity, 15);
		boardParam.rightMargin = PayUtils.dpToPx(activity, 15);
		boardParam.topMargin = PayUtils.dpToPx(activity, 15);		
		boardParam.addRule(RelativeLayout.BELOW, tipView.getId());
		formLayout.addView(pwdEditView, boardParam);		
	}
	
	private void layoutLandscape() {
		//proxy
		if (null == formLayout) {
			formLayout = new RelativeLayout(activity);
			formLayout.setLayoutParams(new LayoutParams(0, 0));
		}
		formLayout.removeAllViews();
		formLayout.setPadding(0, 0, 0, 0);
		LayoutParams proxyParam = (LayoutParams) formLayout.getLayoutParams();
		proxyParam.width = LayoutParams.MATCH_PARENT;
		proxyParam.height = LayoutParams.MATCH_PARENT;
		proxyParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		contentLayout2.addView(formLayout, proxyParam);
		
		//提示信息
		if (null == tipView) {
			tipView = new TextView(activity);
			tipView.setId(PayUtils.nextSequence());
			tipView.setTextColor(0xff333333);
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tipView.setText(TextResources.getString(StringKey.input_mobile_pwd_to_validate_identity));
			tipView.setLayoutParams(new LayoutParams(0, 0));
		}
		LayoutParams tipParam = (LayoutParams) tipView.getLayoutParams();
		tipParam.width = LayoutParams.WRAP_CONTENT;
		tipParam.height = LayoutParams.WRAP_CONTENT;
		tipParam.topMargin = PayUtils.dpToPx(activity, 20);
		tipParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		formLayout.addView(tipView, tipParam);

		//密码输入框区
		if (null == pwdEditView) {
			pwdEditView = new MobileKeyBoardEditView(activity);
			pwdEditView.setId(PayUtils.nextSequence());
			pwdEditView.setLayoutParams(new LayoutParams(0, 0));
		}
		pwdEditView.setOnClickListener(new OnViewClickListener() {
			@Override
			public void onViewClick(View v) {
				// Landscape taps ask for keyboard type 2, so a rotation triggers a rebuild of the
				// keyboard in showKeyboard.
				showKeyboard(2);
			}
		});
		LayoutParams boardParam = (LayoutParams) pwdEditView.getLayoutParams();
		boardParam.width = PayUtils.dpToPx(activity, 330);
		boardParam.height = PayUtils.dpToPx(activity, 55);
		boardParam.addRule(RelativeLayout.BELOW, tipView.getId());
		boardParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		boardParam.topMargin = PayUtils.dpToPx(activity, 15);
		formLayout.addView(pwdEditView, boardParam);
		formLayout.invalidate();
	}

	private void showKeyboard(int type) {
		//========= 显示安全键盘
		if (null == keyboardView) {
			keyboardView = new TokenKeyboardView(activity);
			keyboardView.setPadding(0, 1, 0, 0);
			keyboardView.setOnKeyboardLegalActionListener(legalActionListener);
		}
		
		// A new type detaches the old keyboard, clears the typed password, builds a keyboard for
		// the type and attaches it again; the same type only makes the attached keyboard visible
		// again, for example after hideKeyboard.
		if (keyboardType != type) {
			keyboardType = type;			
			clearKeyboard(true);

			KeyboardInfo info = KeyboardInfo.newStandardInstance(activity, keyboardType);
			Keyboard keyboard = new Keyboard(activity, info);
			keyboardView.setKeyboard(keyboard);			
			
			int keyboardTop = addKeyboardToRoot(PayUtils.dpToPx(activity, 230));
			Logger.d(PAGE_TAG, "real_top_position is : " + keyboardTop);
			
			// 存在 ScrollView，根据位置调整是否滚动页面
			scrollIfCovered(keyboardTop);
		} else {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 是否需要滚动页面
	 * @param keyboardTop 键盘顶部的y坐标
	 */
	private void scrollIfCovered(int keyboardTop) {
		// getBottom is in formLayout's coordinates; 45dp of room is kept below the box. With a
		// bottom of 600px, 45dp at density 2 (90px) gives 690; a keyboard top of 500 then asks for
		// a 190px scroll, while a top of 700 needs none.
		int mobilePwdBottom = pwdEditView.getBottom() + PayUtils.dpToPx(activity, 45);
		Logger.d(PAGE_TAG, "mMobilePwdView Bottom : " + mobilePwdBottom);
		if (mobilePwdBottom > keyboardTop) {
			resizeForKeyboard(mobilePwdBottom - keyboardTop);
		}		
	}
	
	/**
	 * 为键盘腾出空间
	 * @param up 需要向上滚动多少
	 */
	private void resizeForKeyboard(int up) {
		// 调整最外层布局的内边距
		Logger.d(PAGE_TAG, "updateSelfParam up is : " + up);
		// Bottom padding equal to the whole display height makes the form tall enough that the
		// scroll view can move by up pixels.
		Configuration config = PayUtils.getOrientedConfiguration(activity);
		int disp_height = activity.getResources().getDisplayMetrics().heightPixels
				- PayUtils.getStatusBarHeight(activity);
		int paddingV = PayUtils.dpToPx(activity, 15);
		int paddingH = PayUtils.dpToPx(activity, 15);
		LayoutParams mParam = new LayoutParams(0, 0);
		mParam.height = LayoutParams.MATCH_PARENT;
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mParam.width = LayoutParams.MATCH_PARENT;
			formLayout.setPadding(paddingH, paddingV, paddingH, disp_height);
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mParam.width =  PayUtils.dpToPx(activity, 330);
			formLayout.setPadding(0, paddingV, 0, disp_height);
		} else {
			mParam.width = LayoutParams.MATCH_PARENT;
			formLayout.setPadding(paddingH, paddingV, paddingH, disp_height);
		}
		mParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// formLayout is removed and added back with fresh params, so its width matches the
		// orientation: full width in portrait and other modes, 330dp in landscape.
		contentLayout2.removeView(formLayout);
		contentLayout2.addView(formLayout, mParam);
		// Asks PayUtils.scrollViewDelayed to move scrollView by up, with 500 as its delay
		// argument.
		PayUtils.scrollViewDelayed(activity, scrollView, up, 500);
	}	

	/**
	 * 将键盘添加到根布局中
	 * @param minus 未使用
	 * @return 添加键盘后，页面实际的高度，即键盘的顶部的Y坐标
	 */
	private int addKeyboardToRoot(int minus) {
		// 将键盘添加到根视图中
		int disp_height = activity.getResources().getDisplayMetrics().heightPixels
				- PayUtils.getStatusBarHeight(activity);
		// The keyboard spans the root's width and sits at its bottom through the frame-layout
		// gravity.
		FrameLayout.LayoutParams kParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
		kParam.gravity = Gravity.BOTTOM;
		controller.getRootViewGroup().addView(keyboardView, kParam);
		// The height comes from the keyboard model, not the view, because a view just added has
		// not been measured yet. With a display height of 1920, a 60px status bar and a 600px
		// keyboard, the top is 1920 - 60 - 600 = 1260.
		int keyboardHeight = keyboardView.getKeyboard().getHeight();
		int keyboardTop = disp_height - keyboardHeight;
		return keyboardTop;
	}
	
	public void restoreScroll(Configuration newConfig) {
		// Scrolls back to 0, then after the same 500 delay drops the padding added by
		// resizeForKeyboard; the Handler posts on the looper of the calling thread.
		PayUtils.scrollViewDelayed(activity, scrollView, 0, 500); // 恢复为原来的滚动位置
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				formLayout.setPadding(0, 0, 0, 0);
			}
		}, 500);
	}
	
	private KeyboardView.OnKeyboardLegalActionListener legalActionListener = new KeyboardView.OnKeyboardLegalActionListener() {
		
		@Override
		public void onError(int errorCode) {
			StringKey sk;
			// Error code 300 maps to illegal_input_loopup, 400 to illegal_input_loopdown and 200
			// to illegal_input_repeat; any other code shows illegal_input_other.
			switch (errorCode) {
			case 300:
				sk = StringKey.illegal_input_loopup;
				break;
			case 400:
				sk = StringKey.illegal_input_loopdown;
				break;
			case 200:
				sk = StringKey.illegal_input_repeat;
				break;
			default:
				sk = StringKey.illegal_input_other;
				break;
			}
			ToastUtil.showShortToast(activity.getApplicationContext(),
					TextResources.getString(sk));
		}
		
		@Override
		public void onCompleted() {
			// Hands the keyboard view to MimaConfirmAct to read the token, then undoes the
			// keyboard scroll and padding.
			mimaConfirmAct.getToken(keyboardView);
			Configuration newConfig = PayUtils.getOrientedConfiguration(activity);
			restoreScroll(newConfig);
		}

		@Override
		public void onChanged(int length) {
			// Only the length of the typed input is shown in the box, never the characters.
			pwdEditView.setLength(length);
		}
	};	
	
	@Override
	protected void onConfirm() {
		controller.handleExit();
	}
	
	@Override
	protected void onCancelClicked() {
		// false keeps the keyboard attached to the root; it only clears the box and resets the
		// keyboard.
		clearKeyboard(false);
	}
	
	public boolean isKeyboardVisible() {
		// A keyboard that was never created counts as hidden; otherwise only VISIBLE counts, so
		// GONE from hideKeyboard gives false.
		if (keyboardView != null) {
			if (keyboardView.getVisibility() == View.VISIBLE) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public void hideKeyboard() {
		if (keyboardView != null) {
			keyboardView.setVisibility(View.GONE);
		}		
	}
	
	public void clickPwdField() {
		// The click runs only while the box is on screen, and it goes through the same listener as
		// a user tap, so it opens the keyboard type of the current orientation.
		if ((pwdEditView != null) && (pwdEditView.isShown())) {
			pwdEditView.performClick();
		}		
	}

	@Override
	public void layoutContent(RelativeLayout contentLayout, Configuration newConfig) {
		// Each call builds a new scroll view and inner layout; the form views are then placed in
		// them by updateViewByDirection.
		scrollView = new CustomScrollView(activity);
		contentLayout.addView(scrollView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		contentLayout2 = new RelativeLayout(activity);
		scrollView.addView(contentLayout2, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			updateViewByDirection("IS_PORT");
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateViewByDirection("IS_LAND");
		} else {
			updateViewByDirection("IS_PORT");
		}		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ViewGroup rootViewGroup = controller.getRootViewGroup();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Sizes the root to the full width and to the height minus the status bar, the same height
		// that addKeyboardToRoot uses to place the keyboard.
		rootViewGroup.getLayoutParams().width = metrics.widthPixels;
		rootViewGroup.getLayoutParams().height = metrics.heightPixels - PayUtils.getStatusBarHeight(activity);
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			updateViewByDirection("IS_PORT");
			// The new type differs from the old one after a rotation, so showKeyboard rebuilds the
			// keyboard and clears any password typed so far.
			showKeyboard(1);			
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateViewByDirection("IS_LAND");
			showKeyboard(2);					
		}
	}	
	
	public void clearKeyboard(boolean flag) {
		if (pwdEditView != null) {
			pwdEditView.clear();
		}
		if (keyboardView != null) {
			ViewParent parentView = keyboardView.getParent();
			// The keyboard is detached only when flag is true; in both cases the typed length in
			// the box and the keyboard's own input are reset.
			if ((parentView != null) && (flag == true)) {			
				((ViewGroup) parentView).removeView(keyboardView);
			}		
			keyboardView.reset();
		}		
	}

}
