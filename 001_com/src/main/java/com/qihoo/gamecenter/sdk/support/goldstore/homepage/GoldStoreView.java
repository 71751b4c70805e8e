/*
 * Builds the gold store home screen: a header with a back action, a strip with the user's avatar,
 * nickname, gold count, record link and earn-gold button, a store web page, a hidden login notice
 * and a progress overlay. The constructor builds the view tree, registers two broadcast receivers
 * and starts the user info fetch. loadGoldInfo fills the strip, or swaps strip and web page for
 * the login notice. Receivers post refreshes through the shared handler, and release has to be
 * called to destroy the web view and unregister both receivers.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.goldstore.earngold.TaskSubmitNotifier;
import com.qihoo.gamecenter.sdk.support.goldstore.image.GoldStoreHelper;
import com.qihoo.gamecenter.sdk.support.goldstore.image.ImageLoader;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

public class GoldStoreView extends FrameLayout
{
	/**
	 * The view fields below are assigned by the create methods during setupLayout and stay null if
	 * getContext returned null there, so every later use checks them first.
	 */
	private ImageView iconView;
	private TextView titleView;
	private TextView coinsView;
	private WebViewWrapper webView;
	private ProgressView progressView;
	private TextView loginTipView;
	private LinearLayout recordLayout;

	/**
	 * Created while the view is constructed, so it posts to that thread's looper; both receivers
	 * route their refreshes through it.
	 */
	protected Handler handler = new Handler();
	
	/**
	 * Field initializers such as handler, the runnables and the receivers run before init, so
	 * registerReceivers already sees them set.
	 */
	public GoldStoreView(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Must be called when the view is discarded; the receivers registered in init stay registered
	 * until this runs.
	 */
	public void release()
	{
		if(webView != null)
		{
			webView.destroy();
			SupportLogger.info("GoldStoreView", "GoldStoreView destroy");
		}

		ExchangeNotifier.unregister(getContext(), exchangeReceiver);
		TaskSubmitNotifier.unregister(getContext(), taskReceiver);
	}
	
	/**
	 * Layout comes first so the view fields exist before loadGoldInfo's callback writes into them,
	 * and before the receivers can trigger a refresh.
	 */
	protected void init()
	{
		setupLayout();
		registerReceivers();
		loadGoldInfo();
	}

	protected void registerReceivers()
	{
		Context context = getContext();
		if(context == null)
			return;
		
		ExchangeNotifier.register(context, exchangeReceiver);
		TaskSubmitNotifier.register(context, taskReceiver);
	}
	
	// refresh data
	protected void refreshData(boolean needReloadWebView)
	{
		loadGoldInfo();
		// Gold info is always reloaded; the page reloads only when asked and only if the web view
		// was built.
		if(webView != null && needReloadWebView)
		{
			webView.reload();
		}
	}

	// refresh data
	protected Runnable refreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			SupportLogger.info("GoldStoreView", "refreshData[mRefreshRunnale]");
			refreshData(false);
		}
	};

	// refresh data and reload web
	protected Runnable refreshWebViewRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			SupportLogger.info("GoldStoreView", "refreshData[mRefreshRunnaleWithWebView]");
			refreshData(true);
		}
	};

	// mExchangeRequest Receiver
	protected BroadcastReceiver exchangeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			SupportLogger.info("GoldStoreView", "mExchangeRequestReceiver onReceive");
			// An exchange broadcast refreshes both the gold count and the store page, while a
			// task-submit broadcast below refreshes only the gold count.
			handler.post(refreshWebViewRunnable);
		}
	};

	// mTaskSubmitRequest Receiver
	protected BroadcastReceiver taskReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			SupportLogger.info("GoldStoreView", "mTaskSubmitRequestReceiver onReceive");
			handler.post(refreshRunnable);
		}
	};

	// setup layout
	protected void setupLayout()
	{
		// The 0x40 alpha gives a translucent black that shows around the inset content.
		setBackgroundColor(0x40000000);
		View mainView = createContentView();
		if(mainView != null)
		{
			addView(mainView);
		}
	}

	protected View createContentView()
	{
		Context context = getContext();
		if(context == null)
			return null;
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Margins of 10dp on each side and 20dp on top and bottom inset the content inside the
		// translucent background.
		int left = DisplayUtil.dipToPx(context, 10);
		int right = DisplayUtil.dipToPx(context, 10);
		int top = DisplayUtil.dipToPx(context, 20);
		int bottom = DisplayUtil.dipToPx(context, 20);
		lp.setMargins(left, top, right, bottom);

		FrameLayout ret = new FrameLayout(context);
		ret.setLayoutParams(lp);
		
		View mainView = createMainView();
		if(mainView != null)
		{
			ret.addView(mainView);
		}
		
		// Added after the main view, so the FrameLayout draws the progress overlay above it.
		View progressView = createProgressView();
		if(progressView != null)
		{
			ret.addView(progressView);
		}
		
		return ret;
	}
	
	// creating progress view
	protected View createProgressView()
	{
		Context context = getContext();
		if(context == null)
			return null;
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ProgressView ret = new ProgressView(context);
		ret.setLayoutParams(lp);
		ret.setViewTips("正在兑换...");
		ret.setBackgroundColor(Color.argb(80, 40, 40, 40));
		// Starts gone; exchangeGift shows it when an exchange starts and hides it when the result
		// arrives.
		ret.setVisibility(View.GONE);
		progressView = ret;
		return progressView;
	}
	
	// creating login tip view
	protected View createLoginTipView()
	{
		Context context = getContext();
		if(context == null)
			return null;
		
		// Height 0 with weight 1 makes it take the space left in the vertical layout. It starts
		// gone, so the web view holds that space until showLoginTip swaps them.
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1;
		TextView ret = new TextView(context);
		ret.setLayoutParams(lp);
		ret.setText("需要重新登录~");
		ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 18));
		ret.setTextColor(0xff666666);
		ret.setGravity(Gravity.CENTER);
		ret.setVisibility(View.GONE);
		loginTipView = ret;
		return ret;
	}
	
	// creating main view
	protected View createMainView()
	{
		Context context = getContext();
		if (context == null)
			return null;

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout ret = new LinearLayout(context);
		ret.setLayoutParams(lp);
		ret.setOrientation(LinearLayout.VERTICAL);
		SkinManager.getInstance(context).loadBackground(ret, 0xC000A6);
		
		// 1: title
		View titleBar = createTitleBar();
		if(titleBar != null)
			ret.addView(titleBar);
		
		// 2: bottom bar
		View bottomBar = createBottomBar();
		if(bottomBar != null)
			ret.addView(bottomBar);
		
		// 3: web view
		View webView = createWebView();
		if(webView != null)
			ret.addView(webView);
		
		// 4: login tip view
		View loginTipView = createLoginTipView();
		if(loginTipView != null)
			ret.addView(loginTipView);
		
		return ret;
	}

	// create titleBar
	protected View createTitleBar()
	{
		final Context context = getContext();
		if(context == null)
			return null;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 45));
		LinearLayout ret = new LinearLayout(context);
		ret.setLayoutParams(lp);
		ret.setOrientation(LinearLayout.HORIZONTAL);
		SkinManager.getInstance(context).loadBackground(ret, 0xC000B8);
		
		{
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			LinearLayout titleView = new LinearLayout(context);
			titleView.setLayoutParams(lp2);
			titleView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping the back area closes the host only when the context is an Activity;
					// any other context makes it do nothing.
					if(context != null && context instanceof Activity)
						((Activity)context).finish();
				}
			});
			{
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(context, 10), DisplayUtil.dipToPx(context, 18));
				lp3.gravity = Gravity.CENTER_VERTICAL;
				ImageView backImg = new ImageView(context);
				SkinManager.getInstance(context).loadImage(backImg, 0x4000B7);
				lp3.leftMargin = DisplayUtil.dipToPx(context, 13);
				backImg.setLayoutParams(lp3);
				titleView.addView(backImg);

				LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp4.gravity = Gravity.CENTER_VERTICAL;
				TextView backText = new TextView(context);
				lp4.leftMargin = DisplayUtil.dipToPx(context, 6);
				backText.setLayoutParams(lp4);
				backText.setText("个人中心");
				backText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 18));
				backText.setTextColor(0xff666666);
				titleView.addView(backText);

			}
			
			ret.addView(titleView);
		}
		return ret;
	}
	
	// creating bottom bar, including 
	// (1) images (2) tip text (3) winCoinButton
	protected View createBottomBar()
	{
		final Context context = getContext();
		if(context == null)
			return null;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 91));
		// Kept in a field so showLoginTip can hide the whole strip at once.
		recordLayout = new LinearLayout(context);
		recordLayout.setLayoutParams(lp);
		recordLayout.setOrientation(LinearLayout.HORIZONTAL);
		SkinManager.getInstance(context).loadBackground(recordLayout, 0xC000AF);
		
		// 1. images
		View giftImages = createGiftImages();
		if(giftImages != null)
		{
			recordLayout.addView(giftImages);
		}
		
		// 2. text
		View tipText = createRecordView();
		if(tipText != null)
		{
			recordLayout.addView(tipText);
		}
		
		// 3. button
		View winCoinButton = createWinCoinButton();
		if(winCoinButton != null)
		{
			recordLayout.addView(winCoinButton);
		}
		return recordLayout;
	}
	
	// 1. images
	protected View createGiftImages()
	{
		Context context = getContext();
		if(context == null)
			return null;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = DisplayUtil.dipToPx(context, 10);
		FrameLayout imagesLayout = new FrameLayout(context);
		imagesLayout.setLayoutParams(lp);
		{
			// Both images are 70dp and centred in one FrameLayout; the cover is added second, so
			// it is drawn over the icon. iconView keeps the first image so loadGoldInfo can
			// replace its skin image with the avatar.
			FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(DisplayUtil.dipToPx(context, 70), DisplayUtil.dipToPx(context, 70)); 
			lp2.gravity = Gravity.CENTER;
			ImageView iconImage = new ImageView(context);
			iconImage.setScaleType(ScaleType.FIT_XY);
			SkinManager.getInstance(context).loadImage(iconImage, 0x4000A8);
			iconImage.setLayoutParams(lp2);
			iconView = iconImage;
			imagesLayout.addView(iconImage);
			
			FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(DisplayUtil.dipToPx(context, 70), DisplayUtil.dipToPx(context, 70)); 
			lp3.gravity = Gravity.CENTER;
			ImageView coverImage = new ImageView(context);
			coverImage.setScaleType(ScaleType.FIT_XY);
			SkinManager.getInstance(context).loadImage(coverImage, 0x4000A9);
			coverImage.setLayoutParams(lp3);
			imagesLayout.addView(coverImage);
		}
		
		return imagesLayout;
	}
	
	protected View createRecordView()
	{
		final Context context = getContext();
		if(context == null)
			return null;
		
		// Width 0 with weight 1 gives this column the strip width left between the images and the
		// button; single-line ellipsized text keeps a long nickname from pushing the button out.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.weight = 1.0f;
		lp.leftMargin = DisplayUtil.dipToPx(context, 10);
		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setLayoutParams(lp);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		{
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp2.rightMargin = DisplayUtil.dipToPx(context, 5);
			TextView tv = new TextView(context);
			tv.setLayoutParams(lp2);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 18));
			tv.setTextColor(0xff333333);
			tv.setSingleLine(true);
			tv.setEllipsize(TruncateAt.END);
			// titleView shows the nickname and coinsView the gold count; both start empty and are
			// filled by loadGoldInfo.
			titleView = tv;
			textLayout.addView(tv);
		}
		
		{
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp4.topMargin = DisplayUtil.dipToPx(context, 7);
			lp4.rightMargin = DisplayUtil.dipToPx(context, 5);
			TextView nv = new TextView(context);
			nv.setLayoutParams(lp4);
			nv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 15));
			nv.setTextColor(0xffee1e1e);
			nv.setSingleLine(true);
			nv.setEllipsize(TruncateAt.END);
			coinsView = nv;
			textLayout.addView(coinsView);
		}
		
		{
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.topMargin = DisplayUtil.dipToPx(context, 7);
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setLayoutParams(llp);
			{
				LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp5.gravity = Gravity.CENTER_VERTICAL;
				TextView recordTv = new TextView(context);
				recordTv.setLayoutParams(lp5);
				recordTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 13));
				recordTv.setTextColor(0xff999999);
				recordTv.setText("兑换记录");
				ll.addView(recordTv);
				
				LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(context, 5), DisplayUtil.dipToPx(context, 10));
				lp6.leftMargin = DisplayUtil.dipToPx(context, 2);
				lp6.gravity = Gravity.CENTER_VERTICAL;
				ImageView arrow = new ImageView(context);
				arrow.setLayoutParams(lp6);
				arrow.setScaleType(ScaleType.FIT_XY);
				SkinManager.getInstance(context).loadImage(arrow, 0x4000A4);
				ll.addView(arrow);
			}
			textLayout.addView(ll);
			
			// Only the record row is clickable, not the whole text column.
			ll.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SupportLogger.info("GoldStoreView", "record click");
					GoldStoreHelper.openExchangeRecord(context);
				}
			});
		}
		
		return textLayout;
	}

	// winCoinButton
	protected View createWinCoinButton()
	{
		final Context context = getContext();
		if(context == null)
			return null;
		
		int buttonWidth = DisplayUtil.dipToPx(context, 90);
		int buttonHeight = DisplayUtil.dipToPx(context, 35);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.rightMargin = DisplayUtil.dipToPx(context, 10);
		TextView ret = new TextView(context);
		ret.setLayoutParams(lp);
		ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 16));
		ret.setTextColor(0xffffffff);
		ret.setText("赢取金币");
		ret.setGravity(Gravity.CENTER);
		// setStateBackground takes three skin ids; the same id is passed first and third.
		SkinManager.getInstance(context).setStateBackground(ret, 0xC000AD, 0xC000AE, 0xC000AD);
		ret.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SupportLogger.info("GoldStoreView", "win gold click!");
				GoldStoreHelper.openEarnGold(context);
			}
		});

		return ret;
	}
	
	// webview
	protected View createWebView()
	{
		Context context = getContext();
		if(context == null)
			return null;

		// webView is assigned before bindJsCallback, which binds nothing when the field is null.
		webView = new WebViewWrapper(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1.0f;
		// The bottom margin is 3 raw pixels, not converted from dp like the other sizes.
		lp.setMargins(0, 0, 0, 3);
		webView.setLayoutParams(lp);
		bindJsCallback();
		// The store page URL carries the app id as a query parameter.
		webView.loadUrl("https://api.store-service.example/10/ucenter/store?appid=" + DisplayUtil.getAppId(context));
		return webView;
	}
	
	// bind JsCallback
	protected void bindJsCallback()
	{
		final Context context = getContext();
		if(webView != null && context != null)
		{
			webView.setJSCallback(new GoldStoreJavascriptInterface.JsCallback()
			{
				@Override
				public void onExchangeGift(ExchangeRequest2 info)
				{
					SupportLogger.info("GoldStoreView", "exchangeGift");
					// Requests without a gift id are dropped without any feedback.
					if(info != null && !TextUtils.isEmpty(info.giftId))
					{
						exchangeGift(info);
					}
				}
				
				@Override
				public void onOpenGiftDetail(ExchangeRequest2 info)
				{
					SupportLogger.info("GoldStoreView", "openGiftDetail");
					if(info == null)
						return;
					
					// Opens the detail screen for the id as given; the false flag is passed
					// through unchanged.
					GoldStoreHelper.openGiftDetail(context, info.giftId, false);
				}
				
				@Override
				public void onRefreshGold()
				{
					loadGoldInfo();
				}
			});
		}
	}
	
	// load gold info
	protected void loadGoldInfo()
	{

		final Context context = getContext();
		if(context == null)
			return;

		// Null info is ignored. errno 0 fills whichever of avatar, nickname and gold are non-empty
		// and toasts a non-empty award; for example gold "120" shows "120" followed by the fixed
		// suffix. errno 4001 shows the login notice, and other codes change nothing.
		UserInfoRequest.fetchUserInfo(context, new UserInfoRequest.UserInfoCallback()
		{
			@Override
			public void onResult(UserInfoRequest.UserInfo2 info)
			{
				if(info != null)
				{
					if(info.errno == 0)
					{
						if(iconView != null && !TextUtils.isEmpty(info.avatar))
							ImageLoader.loadInto(context, info.avatar, iconView);
						
						if(titleView != null && !TextUtils.isEmpty(info.nick))
							titleView.setText(info.nick);
						
						if(coinsView != null && !TextUtils.isEmpty(info.gold))
							coinsView.setText(info.gold + "金币");

						if(!TextUtils.isEmpty(info.award))
							ToastUtil.show(context, info.award);
					}
					else
					{
						if(info.errno == 4001)
							showLoginTip();
					}
				}
			}
		});
	}
	
	// exchangeGift
	protected boolean exchangeGift(final ExchangeRequest2 info)
	{
		Context context = getContext();
		if(context == null || info == null)
			return false;
		
		// Returns whatever ExchangeRequest.exchange returns. The callback only toggles the
		// progress overlay, and r is not inspected here.
		return ExchangeRequest.exchange(context, info, new ExchangeRequest.ExchangeCallback()
		{
			@Override
			public void onStart()
			{
				if(progressView != null)
				{
					progressView.show();
				}
			}
			
			@Override
			public void onResult(ExchangeRequest.ExchangeResult r)
			{
				if(progressView != null)
				{
					progressView.hide();
				}
			}
		});
	}
	
	// set login tip view and hide recordLayout and webView
	protected void showLoginTip()
	{
		// Does nothing unless all three views were built. Nothing in this class makes the strip
		// and web view visible again afterwards.
		if(recordLayout == null || webView == null || loginTipView == null)
			return;
		
		recordLayout.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		loginTipView.setVisibility(View.VISIBLE);
	}
}
