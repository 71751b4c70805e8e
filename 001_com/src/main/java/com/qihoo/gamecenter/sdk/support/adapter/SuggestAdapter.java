/*
 * Supplies a list view with single-line text rows, one per String in the list given at
 * construction.
 */
package com.qihoo.gamecenter.sdk.support.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

import java.util.List;

public class SuggestAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Elements are cast to String when read, so a non-String element throws ClassCastException; a
	 * null list just shows as an empty adapter.
	 */
	private List items;

	public SuggestAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		if (this.items != null) {
			return this.items.size();
		}
		return 0;
	}
	
	/**
	 * Out-of-range positions return null rather than throwing, and getItem passes that null on.
	 */
	public String getItemText(int position)
	{
		if (this.items != null)
		{
			int size = this.items.size();
			if ((size > 0) && (position >= 0) && (position < size))
			{
				return (String) this.items.get(position);
			}
		}
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled views are reused as they are; the cast assumes convertView came from
		// createItemView.
		if (convertView == null)
		{
			convertView = createItemView();
		}
		((TextView) convertView).setText(getItemText(position));
		return convertView;
	}
	
	private View createItemView()
	{
		TextView textView = new TextView(this.context);
		// Rows are 43dp tall; gravity 16 is Gravity.CENTER_VERTICAL, text size unit 1 is dip, and
		// long text is cut in the middle.
		textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this.context, 43.0F)));
		textView.setSingleLine(true);
		textView.setTextColor(0xff333333);
		textView.setTextSize(1, DisplayUtil.scaleFont(this.context, 13.7F));
		textView.setPadding(DisplayUtil.dip2px(this.context, 15.0F), 0, DisplayUtil.dip2px(this.context, 15.0F), 0);
		textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		textView.setGravity(16);
		return textView;
	}
	
	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

}
