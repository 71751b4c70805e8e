/*
 * Shows one of four states in a bar slot. User info, a login prompt, a loading message and an
 * error message are stacked in a FrameLayout. Each show method makes one of them visible and
 * records a numeric state, which the owner reads through getState to choose what a click does.
 * init builds every child in the constructor, so the show methods and setTexts can touch the child
 * fields any time afterwards. Score and invite texts arrive as HTML through setTexts.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;

/**
 * 用户资料UI块
 *
 */
public class BottomBarUserInfoView
	extends
		FrameLayout
{

	/**
	 * Returns the last state set by a show method, or -1 before the first call;
	 * BulletinDetailBottomBar maps 3 to sharing, 4 to login and 2 to a retry.
	 */
	public int getState() {
		return state;
	}

	/**
	 * All four children start VISIBLE and overlap until the owner calls one of the show methods.
	 */
	public BottomBarUserInfoView(Context context) {
		super(context);
		init();
	}

	private View userInfoLayout;
	private View loginPrompt;
	private View loadingView;
	private View errorView;

	private TextView scoreText;

	private TextView inviteText;

	// 1 loading, 2 error, 3 user info, 4 login prompt
	private int state = -1;

	private SkinManager imageLoader;

	/**
	 * GONE rather than INVISIBLE means the FrameLayout measures only the shown child; every show
	 * method sets all four visibilities, so no earlier state leaks through.
	 */
	public void showLoading() {
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		userInfoLayout.setVisibility(View.GONE);
		loginPrompt.setVisibility(View.GONE);

		state = 1;
	}

	public void showUserInfo() {
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		userInfoLayout.setVisibility(View.VISIBLE);
		loginPrompt.setVisibility(View.GONE);

		state = 3;
	}

	public void showLoginPrompt() {
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		userInfoLayout.setVisibility(View.GONE);
		loginPrompt.setVisibility(View.VISIBLE);

		state = 4;
	}

	public void showError() {
		errorView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		userInfoLayout.setVisibility(View.GONE);
		loginPrompt.setVisibility(View.GONE);

		state = 2;
	}

	/**
	 * Either string may carry HTML markup; a null or empty string clears that line instead of
	 * being passed to Html.fromHtml.
	 */
	public void setTexts(String scoreStr, String inviteStr) {
		setHtmlText(scoreText, scoreStr);
		setHtmlText(inviteText, inviteStr);
	}

	private void setHtmlText(TextView textView, String text){
		if(TextUtils.isEmpty(text)){
			textView.setText("");
		} else {
			textView.setText(Html.fromHtml(text));
		}
	}

	/**
	 * SkinManager is fetched first because createUserInfoLayout needs it to load the arrow image.
	 */
	private void init() {
		imageLoader = SkinManager.getInstance(getContext());
		Context context = getContext();

		createChildViews(context);
	}

	/**
	 * Add order is drawing order, so errorView would draw on top, but that matters only before the
	 * first show call.
	 */
	private void createChildViews(Context context) {
		userInfoLayout = createUserInfoLayout(context);
		addView(userInfoLayout);

		loginPrompt = createLoginPromptView(context);
		addView(loginPrompt);

		loadingView = createLoadingView(context);
		addView(loadingView);

		errorView = createErrorView(context);
		addView(errorView);
	}

	/**
	 * The rules use these local ids: scoreText (1) sits at the left edge, and inviteText (3) sits
	 * below it and to the right of the arrow (2). The arrow is aligned to inviteText's top and
	 * bottom.
	 */
	private View createUserInfoLayout(Context context) {
		RelativeLayout userInfoLayout = new RelativeLayout(context);

		userInfoLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		userInfoLayout.setGravity(Gravity.CENTER_VERTICAL);

		// 52dp is the same minimum height as the other three children, so switching states keeps
		// the bar height steady for one-line texts.
		userInfoLayout.setMinimumHeight(DisplayUtil.dpToPx(context, 52.0f));

		TextView scoreText = new TextView(context);
		scoreText.setId(1);
		RelativeLayout.LayoutParams gradeDescLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gradeDescLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		scoreText.setLayoutParams(gradeDescLayoutParams);
		scoreText.setPadding(0, DisplayUtil.dpToPx(context, 5.0f), 0, 0);
		scoreText.setTextColor(0xffffffff);
		scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleFontSize(context, 12.0f));
		userInfoLayout.addView(scoreText);
		this.scoreText = scoreText;

		ImageView arrow = new ImageView(context);
		arrow.setId(2);
		// ALIGN_TOP and ALIGN_BOTTOM on id 3 override the height of 0 and stretch the arrow to
		// inviteText's height; FIT_CENTER keeps the image's aspect inside the 17dp width.
		RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 17.0f), 0);
		arrowLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 3);
		arrowLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 3);
		arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		arrow.setLayoutParams(arrowLayoutParams);
		arrow.setScaleType(ScaleType.FIT_CENTER);

		imageLoader.loadImage(arrow, 0x40009a);

		userInfoLayout.addView(arrow);

		TextView inviteText = new TextView(context);
		inviteText.setId(3);
		RelativeLayout.LayoutParams levelDescLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		levelDescLayoutParams.addRule(RelativeLayout.BELOW, 1);
		levelDescLayoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
		levelDescLayoutParams.leftMargin = DisplayUtil.dpToPx(context, 8.0f);
		inviteText.setLayoutParams(levelDescLayoutParams);

		inviteText.setGravity(Gravity.CENTER_VERTICAL);

		inviteText.setPadding(0, DisplayUtil.dpToPx(context, 3.0f), 0, DisplayUtil.dpToPx(context, 5.0f));
		inviteText.setTextColor(0xffffffff);
		inviteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleFontSize(context, 12.0f));
		userInfoLayout.addView(inviteText);
		this.inviteText = inviteText;

		return userInfoLayout;
	}

	/**
	 * The prompt, loading and error views share one style: full width, at least 52dp tall, with
	 * centered white 12dp text and fixed wording.
	 */
	private View createLoginPromptView(Context context) {
		TextView promptView = new TextView(context);
		promptView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		promptView.setMinHeight(DisplayUtil.dpToPx(context, 52.0f));
		promptView.setGravity(Gravity.CENTER);
		promptView.setTextColor(0xffffffff);
		promptView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleFontSize(context, 12.0f));
		promptView.setText("点击登录，查看我的天梯积分~");

		return promptView;
	}

	private View createLoadingView(Context context) {
		TextView loadingView = new TextView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		loadingView.setLayoutParams(layoutParams);

		loadingView.setMinHeight(DisplayUtil.dpToPx(context, 52.0f));
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setTextColor(0xffffffff);
		loadingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleFontSize(context, 12.0f));
		loadingView.setText("努力加载中，请稍候……");

		return loadingView;
	}

	private View createErrorView(Context context) {
		TextView errorView = new TextView(context);
		errorView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		errorView.setMinHeight(DisplayUtil.dpToPx(context, 52.0f));
		errorView.setGravity(Gravity.CENTER);
		errorView.setTextColor(0xffffffff);
		errorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleFontSize(context, 12.0f));
		errorView.setText("请求失败，点击此处重新加载");

		return errorView;
	}
}
