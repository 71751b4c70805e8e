package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialTextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.BaseControl;

import org.json.JSONObject;

/**
 * The invite screen (FUNC_CODE_INVITE_FRIEND_BY_SDK): the phone's contacts to invite by SMS, and
 * the share channels (WeChat, WeChat moments, Weibo). Closing it gives the caller
 * {"errno":0,"errmsg":"finish","invite_count":n}.
 */
public class InviteFriendLauncher implements PluginDispatcher.ActivityRunnable {

	/**
	 * This entry always shows the share tab. ContactsInviteLauncher opens the same control without
	 * it.
	 */
	@Override
	public void run(ActivityControl control, Intent intent) {
		((ActivityControlHost) control).setActivityControl(new InviteControl(control, intent, true));
	}

	/**
	 * The screen; withShare adds the share tab beside the contacts.
	 */
	public static class InviteControl extends BaseControl {
		private final boolean withShare;
		private InviteContactsFriendSubView contactsView;
		private ShareSubView shareView;

		public InviteControl(ActivityControl control, Intent intent, boolean withShare) {
			super(control, intent);
			this.withShare = withShare;
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			FriendsUtils.setupWindow(activity.getWindow());
			super.onCreateControl(savedInstanceState);
			setTitle("邀请好友");
			// contactsView is assigned only in onCreateContentView, so this call must stay after
			// super.onCreateControl.
			contactsView.loadContacts(false);
		}

		@Override
		protected View onCreateContentView(Context context) {
			contactsView = new InviteContactsFriendSubView(activity, intent);
			// An expired login only shows a toast. The screen stays open.
			contactsView.setSubCallback(new SubViewCallback() {
				@Override
				public void onLoginExpired(String message) {
					ToastUtil.showToast(activity, message);
				}
			});
			// Without sharing, the contacts view is the whole content and shareView stays null,
			// which onResumeControl checks.
			if (!withShare) {
				return contactsView;
			}
			// getStringExtra gives null when the share_slot extra is absent.
			shareView = new ShareSubView(context, intent.getStringExtra("share_slot"), "invite");
			shareView.setCallback(new ShareSubView.ShareListener() {
				@Override
				public void onShareStart(String message) {
					SocialLog.log("InviteFriendLauncher", "share start: ", message);
				}

				@Override
				public void onShareDone() {
					SocialLog.log("InviteFriendLauncher", "share done");
				}
			});
			// The listener finds each title by the id 1 set in createTabTitle. Change both
			// together. Unselected tabs go back to the grey the title starts with.
			ViewPagerTabView tabView = new ViewPagerTabView(context, 0, new ViewPagerTabView.TabListener() {
				@Override
				public void onTabSelected(int tabIndex, ViewPagerTabView.TabItem tab) {
					((TextView) tab.tabView.findViewById(1)).setTextColor(Color.parseColor("#ff7e00"));
				}

				@Override
				public void onTabUnselected(int tabIndex, ViewPagerTabView.TabItem tab) {
					((TextView) tab.tabView.findViewById(1)).setTextColor(Color.parseColor("#666666"));
				}
			});
			tabView.addTab(new ViewPagerTabView.TabItem(createTabTitle(context, "通讯录好友"), contactsView));
			tabView.addTab(new ViewPagerTabView.TabItem(createTabTitle(context, "分享邀请"), shareView));
			tabView.build();
			// The contacts tab comes first and is selected at start.
			tabView.selectTab(0);
			return tabView;
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
			if (null != shareView) {
				// Back from a share app: the share's result is waited for again.
				shareView.resumeShare(activity);
			}
		}

		@Override
		protected void onCloseControl() {
			// The result is sent before super closes the screen.
			notifyResult();
			super.onCloseControl();
		}

		@Override
		public void onBackPressedControl() {
			// Back sends the same result as closing.
			notifyResult();
			super.onBackPressedControl();
		}

		private void notifyResult() {
			// This fallback has no invite_count. It is sent only when building the JSON throws.
			String result = "{\"errno\":0, \"errmsg\":\"finish\"}";
			try {
				JSONObject json = new JSONObject();
				json.put("errno", 0);
				json.put("errmsg", "finish");
				// Before the content is created contactsView is null, and the count is reported as
				// 0.
				json.put("invite_count", null == contactsView ? 0 : contactsView.getInvitedCount());
				result = json.toString();
			} catch (Exception e) {
				// The error is only logged, and the fallback is still sent, so the caller gets a
				// result either way.
				SocialLog.logWarnWithError("InviteFriendLauncher", "notifyResult error", e);
			}
			((ActivityControlHost) activity).execCallback(result);
		}

		/**
		 * The title is centred in a frame. Its text view carries id 1 for the tab listener.
		 */
		private static View createTabTitle(Context context, String title) {
			FrameLayout frame = new FrameLayout(context);
			TextView text = new TextView(context);
			// Id 1 is where the tab listener finds the title.
			text.setId(1);
			text.setText(title);
			text.setTextColor(Color.parseColor("#666666"));
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialTextSizes.tabTextSize);
			frame.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			return frame;
		}
	}
}
