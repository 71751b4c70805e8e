/*
 * Hosts the forum in a WebViewer inside a centred panel with a close button, for an activity that
 * creates this view and calls start(). That activity also forwards back presses, pause, resume and
 * destroy, and reads uploadMsg for file-chooser results. The constructor settles the start URL
 * from the intent or the configured forum URL, finishing the activity when neither exists, and
 * routes some forum URLs through a jump page. start() lays out the panel and loads that URL, or
 * queries ForumTask and loads the returned forum_url through QueryForumTask. Links to other hosts
 * leave for another app, and handleBackPress returns false once the entry page shows so the
 * activity can close.
 */
package com.qihoo.gamecenter.sdk.support.bbs.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.support.bbs.task.ForumTask;
import com.qihoo.gamecenter.sdk.support.component.PayDialog;
import com.qihoo.gamecenter.sdk.support.config.SupportChecker;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SDKUserCenterJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BBSView extends RelativeLayout {
	private WebViewer webViewer;
    private Activity activity;
    private Intent intent;//外部传入的Intent
    private String fromPage;
    private String pageUrl;
    private String forumHost;//论坛页面的域名，其他网站的页面在浏览器中打开
    /**
     * Entry URL with the tj and bbsfrom markers added by loadUrl. When set, handleBackPress treats
     * it as the page where back closes the forum.
     */
    private String targetUrl;
    /**
     * Upload callback held between onOpenFileChooser and the host activity's result handling,
     * which reaches it through getUploadMsg and setUploadMsg.
     */
    private ValueCallback uploadMsg;
    /**
     * Request code for the image chooser; it stays 0 until setFileChooserActivityCode is called.
     */
    private int fileChooserRequestCode;
    private ProgressView progressView;
    private int contentWidth;//webView显示区域宽度
    private int contentHeight;//webView显示区域高度
    private ImageView closeButton;

    /**
     * Used only by the public constructor below, which needs the Activity as well.
     */
    private BBSView(Context context) {
		super(context);
	}

	public BBSView(Activity activity, Intent intent){
		this(activity);
		this.activity = activity;
		this.intent = intent;
		// page_url and page_from are the extras that BBSHelper.openBbsWithCallback puts into the
		// launch intent.
		pageUrl = this.intent.getStringExtra("page_url");
		fromPage = this.intent.getStringExtra("page_from");
		if (TextUtils.isEmpty(pageUrl)){
			pageUrl = SupportChecker.getForumUrl(this.activity);
			if (TextUtils.isEmpty(pageUrl)){
				ToastUtil.show(this.activity, "暂不可用，请稍后再试~");
				// Returning here leaves pageUrl empty and forumHost unset; if start() is still
				// called, loadInitialUrl falls back to the ForumTask query.
				this.activity.finish();
				return ;
			}
		}
		SupportLogger.info("", "mReqUrl 1 >> ", pageUrl);
		// The host is taken before any jump-page wrapping, so isForumHost knows both the forum's
		// own host and, through pageUrl, the jump page's host.
		forumHost = Uri.parse(pageUrl).getHost();
		// indexOf > 0 means the marker appears after the first character; the whole URL is then
		// URL-encoded into the dest parameter of the jump page.
		if (pageUrl.indexOf("forum.example") > 0)
        {
            // 经跳转页打开论坛地址
            StringBuilder dest = new StringBuilder();
            dest.append("dest=" + URLEncoder.encode(pageUrl));
            pageUrl = "http://community.example/index/jump/?" + dest.toString();
        }
        if (pageUrl.indexOf("") > 0 && UserSession.isLoggedIn())
        {
            if (pageUrl.indexOf("?") == -1){
            	pageUrl += "";
            }else if (pageUrl.indexOf("?") == pageUrl.length()-1){
            	pageUrl += "";
            }else {
            	pageUrl += "";
            }
        }
        SupportLogger.info("", "mReqUrl 2 >> ", pageUrl);
	}
	
	/**
	 * Layout must come first, because loading uses the webViewer and progressView that initLayout
	 * creates.
	 */
	public void start(){
		initLayout();
		reload();
	}
	
	public ValueCallback getUploadMsg() {
		return uploadMsg;
	}

	public void setUploadMsg(ValueCallback uploadMsg) {
		this.uploadMsg = uploadMsg;
	}
	
	/**
	 * onOpenFileChooser passes this code to startActivityForResult, so set it before a page can
	 * open a chooser.
	 */
	public void setFileChooserActivityCode(int code){
		fileChooserRequestCode = code;
	}
	
	private void initLayout(){
		this.setBackgroundColor(0x40000000);
		// Content goes in before the close button for two reasons. createContentLayout sets
		// contentWidth and contentHeight, which createCloseButton reads, and the later child draws
		// on top.
		addView(createContentLayout(this.activity));
		addView(createCloseButton(this.activity));
	}
	
	private View createCloseButton(Context context){
		closeButton = new ImageView(context);
		int buttonSize = DisplayUtil.dip2px(context, 41);//按钮大小
		// getWidth and getHeight give the current laid-out size, 0 before the first layout pass,
		// so these margins depend on start() running once the view has a size.
		int width = getWidth();
		int leftSpace = (width -contentWidth)/2;
		int height = getHeight();
		int topSpace = (height-contentHeight)/2;
		// Puts the button over the panel's top-right corner, half its size above the panel top and
		// a quarter of its size past the panel's right edge, clamped at 0. For example, height
		// 1080, contentHeight 960 and a 123 px button give 60 - 61 = -1, clamped to 0.
		int top = topSpace - buttonSize/2;
		if (top < 0){
			top =0;
		}
		int right = leftSpace - buttonSize/4;
		if (right < 0){
			right = 0;
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params.topMargin = top;
        params.rightMargin = right;
        closeButton.setLayoutParams(params);
		SkinManager.getInstance(context).setStateBackground(closeButton, 4194493, 4194494, 4194494);
	    // Only the raffle page asks for confirmation; every other page closes the activity
	    // directly, matching handleBackPress.
	    closeButton.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v){
				//抽奖页面，先弹出退出确认对话框
				if("raffleChance".equals(fromPage)) {
					showExitDialog();
				} else {
					activity.finish();
				}
	        }
	    });
		return closeButton;
	}
	
	private View createContentLayout(Context context){
        int width = getWidth();
        int height = getHeight();
        SupportLogger.info("", "new width = ", width, " height = ", height);
        int paddingLeft = DisplayUtil.dip2px(context, 10);//边距
	    // The panel leaves 10 dp on each side, and its height follows 640:990. If that is taller
	    // than the view minus 40 dp, the height is capped and the width recomputed from it. For
	    // example, 1920x1080 at 3x density gives width 1860 and height 2877, which exceeds the 960
	    // cap, so the panel becomes 620 by 960.
	    contentWidth = width -paddingLeft -paddingLeft;
	    contentHeight = contentWidth * 990 / 640;
	    int maxHeight = height -DisplayUtil.dip2px(context, 40);//高度边距
	    if (contentHeight > maxHeight)
	    {
	    	contentHeight = maxHeight;
	    	contentWidth = (int) (contentHeight * 0.64646465F);//保持640:990的宽高比
	    }
		SupportLogger.info("", "", contentWidth, "", contentHeight);
	       
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    		contentWidth, contentHeight);
        // The top margin centres the panel vertically, and CENTER_HORIZONTAL centres it across.
        lp.topMargin = (height -contentHeight) / 2;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(lp);
        
        FrameLayout contentBackpane = new FrameLayout(context);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
    		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentBackpane.setLayoutParams(lp2);
        SkinManager.getInstance(context).loadBackground(contentBackpane, 12583068);
        
        // The progress overlay is added after the web viewer so it covers the page while loading.
        // The border frame is added last so its background is drawn over both.
        initWebViewer();
        contentBackpane.addView(webViewer);
        
        initProgressView();
        contentBackpane.addView(progressView);
        
        frameLayout.addView(contentBackpane);
        
        FrameLayout border = new FrameLayout(context);
        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
    		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        border.setLayoutParams(lp3);
        SkinManager.getInstance(context).loadBackground(border, 12583068);
        
        frameLayout.addView(border);
        return frameLayout;
	}
	
	private void initWebViewer(){
		webViewer = new WebViewer(this.activity);
		// jsCallback is a field initialiser, so it is already set when start() gets here; both
		// handlers work on the inner WebView.
		webViewer.addJavascriptInterface(new SDKJsHandler(webViewer.getWeibView(), jsCallback), "");
		webViewer.addJavascriptInterface(new SDKUserCenterJsHandler(webViewer.getWeibView()), "");
		webViewer.setBackgroundColor(Color.WHITE);
		webViewer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webViewer.setOnWebViewClient(new WebViewer.PageEventListener(){
			WebViewEx.PageClient pageHelper = new WebViewEx.PageClient();
            @Override
            public void onPageStarted2(WebView webView, String paramString, Bitmap paramBitmap) {
            	// Every page start shows the overlay again, and onProgressChanged2 hides it.
            	progressView.show();
            	pageHelper.onPageStarted(webView, paramString, paramBitmap);
            }

            @Override
            public void onPageFinished2(WebView webView, String paramString) {
                pageHelper.onPageFinished(webView, paramString);
            }

            @Override
            public void onReceivedError2(WebView webView, int paramInt,
            		String paramString1, String paramString2) {
                pageHelper.onReceivedError(webView, paramInt, paramString1, paramString2);
            }

            @Override
            public boolean shouldOverrideUrlLoading2(WebView webView, String paramString) {
            	SupportLogger.info("", "shouldOverrideUrlLoading ----------------> ", paramString);
            	// Returning false keeps forum and jump-page navigation inside this WebView.
            	if (isForumHost(paramString)) {
            		return false;
            	}
            	// a page of another site opens in the browser, not here with the SDK's script interfaces
            	try {
            		// Failures such as no app for the link are only logged. True is still
            		// returned, so the WebView never loads the link itself.
            		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(paramString)));
            	} catch (Throwable e) {
            		SupportLogger.error("", "open url error: ", paramString, e.getLocalizedMessage());
            	}
                return true;
            }
        });
        webViewer.setOnWebChromeClient(new WebViewer.ChromeEventListener() {
        	WebViewEx.ChromeClient chromeHelper = new WebViewEx.ChromeClient();
        	@Override
        	public void onOpenFileChooser(ValueCallback uploadMsg, String acceptType, String capture){
        		// The callback is kept for the host activity to answer after the chooser returns;
        		// only openable images are offered.
        		BBSView.this.uploadMsg=uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				((Activity)getContext()).startActivityForResult(Intent.createChooser(intent, "选择需要的操作"), fileChooserRequestCode);
        	}
        	@Override
        	public void onProgressChanged2(WebView view, int newProgress) {
        		if (progressView.isShown()){
        			// The overlay hides at 50 percent progress rather than at completion, and
        			// focus moves to the page so it takes key input.
        			if (newProgress >= 50){
        				progressView.hide();
	                    webViewer.requestFocus();
        			}
        		}
        		chromeHelper.onProgressChanged(view, newProgress);
        	}

        	@Override
        	public boolean onJsPrompt2(WebView view, String url, String message, String defaultValue,
					JsPromptResult result) {
				return chromeHelper.onJsPrompt(view, url, message, defaultValue, result);
			}
        	
			@Override
			public boolean onJsConfirm2(WebView view, String url, String message, JsResult result) {
				return chromeHelper.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsAlert2(WebView view, String url, String message, JsResult result) {
				return chromeHelper.onJsAlert(view, url, message, result);
			}
		});
	}
	
	/** a page of the forum: on its host, or on the host of the jump page that leads to it */
	private boolean isForumHost(String url) {
		String host = Uri.parse(url).getHost();
		// A URL with no host, such as about:blank, counts as foreign. pageUrl may be the wrapped
		// jump-page URL, so its host is accepted alongside forumHost.
		return host != null && (host.equalsIgnoreCase(forumHost)
				|| (pageUrl != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost())));
	}
	
	private void showExitDialog() {
		String msg = "";
		final PayDialog dialog = new PayDialog(activity);
		dialog.initialize(0);
		// The left button clears the WebView and finishes the activity, and the right one only
		// dismisses. Because the dialog can't be cancelled by back or outside taps, one of the two
		// must be chosen.
		dialog.setLeftButton("", new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 webViewer.clear();
				 activity.finish();
			}
		 }, -1073741809, -1073741808);
		dialog.setRightButton("", new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 dialog.dismiss();
			}
		 }, -1073741807, -1073741806);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentViewSize(dialog.createMessageView(msg, 17), DisplayUtil.dip2px(activity, 300.0F), -2);
		dialog.setBackgroundRes(-1073741788);
		dialog.setDefaultSize(false);
		dialog.show();
		// If the dialog failed to show, the activity is finished directly unless it is already
		// finishing, so a close request still closes the page.
		if (dialog.isShowFailed())
			if ((activity != null) && (!activity.isFinishing()))
				activity.finish();
	}
	
	private void reload(){
		loadInitialUrl();
	}
	
	private void loadInitialUrl(){
		// Without a start URL, the forum address is fetched. QueryForumTask holds this view weakly
		// and calls loadUrl with forum_url and target_url.
		if (TextUtils.isEmpty(pageUrl)){
			new ForumTask(activity, intent).start(new QueryForumTask(this).setUrl(null));
		}else{
			SupportLogger.warn("", pageUrl);
			loadUrl(pageUrl, null, null);
		}
	}
	
	
	private void loadUrl(String url, String loginParams, String targetUrls){
        // After destroy() the webViewer is null, so a late result only finishes the activity.
        if (webViewer == null){
       		activity.finish();
       		return ;
        }
        
        // An empty URL, such as from a failed forum query, shows the failed-page view. Its refresh
        // runs reload(), which retries the query or the start URL.
        if (TextUtils.isEmpty(url)){
			progressView.hide();
        	webViewer.loadFailedView(new NotOpenView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					reload();
				}});
        	return ;
        }
        
        String target = "";
        // Adds markers with the right separator: T with fromPage x becomes T?tj=zhushou&bbsfrom=x,
        // and T?a=1 becomes T?a=1&tj=zhushou&bbsfrom=x. Only targetUrl keeps this value; the page
        // loaded is still url.
        if (!TextUtils.isEmpty(targetUrls)){
        	target = String.valueOf(new String(targetUrls));
            if (target.indexOf("?") == -1) {
            	target = target + "?tj=zhushou";
            } else if (target.indexOf("?") == target.length() - 1) {
            	target = target + "tj=zhushou";
            } else {
            	target = target + "&tj=zhushou";
            }
            target = target + "&bbsfrom=" + fromPage;
            
            targetUrl = String.valueOf(new String(target));
        }
        
        
        SupportLogger.info("", "target = ", targetUrl);
        
        // When login parameters are given, url is replaced by the signed login-to-browser URL from
        // BBSHelper.
        if (!TextUtils.isEmpty(loginParams)){
        	url = BBSHelper.buildBrowserLoginUrl(activity, url, loginParams);
        }
        SupportLogger.info("", "forumUrl = ", url);
		if (url.indexOf("") > 0){
			webViewer.setCookies(UserSession.getCookieArray(), null, "/", "");
		}
		webViewer.loadUrl(url);
	}
	
	private static class QueryForumTask extends BaseTaskTermination
	{
		/**
		 * The weak reference stops a pending request from keeping the view and its activity alive;
		 * if the view is gone, the result is dropped.
		 */
		private WeakReference viewRef;
		private String url;
		
	    public QueryForumTask(BBSView view) {
			viewRef = new WeakReference(view);
		}
	    
	    public QueryForumTask setUrl(String url) {
			this.url = String.valueOf(url);
			return this;
		}

	    @Override
	    public void onResult(String result, Context paramContext) {
	    	String forumUrl = null;
	    	String targetUrl = null;
	    	SupportLogger.info("", "QueryForumTask ----------------> result = ", result);
			JSONObject jsonResponse =JsonUtil.parseJsonObject(result);
			// If the response or its content can't be parsed, both URLs stay null and loadUrl
			// shows the failed-page view with a retry.
			if (jsonResponse != null) {
				JSONObject jsonContent = JsonUtil.parseJsonObject(jsonResponse.optString("content"));
				if (jsonContent != null) {
					forumUrl = jsonContent.optString("forum_url");
					targetUrl = jsonContent.optString("target_url");
				}
			}
			BBSView view = (BBSView)viewRef.get();
			if (view != null) {
				view.loadUrl(forumUrl, null, targetUrl);
			}
	    }
	}
	
	/**
	 * Bridge for SDKJsHandler: a page's refresh request re-runs loadInitialUrl, which loads the
	 * start URL or repeats the forum query.
	 */
	protected SDKJsHandler.JSProxy jsCallback = new SDKJsHandler.JSProxy() {
		@Override
		public void refresh() {
			reload();
		}
	};
	
	/**
	 * Returns true when the press was handled here. It returns false when the entry page is
	 * showing, after clearing the WebView, so the host can close. In all other cases it returns
	 * the result of webViewer.goBack().
	 */
	public boolean handleBackPress(){
		String currentUrl;
		//抽奖页面，先弹出退出确认对话框
		if("raffleChance".equals(fromPage)) {
			// On the raffle page every back press opens the confirmation dialog instead of
			// navigating.
			showExitDialog();
			return true;
		}
		// With a target URL, the original URL minus "&pos=api" must equal it exactly, so
		// T?tj=zhushou&bbsfrom=x&pos=api matches T?tj=zhushou&bbsfrom=x. Without one, any URL
		// starting with pageUrl counts as the entry page.
		if (!TextUtils.isEmpty(targetUrl)){
			currentUrl = webViewer.getOriginalUrl();
			if (!TextUtils.isEmpty(currentUrl)){
				currentUrl = currentUrl.replace("&pos=api", "");
				if (targetUrl.equals(currentUrl)){
					webViewer.clear();
	            	return false;
				}
			}
		}else{
			if (!TextUtils.isEmpty(pageUrl)){
				currentUrl = webViewer.getUrl();
				if (!TextUtils.isEmpty(currentUrl)){
					if (currentUrl.startsWith(pageUrl)){
						webViewer.clear();
		            	return false;
					}
				}
			}
		}
        return webViewer.goBack();
	}
	
	/**
	 * webViewer is set to null so that onPause, onResume and loadUrl skip it afterwards.
	 */
	public void destroy() {
		if (webViewer != null) {
			webViewer.destory();
			webViewer = null;
		}
	}

	public void onPause() {
        if (webViewer != null){
        	webViewer.pause();
        }
	}

	public void onResume() {
        if (webViewer != null){
        	webViewer.resume();
        }
	}

	private void initProgressView() {
		progressView = new ProgressView(activity);
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setViewTips(StringResolver.getString(StringResolver.StringKey.loading_tip));
		// The overlay starts visible so the panel shows loading before the first page callback
		// arrives.
		progressView.show();
	}
}
