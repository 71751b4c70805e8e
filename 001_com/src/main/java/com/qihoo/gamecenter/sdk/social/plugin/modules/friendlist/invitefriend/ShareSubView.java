/*
 * A vertical list-row panel that offers one share entry per available channel, followed by an
 * invite hint. The constructor creates a ShareLogic session with the page type (defaulting to "6")
 * and the module, and toasts any WeChat error it reports. It then adds an entry only for each
 * channel ShareLogic says can be used, and hides the whole panel if none can. Tapping an entry's
 * button checks the network, tells the ShareListener a share started, launches that channel's
 * share and logs a click event; the share's result callback reports done and toasts any message.
 * getFirstItemRect exposes where the topmost entry sits.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialTextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.resource.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.ShareLogic;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.ShareResponse;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.ShareStatus;

/**
 * 管理当前游戏分享面板
 */
public class ShareSubView extends LinearLayout
{
	private ShareLogic shareHelper;

	/**
	 * Each stays null when its channel is unavailable; getFirstItemRect depends on that to find
	 * the topmost entry.
	 */
	private View weixinTimelineItem = null;
	private View weixinFriendItem = null;
	private View weiboItem = null;

	/**
	 * Optional; notifyShareStart and notifyShareDone skip it while it is null.
	 */
	private ShareListener callback = null;

	public ShareSubView(Context context, String pageType, String modular)
	{
		super(context);

		shareHelper = new ShareLogic();

		String shareSlot = TextUtils.isEmpty(pageType) ? "6" : pageType;
		initShareHelper(context, shareSlot, modular);

		buildItems(context);
	}
	
	public void setCallback(ShareListener listener)
	{
		callback = listener;
	}
	
	public void resumeShare(Context context)
	{
		// Passes the context to ShareLogic.scheduleTimeout; it does not rebuild the entries.
		shareHelper.scheduleTimeout(context);
	}
	
	public Rect getFirstItemRect()
	{
		View firstItem = null;
		// Checked in the same order the entries are added, so the first non-null one is the
		// topmost on screen.
		if (weixinTimelineItem != null)
		{
			firstItem = weixinTimelineItem;
		}
		else if (weixinFriendItem != null)
		{
			firstItem = weixinFriendItem;
		}
		else if (weiboItem != null)
		{
			firstItem = weiboItem;
		}
		
		// No channel is available, so there is no anchor.
		if (null == firstItem)
			return null;
		
		// Bounds are relative to this panel and come from the last layout pass; before layout they
		// are all zero.
		Rect rect = new Rect(firstItem.getLeft(), firstItem.getTop(), firstItem.getRight(), firstItem.getBottom());
		
		SocialLog.log("ShareSubView", "first item pos: ", rect.left, " ", rect.top, " ", rect.right, " ", rect.bottom);
		return rect;
	}
	
	private void initShareHelper(Context context, String pageType, String modular)
	{
		shareHelper = new ShareLogic();
		shareHelper.startShare(context, null, null, null, null, null, pageType, modular);
		ShareStatus status = shareHelper.getWeixinError(context);
		// A WeChat problem is reported by toast only when it carries a message; building continues
		// either way.
		if (status.hasError)
		{
			String message = status.message;
			if (!TextUtils.isEmpty(message))
				ToastUtil.show(context, message);
		}
	}
	
	private void buildItems(Context context)
	{
		setOrientation(LinearLayout.VERTICAL);
		// AbsListView.LayoutParams lets the panel sit in a list as a full-width row.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Records whether any entry was added; decides at the end whether the panel is shown at
		// all.
		boolean atLeastOneExisted = false;
		
		// 微信朋友圈
		if (shareHelper.canShareToTimeline(context))
		{
			// Icon id, title, description and click action are passed in; all three channels share
			// the same row layout.
			weixinTimelineItem = createShareItem(context, 67108916, "分享到微信朋友圈", "TA通过你的分享进入游戏，\n双方自动成为好友！", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					shareToWeixinTimeline();
				}
			});
			addView(weixinTimelineItem);
			addView(createDivider(context));
			atLeastOneExisted = true;
		}

		// 微信好友
		if (shareHelper.canShareToFriends(context))
		{
			weixinFriendItem = createShareItem(context, 67108917, "邀请指定微信好友", "免输邀请码，双方自动成为\n好友！", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					shareToWeixinFriends();
				}
			});
			addView(weixinFriendItem);
			addView(createDivider(context));
			atLeastOneExisted = true;
		}

		// 微博
		if (shareHelper.canShareBySms(context))
		{
			weiboItem = createShareItem(context, 67108915, "分享到微博", "TA通过你的分享进入游戏，\n双方自动成为好友！", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					shareToWeibo();
				}
			});
			addView(weiboItem);
			addView(createDivider(context));
			atLeastOneExisted = true;
		}
		
		// The hint and its divider are added even when no entry was, but the check below then
		// hides them with the panel.
		addView(createInviteHint(context));
		addView(createDivider(context));

		if (!atLeastOneExisted)
			setVisibility(View.GONE);
	}

	private View createShareItem(Context context, int iconId, String name, String desc, View.OnClickListener listener)
	{
		DrawableLoader loader = DrawableLoader.getInstance(context);

		LinearLayout layout = new LinearLayout(context);
		// Each entry row is 66dp tall, with the icon at left, a text column, and the action button
		// at right.
		layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 66)));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);

		ImageView icon = new ImageView(context);
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(FriendsUtils.dpToPx(context, 49.3f), FriendsUtils.dpToPx(context, 49.3f));
		iconLayoutParams.leftMargin = FriendsUtils.dpToPx(context, 12.67f);
		iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		icon.setLayoutParams(iconLayoutParams);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		loader.setImageResource(icon, iconId);
		layout.addView(icon);

		LinearLayout spaceLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 makes the text column take the width left over by the icon and button, pushing
		// the button to the right edge.
		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.leftMargin = FriendsUtils.dpToPx(context, 6);
		spaceLayout.setLayoutParams(layoutParams);
		spaceLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(spaceLayout);

		TextView nameLabel = new TextView(context);
		// A fixed 160dp single-line title, so longer names are cut rather than pushing the button.
		nameLabel.setLayoutParams(new LinearLayout.LayoutParams(FriendsUtils.dpToPx(context, 160), LayoutParams.WRAP_CONTENT));
		nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialTextSizes.titleSize);
		nameLabel.setIncludeFontPadding(false);
		nameLabel.setTextColor(Color.parseColor("#333333"));
		nameLabel.setSingleLine(true);
		nameLabel.setText(name);
		spaceLayout.addView(nameLabel);

		TextView subnameLabel = new TextView(context);
		LinearLayout.LayoutParams subnameLabelLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subnameLabelLayoutParams.topMargin = FriendsUtils.dpToPx(context, 5);
		subnameLabel.setLayoutParams(subnameLabelLayoutParams);
		subnameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialTextSizes.descSize);
		subnameLabel.setTextColor(Color.parseColor("#777777"));
		subnameLabel.setIncludeFontPadding(false);
		subnameLabel.setText(desc);
		spaceLayout.addView(subnameLabel);

		Button btn = new Button(context);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(FriendsUtils.dpToPx(context, 75), FriendsUtils.dpToPx(context, 35));
		btnParams.rightMargin = FriendsUtils.dpToPx(context, 12);
		btnParams.gravity = Gravity.CENTER_VERTICAL;
		btn.setLayoutParams(btnParams);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialTextSizes.buttonSize);
		btn.setIncludeFontPadding(false);
		btn.setTextColor(Color.WHITE);
		btn.setGravity(Gravity.CENTER);
		loader.setViewStateBackground(btn, -1073741810, -1073741809, -1073741809);
		btn.setText("一键召唤");
		// With a null listener the button is shown but does nothing.
		if (listener != null)
			btn.setOnClickListener(listener);
		layout.addView(btn);

		return layout;
	}
	
	private View createDivider(Context context)
	{
		ImageView divider = new ImageView(context);
		// The height is 1 raw pixel, not 1dp, so the line stays a hairline on every density.
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(dividerParams);
		divider.setScaleType(ImageView.ScaleType.FIT_XY);
		divider.setBackgroundColor(0xffdddddd);
		return divider;
	}
	
	private View createInviteHint(Context context)
	{
		TextView hint = new TextView(context);
		// Full width with 10dp padding on every side; its light grey band color sets it apart from
		// the white entry rows.
		hint.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int padding = DisplayUtil.dipToPx(context, 10);
		hint.setPadding(padding, padding, padding, padding);
		hint.setGravity(Gravity.CENTER_VERTICAL);
		hint.setIncludeFontPadding(false);
		hint.setTextColor(0xff666666);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialTextSizes.titleSize);
		hint.setText("邀请其他游戏内好友来玩当前游戏");
		hint.setBackgroundColor(0xfff4f4f4);
		return hint;
	}
	
	private void shareToWeixinTimeline()
	{
		// Order matters: the network check comes before notifyShareStart, so the listener hears of
		// a start only when the share call is actually made.
		if (null == shareHelper)
			return;

		// 无网络， 提示
		if (!FriendsUtils.checkNetwork(getContext(), "无法连接到网络，请检查您的手机网络设置！", null))
			return;

		notifyShareStart();

		shareHelper.shareToTimeline(getContext(), new ShareLogic.ShareCallback()
		{
			@Override
			public void onResult(ShareResponse result)
			{
				// Done is reported before the null check, so every result, even null, ends the
				// started state; only a non-empty message is toasted.
				notifyShareDone();

				if (null == result)
					return;

				if (!TextUtils.isEmpty(result.message))
				{
					showToast(result.message);
				}
			}
		});

		// Logged as soon as the share is launched, without waiting for its result; the second
		// argument names the channel.
		shareHelper.reportEvent("360sdk_social_share_click", "weixin_timeline", null, null);
	}

	private void shareToWeixinFriends()
	{
		if (null == shareHelper)
			return;

		// 无网络， 提示
		if (!FriendsUtils.checkNetwork(getContext(), "无法连接到网络，请检查您的手机网络设置！", null))
			return;

		notifyShareStart();

		// Same flow as the timeline share, but through ShareLogic.shareToFriends.
		shareHelper.shareToFriends(getContext(), new ShareLogic.ShareCallback()
		{
			@Override
			public void onResult(ShareResponse result)
			{
				notifyShareDone();

				if (null == result)
					return;

				if (!TextUtils.isEmpty(result.message))
				{
					showToast(result.message);
				}
			}
		});

		shareHelper.reportEvent("360sdk_social_share_click", "weixin_friends", null, null);
	}

	private void shareToWeibo()
	{
		if (null == shareHelper)
			return;

		// 无网络， 提示
		if (!FriendsUtils.checkNetwork(getContext(), "无法连接到网络，请检查您的手机网络设置！", null))
			return;

		notifyShareStart();

		// Same flow again, through shareToSinaWeibo; this entry is offered only when canShareBySms
		// returned true.
		shareHelper.shareToSinaWeibo(getContext(), new ShareLogic.ShareCallback()
		{
			@Override
			public void onResult(ShareResponse result)
			{
				notifyShareDone();

				if (null == result)
					return;

				if (!TextUtils.isEmpty(result.message))
				{
					showToast(result.message);
				}
			}
		});

		shareHelper.reportEvent("360sdk_social_share_click", "sina_weibo", null, null);
	}
	
	private void notifyShareStart()
	{
		if (callback != null)
		{
			// No message is passed at start.
			callback.onShareStart(null);
		}
	}
	
	private void notifyShareDone()
	{
		if (callback != null)
		{
			callback.onShareDone();
		}
	}
	
	private void showToast(String msg)
	{
		ToastUtil.showWithDuration(getContext(), msg, Toast.LENGTH_LONG);
	}
	
	/**
	 * onShareStart comes before each share call; onShareDone follows when that share's result
	 * callback runs.
	 */
	public static interface ShareListener
	{
		public void onShareStart(String message);
		public void onShareDone();
	}
}
