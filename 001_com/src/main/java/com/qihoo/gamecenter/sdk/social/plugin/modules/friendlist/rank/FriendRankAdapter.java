package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendItem;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendLayouts;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListConstants;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListEvents;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.UserInfoView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.AbsImageAdapter;
import com.qihoo.gamecenter.sdk.social.plugin.resource.DrawableLoader;

/**
 * The friend rank list: one row per friend (ids 1000xxxx) with medal or place, avatar, name and
 * best score. The highlighted row shows the friend's user info card.
 */
public class FriendRankAdapter extends AbsImageAdapter {

	/**
	 * The views are looked up once per row by ids in the layout from createFriendItem. These ids
	 * must match that layout.
	 */
	public class ViewHolder {
		public FriendItem item;
		final ImageView avatar;
		final TextView nameView;
		final TextView scoreView;
		final TextView selfTag;
		final TextView rankText;
		final ImageView firstMedal;
		final ImageView secondMedal;
		final ImageView thirdMedal;
		final UserInfoView userInfo;

		ViewHolder(View root) {
			avatar = (ImageView) root.findViewById(10000012);
			nameView = (TextView) root.findViewById(10000014);
			scoreView = (TextView) root.findViewById(10000015);
			selfTag = (TextView) root.findViewById(10000057);
			rankText = (TextView) root.findViewById(10000010);
			firstMedal = (ImageView) root.findViewById(10000007);
			secondMedal = (ImageView) root.findViewById(10000008);
			thirdMedal = (ImageView) root.findViewById(10000009);
			userInfo = (UserInfoView) root.findViewById(10000126);
		}

		void showItem(Bitmap bm, Object data) {
			// A null bitmap sets the default avatar, so a reused row never keeps the last friend's
			// picture.
			if (bm != null) {
				avatar.setImageBitmap(bm);
			} else {
				Drawable defaultAvatar = DrawableLoader.getInstance(activity).getDrawable(1073741843);
				avatar.setImageDrawable(defaultAvatar);
			}
			// For data that is not a FriendItem, only the avatar changes. Name, score, rank and
			// item keep their old values.
			if (!(data instanceof FriendItem)) {
				return;
			}
			item = (FriendItem) data;
			nameView.setTextOptimized(item.nickname);
			scoreView.setTextOptimized(Html.fromHtml(String.format(
					"最佳成绩:<font color=\"#ff9833\">%s</font>", item.score)));
			bindRank(item.rank);
			// Only the row whose qid equals highlightQid shows the card. Every other row hides and
			// recycles it, so a reused row drops another friend's card.
			if (!TextUtils.isEmpty(highlightQid) && highlightQid.equals(item.qid)) {
				userInfo.setVisibility(View.VISIBLE);
				userInfo.bind(intent, item.qid, item.nickname, listener);
			} else {
				userInfo.setVisibility(View.GONE);
				userInfo.recycle();
			}
		}

		private void bindRank(int rank) {
			// Ranks 1 to 3 show a medal and ranks above 3 show the number. A rank of 0 or less
			// shows neither.
			firstMedal.setVisibility(1 == rank ? View.VISIBLE : View.GONE);
			secondMedal.setVisibility(2 == rank ? View.VISIBLE : View.GONE);
			thirdMedal.setVisibility(3 == rank ? View.VISIBLE : View.GONE);
			if (rank > 3) {
				rankText.setText(String.valueOf(rank));
				rankText.setVisibility(View.VISIBLE);
			} else {
				rankText.setVisibility(View.GONE);
			}
			// This reads item, so bindRank must run after item is set in showItem.
			boolean self = !TextUtils.isEmpty(currentQid) && currentQid.equals(item.qid);
			selfTag.setVisibility(self ? View.VISIBLE : View.GONE);
		}
	}

	private final Intent intent;
	private final String currentQid;
	private String highlightQid = null;
	private FriendListEvents.ItemActionListener listener = null;

	public FriendRankAdapter(Activity activity, ListView listView, int slotCount, Intent intent) {
		super(activity, listView, slotCount);
		this.intent = intent;
		// The qid is read once here. After an account change, the self tag needs a new adapter.
		this.currentQid = AccountInfo.getQid();
	}

	/**
	 * The cache of the user info cards.
	 */
	public void setListener(FriendListEvents.ItemActionListener listener) {
		// The listener is given to the highlighted row's card on bind, so set it before rows are
		// bound.
		this.listener = listener;
	}

	public String getHighlightQid() {
		return highlightQid;
	}

	public void setHighlightQid(String qid) {
		// The new value shows only when rows are bound again. Refresh the list after setting it.
		highlightQid = qid;
	}

	/**
	 * The holder kept in the row's tag.
	 */
	public ViewHolder getHolder(View view) {
		// The holder is made on first use and kept in the tag, so the ids are looked up once per
		// view.
		Object tag = view.getTag();
		if (tag instanceof ViewHolder) {
			return (ViewHolder) tag;
		}
		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		return holder;
	}

	@Override
	public View createItemView(Context context, int position) {
		return FriendLayouts.LayoutFactory.createFriendItem(context);
	}

	@Override
	public void onBindEmpty(int position, View view, int column) {
	}

	@Override
	public void onBindBitmap(int position, View view, int column, Bitmap bitmap, Object data) {
		getHolder(view).showItem(bitmap, data);
	}

	@Override
	public String getLoaderName() {
		return FriendListConstants.LOADER_NAME;
	}

	@Override
	public int getColumnCount() {
		// One column, so each row holds one friend.
		return 1;
	}
}
