/*
 * Builds a dimmed full-screen overlay with a framed panel centred in it at a fixed aspect ratio.
 * The panel holds a WebView, an error view, a loading overlay and an optional bottom bar, and a
 * close button sits at the frame's top-right corner. The constructor only stores parameters.
 * show() builds every view from the current width and height, so it must run after layout, and the
 * page loads once login-state syncing calls back. Finger-driven scrolling slides the bottom bar
 * out or in, coordinated through the animating and bottomBarHidden flags. destroy() releases the
 * bar, the WebView and cookies.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.NinePatchLoader;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.WebViewUtil;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginStateSync;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SDKUserCenterJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

/**
 * @note 游戏中心赛事公告详情窗口
 */

public class BulletinDetailWindow extends RelativeLayout {
	//web view
	private BulletinWebView webView;
	//中间的底图
	private Drawable frameDrawable;
	//关闭按钮图片
	private Drawable closeDrawable;
	//出错时显示的layout
	private LinearLayout errorLayout;
	//刷新页面的文本
	private TextView refreshText;
	//底图的宽度
	private int frameWidth;
	//底图的高度
	private int frameHeight;
	//webView进度条容器
	private ProgressView progressView;
	//用户是否正在滑动webview
	private boolean touching = false;
	//赛事活动公告详情页加载得到的url
	private String url = null;
	//底部操作栏
	private BulletinDetailBottomBar bottomBar;
	//底图、关闭按钮常态和按下状态的图片路径
	private String framePicPath, normalImagePath, pressImagePath;
	//传给底部操作栏的intent
	private Intent intent;
	//为true时不创建底部操作栏
	private boolean hideBottomBar = false;
	/**
	 * Reacts only while a finger is moving, so scrolling after the finger lifts leaves the bar as
	 * it is.
	 */
	private BulletinWebView.ScrollListener scrollListener = new BulletinWebView.ScrollListener() {
		
		@Override
		public void onScroll(int newX, int newY, int oldX, int oldY) {
			if (!touching) {
				return;
			}
			float simpleConHeight = webView.getContentHeight()*webView.getScale();
			float screenHeight = webView.getHeight();//SdkWebView高度
			// Gives the scroll y at which the page bottom is reached. Example: content height 2000
			// at scale 1.5 is 3000px, minus a view height of 800, gives 2200.
			float webViewHeight = simpleConHeight-screenHeight;
			// Because && binds tighter than ||, the bar hides when scrolling down by more than 1px
			// past the top, or at or beyond the bottom; the 1px margin ignores jitter.
			if (newY > oldY+1 && newY > 0 || newY >= webViewHeight) {//向下滚动或已滚到底部时隐藏底部栏；webViewHeight为网页滑到底部的y坐标
				slideOutBottomBar();
			} else if (newY < oldY-1 || newY <= 0){//向上滚动或回到顶部时显示底部栏
				slideInBottomBar();
			}			
		}
	};
	//关闭按钮
	private ImageView closeButton;
	/**
	 * Finishes the hosting activity, so the context passed in must be an Activity.
	 */
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			if (v == closeButton) {
				((Activity)mContext).finish();
			}
		}
	};
	//是否正在进行动画
	private boolean animating = false;
	//bottomBar的显示状态，true表示隐藏状态
	private boolean bottomBarHidden = false;	
	
	/**
	 * No views are created here; everything is built in show(), since sizing needs the measured
	 * width and height.
	 */
	public BulletinDetailWindow(final Context context, final String framePicPath, final String normalImagePath, final String pressImagePath, final String url, boolean hideBottomBar) {
		super(context);
		this.framePicPath = framePicPath;
		this.normalImagePath = normalImagePath;
		this.pressImagePath = pressImagePath;
		this.url = url;
		this.hideBottomBar = hideBottomBar;
	}
	
	public void destroy() {
		// The bar is null when hideBottomBar was set, or after a previous destroy.
		if (null != bottomBar) {
			bottomBar.recycleHeader();
			bottomBar = null;
		}
		
		// The WebView is destroyed before cookies are cleared, so the page cannot write new ones
		// afterwards.
		WebViewUtil.destroyWebView(webView);
		WebViewUtil.clearAllCookies(getContext());
	}

	/**
	 * @note 处理返回键，网页能后退则后退一层并返回true，否则返回false
	 */
	public boolean handleBack() {
		// webView exists only after show(), hence the null check.
		if (null != webView && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	/**
	 * @note 显示
	 */
	public void show() {
		buildLayout(getContext());
	}

	private void buildLayout(final Context context) {

		//载入SKIN的图片资源
		loadDrawables();
		// If either skin image is missing, both are replaced with the defaults.
		if (null == frameDrawable || null == closeDrawable) {
			loadDefaultDrawables();
		}

		int width = getWidth();
		int height = getHeight();
		SupportLogger.info("BulletinDetailWindow", "new w = ", width, " h = ", height);
		// Translucent black (alpha 0x40) dims whatever lies behind the panel.
		setBackgroundDrawable(new ColorDrawable(0x40000000));
		//下面这一层rootLayer让中间的主体UI在屏幕的中心显示
		RelativeLayout rootLayout = new RelativeLayout(context);
		int margin = DisplayUtil.dipToPx(context, 10);//左右各留10dp的边距
		frameWidth = width - margin - margin;
		// The frame keeps a 640:990 width-to-height ratio. Example: width 720 with 10dp = 20px
		// margins gives 680, and 680*990/640 gives 1051 after integer division.
		frameHeight = frameWidth * 990 / 640;//计算得到的帧图片的高度
		int screenHeight = height - (DisplayUtil.dipToPx(context, 40));//屏幕允许的帧高度
		// Continuing the example, a height of 1000 allows 920 (40dp = 80px reserved), so the
		// height becomes 920 and the width 920*0.64646465 ≈ 594. This factor equals 640/990, so
		// the ratio is kept.
		if (frameHeight > screenHeight) {
			frameHeight = screenHeight;
			frameWidth = (int) (frameHeight * 0.64646465f);
		}
		SupportLogger.info("BulletinDetailWindow", "frame width = ", frameWidth, " frame height = ", frameHeight);
		//实际显示出来的中间的主体UI的尺寸
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
		rootLayoutParams.topMargin = (height - frameHeight) / 2;//y坐标位于正中间
		rootLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);//x坐标位于正中间
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.addView(createContentView(context));
		// Added after the content, so the frame image is drawn over the WebView as an overlay.
		rootLayout.addView(createBackgroundView(context));
		addView(rootLayout);
		// Added to this outer layout rather than the panel, so the button can overhang the frame
		// corner.
		addView(createCloseButton(context));
	}
	/**
	 * @note 创建主页面View
	 */
	private View createContentView(final Context context) {
		// Inside webFrameLayout, the progress overlay sits above the error view, which sits above
		// the WebView. The bottom bar, aligned to the bottom of rootLayout, overlays the lower
		// part of the page.
		FrameLayout contentLayout = new FrameLayout(context);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentLayout.setBackgroundDrawable(frameDrawable);
		RelativeLayout rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		FrameLayout webFrameLayout = new FrameLayout(context);//初始网页页面加载层
		webFrameLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		//WebView + 错误页面
		initWebView(context);
		webFrameLayout.addView(webView);
		webFrameLayout.addView(createErrorView(context));
		//Progress bar
		createProgressView(context);
		webFrameLayout.addView(progressView);
		rootLayout.addView(webFrameLayout);
		//BottomBar
		createBottomBar(context);
		if (null != bottomBar) {
			rootLayout.addView(bottomBar);
		}
		contentLayout.addView(rootLayout);
		return contentLayout;
	}
	
	/**
	 * @note 初始化进度条
	 */ 
	private void createProgressView(final Context context) {
		progressView = new ProgressView(context);
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setViewTips(StringRes.get(StringRes.StringKey.loading_tip));
		// Shown at once; the chrome and page clients hide it as loading progresses.
		progressView.show();
	}
	
	/**
	 * @note 创建webview错误显示view
	 */
	private View createErrorView(final Context context) {
		// Starts GONE. onReceivedError shows it in place of the WebView, and the refresh link
		// swaps back.
		errorLayout = new LinearLayout(context);
		errorLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		errorLayout.setOrientation(LinearLayout.VERTICAL);
		errorLayout.setGravity(Gravity.CENTER);
		errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
		
		TextView view1 = new TextView(context);
		view1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		view1.setTextColor(0xff000000);
		view1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tipTextSize);
		view1.setText("网络异常，等会儿再试吧");
		errorLayout.addView(view1);
		
		refreshText = new TextView(context);
		LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshParams.topMargin = RequestParams.dipToPx(context, 10);
		refreshText.setLayoutParams(refreshParams);
		refreshText.setTextColor(0xff000000);
		refreshText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.linkTextSize);
		refreshText.setText(Html.fromHtml("<u>点击此处刷新</u>"));
		refreshText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// With an empty url the reload does nothing and only the views are swapped.
				reloadPage();
				showWebView();
			}
		});
		errorLayout.addView(refreshText);
		errorLayout.setVisibility(View.GONE);
		return errorLayout;
	}
	
	/**
	 * @note 创建底部操作栏
	 */
	private void createBottomBar(final Context context) {
		// When hidden, bottomBar stays null, and the slide methods and destroy all check for that.
		if (hideBottomBar) {
			return;
		}
		bottomBar = new BulletinDetailBottomBar(context,intent);
		RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bottomBar.setLayoutParams(bottomBarParams);
	}

	/**
	 * @note 初始化WebView
	 */ 
	private void initWebView(final Context context) {
		webView = new BulletinWebView(context);
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        // 1024*1024*8 = 8388608 bytes, an 8 MB app cache.
        settings.setAppCacheMaxSize(1024*1024*8);
		// getDir creates the directory if needed, private to the app.
		String appCachePath = context.getDir("sdkWebCaches", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCachePath);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(context.getDir("sdkWebDatabases", Context.MODE_PRIVATE).getPath());
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Page scripts reach these handlers through the global names QhSDKWebView and
		// ucenterWebview.
		webView.addJavascriptInterface(new SDKJsHandler(webView, null), "QhSDKWebView");
		webView.addJavascriptInterface(new SDKUserCenterJsHandler(webView), "ucenterWebview");
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollListener(scrollListener );
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalFadingEdgeEnabled(false);
		// touching is true only for ACTION_MOVE, so lifting the finger ends bar animations.
		// Returning false lets the WebView still handle the touch itself.
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_MOVE == event.getAction()) {//只有进行滚动时，才会进行滑动动画
					touching = true;
				} else {
					touching = false;
				}
				return false;
			}
		});
		
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		// The url is loaded in the callback whether or not the sync succeeded; success is only
		// logged.
		LoginStateSync.syncLoginState(webView, url, new LoginStateSync.LoginStateListener() {
			
			@Override
			public void onStateSynced(boolean success) {
				SupportLogger.info("BulletinDetailWindow", "login state synced: ", success);
				WebViewUtil.loadUrl(webView, url);
			}
		});
	}
	
	/**
	 * @note 创建背景view
	 */
	private View createBackgroundView(final Context context) {
		// Uses the same frame drawable as the content view, but is stacked on top of it.
		RelativeLayout layer = new RelativeLayout(context);
		layer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layer.setBackgroundDrawable(frameDrawable);
		return layer;
	}
	
	/**
	 * @note 创建关闭按钮
	 */
	private View createCloseButton(final Context context) {
		closeButton = new ImageView(context);
		// Example: at density 2 the button is 82px. With a frame height of 920 on a screen of
		// 1000, the top margin is 40-41, which goes negative and is clamped to 0.
		int size = DisplayUtil.dipToPx(context, 41);
		int w = getWidth();
		int h = getHeight();
		
		// (h - frameHeight) / 2 is the frame's top edge, so the button is centred vertically on
		// that edge.
		int topMargin = (h - frameHeight) / 2 - (size / 2);
		if (topMargin < 0) {
			topMargin = 0;
		}
		
		// This places the button a quarter of its size past the frame's right edge; both margins
		// are clamped at 0 so it stays on screen.
		int rightMargin = (w - frameWidth) / 2 - (size / 4);
		if (rightMargin < 0) {
			rightMargin = 0;
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.topMargin = topMargin;
		params.rightMargin = rightMargin;
		closeButton.setLayoutParams(params);
		closeButton.setBackgroundDrawable(closeDrawable);
		closeButton.setOnClickListener(closeClickListener);
		return closeButton;
	}
	
	/**
	 * @note WebView Progress Bar控制类
	 * 
	 */
	private class ProgressChromeClient extends WebViewEx.BaseWebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hides the overlay once progress reaches 30 rather than waiting for 100, and focuses
			// the WebView so it takes key input.
			if (progressView.isShown() && newProgress >= 30) {
				progressView.hide();
				webView.requestFocus();
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	/**
	 * @note WebView页面加载状态处理逻辑
	 * 
	 */
	private class PageWebViewClient extends WebViewEx.BaseWebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links on the same host stay in the WebView. Any other link goes to the system with
			// ACTION_VIEW, and returning true means the WebView never navigates by itself. A
			// failure to start an activity, such as no handler, is only logged.
			if (isSameHost(url)) {
				view.loadUrl(url);
				return true;
			}
			try {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Throwable e) {
				SupportLogger.error("BulletinDetailWindow", "open url error: ", url, e.getLocalizedMessage());
			}
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Stops the failed load and replaces the WebView with the error view.
			view.stopLoading();
			progressView.hide();
			showErrorView();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressView.show();
			// Each new page brings the bottom bar back if it was hidden.
			slideInBottomBar();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressView.hide();
			super.onPageFinished(view, url);
		}
	}
	
	private boolean isSameHost(final String target) {
		String baseHost = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
		String targetHost = TextUtils.isEmpty(target) ? null : Uri.parse(target).getHost();
		return null != baseHost && baseHost.equalsIgnoreCase(targetHost);
	}

	/**
	 * @note 加载SKIN资源图片
	 */
	private void loadDrawables() {
		// All three paths are required; otherwise both drawables stay null and buildLayout falls
		// back to the skin defaults.
		if (TextUtils.isEmpty(framePicPath) || TextUtils.isEmpty(normalImagePath) || TextUtils.isEmpty(pressImagePath)) {
			return ;
		}
		// The frame is set even if the button images then fail. closeDrawable stays null in that
		// case, and buildLayout replaces both with defaults.
		frameDrawable = loadDrawable(framePicPath);
		
		Drawable normalDrawable = loadDrawable(normalImagePath);
		Drawable pressDrawable = loadDrawable(pressImagePath);
		if (null == normalDrawable || null == pressDrawable) {
			return ;
		}
		
		// A StateListDrawable uses the first matching entry: pressed or focused while enabled
		// shows the press image, plain enabled shows normal, and focused while disabled shows
		// press.
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressDrawable);
		selector.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressDrawable);
		selector.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
		selector.addState(new int[]{android.R.attr.state_focused}, pressDrawable);
		closeDrawable = selector;
	}
	
	/**
	 * @note 加载SKIN默认提供的资源图片，用于外部图片素材加载失败时
	 */
	private void loadDefaultDrawables() {
		// Both drawables are overwritten here, even when one of them loaded from file.
		SkinManager skinManager = SkinManager.getInstance(getContext());
		//SKIN资源id：底图、关闭按钮常态、关闭按钮按下状态
		frameDrawable = skinManager.getDrawable(12583068);
		Drawable normalDrawable = skinManager.getDrawable(4194493);
		Drawable pressDrawable = skinManager.getDrawable(4194494);
		
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressDrawable);
		selector.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressDrawable);
		selector.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
		selector.addState(new int[]{android.R.attr.state_focused}, pressDrawable);
		closeDrawable = selector;
	}

	private Drawable loadDrawable(final String filePath) {
		Drawable drawable = null;
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		
		try {
			// The check is case-insensitive, so .9.PNG also uses the nine-patch loader, which
			// keeps its stretch regions.
			if (filePath.toLowerCase().endsWith(".9.png")) {
				// .9图片用专门的NinePatchDrawable加载器加载
				drawable = NinePatchLoader.load(getContext(), filePath);
			} else {
				// createFromPath returns null when the file cannot be decoded. That null and any
				// thrown error both leave null returned.
				drawable = BitmapDrawable.createFromPath(filePath);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			SupportLogger.error("BulletinDetailWindow", "createDrawableFromFile: ", filePath, " error!", e.getLocalizedMessage());
		}
		
		return drawable;
	}

	/**
	 * @note 网页滑动时底部操作栏的滑出隐藏效果
	 */
	private void slideOutBottomBar() {
		// Skipped when there is no bar, an animation is running, or the bar is already hidden.
		if (null == bottomBar) {
			return ;
		}
		if (animating) {
			return ;
		}
		if (bottomBarHidden) {
			return ;
		}
		
		// animating blocks any other slide until this 200ms animation ends.
		animating = true;
		
		Animation slideOutAnimation = createSlideOutAnimation();
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
			}
		});
		
		bottomBar.startAnimation(slideOutAnimation);
		bottomBar.setVisibility(View.GONE);
		
		// The hidden state is set immediately, not at the end of the animation, so the scroll
		// listener's next calls see it at once.
		bottomBarHidden = true;
	}
	
	/**
	 * @note 网页滑动时底部操作栏的滑入显示效果
	 */
	private void slideInBottomBar() {
		if (null == bottomBar) {
			return ;
		}
		if (animating) {
			return ;
		}
		if (!bottomBarHidden) {
			return ;
		}
		
		// Cleared only by onAnimationEnd, so slides in the opposite direction wait for this one.
		animating = true;
		
		Animation slideInAnimation = createSlideInAnimation();
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
			}
		});

		bottomBar.startAnimation(slideInAnimation);
		bottomBar.setVisibility(View.VISIBLE);
		
		bottomBarHidden = false;
	}
	
	/**
	 * @note 按钮滑出效果
	 */
	private Animation createSlideOutAnimation() {
		// Moves the bar down by its own height with x unchanged.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 1.0f);
		anim.setDuration(200);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}
	
	/**
	 * @note 按钮滑入效果
	 */
	private Animation createSlideInAnimation() {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,//x坐标不变
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);//y坐标由自身高度下方移回原位
		anim.setDuration(200);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}

	/**
	 * @note 刷新加载页面
	 */
	private void reloadPage() {
		// Reloads the original url, not the page that failed.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}
	
	/**
	 * @note 显示网络错误页面
	 */
	private void showErrorView() {
		// Both views occupy the same frame, so only one is visible at a time.
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * @note 显示网页页面
	 */
	private void showWebView() {
		errorLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

}
