package com.qihoo.gamecenter.sdk.login.plugin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The account names of the login screen's drop-down list: the names given (the last login's
 * first), but for the one already in the name field.
 */
public class UserDropDownAdapter extends BaseAdapter {
	private final Context context;
	private final String callerTag;
	private final DropDownItemView.RemoveListener removeListener;

	/**
	 * allNames holds the full list, deduplicated and ordered. shownNames is rebuilt from it on
	 * every change and is what the adapter shows.
	 */
	private final List<String> allNames = new ArrayList<String>();
	private final List<String> shownNames = new ArrayList<String>();
	/**
	 * null excludes nothing, because name.equals(null) is false.
	 */
	private String excludedName = null;

	/**
	 * @param callerTag
	 *            names the caller in the log
	 */
	public UserDropDownAdapter(Context context, String callerTag, DropDownItemView.RemoveListener removeListener) {
		this.context = context;
		this.callerTag = callerTag;
		this.removeListener = removeListener;
	}

	/**
	 * The names of the list; lastUserName, when it is one of them, comes first.
	 */
	public void setItems(String[] names, String lastUserName) {
		allNames.clear();
		if (null != names) {
			for (String name : names) {
				// Empty names and repeats are dropped, and the first occurrence keeps its place.
				if (!TextUtils.isEmpty(name) && !allNames.contains(name)) {
					allNames.add(name);
				}
			}
		}
		// The last name moves to the front only if it is in the list. For example, [a,b,c] with
		// last "c" becomes [c,a,b]; last "d" leaves it unchanged.
		if (!TextUtils.isEmpty(lastUserName) && allNames.remove(lastUserName)) {
			allNames.add(0, lastUserName);
		}
		Logger.debug("UserDropDownAdapter", callerTag, " names: ", allNames.size());
		applyFilter();
	}

	/**
	 * Leaves the name (the one in the name field) out of the list; null shows them all.
	 */
	public void filter(String name) {
		excludedName = name;
		applyFilter();
	}

	public void removeItem(String name) {
		// The name is removed from the full list, so it stays gone when the filter changes.
		if (allNames.remove(name)) {
			applyFilter();
		}
	}

	public String getUserName(int position) {
		// A position out of range gives null rather than throwing.
		return (position >= 0 && position < shownNames.size()) ? shownNames.get(position) : null;
	}

	private void applyFilter() {
		shownNames.clear();
		for (String name : allNames) {
			if (!name.equals(excludedName)) {
				shownNames.add(name);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shownNames.size();
	}

	@Override
	public Object getItem(int position) {
		return getUserName(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DropDownItemView item;
		// Only this adapter's own item views are reused.
		if (convertView instanceof DropDownItemView) {
			item = (DropDownItemView) convertView;
		} else {
			item = new DropDownItemView(context, removeListener);
		}
		item.setUserName(getUserName(position));
		return item;
	}
}
