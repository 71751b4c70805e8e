/*
 * A white, list-row-sized frame that stacks four state panels (progress, network error, empty
 * result, login expired) in one FrameLayout and shows at most one message at a time. The
 * constructor builds and adds every panel through init. showLoading, showNetworkError and
 * showEmpty then switch visibility, each hiding the others. A tap on the network-error panel is
 * passed to the OnRetryListener given to setCallback. Until a show method runs, the progress view
 * is hidden while the three message views keep their default visibility.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialTextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.resource.DrawableLoader;

public class InviteRcmdFriendsDataLoadingStateView extends FrameLayout
{
	private ProgressView progressView;
	private View networkErrorView;
	private View emptyView;
	private View expiredView;
	/**
	 * Read at click time, so it may be set before or after construction; while it is null, taps on
	 * the error panel do nothing.
	 */
	private OnRetryListener callback = null;

	public InviteRcmdFriendsDataLoadingStateView(Context context)
	{
		super(context);
		init(context);
	}
	
	public void setCallback(OnRetryListener listener)
	{
		callback = listener;
	}
	
	/**
	 * A null or empty tip falls back to the default waiting text. The expired panel is hidden here
	 * and in every other show method, so none of them reveals it.
	 */
	public void showLoading(String viewTips)
	{
		if (TextUtils.isEmpty(viewTips))
			viewTips = "正在处理中 ，请稍候……";
		
		progressView.show();
		progressView.setViewTips(viewTips);
		networkErrorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		expiredView.setVisibility(View.GONE);
	}
	
	public void showNetworkError()
	{
		progressView.hide();
		networkErrorView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		expiredView.setVisibility(View.GONE);
	}
	
	public void showEmpty()
	{
		progressView.hide();
		networkErrorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		expiredView.setVisibility(View.GONE);
	}

	private void init(Context context)
	{
		// AbsListView.LayoutParams lets this view be added to a list as a row: full width, with
		// height wrapping the visible panel.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setBackgroundColor(Color.WHITE);
		
		// Every panel must exist before the addView calls below and before setRetryListener, which
		// attaches to the network-error panel; children added later draw on top of earlier ones.
		createProgressView(context);
		createNetworkErrorView(context);
		createEmptyView(context);
		createExpiredView(context);
		
		addView(progressView);
		addView(networkErrorView);
		addView(emptyView);
		addView(expiredView);
		
		setRetryListener();
	}

	// 设置重新加载回调
	private void setRetryListener()
	{
		networkErrorView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (callback != null)
					callback.onRetry();
			}
		});
	}

	private void createProgressView(Context context)
	{
		progressView = new ProgressView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 90));
		progressView.setLayoutParams(layoutParams);
		// Hidden until showLoading; a fixed 90dp height keeps the row from collapsing while
		// loading.
		progressView.setVisibility(View.GONE);
		progressView.setProgressBgTransparent();
	}

	// 尚未帮您找到推荐好友！
	private void createEmptyView(Context context)
	{
		TextView tv = new TextView(context);
		// Same fixed 90dp height as the progress view, centered in the frame, so switching from
		// loading to empty keeps the row height.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dipToPx(context, 90));
		layoutParams.gravity = Gravity.CENTER;
		tv.setLayoutParams(layoutParams);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.hintSize);
		tv.setTextColor(0xff666666);
		tv.setText("尚未帮您找到推荐好友！");
		emptyView = tv;
	}
	
	private void createExpiredView(Context context)
	{
		TextView tv = new TextView(context);
		LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(layoutParams);
		tv.setGravity(Gravity.CENTER);
		tv.setCompoundDrawablePadding(FriendsUtils.dpToPx(context, 20));
		DrawableLoader.getInstance(context).setCompoundDrawables(tv,
				0, 1073741827, 0, 0);
		tv.setTextColor(0xff666666);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialTextSizes.tipSize);
		tv.setText("您的登录已经过期，请重新登录游戏。");
		expiredView = tv;
	}

	// 网络不给力，请稍后再试！
	private void createNetworkErrorView(Context context)
	{
		LinearLayout ll = new LinearLayout(context);
		// Full width, so the whole band, not just the icon and text, receives the retry tap.
		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(FriendsUtils.dpToPx(context, 110), FriendsUtils.dpToPx(context, 80));
		imageLayoutParams.topMargin = FriendsUtils.dpToPx(context, 37);
		imageView.setLayoutParams(imageLayoutParams);
		DrawableLoader.getInstance(context).setImageResource(imageView, 1073741859);
		ll.addView(imageView);

		TextView tv = new TextView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = FriendsUtils.dpToPx(context, 13);
		tv.setLayoutParams(layoutParams);
		tv.setGravity(Gravity.CENTER);
		// 20dp side padding keeps wrapped text off the panel edges.
		tv.setPadding(FriendsUtils.dpToPx(context, 20), 0, FriendsUtils.dpToPx(context, 20), 0);
		tv.setTextColor(0xff666664);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.messageSize);
		tv.setText("网络不给力，请稍后再试！");
		ll.addView(tv);
		
		networkErrorView = ll;
	}
	
	/**
	 * Implemented by the owner to reload data; called from the error panel's click handler.
	 */
	public static interface OnRetryListener
	{
		public void onRetry();
	}
}
