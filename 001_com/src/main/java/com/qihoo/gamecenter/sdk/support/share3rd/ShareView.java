/*
 * Builds a full-screen share overlay: a menu anchored to the bottom edge with five channel
 * buttons, plus a progress overlay stacked above it. The constructor reads orientation, a button
 * bit mask and a slot key from the Intent, builds the views, wires one shared click listener,
 * hides buttons for unavailable or unflagged channels, and then slides the menu in. Clicks are
 * sent to ShareListener by comparing view identity, and a tap on the dimmed area outside the menu
 * becomes onCloseClick. hideMenu plays the reverse animation once, guarded by isHiding, and
 * reports the end through HideCallback.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.ShareLogic;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

public class ShareView extends RelativeLayout {

	/**
	 * Root of the bottom menu; its layout depends on isPortrait, so it is built only after the
	 * Intent extras are read.
	 */
	private View menuView;
	private Activity activity;
	/**
	 * Defaults to the portrait layout when the Intent is null or lacks "screen_orientation".
	 */
	private boolean isPortrait = true;
	private SkinManager resourceHelper;
	private View momentsButton;
	private View wechatButton;
	private View weiboButton;
	private View smsButton;
	private View copyLinkButton;
	private ShareListener listener;
	/**
	 * Set while a hide animation is running, so repeated hideMenu calls do not start a second
	 * animation.
	 */
	private boolean isHiding = false;
	private ShareLogic channelChecker;
	/**
	 * Key passed to ChannelInfo.getTitle to pick the menu title; it may be null, and an empty
	 * result falls back to the null key.
	 */
	private String shareSlot;
	/**
	 * Bit mask of allowed buttons; the default 0xFF covers every bit tested in applyFlagVisibility
	 * (0x01 through 0x10).
	 */
	private int buttonFlags = 0xFF;
	private ManualLoginProgress progressView;

	public interface ShareListener {
		void onMomentsClick();

		void onWechatClick();

		void onWeiboClick();

		void onSmsClick();

		void onCopyLinkClick();

		void onCloseClick();
	}

	/**
	 * The steps run in a fixed order: the extras must be read before initViews, because
	 * createMenuView reads isPortrait and shareSlot, and the buttons must exist before
	 * bindClickListeners attaches listeners and sets their visibility.
	 */
	public ShareView(Context context, Intent intent, ShareLogic checker,
			ShareListener listener) {
		super(context);
		channelChecker = checker;
		activity = (Activity) context;
		resourceHelper = SkinManager.getInstance(context);
		if (null != intent) {
			isPortrait = intent.getBooleanExtra("screen_orientation", true);
			buttonFlags = intent.getIntExtra("share_btn_flg", 0xFF);
			shareSlot = intent.getStringExtra("share_slot");
		}
		this.listener = listener;
		initViews(context);
		bindClickListeners();
		showMenu();
	}

	/**
	 * One listener serves every button and the root, and it picks the callback by comparing view
	 * identity; if listener is null, clicks are ignored.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == momentsButton) {
				if (null != listener) {
					listener.onMomentsClick();
				}
			} else if (v == wechatButton) {
				if (null != listener) {
					listener.onWechatClick();
				}
			} else if (v == weiboButton) {
				if (null != listener) {
					listener.onWeiboClick();
				}
			} else if (v == smsButton) {
				if (null != listener) {
					listener.onSmsClick();
				}
			} else if (v == copyLinkButton) {
				if (null != listener) {
					listener.onCopyLinkClick();
				}
			} else if (v == ShareView.this) {
				if (null != listener) {
					listener.onCloseClick();
				}
			}
		}
	};

	/**
	 * menuView gets the listener too, even though it matches no branch, so taps on the menu's own
	 * background are taken by the menu and are not passed to the root's close handler.
	 */
	private void bindClickListeners() {
		SupportLogger.info("ShareView", "initEvent entry!");
		momentsButton.setOnClickListener(clickListener);
		wechatButton.setOnClickListener(clickListener);
		weiboButton.setOnClickListener(clickListener);
		smsButton.setOnClickListener(clickListener);
		copyLinkButton.setOnClickListener(clickListener);
		menuView.setOnClickListener(clickListener);
		setOnClickListener(clickListener);

		// Channel checks must run before the flag checks: applyChannelVisibility can set moments
		// and WeChat back to VISIBLE, while applyFlagVisibility only ever hides. A button stays
		// visible only if both allow it.
		applyChannelVisibility();
		applyFlagVisibility();
	}

	/**
	 * Moments and WeChat are set explicitly in either direction, while Weibo, SMS and copy-link
	 * are only hidden, so those three keep whatever visibility they already had when their check
	 * passes.
	 */
	private void applyChannelVisibility() {
		final boolean wechatAvailable = channelChecker
				.canShareToFriends(activity);
		final boolean momentsAvailable = channelChecker
				.canShareToTimeline(activity);
		momentsButton.setVisibility(momentsAvailable ? View.VISIBLE
				: View.GONE);
		wechatButton
				.setVisibility(wechatAvailable ? View.VISIBLE : View.GONE);
		if (!channelChecker.canShareByWeibo(activity)) {
			weiboButton.setVisibility(View.GONE);
		}

		if (!channelChecker.canShareBySms(activity)) {
			smsButton.setVisibility(View.GONE);
		}
		if (!channelChecker.canCopyToClipboard(activity)) {
			copyLinkButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Each button is tied to one bit of buttonFlags: 0x01 moments, 0x02 WeChat, 0x04 Weibo, 0x08
	 * SMS, 0x10 copy link. For example, a mask of 0x03 leaves only moments and WeChat eligible.
	 */
	private void applyFlagVisibility() {
		if (!RequestParams.hasFlag(buttonFlags, 0x0001)) {
			momentsButton.setVisibility(View.GONE);
		}

		if (!RequestParams.hasFlag(buttonFlags, 0x0002)) {
			wechatButton.setVisibility(View.GONE);
		}

		if (!RequestParams.hasFlag(buttonFlags, 0x0004)) {
			weiboButton.setVisibility(View.GONE);
		}

		if (!RequestParams.hasFlag(buttonFlags, 0x0008)) {
			smsButton.setVisibility(View.GONE);
		}

		if (!RequestParams.hasFlag(buttonFlags, 0x0010)) {
			copyLinkButton.setVisibility(View.GONE);
		}
	}

	private void initViews(Context context) {
		SupportLogger.info("ShareView", "initUI entry!");
		// Starts transparent; showMenu later sets the dim background together with the fade-in.
		setBackgroundColor(Color.TRANSPARENT);
		menuView = createMenuView(context);
		// Kept GONE until showMenu starts the slide-in, so the menu is not drawn in place before
		// the animation begins.
		menuView.setVisibility(View.GONE);
		addView(menuView);
		// Added after menuView and matching the parent, so when visible it is drawn over the whole
		// menu.
		progressView = new ManualLoginProgress(activity, null);
		progressView.setVisibility(View.GONE);
		addView(progressView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The html string is passed straight to ManualLoginProgress.show; visibility is set first so
	 * the overlay is on screen when show runs.
	 */
	public void showProgress(String html) {
		progressView.setVisibility(View.VISIBLE);
		progressView.show(html);
	}

	public void hideProgress() {
		progressView.setVisibility(View.GONE);
		progressView.hide();
	}

	public boolean isProgressShowing() {
		return progressView.isShowing();
	}

	/**
	 * Reports whether the channel and flag rules left any button showing. For example, a flag mask
	 * of 0 hides all five, so this returns false and the caller can tell the menu would be empty.
	 */
	public boolean hasVisibleButtons() {
		if (momentsButton.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (wechatButton.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (weiboButton.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (smsButton.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (copyLinkButton.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	/**
	 * The menu slides up from one full height below its final position while the whole overlay
	 * fades; the background becomes black at alpha 0x66, about 40%.
	 */
	private void showMenu() {
		SupportLogger.info("ShareView", "show entry!");
		menuView.startAnimation(createShowAnimation());
		menuView.setVisibility(View.VISIBLE);
		startAnimation(createShowFadeAnimation());
		setBackgroundColor(0x66000000);
	}

	/**
	 * Returns immediately while a hide is already running. The callback fires from onAnimationEnd
	 * of the slide-out, after the 200 ms animation has finished.
	 */
	public void hideMenu(final HideCallback callback) {
		if (isHiding) {
			return;
		}
		isHiding = true;
		Animation animation = createHideAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (null != callback) {
					callback.onHideEnd();
					isHiding = false;
				}
			}
		});
		menuView.startAnimation(animation);
		// Visibility and background change as soon as the animations start; the translate
		// animation on menuView and the fade on the root supply the visual transition.
		menuView.setVisibility(View.GONE);
		startAnimation(createHideFadeAnimation());
		setBackgroundColor(Color.TRANSPARENT);
	}

	public interface HideCallback {
		void onHideEnd();
	}

	private View createMenuView(Context context) {
		SupportLogger.info("ShareView", "createMenuView entry!");
		if (isPortrait) {
			return createPortraitMenu(context);
		} else {
			return createLandscapeMenu(context);
		}
	}

	//横屏分享菜单
	private View createLandscapeMenu(Context context) {
		// Both orientations share this outer structure: a vertical LinearLayout aligned to the
		// parent bottom, with a skin background and an optional title row.
		LinearLayout menu = new LinearLayout(context);
		LayoutParams menuParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		menu.setLayoutParams(menuParams);
		menu.setBackgroundDrawable(resourceHelper
				.getDrawable(0x0C000087));
		menu.setOrientation(LinearLayout.VERTICAL);

		// The slot-specific title is tried first; an empty result falls back to the default title
		// under the null key, and if that is also empty no title row is added.
		String title = ChannelInfo.getTitle(context, shareSlot);
		if (TextUtils.isEmpty(title)) {
			title = ChannelInfo.getTitle(context, null);
		}

		if (!TextUtils.isEmpty(title)) {
			View view = createTitleView(context, title);
			if (null != view) {
				menu.addView(view);
			}
		}
		
		TextView menuTitle = new TextView(context);
		LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.topMargin = RequestParams.dipToPx(context, 15);
		menuTitle.setLayoutParams(layoutParams);
		menuTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.titleSize);
		menuTitle.setTextColor(Color.WHITE);
		// "分享到" means "Share to"; in landscape it sits centred above the buttons.
		menuTitle.setText("分享到");
		menu.addView(menuTitle);
		
		LinearLayout menuButtons = new LinearLayout(context);
		LinearLayout.LayoutParams innerLayoutParams= new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		innerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		innerLayoutParams.topMargin = RequestParams.dipToPx(context, 15);
		menuButtons.setLayoutParams(innerLayoutParams);
		menuButtons.setOrientation(LinearLayout.HORIZONTAL);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// 取5，是因为共有5个按钮
		int width = displayMetrics.widthPixels / 5;
		// Assigns the five button fields; this must happen before the addView calls below and
		// before bindClickListeners uses them.
		createShareButtons(context, width);
		menuButtons.addView(momentsButton);
		menuButtons.addView(wechatButton);
		menuButtons.addView(weiboButton);
		menuButtons.addView(smsButton);
		menuButtons.addView(copyLinkButton);
		menu.addView(menuButtons);
		return menu;
	}

	//竖屏分享菜单
	private View createPortraitMenu(Context context) {
		LinearLayout menu = new LinearLayout(context);
		LayoutParams menuParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		menu.setLayoutParams(menuParams);
		menu.setBackgroundDrawable(resourceHelper
				.getDrawable(0x0C000086));
		menu.setOrientation(LinearLayout.VERTICAL);
		
		String title = ChannelInfo.getTitle(context, shareSlot);
		if (TextUtils.isEmpty(title)) {
			title = ChannelInfo.getTitle(context, null);
		}
		
		if (!TextUtils.isEmpty(title)) {
			View view = createTitleView(context, title);
			if (null != view) {
				menu.addView(view);
			}
		}

		// In portrait, the "Share to:" label and the button row sit side by side in this
		// horizontal row, instead of the label being stacked above the buttons as in landscape.
		LinearLayout menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.HORIZONTAL);
		menuLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		menu.addView(menuLayout);
		
		TextView menuTitle = new TextView(context);
		LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 33 dp top and 47 dp bottom margins set the height of the label column next to the
		// buttons.
		layoutParams.bottomMargin = RequestParams.dipToPx(context, 47);
		layoutParams.topMargin = RequestParams.dipToPx(context, 33);
		layoutParams.leftMargin = RequestParams.dipToPx(context, 15);
		menuTitle.setLayoutParams(layoutParams);
		menuTitle.setTextColor(Color.WHITE);
		menuTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.titleSize);
		menuTitle.setText("分享到：");
		menuLayout.addView(menuTitle);

		LinearLayout menuButtons = new LinearLayout(context);
		LinearLayout.LayoutParams innerLayoutParams= new LinearLayout.LayoutParams(
				RequestParams.dipToPx(context, 350), LayoutParams.WRAP_CONTENT);
		innerLayoutParams.topMargin = RequestParams.dipToPx(context, 15.5f);
		innerLayoutParams.leftMargin = RequestParams.dipToPx(context, 15);
		menuButtons.setLayoutParams(innerLayoutParams);
		menuButtons.setOrientation(LinearLayout.HORIZONTAL);
		int width = RequestParams.dipToPx(context, 70);
		createShareButtons(context, width);
		menuButtons.addView(momentsButton);
		menuButtons.addView(wechatButton);
		menuButtons.addView(weiboButton);
		menuButtons.addView(smsButton);
		menuButtons.addView(copyLinkButton);
		menuLayout.addView(menuButtons);
		return menu;
	}

	/**
	 * Order matters only for the addView calls in the callers, which place the buttons left to
	 * right as moments, WeChat, Weibo, SMS, copy link. The labels read "Moments", "WeChat
	 * friends", "Sina Weibo", "SMS" and "Copy link".
	 */
	private void createShareButtons(Context context, int width) {
		momentsButton = createShareButton(context, 0x0400008E, 0x0400008F,
				"朋友圈", width);
		wechatButton = createShareButton(context, 0x0400008C, 0x0400008D,
				"微信好友", width);
		weiboButton = createShareButton(context, 0x04000088, 0x04000089,
				"新浪微博", width);
		smsButton = createShareButton(context, 0x0400008A, 0x0400008B, "短信",
				width);
		copyLinkButton = createShareButton(context, 0x04000082, 0x04000083,
				"复制链接", width);
	}

	/**
	 * Each button is a vertical column of a fixed 50 dp icon over a caption, and its width is
	 * supplied by the caller so it can scale to the screen (landscape) or stay fixed (portrait).
	 */
	private View createShareButton(Context context, int iconId,
			int iconPressedId, String text, int width) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				width, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView iconImage = new ImageView(context);
		iconImage.setLayoutParams(new LinearLayout.LayoutParams(
				RequestParams.dipToPx(context, 50), RequestParams.dipToPx(context,
						50)));
		// The pressed drawable is passed for both remaining state arguments, so the icon uses one
		// image for its normal state and another for every other state.
		resourceHelper.setStateImage(iconImage, iconId, iconPressedId,
				iconPressedId);
		iconImage.setScaleType(ScaleType.FIT_XY);
		linearLayout.addView(iconImage);

		TextView textView = new TextView(context);
		LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.topMargin = RequestParams.dipToPx(context, 8);
		param.bottomMargin = RequestParams.dipToPx(context, 11);
		textView.setLayoutParams(param);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.smallSize);
		// The caption is white at alpha 0x7f, about half opacity.
		textView.setTextColor(Color.parseColor("#7fffffff"));
		textView.setText(text);
		linearLayout.addView(textView);

		return linearLayout;
	}

	private Animation createShowAnimation() {
		// The Y offset is measured in multiples of the menu's own height: from 1, a full height
		// below its resting place, to 0, with deceleration over 200 ms.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(200);
		return animation;
	}

	private Animation createHideAnimation() {
		// The mirror of the show animation: Y goes from 0 to 1, moving the menu down by its own
		// height over the same 200 ms.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(200);
		return animation;
	}

	/**
	 * Applied to the whole ShareView, not just the menu, so the dimmed background fades together
	 * with the menu's slide.
	 */
	private Animation createShowFadeAnimation() {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 102.0f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(200);
		return animation;
	}

	private Animation createHideFadeAnimation() {
		AlphaAnimation animation = new AlphaAnimation(102.0f, 0f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(200);
		return animation;
	}

	/**
	 * Returns null for empty text; both menu builders check for null before adding the view.
	 */
	private View createTitleView(Context context, String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		TextView titleTextView = new TextView(context);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int dip10 = RequestParams.dipToPx(context, 10);
		textLayoutParams.rightMargin = dip10;
		textLayoutParams.leftMargin = dip10;
		textLayoutParams.bottomMargin = dip10;
		textLayoutParams.topMargin = dip10;
		titleTextView.setLayoutParams(textLayoutParams);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.smallSize);
		titleTextView.setTextColor(Color.WHITE);
		// Text starting with "<" is rendered through Html.fromHtml, so markup in the configured
		// title shows as styled text; any other text is shown literally.
		if (text.startsWith("<")) {//判断String字符串是否为html文本
			titleTextView.setText(Html.fromHtml(text));
		} else {
			titleTextView.setText(text);
		}
		titleTextView.setGravity(Gravity.CENTER_VERTICAL);
		return titleTextView;
	}
}
