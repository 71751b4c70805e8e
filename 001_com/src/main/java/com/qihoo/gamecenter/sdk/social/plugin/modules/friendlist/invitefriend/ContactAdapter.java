package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.InviteStateStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of the invite list (ContactItem), each with an invite button whose tag is its
 * item. The button shows the state kept in the InviteStateStore.
 */
public class ContactAdapter extends BaseAdapter {
	private final Activity activity;
	private final boolean showInvite;
	private List data;
	private InviteStateStore inviteState;
	private View.OnClickListener inviteListener;

	/**
	 * The rows are shown in listView; capacity is the number of rows expected; showInvite shows
	 * the invite buttons.
	 */
	public ContactAdapter(Activity activity, ListView listView, int capacity, boolean showInvite) {
		this.activity = activity;
		this.showInvite = showInvite;
		// capacity only sizes the first list. setData replaces the list, so capacity sets no limit
		// on the rows.
		this.data = new ArrayList(capacity);
	}

	public void setInviteState(InviteStateStore state) {
		this.inviteState = state;
	}

	public void setOnInviteClickListener(View.OnClickListener listener) {
		this.inviteListener = listener;
	}

	public List getData() {
		return data;
	}

	/**
	 * Shows the list given; later changes to it show after notifyDataSetChanged.
	 */
	public void setData(List list) {
		// A null list becomes an empty one, so getCount never sees null. A non-null list is kept
		// as it is, so the caller's later changes show after refresh.
		this.data = null == list ? new ArrayList() : list;
	}

	/**
	 * Binds the rows again; all says the rows are to be built anew.
	 */
	public void refresh(boolean all) {
		if (all) {
			notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// A position out of range gives null instead of throwing. bind then returns at once, so
		// the reused row keeps its old name and tag.
		if (position < 0 || position >= data.size()) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row;
		// Only rows built here carry a Row tag. Any other convertView is dropped and a new row is
		// built.
		if (null != convertView && convertView.getTag() instanceof Row) {
			row = (Row) convertView.getTag();
		} else {
			row = new Row();
			convertView = row.build();
		}
		ContactItem item = (ContactItem) getItem(position);
		row.bind(item);
		return convertView;
	}

	private class Row {
		TextView name;
		Button invite;

		View build() {
			LinearLayout line = new LinearLayout(activity);
			line.setOrientation(LinearLayout.HORIZONTAL);
			line.setGravity(Gravity.CENTER_VERTICAL);
			int pad = FriendsUtils.dpToPx(activity, 12);
			line.setPadding(pad, pad, pad, pad);
			line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			name = new TextView(activity);
			name.setTextColor(Color.parseColor("#FF333333"));
			name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			name.setSingleLine(true);
			line.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			invite = new Button(activity);
			invite.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			// The listener is read when a row is built, so setOnInviteClickListener must come
			// before the first rows. Rows built earlier keep the old listener.
			invite.setOnClickListener(inviteListener);
			invite.setVisibility(showInvite ? View.VISIBLE : View.GONE);
			line.addView(invite, new LinearLayout.LayoutParams(FriendsUtils.dpToPx(activity, 72),
					FriendsUtils.dpToPx(activity, 34)));
			line.setTag(this);
			return line;
		}

		void bind(ContactItem item) {
			if (null == item) {
				return;
			}
			name.setText(item.nickName);
			// The shared listener finds the clicked contact through this tag.
			invite.setTag(item);
			String pkg = activity.getPackageName();
			// Invited is checked before inviting, so a contact in both states shows as invited.
			// Without a store, every button shows the enabled invite text.
			if (null != inviteState && inviteState.isInvited(pkg, item.userId, item.phone, null)) {
				invite.setText("已邀请");
				invite.setEnabled(false);
			} else if (null != inviteState && inviteState.isInviting(pkg, item.userId, item.phone, null)) {
				invite.setText("邀请中");
				invite.setEnabled(false);
			} else {
				invite.setText("邀请");
				invite.setEnabled(true);
			}
		}
	}
}
