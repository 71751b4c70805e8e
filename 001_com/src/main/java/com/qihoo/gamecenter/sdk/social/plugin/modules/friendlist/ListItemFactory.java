package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineGlobalLoadingView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingView;

/**
 * Views of the rank lists. The global list's views have ids 2000xxxx; the friend list uses the
 * same rows with ids 1000xxxx (see FriendLayouts).
 */
public class ListItemFactory {

	/** Id offsets inside a list's range (base 10000000 or 20000000). */
	static final int MEDAL_1 = 7;
	static final int MEDAL_2 = 8;
	static final int MEDAL_3 = 9;
	static final int RANK_TEXT = 10;
	static final int AVATAR = 12;
	static final int ICON = 13;
	static final int NAME = 14;
	static final int SCORE = 15;
	static final int LIST = 16;
	static final int LOADING = 21;
	static final int FOOTER_LOADING = 30;
	static final int FOOTER_RETRY = 33;
	static final int FOOTER = 34;
	static final int SELF_TAG = 57;
	static final int MY_RANK = 62;
	static final int INVITED = 63;
	static final int INVITE = 64;
	static final int USER_INFO = 126;

	public static class ItemViewFactory {

		/**
		 * A row of the global list.
		 */
		public static View create(Context context) {
			// Global rows always have the invited text and the invite button.
			return createRow(context, 20000000, true);
		}

		public static View createGlobalList(Context context) {
			return createList(context, 20000000, new OnlineGlobalLoadingView(context));
		}

		public static View createGlobalFooter(Context context) {
			return createFooter(context, 20000000);
		}

		/**
		 * The bar under the global list, with the player's own rank (20000062).
		 */
		public static View createGlobalRankBar(Context context) {
			return createRankBar(context, 20000000 + MY_RANK);
		}
	}

	/**
	 * One rank row: the medal or place, the avatar, name and score, the self tag or the invite
	 * button (withInvite) and, below, the user info card shown for the highlighted row.
	 */
	static View createRow(Context context, int base, boolean withInvite) {
		// Vertical, so the user info card lies under the rank line.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		// AbsListView params, because rows are handed to a ListView, which expects that type.
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		LinearLayout line = new LinearLayout(context);
		line.setOrientation(LinearLayout.HORIZONTAL);
		line.setGravity(Gravity.CENTER_VERTICAL);
		int pad = FriendsUtils.dpToPx(context, 10);
		line.setPadding(pad, pad, pad, pad);

		// The three medals and the rank text share one 32dp cell. The medals start GONE and the
		// text starts empty, so the cell shows nothing until the row is bound.
		FrameLayout place = new FrameLayout(context);
		int placeSize = FriendsUtils.dpToPx(context, 32);
		place.addView(medal(context, base + MEDAL_1, 0xFFFFC600));
		place.addView(medal(context, base + MEDAL_2, 0xFFC0C0C0));
		place.addView(medal(context, base + MEDAL_3, 0xFFCD7F32));
		// Without an import of android.widget.TextView this is the package's own TextView, so
		// bound rows can use setTextOptimized.
		TextView rankText = new TextView(context);
		rankText.setId(base + RANK_TEXT);
		rankText.setTextColor(Color.parseColor("#FF999999"));
		rankText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		rankText.setGravity(Gravity.CENTER);
		place.addView(rankText, new FrameLayout.LayoutParams(placeSize, placeSize, Gravity.CENTER));
		line.addView(place, new LinearLayout.LayoutParams(placeSize, placeSize));

		FrameLayout avatarFrame = new FrameLayout(context);
		int avatarSize = FriendsUtils.dpToPx(context, 44);
		ImageView avatar = new ImageView(context);
		avatar.setId(base + AVATAR);
		avatar.setScaleType(ImageView.ScaleType.FIT_XY);
		avatarFrame.addView(avatar, new FrameLayout.LayoutParams(avatarSize, avatarSize));
		ImageView icon = new ImageView(context);
		icon.setId(base + ICON);
		int iconSize = FriendsUtils.dpToPx(context, 14);
		// Added after the avatar in the same frame, so the 14dp icon is drawn over the avatar's
		// bottom-right corner.
		avatarFrame.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.RIGHT | Gravity.BOTTOM));
		LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
		avatarParams.leftMargin = pad;
		line.addView(avatarFrame, avatarParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(context);
		name.setId(base + NAME);
		name.setTextColor(Color.parseColor("#FF333333"));
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		name.setSingleLine(true);
		texts.addView(name);
		TextView score = new TextView(context);
		score.setId(base + SCORE);
		score.setTextColor(Color.parseColor("#FF999999"));
		score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		texts.addView(score);
		// Zero width with weight 1 lets the texts take whatever width the fixed cells leave, which
		// pushes the tag and buttons to the right end.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		textParams.leftMargin = pad;
		line.addView(texts, textParams);

		TextView selfTag = new TextView(context);
		selfTag.setId(base + SELF_TAG);
		selfTag.setText("我");
		selfTag.setTextColor(Color.parseColor("#ff7e00"));
		selfTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		// GONE rather than hidden, so the tag takes no room until it is shown.
		selfTag.setVisibility(View.GONE);
		line.addView(selfTag);
		// Without withInvite, views base + 63 and base + 64 are never created, and finding them by
		// id gives null.
		if (withInvite) {
			TextView invited = new TextView(context);
			invited.setId(base + INVITED);
			invited.setText("已邀请");
			invited.setTextColor(Color.parseColor("#FF999999"));
			invited.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			invited.setVisibility(View.GONE);
			line.addView(invited);
			Button invite = new Button(context);
			invite.setId(base + INVITE);
			invite.setText("邀请");
			invite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			invite.setVisibility(View.GONE);
			line.addView(invite, new LinearLayout.LayoutParams(FriendsUtils.dpToPx(context, 64),
					FriendsUtils.dpToPx(context, 32)));
		}
		row.addView(line);

		// Starts GONE, and it sits under every row, not only under one.
		UserInfoView userInfo = new UserInfoView(context);
		userInfo.setId(base + USER_INFO);
		userInfo.setVisibility(View.GONE);
		row.addView(userInfo);
		return row;
	}

	/**
	 * A 28dp filled circle in the given colour, centred in the 32dp place cell and hidden at
	 * first.
	 */
	private static View medal(Context context, int id, int color) {
		ImageView medal = new ImageView(context);
		medal.setId(id);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		medal.setImageDrawable(circle);
		medal.setVisibility(View.GONE);
		int size = FriendsUtils.dpToPx(context, 28);
		// The params are set on the view itself, so place.addView(view) with no params keeps them.
		medal.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
		return medal;
	}

	/**
	 * The list (base + 16) with its state panel (base + 21) over it.
	 */
	static View createList(Context context, int base, OnlineLoadingView loadingView) {
		// The panel is added after the list, so it is drawn over it. While it is visible, its
		// click listener makes it take the taps meant for the list.
		FrameLayout frame = new FrameLayout(context);
		frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		ListView list = new ListView(context);
		list.setId(base + LIST);
		// A transparent hint stops the list from painting a solid background behind rows while it
		// scrolls.
		list.setCacheColorHint(Color.TRANSPARENT);
		frame.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		loadingView.setId(base + LOADING);
		frame.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return frame;
	}

	/**
	 * The footer of a list (base + 34, tappable): a spinner (base + 30) or a "load more" text
	 * (base + 33).
	 */
	static View createFooter(Context context, int base) {
		// The spinner and the retry text both start visible; nothing here chooses between them.
		LinearLayout footer = new LinearLayout(context);
		footer.setId(base + FOOTER);
		footer.setGravity(Gravity.CENTER);
		// AbsListView params, because the footer goes into a ListView.
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				FriendsUtils.dpToPx(context, 48)));
		ProgressBar loading = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		loading.setId(base + FOOTER_LOADING);
		footer.addView(loading);
		TextView retry = new TextView(context);
		retry.setId(base + FOOTER_RETRY);
		retry.setText("点击加载更多");
		retry.setTextColor(Color.parseColor("#FF666666"));
		retry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		footer.addView(retry);
		return footer;
	}

	/**
	 * The 40dp bar under a list, with one line of text (textId).
	 */
	static View createRankBar(Context context, int textId) {
		// The bar fills its parent, so its height is set by wherever it is placed.
		FrameLayout bar = new FrameLayout(context);
		bar.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
		bar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		TextView text = new TextView(context);
		text.setId(textId);
		text.setTextColor(Color.parseColor("#FF666666"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		text.setSingleLine(true);
		bar.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return bar;
	}
}
