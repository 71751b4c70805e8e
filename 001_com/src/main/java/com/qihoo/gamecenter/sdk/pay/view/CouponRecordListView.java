package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.adapter.CouponRecordAdapter;

/**
 * 代金券列表，底部依次为加载中、加载更多、没有更多、显示不可用代金券
 */
public class CouponRecordListView extends ListView {
	private final CouponRecordAdapter recordAdapter;
	private final TextView loadingFooter;
	private final TextView moreButton;
	private final TextView noMoreText;
	private final TextView unusableToggle;

	/**
	 * selectable 为 true 时代金券可选择（显示选中标记）
	 */
	public CouponRecordListView(Context context, boolean selectable) {
		super(context);
		// Height 0 with weight 1 fills whatever space is left in a vertical LinearLayout parent.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F));
		setCacheColorHint(0);
		setDivider(null);
		// setDivider(null) resets the divider height to 0, so the height must be set after it.
		// Items are then separated by 8dp of empty space.
		setDividerHeight(DisplayUtil.dipToPx(context, 8));
		// A transparent selector, so tapping an item shows no highlight.
		setSelector(new android.graphics.drawable.ColorDrawable(0));

		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		// Loading and no-more start hidden, so at first the footer shows only "load more" and the
		// unusable toggle.
		loadingFooter = createFooterText(context, "加载中...", 0xFF4B4B47);
		loadingFooter.setVisibility(View.GONE);
		moreButton = createFooterText(context, "加载更多", 0xFFFB6A00);
		noMoreText = createFooterText(context, "", 0xFF999999);
		noMoreText.setVisibility(View.GONE);
		unusableToggle = createFooterText(context, "显示不可用代金券", 0xFFFB6A00);
		footer.addView(loadingFooter);
		footer.addView(moreButton);
		footer.addView(noMoreText);
		footer.addView(unusableToggle);
		// Added as not selectable, so the list's item click listener is not called for the footer.
		// Its rows take their own clicks.
		addFooterView(footer, null, false);

		// The adapter is set after the footer is added, because older platform versions reject
		// footers added once an adapter is set.
		recordAdapter = new CouponRecordAdapter(context, selectable);
		setAdapter(recordAdapter);
	}

	private static TextView createFooterText(Context context, String text, int color) {
		TextView view = new TextView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dipToPx(context, 35)));
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		return view;
	}

	public CouponRecordAdapter getRecordAdapter() {
		return recordAdapter;
	}

	public TextView getLoadingFooter() {
		return loadingFooter;
	}

	public TextView getMoreButton() {
		return moreButton;
	}

	public TextView getNoMoreText() {
		return noMoreText;
	}

	public TextView getUnusableToggle() {
		return unusableToggle;
	}
}
