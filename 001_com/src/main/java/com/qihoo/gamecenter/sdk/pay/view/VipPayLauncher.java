package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.task.QueryCouponTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.ArrayList;

/**
 * 代金券选择页：列出本次支付可用的代金券，选中的代金券（或不使用代金券）以
 * coupon_id、coupon_amount、coupon_limit 返回给打开本页的页面。
 */
public class VipPayLauncher implements PluginDispatcher.ActivityRunnable {
	private Activity activity;
	private Intent intent;
	private CouponRecordListView listView;
	private TextView tipView;
	/**
	 * Loaded coupons in list order. Item click positions index directly into this list.
	 */
	private final ArrayList<CouponInfo> coupons = new ArrayList<CouponInfo>();

	@Override
	public void run(ActivityControl control, Intent intent) {
		this.activity = (Activity) control;
		this.intent = intent;
		try {
			((ActivityControlHost) this.activity).setActivityControl(new SelectControl(control));
		} catch (Throwable e) {
			PayLogger.error("VipPayLauncher", "error on set control ", e.toString());
		}
	}

	private class SelectControl extends BaseActivityControl {

		SelectControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			activity.setContentView(buildLayout());
			loadCoupons();
		}
	}

	private View buildLayout() {
		int padding = DisplayUtil.dipToPx(activity, 10);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFF5F7F4);
		root.setPadding(padding, 0, padding, padding);

		TextView title = new TextView(activity);
		title.setText("选择代金券");
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dipToPx(activity, 45)));

		tipView = new TextView(activity);
		tipView.setGravity(Gravity.CENTER);
		tipView.setTextColor(0xFF4B4B47);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tipView.setText("加载中...");
		root.addView(tipView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dipToPx(activity, 35)));

		listView = new CouponRecordListView(activity, true);
		// Paging and the unusable toggle are hidden, because this page shows one list only.
		listView.getMoreButton().setVisibility(View.GONE);
		listView.getUnusableToggle().setVisibility(View.GONE);
		// The list stays hidden until coupons arrive. Meanwhile tipView shows loading, failure or
		// empty text.
		listView.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check drops clicks whose position lies past the last coupon, such as
				// the footer.
				if (position >= 0 && position < coupons.size()) {
					selectCoupon(coupons.get(position));
				}
			}
		});
		root.addView(listView);

		TextView noCoupon = new TextView(activity);
		noCoupon.setGravity(Gravity.CENTER);
		noCoupon.setText("不使用代金券");
		noCoupon.setTextColor(0xFFFB6A00);
		noCoupon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		noCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCoupon(null);
			}
		});
		root.addView(noCoupon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dipToPx(activity, 45)));
		return root;
	}

	private void loadCoupons() {
		// Either extra may be null. The task receives them as they are.
		String accessToken = intent.getStringExtra("access_token");
		String qid = intent.getStringExtra("qihoo_user_id");
		new QueryCouponTask(activity, new HttpAsyncTask.ResultCallback() {
			@Override
			public void onComplete(int code, String message, Object result) {
				showCoupons(code, (QueryCouponTask.Result) result);
			}
		}).execute(accessToken, qid, "1", "1", "0");
	}

	private void showCoupons(int code, QueryCouponTask.Result result) {
		// On a non-zero code or a missing result, the list stays hidden and only the failure text
		// shows.
		if (code != 0 || result == null) {
			tipView.setText("代金券加载失败，请稍后重试");
			return;
		}
		String selectedId = intent.getStringExtra("coupon_id");
		coupons.clear();
		for (CouponInfo coupon : result.getCoupons()) {
			// Pre-checks the coupon matching the incoming coupon_id. A missing or empty id checks
			// none.
			coupon.setChecked(!TextUtils.isEmpty(selectedId) && selectedId.equals(coupon.getCouponId()));
			coupons.add(coupon);
		}
		if (coupons.isEmpty()) {
			tipView.setText("暂无可用代金券");
			return;
		}
		tipView.setVisibility(View.GONE);
		listView.getRecordAdapter().setCoupons(coupons);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * 满额不足的代金券不能选择；coupon 为 null 表示不使用代金券
	 */
	private void selectCoupon(CouponInfo coupon) {
		Intent data = new Intent();
		if (coupon != null) {
			long payAmount = DisplayUtil.toLong(intent.getStringExtra("pay_amount"));
			// An empty limit means no threshold, so any pay amount qualifies.
			long limit = TextUtils.isEmpty(coupon.getLimit()) ? 0 : DisplayUtil.toLong(coupon.getLimit());
			if (payAmount < limit) {
				// Amounts are in cents. limit / 100 drops the fen, so a limit of 5050 shows as 50
				// yuan.
				ToastUtil.show(activity, "满" + limit / 100 + "元可用");
				return;
			}
			data.putExtra("coupon_id", coupon.getCouponId());
			data.putExtra("coupon_amount", coupon.getAmount());
			data.putExtra("coupon_limit", coupon.getLimit());
		} else {
			// Empty strings, rather than absent extras, tell the caller that no coupon is used.
			data.putExtra("coupon_id", "");
			data.putExtra("coupon_amount", "");
			data.putExtra("coupon_limit", "");
		}
		// Both choices return RESULT_OK, since choosing no coupon is also a result.
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
