/*
 * Shows a full-screen web payment page and reports its outcome to the hosting activity. The
 * constructor reads the page URL and optional cookie string from the intent, builds a web viewer
 * with a JavaScript bridge and a loading overlay, sets cookies, then loads the page. The bridge's
 * callbacks set the success and repeat-order flags, and some of them also call `paySuccess`, which
 * returns those flags as a `RESULT_OK` result and finishes the activity. The container forwards
 * pause, resume and destroy to the web viewer.
 */
package com.qihoo.gamecenter.sdk.pay.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

public class WebPayView extends FrameLayout {
	private static final String TAG = "PayWebView";
	
	/**
	 * Serves as the `Context` for the child views and as the receiver of the result.
	 */
	private Activity mContainer;
	
	private ProgressView mLoading;
	
	private WebViewer mWebViewer;
	
	// 请求的URL地址
	private String mReqUrl;
	
	/**
	 * When this is null or empty, the current session's cookies are used instead.
	 */
	private String mRemoteCookie;
	
	// 支付成功标识
	private boolean mIsSuccess = false;
	
	// 是否重复支付标识
	private boolean mIsRepeatOrder = false;
	
	/**
	 * Private, used only to chain from the public constructor.
	 */
	private WebPayView(Context context) {
		super(context);
	}
	
	public WebPayView(Activity container, Intent intent) {
		this(container);
		this.mContainer = container;
		// A missing extra leaves null here.
		this.mReqUrl = intent.getStringExtra("pay_url");
		this.mRemoteCookie = intent.getStringExtra("remote_cookie");
		// `initView` must run before `loadView` so the overlay exists before page events arrive.
		initView();
		loadView();
	}
	
	private void initView() {
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(0xFFF6F6F6);
		initWebViewer();
		// Added after the web viewer, so the `FrameLayout` draws the overlay on top of the page.
		initLoading();
		PayLogger.debug(TAG, "init PayWebView complete");
	}
	
	private void initWebViewer() {
		mWebViewer = new WebViewer(mContainer);
		mWebViewer.setReload(false);
		mWebViewer.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT));
		mWebViewer.setUserAgentString(DisplayUtil.getUserAgent(mContainer));
		
		mWebViewer.setOnWebViewClient(new WebViewer.PageEventListener() {

			@Override
			public void onReceivedError2(WebView view, int errorCode,
					String description, String failingUrl) {
				PayLogger.debug(TAG, "errorCode=", errorCode, ",description=", description, ",failingUrl=", failingUrl);
			}
			
			@Override
			public void onPageStarted2(WebView view, String url, Bitmap favicon) {
				// The overlay field is assigned after this listener is registered, but page events
				// only start after `loadUrl`.
				mLoading.show();
			}
			
			@Override
			public void onPageFinished2(WebView view, String url) {
				mLoading.hide();
				mWebViewer.requestFocus();
			}

			@Override
			public boolean shouldOverrideUrlLoading2(WebView view, String url) {
				// Returning false lets the `WebView` load every navigation itself.
				return false;
			}

		});
		// Page scripts reach `JSObject` under the global name `Android`, and only its
		// `@JavascriptInterface` methods are callable.
		mWebViewer.addJavascriptInterface(new JSObject(mContainer), "Android");
		addView(mWebViewer);
	}
	
	private void initLoading() {
		mLoading = new ProgressView(mContainer);
		// Alpha 80 out of 255 makes a translucent dark layer over the page.
		mLoading.setBackgroundColor(Color.argb(80, 40, 40, 40));
		mLoading.setViewTips(StringResolver.getString(StringResolver.StringKey.loading_tip));	
		// Stays visible until the first `onPageFinished`.
		mLoading.setVisibility(View.VISIBLE);	
		addView(mLoading);
	}
	
	private void loadView() {
		PayLogger.debug(TAG, "Start to load bbs url :", mReqUrl);
		if (TextUtils.isEmpty(mRemoteCookie)) {
			mWebViewer.setCookies(UserSession.getCookieArray(),
					null, "/", ".360.cn");
		}else {
			mWebViewer.setCookies(UserSession.parseCookieArray(mRemoteCookie), 
					null, "/", ".360.cn");
		}
		
		mWebViewer.loadUrl(mReqUrl);
	}
	
	/**
	 * Sends the container's own launch intent back as the result data. For example,
	 * `onRepeatOrderError` followed by `backToPayUI` returns status false and repeat true.
	 */
	public void paySuccess() {
		Intent i = mContainer.getIntent();
		i.putExtra("status", mIsSuccess);
		i.putExtra("repeat", mIsRepeatOrder);
		mContainer.setResult(Activity.RESULT_OK, i);
		
		mWebViewer.clear();
		mContainer.finish();
	}
	
	//被父容器调用, 建议收回webView中的缓存资源
	public void onDestory() {
		mWebViewer.destory();
	}
	
	//被父容器调用, 建议中断webView中所有耗电操作(如动画, JS)
	public void onPause() {
		mWebViewer.pause();
	}
	
	//被父容器调用, 建议恢复webView中被中断的操作(如动画, JS)
	public void onResume() {
		mWebViewer.resume();
	}
	
	/** WebView JS 回调桥对象 */
	public class JSObject {
		Context mContext;

		JSObject(Context c) {
			mContext = c;
		}
		
		@JavascriptInterface
		public void backToPayUI() {
			PayLogger.debug(TAG, "JS CallBack: backToPayUI()");
			paySuccess();
		}
		
		@JavascriptInterface
		public void paySucceed() {
			PayLogger.debug(TAG, "JS CallBack: paySucceed()");
			mIsSuccess = true;
			paySuccess();
		}
		
		@JavascriptInterface
		public void onPaySuccess() {
			PayLogger.debug(TAG, "JS CallBack: onPaySuccess()");
			mIsSuccess = true;
		}
		
		@JavascriptInterface
		public void onRepeatOrderError() {
			PayLogger.debug(TAG, "JS CallBack: onRepeatOrderError()");
			mIsRepeatOrder = true;
		}
		
		@JavascriptInterface
		public void repeatOrderError() {
			PayLogger.debug(TAG, "JS CallBack: repeatOrderError()");
			mIsRepeatOrder = true;
			paySuccess();
		}
	}
}
