package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.social.plugin.contacts.PhoneMd5MemCache;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialTextSizes;

/**
 * Asks the user to let the plug-in read the phone's contacts. Agreeing is stored, synced to the
 * server and starts reading the contacts.
 */
public class InviteFriendContactsAuthView extends LinearLayout {

	public interface AuthCallback {
		void onAuthorized();
	}

	private AuthCallback callback;

	public InviteFriendContactsAuthView(final Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = FriendsUtils.dpToPx(context, 20);
		// The top padding is twice the others: 20 dp at the sides and bottom, 40 dp at the top.
		setPadding(pad, pad * 2, pad, pad);

		TextView hint = new TextView(context);
		hint.setText("允许读取通讯录后，可以找到通讯录中的好友并邀请他们一起玩。通讯录只用于查找好友，不会被保存到服务器。");
		hint.setTextColor(Color.parseColor("#FF666666"));
		hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialTextSizes.tipSize);
		hint.setGravity(Gravity.CENTER);
		addView(hint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		Button allow = new Button(context);
		allow.setText("允许读取通讯录");
		allow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialTextSizes.buttonSize);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = pad;
		allow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The steps run in order: store the agreement, sync it, start reading the
				// contacts, then tell the callback. The button stays enabled, so a second tap
				// repeats all of them.
				PrivacySettings.getInstance().setAgreeAccessContacts(context, true);
				PrivacySettings.getInstance().syncPrivacy(context);
				PhoneMd5MemCache.getInstance().startGenCache(context);
				// With no callback set, the three steps still run and this view stays shown.
				if (null != callback) {
					callback.onAuthorized();
				}
			}
		});
		addView(allow, params);
	}

	/**
	 * The callback is read at tap time, so it may be set or replaced any time before. null is
	 * allowed.
	 */
	public void setCallback(AuthCallback callback) {
		this.callback = callback;
	}
}
