/*
 * Supplies rows for a one-column friend ranking list: the base adapter creates item views and
 * calls onBindBitmap with an offset, an avatar bitmap (possibly null) and a user object, which
 * reach a ViewHolder cached in the view's tag. Each bind shows avatar, name and score, a medal or
 * number for the rank, and then a self tag, an invited label or an invite button. Setting a
 * highlight qid makes the matching row show its user-info panel and, once per new qid, posts a
 * scroll that brings that row's bottom into view. Invite clicks check the network, send a
 * batch-invite request through SocialDispatcher, and turn the JSON reply into a disabled "invited"
 * button plus a count, a toast or a limit dialog.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.social.plugin.SocialDispatcher;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendItem;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListConstants;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListEvents;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ListItemFactory;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.UserInfoView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.AbsImageAdapter;
import com.qihoo.gamecenter.sdk.social.plugin.resource.DrawableLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalFriendRankAdapter extends AbsImageAdapter {

	private final String logTag = "GlobalFriendRankListAdapter";

	/**
	 * Per-row cache of child views; item holds the FriendItem from the latest bind and is read by
	 * bindRank and by the invite click listener, so it must be set before bindRank runs.
	 */
	public class ViewHolder {
		public RankItemViews holderViews;
		public FriendItem item;

		public ViewHolder(View view) {
			holderViews = new RankItemViews(view);
		}

		/**
		 * A null bitmap falls back to a default drawable, so a reused row never keeps the previous
		 * user's avatar.
		 */
		private void showAvatar(int offset, Bitmap bm) {
			if (bm != null) {
				holderViews.avatar.setImageBitmap(bm);
			} else {
				Drawable defaultAvatar = DrawableLoader.getInstance(activity).getDrawable(1073741843);
				holderViews.avatar.setImageDrawable(defaultAvatar);
			}
		}

		public void showItem(final int offset, Bitmap bm, Object user) {
			SocialLog.log(logTag, "showItem offset = " + offset);
			showAvatar(offset, bm);
			// The avatar is set even for a user that is not a FriendItem; such a row keeps
			// whatever text and rank an earlier bind left.
			if (!(user instanceof FriendItem)) return;
			item = (FriendItem) user;
			// item is assigned first because showScore ends in bindRank, which reads this holder's
			// item for the self check and the click handler.
			showScore(offset, item);
			// highlight
			if (!TextUtils.isEmpty(highlightQid) && highlightQid.equals(item.qid)) {
				holderViews.userInfo.setVisibility(View.VISIBLE);
				holderViews.userInfo.bind(intent, item.qid, item.nickname, listener);
				// The flag is cleared before posting so only the first bind of a newly highlighted
				// row scrolls; posting defers the scroll until after the current layout pass, when
				// getChildAt can find the row.
				if (scrollPending) {
					scrollPending = false;
					handler2.post(new Runnable() {
						@Override
						public void run() {
							scrollItemIntoView(offset);
						}
					});
				}
			} else {
				// Rows are reused, so a row that is no longer highlighted hides and recycles the
				// panel it may have shown for another user.
				holderViews.userInfo.setVisibility(View.GONE);
				holderViews.userInfo.recycle();
			}
		}

		private void showScore(final int offset, FriendItem item) {
			holderViews.nameView.setTextOptimized(item.nickname);
			// The score is wrapped in a colored font tag and Html.fromHtml renders only that part
			// in the highlight color.
			String scoreHtml = String.format("最佳成绩:<font color=\"#ff9833\">%s</font>", item.score);
			holderViews.scoreView.setTextOptimized(Html.fromHtml(scoreHtml));
			String statusText = item.statusText;
			holderViews.bindRank(item.rank, statusText);
		}

		/**
		 * Looks up each child view once per row view by fixed ids; the fields are then reused on
		 * every rebind.
		 */
		class RankItemViews {
			public View rootView;
			public ImageView iconView;
			public ImageView avatar;
			public TextView nameView;
			public TextView scoreView;
			public TextView selfTag;
			public TextView rankText;
			public ImageView firstMedal;
			public ImageView secondMedal;
			public ImageView thirdMedal;
			public UserInfoView userInfo;
			public boolean selected;// 是否选中
			public TextView invitedText;
			public Button inviteButton;
			private CharSequence defaultInviteText;
			private ColorStateList defaultInviteColors;

			public RankItemViews(View rootView) {
				this.rootView = rootView;
				iconView = (ImageView) this.rootView.findViewById(20000013);
				avatar = (ImageView) this.rootView.findViewById(20000012);
				nameView = (TextView) this.rootView.findViewById(20000014);
				scoreView = (TextView) this.rootView.findViewById(20000015);
				selfTag = (TextView) this.rootView.findViewById(20000057);
				rankText = (TextView) this.rootView.findViewById(20000010);
				firstMedal = (ImageView) this.rootView.findViewById(20000007);
				secondMedal = (ImageView) this.rootView.findViewById(20000008);
				thirdMedal = (ImageView) this.rootView.findViewById(20000009);
				userInfo = (UserInfoView) this.rootView.findViewById(20000126);
				invitedText = (TextView) this.rootView.findViewById(20000063);
				inviteButton = (Button) this.rootView.findViewById(20000064);
				selected = false;
			}

			public void bindRank(int rank, String statusText) {
				// A rank of zero or less, or a row without a rank view, leaves the whole rank and
				// invite area as the previous bind set it.
				if (rank <= 0 || rankText == null) {
					return;
				}

				// Everything is hidden first because the row is reused; the steps below then show
				// exactly one of the three medals or the rank text.
				selfTag.setVisibility(View.GONE);
				rankText.setVisibility(View.GONE);
				invitedText.setVisibility(View.GONE);
				inviteButton.setVisibility(View.GONE);
				// The button's original text and colors are captured once, before any invited
				// styling is applied, so later binds for friends not yet invited can restore them.
				if (defaultInviteColors == null) {
					defaultInviteText = inviteButton.getText();
					defaultInviteColors = inviteButton.getTextColors();
				}
				
				firstMedal.setVisibility(View.GONE);
				secondMedal.setVisibility(View.GONE);
				thirdMedal.setVisibility(View.GONE);
				// For example rank 2 shows only the second medal, while rank 7 shows "7" in
				// rankText.
				if (rank == 1) {
					firstMedal.setVisibility(View.VISIBLE);
				} else if (rank == 2) {
					secondMedal.setVisibility(View.VISIBLE);
				} else if (rank == 3) {
					thirdMedal.setVisibility(View.VISIBLE);
				} else {
					rankText.setText(String.valueOf(rank));
					rankText.setVisibility(View.VISIBLE);
				}

				// Only an exact match between the signed-in qid and the item's qid counts as self;
				// an empty qid on either side treats the row as another user.
				if (TextUtils.isEmpty(currentQid) || TextUtils.isEmpty(item.qid) || !currentQid.equals(item.qid)) {// 不是本人
					// A status of null, empty or "0" offers the invite button; any other value
					// shows the invited label instead.
					if (null == statusText || statusText.equals("") || statusText.equals("0")) {// 未被邀请
						inviteButton.setVisibility(View.VISIBLE);
						// A new listener is set on every bind and reads the holder's item at click
						// time, so it always invites the friend currently bound to this row.
						inviteButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								SocialLog.log(logTag, "doInviteFriend qid = ", item.qid);
								
								if (!FriendsUtils.checkNetwork(activity, StringResolver.getString(StringResolver.StringKey.network_not_connected), null)) {
									SocialLog.log(logTag, "net work inavailable return");
									return;
								}
								
								inviteFriend(item, inviteButton);
							}
						});
						// item.invited is set after a successful invite, which keeps the button
						// disabled when the row is bound again.
						if (item.invited) {
							inviteButton.setText("已邀请");
							inviteButton.setEnabled(false);
							inviteButton.setTextColor(Color.parseColor("#FF999999"));
						} else {
							inviteButton.setText(defaultInviteText);
							inviteButton.setEnabled(true);
							inviteButton.setTextColor(defaultInviteColors);
						}
					} else {// 已经被邀请
						invitedText.setVisibility(View.VISIBLE);
					}
				} else {// 是本人
					selfTag.setVisibility(View.VISIBLE);
					// myRank ends up as the rank from the last self row bound and stays -1 until
					// one is bound.
					myRank = rank;
				}
			}
		}
	}

	/**
	 * The passed intent supplies screen_orientation for invite requests and the limit dialog;
	 * currentQid is read once here, at construction.
	 */
	public GlobalFriendRankAdapter(Activity activity, ListView listView, int waterLineNum, Intent data) {
		super(activity, listView, waterLineNum);
		this.intent = data;
		currentQid = AccountInfo.getQid();
	}

	public void setListener(FriendListEvents.ItemActionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getLoaderName() {
		return FriendListConstants.LOADER_NAME;
	}

	@Override
	public void onBindEmpty(int offset, View view, int column) {
	}

	@Override
	public void onBindBitmap(int offset, View view, int column, Bitmap bm, Object user) {
		getHolder(view).showItem(offset, bm, user);
	}

	/**
	 * Reuses the holder stored in the view's tag or creates and stores one, so the child lookups
	 * happen once per item view.
	 */
	public GlobalFriendRankAdapter.ViewHolder getHolder(View view) {
		final Object tag = view.getTag();
		ViewHolder viewHolder = null;
		if (tag != null && tag instanceof ViewHolder) {
			viewHolder = (ViewHolder) tag;
		} else {
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		}
		return viewHolder;
	}

	@Override
	public View createItemView(Context context, int column) {
		return ListItemFactory.ItemViewFactory.create(context);
	}

	public int myRank = -1;// 自己的排名

	private String highlightQid = null;
	private boolean scrollPending = false;
	private Handler handler2 = new Handler();
	private FriendListEvents.ItemActionListener listener = null;
	private int inviteCount = 0;
	private Intent intent;

	/**
	 * A scroll is requested only for a non-empty qid that differs from the current one; setting
	 * "a" twice scrolls once, and null clears the highlight without scrolling.
	 */
	public void setHighlightQid(String qid) {
		if (!TextUtils.isEmpty(qid) && !qid.equals(highlightQid)) {
			scrollPending = true;
		}
		highlightQid = qid;
	}

	public String getHighlightQid() {
		return highlightQid;
	}

	/**
	 * Number of invites that returned status 1 over this adapter's lifetime.
	 */
	public int getInviteCount() {
		return inviteCount;
	}

	private String currentQid;

	/**
	 * Builds the request intent from the item and the adapter's intent, then hands it to the
	 * dispatcher, whose callback receives the JSON reply.
	 */
	private void inviteFriend(final FriendItem item, final Button inviteButton) {

		Intent intent = new Intent();
		intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BATCH);
		if (null != item.phone) {
			intent.putExtra("phone", item.phone);
		}
		intent.putExtra("qid", item.qid);
		// The adapter's own intent field is named explicitly here because the local variable
		// shadows it.
		intent.putExtra("screen_orientation", GlobalFriendRankAdapter.this.intent.getBooleanExtra("screen_orientation", false));
		intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BATCH);
		intent.putExtra("from", "globalrank");
		intent.putExtra("is_in_sdk_call", true);
		
		SocialDispatcher loginDispatcher = new SocialDispatcher();
		loginDispatcher.wrapLoginCallback(activity, ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BATCH, intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				// Empty data, a parse failure and any errno other than 0 or 4001 reach the generic
				// network toast at the end.
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject jsonResult = new JSONObject(data);
						int errno = jsonResult.optInt("errno");
						String message;
						if (0 == errno) {
							final JSONObject jsonData = jsonResult.getJSONObject("data");
							// A missing status defaults to -1 and lands in the final branch that
							// shows the code and message.
							int status = jsonData.optInt("status", -1);
							message = jsonData.optString("msg", "未知错误!");
							
							// Status 1 marks the item invited so later binds keep the button
							// disabled. It also counts the success in inviteCount, which
							// getInviteCount returns.
							if(1 == status) {// 邀请成功
								item.invited = true;
								inviteButton.setEnabled(false);
								inviteButton.setText("已邀请");
								inviteButton.setTextColor(Color.parseColor("#FF999999"));
								inviteCount++;
								return;
							}else if(0 == status) {
								ToastUtil.show(activity, "请求失败，稍后再试", Toast.LENGTH_SHORT, Gravity.BOTTOM);
								return;
							}else if(2 == status) {
								showLimitDialog(activity);
								return;
							}else if(3 == status) {
								ToastUtil.show(activity, "邀请失败，对方好友数已达上限", Toast.LENGTH_SHORT, Gravity.BOTTOM);
								return;
							}else if(4 == status) {
								ToastUtil.show(activity, "邀请失败，你们已经是好友了", Toast.LENGTH_SHORT, Gravity.BOTTOM);
								return;
							}else {
								ToastUtil.show(activity, "ec: " + status + " msg: " + message, Toast.LENGTH_SHORT, Gravity.BOTTOM);
							}
						} else if (4001 == errno) {// ticket过期
							ToastUtil.show(activity, "您的登录已经过期，请重新登录游戏。", Toast.LENGTH_SHORT, Gravity.BOTTOM);
							return;
						} 
					} catch (JSONException e) {
						
					} catch(Exception e) {
						SocialLog.logError(logTag, "", e);
					}
				}
				ToastUtil.show(activity, "网络不给力，请稍后再试！", Toast.LENGTH_SHORT, Gravity.BOTTOM);
			}
		});
	}
	
	private void showLimitDialog(Context context) {
		// A single-button notice; its callback does nothing when the dialog finishes.
		FriendsUtils.showDialog(context, intent, "好友数量达到上限", "唔，您的360平台好友达到上限了", "确定", null, new IDispatcherCallback(){
			@Override
			public void onFinished(String data) {
			}
		});
	}

	private void scrollItemIntoView(final int offset) {
		// Turns an adapter offset into a child index: offset 12 with first visible position 10 and
		// one header gives child 3.
		final int offset2 = offset - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount();
		final View v = listView.getChildAt(offset2);
		if (v != null) {
			// A positive delta means the row's bottom lies below the list; bottom 900 in a list
			// 800 high scrolls 100 px over 100 ms, and an off-screen row (null child) is left
			// alone.
			int delta = v.getBottom() - listView.getHeight();
			if (delta > 0) {
				listView.smoothScrollBy(delta, 100);
			}
		}
	}
}
