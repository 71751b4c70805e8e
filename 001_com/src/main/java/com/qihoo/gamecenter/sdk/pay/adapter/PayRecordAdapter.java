package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录列表，同一时刻最多展开一条
 */
public class PayRecordAdapter extends BaseAdapter {
	private final Context context;
	private final Intent intent;
	private List<PayRecord> records = new ArrayList<PayRecord>();
	/** 展开的位置，-1 表示没有 */
	private int clickedPosition = -1;
	private View lastClickedView;
	/** 上次查看交易记录时最新记录的时间，比它新的记录突出显示 */
	private long lastBigTime;

	public PayRecordAdapter(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	@SuppressWarnings("unchecked")
	public void setRecords(ArrayList records) {
		this.records = records == null ? new ArrayList<PayRecord>() : new ArrayList<PayRecord>(records);
		notifyDataSetChanged();
	}

	public void setLastBigTime(long time) {
		this.lastBigTime = time;
	}

	public void setClickedPosition(int position) {
		this.clickedPosition = position;
	}

	/**
	 * 上一次展开的条目视图
	 */
	public View getLastClickedView() {
		return lastClickedView;
	}

	public void expand(View view, int position) {
		if (view instanceof PayRecordListItemView && position >= 0 && position < records.size()) {
			PayRecord record = records.get(position);
			((PayRecordListItemView) view).showExpandView(record);
			record.setClicked(true);
		}
		lastClickedView = view;
	}

	public void collapse(View view) {
		if (view instanceof PayRecordListItemView) {
			((PayRecordListItemView) view).hideExpandView();
		}
	}

	public boolean isExpanded(View view) {
		return view instanceof PayRecordListItemView && ((PayRecordListItemView) view).isExpandVisible();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayRecordListItemView itemView = convertView instanceof PayRecordListItemView
				? (PayRecordListItemView) convertView : new PayRecordListItemView(context, intent);
		PayRecord record = records.get(position);
		itemView.bindRecord(record, lastBigTime);
		if (position == clickedPosition) {
			itemView.showExpandView(record);
			lastClickedView = itemView;
		} else {
			itemView.hideExpandView();
			if (lastClickedView == itemView) {
				lastClickedView = null;
			}
		}
		return itemView;
	}
}
