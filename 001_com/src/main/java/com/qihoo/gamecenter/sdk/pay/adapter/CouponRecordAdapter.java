package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.view.QiHooWalletRecordListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券列表；可选择时显示选中标记
 */
public class CouponRecordAdapter extends BaseAdapter {
	private final Context context;
	private final boolean selectable;
	private List<CouponInfo> coupons = new ArrayList<CouponInfo>();

	public CouponRecordAdapter(Context context, boolean selectable) {
		this.context = context;
		this.selectable = selectable;
	}

	@SuppressWarnings("unchecked")
	public void setCoupons(ArrayList coupons) {
		this.coupons = coupons == null ? new ArrayList<CouponInfo>() : new ArrayList<CouponInfo>(coupons);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public CouponInfo getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QiHooWalletRecordListItemView itemView = convertView instanceof QiHooWalletRecordListItemView
				? (QiHooWalletRecordListItemView) convertView : new QiHooWalletRecordListItemView(context);
		itemView.bindRecord(coupons.get(position), selectable);
		return itemView;
	}
}
