/*
 * Builds a vertical pay-history screen and pages transaction records into a list from a background
 * request. The constructor stacks three parts: an order-type tab bar, a success/fail status bar,
 * and a content area with the list, an empty-state message and a first-page loading line. A tab
 * click changes the filter and calls reload, which goes through loadRecords. That method writes
 * the filter into the shared intent, starts a HistoryRecordTask and hands its result to
 * RecordCallback, which parses the JSON into the shared records list and switches which view is
 * visible. When scrolling stops with the footer in view, the next page is requested from the
 * current record count, and the loading flag keeps a second request from starting while one is
 * pending.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.adapter.PayRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.HistoryRecordTask;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录视图
 */
public class PayRecordView extends LinearLayout implements AbsListView.OnScrollListener {

	/**
	 * The request in flight. loadRecords cancels it before starting another, and its result
	 * listener sets it back to null when a result arrives.
	 */
	private HistoryRecordTask loadTask;

	/**
	 * Shared request parameters. loadRecords writes the status filter and order type into this
	 * intent before each task, so the task sees whatever the tabs hold at that moment.
	 */
	private Intent intent;
	private Context context;
	private PayResources payResources;

	/**
	 * Shown instead of the list when a load yields no records; the callback sets its text to match
	 * the order type.
	 */
	private TextView emptyView;

	// 列表
	private ListView listView;
	// 适配器
	private PayRecordAdapter recordAdapter;
	// 屏幕方向标志
	private boolean isPortrait;

	/**
	 * 消费、充值选项卡
	 */
	private TextView rechargeTab;
	private TextView consumeTab;

	private TextView successTab;
	private TextView failTab;
	private TextView headerTab;

	/**
	 * Footer inside the list, shown while a later page loads. bottomLoadingView sits outside the
	 * list and is the one shown for the first page.
	 */
	private TextView footerLoadingView;

	private TextView bottomLoadingView;

	// 记录
	private ArrayList records;
	/**
	 * 最近一次更新记录的时间
	 */
	private long lastRecordTime = 0L;

	// 是否正在加载
	private boolean loading = false;
	// 是否已经全部加载完成
	private boolean allLoaded = false;

	/**
	 * 交易记录状态过滤器
	 */
	private String statusFilter = "succ";

	/**
	 * 订单类型：1 消费，2 充值
	 */
	private int orderType = 1;

	/**
	 * Handles both tab bars. Order-type tabs switch orderType, status tabs copy their tag into
	 * statusFilter, and any click that gets past the first check restarts loading from the first
	 * page.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the status tabs carry a tag ("succ" or "fail"). The order-type tabs have none,
			// so str becomes the text "null" and never matches the filter, which means clicking
			// them always reloads even when already selected.
			String str = String.valueOf(v.getTag());
			if (statusFilter.equals(str)) {
				return;
			}

			// Clearing the flag lets the reload below pass the loading guard in loadRecords, which
			// then cancels the pending task instead of being ignored.
			if (loading) {
				hideLoading();
			}

			if (v == headerTab) {
				setTabSelected(successTab, false);
				setTabSelected(failTab, false);
			} else if (v == successTab) {
				setTabSelected(successTab, true);
				setTabSelected(failTab, false);
				statusFilter = str;
			} else if (v == failTab) {
				setTabSelected(successTab, false);
				setTabSelected(failTab, true);
				statusFilter = str;
			} else if (v == rechargeTab) {
				setTabSelected(consumeTab, false);
				setTabSelected(rechargeTab, true);
				orderType = 2;
			} else if (v == consumeTab) {
				setTabSelected(rechargeTab, false);
				setTabSelected(consumeTab, true);
				orderType = 1;
			}
			reload();
		}
	};

	private ItemClickListener itemClickListener = new ItemClickListener();

	/**
	 * Keeps at most one row expanded. A click expands a folded row, a click on a different row
	 * folds the one that was open, and a second click on the same row toggles it; each expansion
	 * then scrolls the row into view.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			PayLogger.debug("PayRecordView", " view=", view, " position=", Integer.valueOf(position), " id=", Long.valueOf(id));

			recordAdapter.setClickedPosition(position);

			View lastClickedView = recordAdapter.getLastClickedView();
			PayLogger.debug("PayRecordView", " lastClickedView=", lastClickedView);
			// First time fold state.
			if (lastClickedView == null) {
				recordAdapter.expand(view, position);
				scrollToItem(view, position);
				return;
			}

			// Not first time.
			if (view == lastClickedView) {
				if (recordAdapter.isExpanded(lastClickedView)) {
					recordAdapter.collapse(lastClickedView);
					// -1 records that no row is open after folding the current one.
					recordAdapter.setClickedPosition(-1);
				} else {
					recordAdapter.expand(lastClickedView, position);
					scrollToItem(view, position);
				}
			} else {
				recordAdapter.collapse(lastClickedView);
				recordAdapter.expand(view, position);
				scrollToItem(view, position);
			}
		}
	}


	/**
	 * Builds no children and leaves context, intent and the views null; the tab, list and loading
	 * code all rely on the three-argument constructor.
	 */
	public PayRecordView(Context context) {
		super(context);
	}

	/**
	 * 创建交易记录视图
	 */
	public PayRecordView(Context context, Intent intent, Handler handler) {
		super(context);
		this.context = context;
		this.intent = intent;
		this.payResources = PayResources.getInstance(context);

		// Defaults to portrait when the extra is missing. The flag picks the tab widths and
		// whether the content area gets side padding.
		this.isPortrait = intent.getBooleanExtra("screen_orientation", true);
		this.records = new ArrayList();

		// Children are added in the order of the init calls below, so the order-type bar sits on
		// top, the status bar under it and the content area last.
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 初始化选项卡——充值、消费
		initTabBar();
		// 初始化交易成功/失败状态
		initStatusTabs();
		// 初始化内容区域
		initContent();
	}

	/**
	 * Consume starts with the selected text colour to match orderType 1. The whole bar is hidden
	 * when the session says so, but orderType still starts as consume.
	 */
	private void initTabBar() {
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this.context, 36.0F));
		localLayoutParams.gravity = 1;
		LinearLayout localLinearLayout = new LinearLayout(this.context);
		localLinearLayout.setLayoutParams(localLayoutParams);
		localLinearLayout.setGravity(17);
		localLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		this.payResources.setBackground(localLinearLayout, -1073741690);

		if (UserSession.isRecordTabHidden()) {
			localLinearLayout.setVisibility(View.GONE);
		} else {
			localLinearLayout.setVisibility(View.VISIBLE);
		}
		addView(localLinearLayout);

		// Both order tabs share one params object: 118 by 24 dp in portrait, 126 by 24 dp
		// otherwise, with 10 dp margins on each side.
		LinearLayout.LayoutParams localLayoutParams1;
		if (this.isPortrait) {
			localLayoutParams1 = new LinearLayout.LayoutParams(DisplayUtil.dip2px(this.context, 118.0F), DisplayUtil.dip2px(this.context, 24.0F));
		} else {
			localLayoutParams1 = new LinearLayout.LayoutParams(DisplayUtil.dip2px(this.context, 126.0F), DisplayUtil.dip2px(this.context, 24.0F));
		}
		localLayoutParams1.leftMargin = DisplayUtil.dip2px(this.context, 10.0F);
		localLayoutParams1.rightMargin = DisplayUtil.dip2px(this.context, 10.0F);

		this.consumeTab = new TextView(this.context);
		this.consumeTab.setLayoutParams(localLayoutParams1);
		this.consumeTab.setTextColor(-553960);
		this.consumeTab.setTextSize(1, DisplayUtil.getScaledTextSize(this.context, 13.3F));
		this.consumeTab.setText("消费记录");
		this.consumeTab.setGravity(17);
		this.consumeTab.setOnClickListener(this.tabClickListener);
		localLinearLayout.addView(this.consumeTab);

		// A 1 dp wide, 26 dp tall image separates the two tabs.
		ImageView localView1 = new ImageView(this.context);
		LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(DisplayUtil.dip2px(this.context, 1.0F),
				DisplayUtil.dip2px(this.context, 26.0F));
		localLayoutParams2.gravity = Gravity.CENTER;
		localView1.setLayoutParams(localLayoutParams2);

		localView1.setBackgroundDrawable(this.payResources.getDrawable(1073741959));

		localLinearLayout.addView(localView1);

		this.rechargeTab = new TextView(this.context);
		this.rechargeTab.setLayoutParams(localLayoutParams1);
		this.rechargeTab.setTextColor(-10066330);
		this.rechargeTab.setTextSize(1, DisplayUtil.getScaledTextSize(this.context, 13.3F));
		this.rechargeTab.setText("360币充值记录");
		this.rechargeTab.setGravity(17);
		this.rechargeTab.setBackgroundColor(0);
		this.rechargeTab.setOnClickListener(this.tabClickListener);

		localLinearLayout.addView(this.rechargeTab);
	}

	/**
	 * Success starts with its selected look to match the initial statusFilter "succ", while fail
	 * starts unselected.
	 */
	private void initStatusTabs() {
		LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-1, DisplayUtil.dip2px(this.context, 36.0F));
		localLayoutParams1.gravity = 1;
		LinearLayout localLinearLayout = new LinearLayout(this.context);
		localLinearLayout.setId(PayViewId.MY_PAY_RECORD_ID.ordinal());
		localLinearLayout.setLayoutParams(localLayoutParams1);
		localLinearLayout.setGravity(Gravity.CENTER);
		localLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		localLinearLayout.setPadding(DisplayUtil.dip2px(this.context, 10.0F), 0, DisplayUtil.dip2px(this.context, 10.0F), 0);

		addView(localLinearLayout);

		LinearLayout.LayoutParams localLayoutParams2;
		if (this.isPortrait) {
			localLayoutParams2 = new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(this.context, 118.0F),
					DisplayUtil.dip2px(this.context, 24.0F));
		} else {
			localLayoutParams2 = new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(this.context, 126.0F),
					DisplayUtil.dip2px(this.context, 24.0F));
		}

		this.successTab = new TextView(this.context);
		this.successTab.setLayoutParams(localLayoutParams2);
		this.successTab.setTextColor(-1);
		this.successTab.setTextSize(1, DisplayUtil.getScaledTextSize(this.context, 13.3F));
		this.successTab.setText(StringResolver.getString(StringResolver.StringKey.pay_success_record));
		this.successTab.setGravity(17);

		this.successTab.setBackgroundDrawable(this.payResources.getDrawable(-1073741687));
		this.successTab.setOnClickListener(this.tabClickListener);
		// The tag is the value the click listener copies into statusFilter and loadRecords sends
		// as the Type extra.
		this.successTab.setTag("succ");
		localLinearLayout.addView(this.successTab);

		this.failTab = new TextView(this.context);
		this.failTab.setLayoutParams(localLayoutParams2);
		this.failTab.setTextColor(-553960);
		this.failTab.setTextSize(1, DisplayUtil.getScaledTextSize(this.context, 13.3F));
		this.failTab.setText(StringResolver.getString(StringResolver.StringKey.pay_fail_record));
		this.failTab.setGravity(17);

		this.failTab.setBackgroundDrawable(this.payResources.getDrawable(-1073741686));
		this.failTab.setOnClickListener(this.tabClickListener);
		this.failTab.setTag("fail");
		localLinearLayout.addView(this.failTab);
	}

	/**
	 * The container has zero height with weight 1, so it fills whatever space the two tab bars
	 * leave. Portrait adds 60 dp of padding on each side.
	 */
	private void initContent() {
		LinearLayout localLinearLayout = new LinearLayout(this.context);
		localLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		localLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		localLinearLayout.setGravity(1);
		if (this.isPortrait) {
			localLinearLayout.setPadding(DisplayUtil.dip2px(this.context, 60.0F), 0, DisplayUtil.dip2px(this.context, 60.0F), 0);
		}
		addView(localLinearLayout);
		// The list, empty view and first-page loading line are siblings; the loading and result
		// code switches their visibility so that one stands in place of the others.
		localLinearLayout.addView(createListView());
		localLinearLayout.addView(createEmptyView());
		localLinearLayout.addView(createBottomLoadingView());
	}

	/**
	 * 创建列表视图
	 */
	private View createListView() {
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -1);
		localLayoutParams.leftMargin = DisplayUtil.dip2px(this.context, 10.0F);
		localLayoutParams.rightMargin = DisplayUtil.dip2px(this.context, 10.0F);
		localLayoutParams.bottomMargin = DisplayUtil.dip2px(this.context, 10.0F);
		this.listView = new ListView(this.context);
		this.listView.setLayoutParams(localLayoutParams);
		this.listView.setScrollingCacheEnabled(false);
		this.listView.setFadingEdgeLength(2);
		this.listView.setCacheColorHint(0);
		this.listView.setBackgroundColor(0);
		this.listView.setDividerHeight(0);
		// Hidden until a page with rows arrives.
		this.listView.setVisibility(View.GONE);

		this.payResources.setBackground(this.listView, -1073741654);
		this.listView.setOnScrollListener(this);
		this.listView.setOnItemClickListener(this.itemClickListener);

		LinearLayout localLinearLayout = new LinearLayout(this.context);
		this.footerLoadingView = new TextView(this.context);
		this.footerLoadingView.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dip2px(this.context, 35.0F)));
		this.footerLoadingView.setGravity(17);
		this.footerLoadingView.setText(StringResolver.getString(StringResolver.StringKey.loading_tip));
		this.footerLoadingView.setTextSize(1, 14.0F);
		this.footerLoadingView.setTextColor(-11842745);
		localLinearLayout.addView(this.footerLoadingView);
		// The footer counts as one list position, so its being the last visible position is what
		// triggers the next page in onScrollStateChanged.
		this.listView.addFooterView(localLinearLayout);

		// Receives the shared records list through setRecords, both on each reset to the first
		// page and each time rows arrive.
		this.recordAdapter = new PayRecordAdapter(this.context, this.intent);
		this.listView.setAdapter(this.recordAdapter);
		return this.listView;
	}

	/**
	 * 创建空视图
	 */
	private View createEmptyView() {
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		localLayoutParams.gravity = Gravity.CENTER;
		this.emptyView = new TextView(this.context);
		this.emptyView.setLayoutParams(localLayoutParams);
		this.emptyView.setCompoundDrawablePadding(DisplayUtil.dip2px(this.context, 15.0F));

		this.payResources.setCompoundDrawables(this.emptyView, 0, 1073741991, 0, 0);
		this.emptyView.setTextSize(1, 24.0F);
		this.emptyView.setTextColor(-3429035);
		this.emptyView.setGravity(Gravity.CENTER);
		this.emptyView.setVisibility(View.GONE);
		return this.emptyView;
	}

	/**
	 * 创建底部加载视图
	 */
	private View createBottomLoadingView() {
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dip2px(this.context, 35.0F));
		localLayoutParams.gravity = Gravity.CENTER;
		this.bottomLoadingView = new TextView(this.context);
		this.bottomLoadingView.setLayoutParams(localLayoutParams);
		this.bottomLoadingView.setGravity(Gravity.CENTER);
		this.bottomLoadingView.setText(StringResolver.getString(StringResolver.StringKey.loading_tip));
		this.bottomLoadingView.setTextSize(1, DisplayUtil.getScaledTextSize(this.context, 14.0F));
		this.bottomLoadingView.setTextColor(-11842745);
		return this.bottomLoadingView;
	}

	/**
	 * Order-type tabs only change their text colour. Status tabs also swap their background, with
	 * separate selected and unselected drawables for success and for fail.
	 */
	private void setTabSelected(TextView tabView, boolean selected) {
		if ((tabView == this.consumeTab) || (tabView == this.rechargeTab)) {
			if (selected) {
				tabView.setTextColor(-553960);
			} else {
				tabView.setTextColor(-10066330);
			}
			return;
		}
		if (selected) {
			if (tabView == this.successTab) {
				tabView.setBackgroundDrawable(this.payResources.getDrawable(-1073741687));
			} else if (tabView == this.failTab) {
				tabView.setBackgroundDrawable(this.payResources.getDrawable(-1073741685));
			}
			tabView.setTextColor(-1);
			return;
		}
		if (tabView == this.successTab) {
			tabView.setBackgroundDrawable(this.payResources.getDrawable(-1073741688));
		} else if (tabView == this.failTab) {
			tabView.setBackgroundDrawable(this.payResources.getDrawable(-1073741686));
		}
		tabView.setTextColor(-553960);
	}

	/**
	 * 分页加载，如果起始值为0表示加载第一页，之后加载更多
	 *
	 * @param offset 起始位置
	 */
	public void loadRecords(final int offset) {
		// Ignores calls while a page is loading, so repeated idle scroll events at the bottom
		// start just one request. Tab clicks clear the flag first so they get past this guard.
		if (this.loading) {
			return;
		}
		// Offset 0 starts over: the list is emptied and handed to the adapter, and paging is
		// re-enabled. Any other offset keeps the existing rows and shows the footer.
		if (offset == 0) {
			showLoading(true);
			records.clear();
			recordAdapter.setRecords(records);
			allLoaded = false;
		} else {
			showLoading(false);
		}
		// Captured before the request and given to the adapter only when rows arrive, so the
		// adapter compares rows against the time stored before this load.
		this.lastRecordTime = DisplayUtil.getBigTime(this.context);

		this.intent.putExtra("Type", this.statusFilter);
		intent.putExtra("order_type", String.valueOf(this.orderType));
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
			PayLogger.debug("PayRecordView", "Last load task is interrupted...");
		}
		this.loadTask = new HistoryRecordTask(this.context, offset, this.intent);

		// Clears the task reference once its result arrives, so the next load has nothing to
		// cancel.
		this.loadTask.setListener(new HistoryRecordTask.ResultListener() {
			@Override
			public void onResult(String result) {
				PayRecordView.this.loadTask = null;
			}
		});
		this.loadTask.start(new RecordCallback());
	}

	/**
	 * 重新加载交易记录
	 */
	public void reload() {
		loadRecords(0);
	}

	private void hideLoading() {
		loading = false;
		footerLoadingView.setVisibility(View.GONE);
		bottomLoadingView.setVisibility(View.GONE);
	}

	/**
	 * Setting the flag here is what blocks a second load. For the first page, the list and empty
	 * view are hidden behind the bottom line; for a later page, the footer is shown and the last
	 * position is selected to bring it into view.
	 */
	private void showLoading(boolean initLoad) {
		loading = true;

		if (initLoad) {
			bottomLoadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else {
			footerLoadingView.setVisibility(View.VISIBLE);
			listView.setSelection(listView.getCount());
			return;
		}
	}

	/**
	 * Turns the task's JSON into view state. Failures show the empty view only when no earlier
	 * rows exist, so a failed later page keeps the rows already on screen.
	 */
	private class RecordCallback extends BaseTaskTermination {
		@Override
		public void onResult(String arg0, Context arg1) {
			super.onResult(arg0, arg1);
			onFinish();
			PayLogger.debug("PayRecordView", " Enter callback: result =", arg0);
			JSONObject json = getContent();

			// 无返回数据
			if (json == null) {
				if (records.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
					if (orderType == 2) {
						emptyView.setText(StringResolver.getString(StringResolver.StringKey.no_recharge_record));
					} else {
						emptyView.setText(StringResolver.getString(StringResolver.StringKey.no_consume_record));
					}
					listView.setVisibility(View.GONE);
				}
				return;
			}

			// optInt gives 0 when error_code is absent, so a response without it is treated as
			// success.
			int errCode = json.optInt("error_code");
			PayLogger.debug("PayRecordView", "The pay records request, errorCode=", Integer.valueOf(errCode));

			// 错误码为非零
			if (errCode != 0) {
				// 特定错误码交由ContainerActivity处理
				if ((errCode == 4010201) || (errCode == 4010202) || (errCode == 4009911) || (errCode == 4009912) || (errCode == 4009913) || (errCode == 4009914)) {
					// Collapses each group of codes to its first member, so the container activity
					// receives one of two action codes; for example, 4010202 is sent as 4010201.
					if ((errCode == 4010201) || (errCode == 4010202)) {
						errCode = 4010201;
					} else if ((errCode == 4009911) || (errCode == 4009912) || (errCode == 4009913) || (errCode == 4009914)) {
						errCode = 4009911;
					}
					Intent localIntent = new Intent();
					localIntent.putExtra("action_code", errCode);
					localIntent.setFlags(536870912);
					// Hands these codes to the named activity and returns, without setting the
					// empty view or showing a toast.
					localIntent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
					context.startActivity(localIntent);
					return;
				}

				if (records.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
					if (orderType == 2) {
						emptyView.setText(StringResolver.getString(StringResolver.StringKey.no_recharge_record));
					} else {
						emptyView.setText(StringResolver.getString(StringResolver.StringKey.no_consume_record));
					}
					listView.setVisibility(View.GONE);
				}
				// The toast is shown for any other non-zero code, whether or not rows from earlier
				// pages remain.
				ToastUtil.show(context, StringResolver.getString(StringResolver.StringKey.loading_error_tips), Toast.LENGTH_SHORT, Gravity.BOTTOM);
			} else {
				// 错误码为0
				// 获取总条目数
				int recordTotal = json.optInt("total");
				PayLogger.debug("PayRecordView", "The pay records total =", Integer.valueOf(recordTotal));

				// 总条目为0,即没有交易记录
				if (recordTotal <= 0) {
					emptyView.setVisibility(View.VISIBLE);

					if (orderType == 2) {
						emptyView.setText(StringResolver.getString(StringResolver.StringKey.no_recharge_record));
					} else {
						emptyView.setText(StringResolver.getString(StringResolver.StringKey.no_consume_record));
					}
					listView.setVisibility(View.GONE);
					allLoaded = true;
					return;
				}

				// 保存流水记录
				JSONArray recordArray = json.optJSONArray("records");
				// A missing records array counts as zero rows, so only the records-empty check
				// below reacts to it.
				int recordCount = recordArray == null ? 0 : recordArray.length();
				for (int i = 0; i < recordCount; ++i) {
					// A JSONException from a missing field drops only that row; it is logged and
					// the loop goes on to the next row.
					try {
						JSONObject tmpObj = recordArray.getJSONObject(i);
						if (tmpObj != null) {
							PayRecord record = new PayRecord();
							record.setId(tmpObj.getString("id"));
							// Numeric fields arrive as strings and pass through
							// DisplayUtil.toNumberString before parsing. Created time is parsed as
							// a long; status, success time, amount, coupon and qcoin amounts are
							// parsed as int.
							record.setStatus(Integer.parseInt(DisplayUtil.toNumberString(tmpObj.getString("status"))));
							record.setCreatedTime(Long.parseLong(DisplayUtil.toNumberString(tmpObj.getString("created_time"))));
							record.setSuccessTime(Integer.parseInt(DisplayUtil.toNumberString(tmpObj.getString("success_time"))));
							record.setAmount(Integer.parseInt(DisplayUtil.toNumberString(tmpObj.getString("amount"))));
							record.setPayType(tmpObj.getString("pay_type"));
							record.setPayTypeName(tmpObj.getString("pay_type_name"));
							record.setProductName(tmpObj.getString("product_name"));
							record.setStatusText(tmpObj.getString("status_text"));

							record.setCouponAmount(Integer.parseInt(DisplayUtil.toNumberString(tmpObj.getString("coupon_amount"))));
							record.setQcoinAmount(Integer.parseInt(DisplayUtil.toNumberString(tmpObj.getString("qcoin_amount"))));
							records.add(record);
						}
					} catch (JSONException e) {
						PayLogger.error("PayRecordView", e.toString());
					}
				}

				if (records.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					return;
				}

				// Paging ends once the rows held reach the server total. For example, a total of
				// 25 arriving as pages of 10, 10 and 5 rows gives size 25 >= 25 after the third
				// page, which sets allLoaded.
				if (records.size() >= recordTotal) {
					allLoaded = true;
				}

				recordAdapter.setLastBigTime(lastRecordTime);
				recordAdapter.setRecords(records);
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				// The first row of the whole list, not of this page, is compared with the stored
				// time. If its creation time is newer, it is saved for the next load to read.
				long lastAccess = ((PayRecord) records.get(0)).getCreatedTime();
				if (lastAccess > DisplayUtil.bigTime) {
					DisplayUtil.bigTime = lastAccess;
					DisplayUtil.saveBigTime(context);
				}
				PayLogger.debug("PayRecordView", " time=", Long.valueOf(lastAccess),
						" curbigtime=", Long.valueOf(DisplayUtil.bigTime),
						" lastbigtime=", Long.valueOf(lastRecordTime));
			}
		}

		public void onFinish() {
			// Called first when the task's result arrives, so the loading views are hidden and the
			// loading flag cleared whatever the result was.
			hideLoading();
		}
	}

	/**
	 * State 0 is AbsListView.SCROLL_STATE_IDLE, so paging is checked only when scrolling stops.
	 */
	@Override
	public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
		if (0 != paramInt) {
			return;
		}
		// getCount includes the footer, and the adapter count is the number of rows held, which
		// becomes the next offset. For example, 10 rows plus the footer give count 11; with last
		// visible position 10, this calls loadRecords(10).
		if ((!this.allLoaded) && (paramAbsListView.getLastVisiblePosition() == -1 + paramAbsListView.getCount())) {
			loadRecords(this.recordAdapter.getCount());
		}
	}


	/**
	 * Paging reacts only to scroll-state changes, so this callback does nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * 滚动至指定的条目
	 *
	 * @param item     条目视图
	 * @param position 条目编号
	 */
	public void scrollToItem(View item, int position) {

		// Scrolls only when the row's bottom plus one more row height passes the list bottom. For
		// example, bottom 400, height 80 and list bottom 450 give a 30 px scroll over 500 ms.
		if (item.getBottom() + item.getHeight() > listView.getBottom()) {
			// API level 8 and above use the reflective smooth scroll; older levels instead jump
			// the list to select the row.
			if (Build.VERSION.SDK_INT >= 8) {
				smoothScrollBy(item.getBottom() + item.getHeight() - listView.getBottom(), 500);
			} else {

				listView.setSelection(position);
			}
		}
	}

	/***
	 * 如果是2.2以上用此方法对ListView滚动
	 *
	 * @param distance 滚动距离
	 * @param duration 滚动时长
	 */
	public void smoothScrollBy(int distance, int duration) {
		// The method is looked up on the list's class at run time. Any failure is logged and
		// swallowed, so the list simply does not move.
		try {
			Class log = listView.getClass();
			Method method = log.getMethod("smoothScrollBy", Integer.TYPE, Integer.TYPE);
			method.invoke(listView, Integer.valueOf(distance), Integer.valueOf(duration));
		} catch (SecurityException e) {
			PayLogger.error("PayRecordView", e.toString());
		} catch (NoSuchMethodException e) {
			PayLogger.error("PayRecordView", e.toString());
		} catch (Exception e) {
			PayLogger.error("PayRecordView", e.toString());
		}
	}


}
