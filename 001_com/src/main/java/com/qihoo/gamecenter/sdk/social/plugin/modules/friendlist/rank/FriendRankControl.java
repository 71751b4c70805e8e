/*
 * Runs a two-tab ranking screen: tab 0 lists friend rankings and tab 1 the global ranking. Each
 * tab is a ListView with a paging footer and a bottom summary bar. onCreateContentView builds the
 * tabs and a login-hint overlay. onCreateControl then wires lists, adapters and loading views in
 * initViews and calls refreshLoginState, which either shows the overlay or starts
 * TopFriendRankTask and GlobalRankTask. Those tasks receive this control, and its package-private
 * fields (counts, ended and loading flags, rank and countdown text) and append methods are the
 * path results take back in. Reaching the list end or tapping a footer loads the next page, and
 * closing or going back reports an invite count to the host as JSON.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialTextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendItem;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendLayouts;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListEvents;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ListItemFactory;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.EndlessScrollListener;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.BaseControl;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineGlobalLoadingView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingView;
import com.qihoo.gamecenter.sdk.social.plugin.resource.DrawableLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendRankControl extends BaseControl {
	private String title;

	/**
	 * Rows now in the friend adapter, refreshed from getCount after each append; it seeds the rank
	 * numbers of the next page and keeps the friend footer untouched while zero.
	 */
	int friendCount = 0;
	/**
	 * Same as friendCount for the global adapter; updateList shows the global bottom bar once it
	 * is above zero.
	 */
	int globalCount = 0;

	private View friendFooter;
	private View globalFooter;
	View loginHintView;
	private View friendRankBar;
	private View globalRankBar;

	RelativeLayout friendBottomBar;
	RelativeLayout globalBottomBar;

	/**
	 * When true, end-of-scroll paging stops and a footer update posts a removal message instead of
	 * showing the footer.
	 */
	boolean friendEnded = false;
	boolean globalEnded = false;
	/**
	 * Checked by loadFriendRank, loadGlobalRank and loadMoreFriends to refuse a new request while
	 * one is outstanding.
	 */
	boolean friendLoading = false;
	boolean globalLoading = false;

	/**
	 * A myRankState of "0" shows the not-ranked text; otherwise a non-empty myRank must parse as
	 * an integer, and an empty one leaves the rank line as it is.
	 */
	String myRank = "";
	String myRankState = "";
	/**
	 * Read by updateCountdown; an empty value leaves the countdown view untouched.
	 */
	String countdownText = "";
	/**
	 * Compared against 100 when the global footer is tapped; at 100 or more a toast is shown
	 * instead of loading.
	 */
	int globalRankSize = 0;

	OnlineLoadingView friendLoadingView = null;

	OnlineGlobalLoadingView globalLoadingView = null;

	public FriendRankControl(ActivityControl control, Intent intent) {
		super(control, intent);
	}


	private ViewPagerTabView tabView;

	// tab listener;
	private ViewPagerTabView.TabListener tabListener = new ViewPagerTabView.TabListener() {
		@Override
		public void onTabSelected(final int tabIndex, final ViewPagerTabView.TabItem tab) {
			TextView textView = ((TextView) tab.tabView.findViewById(1));
			textView.setTextColor(Color.parseColor("#ff7e00"));
		}

		@Override
		public void onTabUnselected(final int tabIndex, final ViewPagerTabView.TabItem tab) {
			TextView textView = ((TextView) tab.tabView.findViewById(1));
			textView.setTextColor(Color.parseColor("#666666"));
		}
	};

	// tab page

	private ViewPagerTabView.TabItem friendTab;
	ListView friendListView;
	private FriendRankAdapter friendAdapter;

	private ViewPagerTabView.TabItem globalTab;
	ListView globalListView;
	private GlobalFriendRankAdapter globalAdapter;


	/**
	 * One listener object shared by both adapters and cleared in onDestroyControl.
	 */
	private FriendListEvents.ItemActionListener dataCache = new FriendListEvents.ItemActionListener();

	/**
	 * Message 1 removes the friend footer; updateFriendFooter sends it once paging has ended, so
	 * the removal runs on a later pass of this thread's message queue, not inside the caller.
	 */
	private Handler friendFooterHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(final Message msg) {
			if (msg.what == 1) {
				removeFriendFooter();
			}
		}
	};

	/**
	 * Global counterpart of friendFooterHandler, driven by updateGlobalFooter.
	 */
	private Handler globalFooterHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(final Message msg) {
			if (msg.what == 1) {
				removeGlobalFooter();
			}
		}
	};

	protected void onBeforeShow() {
	}

	private void unregisterCloseReceiver() {
		final String TAG = "TopFriendListActivity";
		SocialLog.log(TAG, "unregisterCloseReceiver Entry!");
	}

	@Override
	protected void onAfterShow() {
	}

	@Override
	public void onCreateControl(final Bundle savedInstanceState) {
		FriendsUtils.setupWindow(activity.getWindow());
		super.onCreateControl(savedInstanceState);

		// initViews reads tabView, which onCreateContentView assigns, and it sets the loading
		// views that refreshLoginState uses, so refreshLoginState must stay after it.
		initTitle();
		initViews();
		setTitle(title);

		// Title-bar layout from the factory; its invite button is bound before the layout is added
		// to the title bar.
		View tab = FriendLayouts.LayoutFactory.createLayout(activity);

		this.bindInviteButton(tab);

		addTitleBarView(tab);

		refreshLoginState();
	}

	/**
	 * Tapping the invite image opens the invite-friend function inside the SDK, passing on this
	 * control's screen_orientation extra (true when absent); the callback ignores the returned
	 * data.
	 */
	private void bindInviteButton(View tab) {
		ImageView ivInvite = (ImageView) tab.findViewById(10000072);
		ivInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BY_SDK);
				intent.putExtra("is_in_sdk_call", true);
				intent.putExtra("screen_orientation", FriendRankControl.this.intent.getBooleanExtra("screen_orientation", true));
				FriendsUtils.openWithCallback(activity, intent, new IDispatcherCallback() {

					@Override
					public void onFinished(String data) {
					}
				});
			}
		});
	}

	private void refreshLoginState() {
		// Login is judged only by a non-empty qid; without it the overlay covers both tabs,
		// spinners and bottom bars are hidden, and no request is made.
		boolean login = !TextUtils.isEmpty(AccountInfo.getQid());
		if (!login) {
			loginHintView.setVisibility(View.VISIBLE);
			friendLoadingView.setVisibility(View.GONE);
			globalLoadingView.setVisibility(View.GONE);
			friendBottomBar.setVisibility(View.GONE);
			globalBottomBar.setVisibility(View.GONE);
		} else {
			refreshData();
		}
	}

	private void refreshData() {
		loginHintView.setVisibility(View.GONE);

		// Offline, both tabs show their offline state and no task starts; online, both first pages
		// are requested (more=false) and both spinners started.
		final boolean isConnected = FriendsUtils.isNetworkAvailable(activity);

		if (!isConnected) {
			friendLoadingView.showOffline();
			globalLoadingView.showOffline();
			friendBottomBar.setVisibility(View.GONE);
			globalBottomBar.setVisibility(View.GONE);
		} else {
			loadFriendRank(false);
			loadGlobalRank(false);

			if (friendLoadingView != null) {
				friendLoadingView.startLoading();
			}

			if (globalLoadingView != null) {
				globalLoadingView.startLoading();
			}
		}

	}

	@Override
	public void onDestroyControl() {
		super.onDestroyControl();
		unregisterCloseReceiver();

		// Adapters are destroyed with true and the shared listener is cleared after the base class
		// has torn down.
		if (friendAdapter != null) {
			friendAdapter.destroy(true);
		}

		if (globalAdapter != null) {
			globalAdapter.destroy(true);
		}

		dataCache.clear();
	}

	private void initTitle() {
		// When the activity has no intent the title stays null, and setTitle then receives null.
		if (activity.getIntent() == null) {
			return;
		}
		title = "排行榜";
	}

	private void initViews() {
		// Tab 0 is the friend page and tab 1 the global page, matching the order in which
		// onCreateContentView adds them.
		friendTab = tabView.getTab(0);
		friendListView = (ListView) friendTab.pageView.findViewById(10000016);
		friendAdapter = new FriendRankAdapter(activity, friendListView, 100, intent);
		friendAdapter.setListener(dataCache);
		// The footer is added before setAdapter, since ListView on older Android releases accepts
		// footers only before an adapter is set.
		initFriendFooter();

		friendListView.setAdapter(friendAdapter);

		// Reaching the bottom pages the friend list unless it has ended; loadMoreFriends also
		// refuses while a request is in flight.
		friendListView.setOnScrollListener(new EndlessScrollListener(friendAdapter) {
			@Override
			protected void onReachEnd() {
				if (!friendEnded) {
					loadMoreFriends();
				}
			}
		});

		globalTab = tabView.getTab(1);
		globalListView = (ListView) globalTab.pageView.findViewById(20000016);
		globalAdapter = new GlobalFriendRankAdapter(activity, globalListView, 100,
				intent);
		globalAdapter.setListener(dataCache);
		initGlobalFooter();

		globalListView.setAdapter(globalAdapter);
		// Here only globalEnded is checked; loadGlobalRank then drops the call while globalLoading
		// is set.
		globalListView.setOnScrollListener(new EndlessScrollListener(globalAdapter) {
			@Override
			protected void onReachEnd() {
				if (!globalEnded) {
					loadMoreGlobal();
				}
			}
		});

		// Row taps need network; tapping the highlighted row clears the highlight and tapping any
		// other row moves it there, e.g. highlight on A, tap A gives none, tap B gives B, then the
		// list redraws.
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!FriendsUtils
						.checkNetwork(activity, StringResolver.get(StringResolver.StringKey.network_not_connected), null)) {
					SocialLog.log("TopFriendListActivity", "net work inavailable return");
					return;
				}
				FriendRankAdapter.ViewHolder vh = friendAdapter.getHolder(view);
				String qid = friendAdapter.getHighlightQid();
				if (!TextUtils.isEmpty(qid) && qid.equals(vh.item.qid)) {
					friendAdapter.setHighlightQid(null);
				} else {
					friendAdapter.setHighlightQid(vh.item.qid);
				}
				friendAdapter.notifyDataSetChanged();
			}
		});

		// Same highlight toggle for the global list.
		globalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!FriendsUtils
						.checkNetwork(activity, StringResolver.get(StringResolver.StringKey.network_not_connected), null)) {
					SocialLog.log("TopFriendListActivity", "net work inavailable return");
					return;
				}
				GlobalFriendRankAdapter.ViewHolder vh = globalAdapter.getHolder(view);
				String qid = globalAdapter.getHighlightQid();
				if (!TextUtils.isEmpty(qid) && qid.equals(vh.item.qid)) {
					globalAdapter.setHighlightQid(null);
				} else {
					globalAdapter.setHighlightQid(vh.item.qid);
				}
				globalAdapter.notifyDataSetChanged();
			}
		});

		// Loading views are looked up after the lists are wired; refreshLoginState and refreshData
		// depend on them being set.
		friendLoadingView = (OnlineLoadingView) friendTab.pageView.findViewById(10000021);
		globalLoadingView = (OnlineGlobalLoadingView) globalTab.pageView
				.findViewById(20000021);

		friendLoadingView.reset();
		globalLoadingView.reset();

		// Retry reloads the first page of that tab.
		friendLoadingView.setOnClickListener(new OnlineLoadingView.LoadingListener() {
			@Override
			public void onRetry() {
				loadFriendRank(false);
			}
		});

		globalLoadingView.setOnClickListener(new OnlineGlobalLoadingView.LoadingListener() {
			@Override
			public void onRetry() {
				loadGlobalRank(false);
			}
		});
	}

	/**
	 * Without network no footer is created, leaving friendFooter null so each later footer update
	 * and removal returns early.
	 */
	private void initFriendFooter() {
		boolean isNetConnect = FriendsUtils.checkNetwork(activity,
				StringResolver.get(StringResolver.StringKey.network_not_connected), null);
		if (!isNetConnect) {
			SocialLog.log("TopFriendListActivity", "net work inavailable return");
			return;
		}
		friendFooter = FriendLayouts.LayoutFactory.createFriendFooter(activity);
		friendListView.addFooterView(friendFooter);
		// Tapping retry shows the spinner at once and starts the load 500 ms later through the
		// tapped view's post queue.
		friendFooter.findViewById(10000034).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				updateFriendFooter(true, true);
				v.postDelayed(new Runnable() {
					public void run() {
						loadMoreFriends();
					}
				}, 500);
			}
		});
		// With friendCount still 0 this call returns before touching visibility.
		updateFriendFooter(false, false);
	}

	private void initGlobalFooter() {

		boolean isNetConnect = FriendsUtils.checkNetwork(activity,
				StringResolver.get(StringResolver.StringKey.network_not_connected), null);
		if (!isNetConnect) {
			SocialLog.log("TopFriendListActivity", "net work inavailable return");
			return;
		}
		globalFooter = ListItemFactory.ItemViewFactory.createGlobalFooter(activity);
		globalListView.addFooterView(globalFooter);
		globalFooter.findViewById(20000034).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// At globalRankSize 100 or more a toast replaces the load, so the global list is
				// not paged past that point.
				if (globalRankSize >= 100) {
					ToastUtil.showToast(activity,"前100名是你前进的动力，后面的不给你看咯～", 1, Gravity.BOTTOM);
					return;
				} else {
					updateGlobalFooter(true, true);
					v.postDelayed(new Runnable() {
						public void run() {
							loadMoreGlobal();
						}
					}, 500);
				}
			}
		});
		updateGlobalFooter(false, false);
	}

	/**
	 * show=false hides the footer; show=true makes it visible with the spinner when loading and
	 * the retry view otherwise. Nothing happens before the footer exists or while the list is
	 * empty, and once friendEnded is set a removal message is posted instead.
	 */
	void updateFriendFooter(final boolean show, final boolean loading) {
		if (friendFooter == null) {
			return;
		}
		if (friendCount <= 0 || friendListView == null) {
			return;
		}
		if (friendEnded && friendFooterHandler != null) {
			friendFooterHandler.sendEmptyMessage(1);
			return;
		}

		if (show) {
			friendFooter.setVisibility(View.VISIBLE);
			View loading_view = friendFooter.findViewById(10000030);
			View retry_view = friendFooter.findViewById(10000033);
			loading_view.setVisibility(loading ? View.VISIBLE : View.GONE);
			retry_view.setVisibility(loading ? View.GONE : View.VISIBLE);
		} else {
			friendFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as updateFriendFooter, except it does not wait for the global list to have rows.
	 */
	final void updateGlobalFooter(final boolean show, final boolean loading) {
		if (globalFooter == null) {
			return;
		}
		if (globalListView == null) {
			return;
		}
		if (globalEnded && globalFooterHandler != null) {
			globalFooterHandler.sendEmptyMessage(1);
			return;
		}

		if (show) {
			globalFooter.setVisibility(View.VISIBLE);
			View loading_view = globalFooter.findViewById(20000030);
			View retry_view = globalFooter.findViewById(20000033);

			loading_view.setVisibility(loading ? View.VISIBLE : View.GONE);
			retry_view.setVisibility(loading ? View.GONE : View.VISIBLE);
		} else {
			globalFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the loading footer before asking for the next page (more=true).
	 */
	private void loadMoreFriends() {
		if (friendLoading) {
			return;
		}

		updateFriendFooter(true, true);
		loadFriendRank(true);
	}

	private void loadMoreGlobal() {
		if (globalEnded) {
			return;
		}

		updateGlobalFooter(true, true);
		loadGlobalRank(true);
	}

	private void removeFriendFooter() {
		if (friendFooter == null) {
			return;
		}
		if (friendListView == null) {
			return;
		}
		friendListView.removeFooterView(friendFooter);
	}

	private void removeGlobalFooter() {
		if (globalFooter == null) {
			return;
		}
		if (globalListView == null) {
			return;
		}
		globalListView.removeFooterView(globalFooter);
	}

	/**
	 * The task receives this control and a flag telling whether to fetch the next page or the
	 * first one.
	 */
	private void loadFriendRank(final boolean more) {
		if (friendLoading) {
			return;
		}

		new TopFriendRankTask(this, more).execute();
	}

	private void loadGlobalRank(final boolean more) {
		if (globalLoading) {
			return;
		}

		new GlobalRankTask(this, more).execute();
	}

	/**
	 * Shows the bottom bar of each tab once its list has rows, and refreshes the footers.
	 */
	void updateList() {
		if (friendCount > 0) {
			friendBottomBar.setVisibility(View.VISIBLE);
			updateFriendFooter(false, false);
		}
		if (globalCount > 0) {
			globalBottomBar.setVisibility(View.VISIBLE);
			updateGlobalFooter(false, false);
		}
	}

	/**
	 * Numbers new rows after those already shown: with friendCount 20 and three items, the ranks
	 * are 21, 22 and 23. A null entry still uses its slot in the numbering. The count is then
	 * re-read from the adapter, and the countdown text is refreshed.
	 */
	void appendFriendRank(final List<FriendItem> items) {
		if (items == null) {
			return;
		}

		for (int i = 0; i < items.size(); i++) {
			FriendItem item = items.get(i);
			if (item != null) {
				item.rank = friendCount + i + 1;
			}
		}

		friendAdapter.addItems(items);
		friendCount = friendAdapter.getCount();
		friendAdapter.notifyDataSetChanged();
		updateCountdown();
	}

	/**
	 * countdownText must hold days, hours and minutes with their markers in that order, and each
	 * split keeps the number before its marker. Example: 2天3小时15分钟 gives arr1[0]=2, arr2[0]=3 and
	 * arr3[0]=15, each shown in orange.
	 */
	private void updateCountdown() {
		TextView view = (TextView) friendRankBar.findViewById(10000075);
		if (!countdownText.equals("")) {
			String[] arr1, arr2, arr3;
			arr1 = countdownText.split("天");
			arr2 = arr1[1].split("小时");
			arr3 = arr2[1].split("分钟");


			view.setText(Html.fromHtml(String.format("好友排行数据将在 <font color=\"#ff7e00\">%s</font>天<font color=\"#ff7e00\">%s</font>小时<font color=\"#ff7e00\">%s</font>分钟 后重置", arr1[0], arr2[0], arr3[0])));
		}
	}

	/**
	 * Same numbering as appendFriendRank, then refreshes the user's rank line.
	 */
	void appendGlobalRank(final List<FriendItem> items) {
		if (items == null) {
			return;
		}

		for (int i = 0; i < items.size(); i++) {
			FriendItem item = items.get(i);
			if (item != null) {
				item.rank = globalCount + i + 1;
			}
		}

		globalAdapter.addItems(items);
		globalCount = globalAdapter.getCount();
		globalAdapter.notifyDataSetChanged();
		updateMyRank();
	}

	/**
	 * State "0" shows the not-ranked text. Otherwise myRank is parsed and shown as No.<rank>,
	 * followed by a remark picked by band: 1-3, 4-10, 11-20, 21-50, 51-100, and above 100 the
	 * not-ranked text. Example: 15 falls in the 11-20 band.
	 */
	private void updateMyRank() {
		TextView view = (TextView) globalRankBar.findViewById(20000062);
		if (myRankState.equals("0")) {
			view.setText("您尚未上榜，继续努力吧～");
		} else if (!myRank.equals("")) {
			int rank = Integer.parseInt(myRank);
			String des = "";
			view.setText(Html.fromHtml(String.format("您的排名：<font color=\"#ff7e00\">%s</font>", "No."+myRank)));
			if (rank <= 3) {
				des = " 狂拽酷炫吊炸天！";
			} else if (rank <= 10) {
				des = " 你这么厉害，你爸妈知道吗？！";
			} else if (rank <= 20) {
				des = " 距离绝世高手，只差一步啦～";
			} else if (rank <= 50) {
				des = " 小有成就，不能松懈哦～";
			} else if (rank <= 100) {
				des = " 还不错，向前冲吧！";
			} else {
				des = " 您尚未上榜，继续努力吧～";
			}
			view.append(des);
		}

	}

	@Override
	public void onRestartControl() {
		super.onRestartControl();

		// Counts reset with the adapters so the next appended page is numbered from 1 again; the
		// bars stay hidden until updateList sees rows.
		friendCount = 0;
		globalCount = 0;

		friendAdapter.clearAll(true);
		globalAdapter.clearAll(true);

		friendBottomBar.setVisibility(View.GONE);
		globalBottomBar.setVisibility(View.GONE);

		refreshLoginState();
	}

	@Override
	public void onResumeControl() {
		super.onResumeControl();
	}

	@Override
	protected void onCloseControl() {
		// Close and back both report the result to the host before the base class handles the
		// event.
		notifyResult();
		super.onCloseControl();
	}

	@Override
	public void onBackPressedControl() {
		notifyResult();
		super.onBackPressedControl();
	}

	/**
	 * The preset JSON string is sent if building the object throws, so the host gets one callback
	 * per call, e.g. {"errno":0,"errmsg":"finish","invite_count":3}.
	 */
	private void notifyResult() {
		int inviteCount = 0;
		String retData = "{\"errno\":0, \"errmsg\":\"finish\"}";
		try {
			if (globalAdapter != null) {
				// invite_count is whatever getInviteCount returns, or 0 when there is no global
				// adapter.
				inviteCount = globalAdapter.getInviteCount();
			}
			JSONObject jo = new JSONObject();
			jo.put("errno", 0);
			jo.put("errmsg", "finish");
			jo.put("invite_count", inviteCount);
			retData = jo.toString();
		} catch (Throwable e) {
			SocialLog.logWarnWithError("TopFriendListActivity", "notifyResult error!", e);
			e.printStackTrace();
		}
		((ActivityControlHost) activity).execCallback(retData);
	}

	/**
	 * Turns {"data":{"all":[...]}} into {"data":[...]}; if the input is not JSON, has no data
	 * object, or has no all array, it comes back unchanged.
	 */
	String extractRankData(final String data) {
		String newData = data;
		try {
			JSONObject jo = new JSONObject(data);
			JSONObject data_jo = jo.getJSONObject("data");
			if (data_jo != null) {
				JSONArray array = data_jo.optJSONArray("all");
				if (array != null) {
					JSONObject jo1 = new JSONObject();
					jo1.put("data", array);
					newData = jo1.toString();
				}
			}
		} catch (Exception e) {
		}
		return newData;
	}

	private View createFriendTab(final Context context) {

		{
			// Vertical column: the list frame has weight 1, so it takes the height left after the
			// 40 dp bottom bar, which stays hidden until updateList finds rows.
			LinearLayout tab = new LinearLayout(context);
			{
				android.view.ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				tab.setLayoutParams(lp);
				tab.setOrientation(LinearLayout.VERTICAL);
			}
			{
				FrameLayout frame = new FrameLayout(context);
				{
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
					frame.setLayoutParams(lp);
				}
				tab.addView(frame);
				frame.addView(FriendLayouts.LayoutFactory.createFriendList(context));
			}

			{
				friendBottomBar = new RelativeLayout(context);
				{
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							FriendsUtils.dpToPx(context, 40));
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					friendBottomBar.setLayoutParams(lp);
				}
				tab.addView(friendBottomBar);

				// friendRankBar is kept in a field because updateCountdown writes into it.
				friendRankBar = FriendLayouts.LayoutFactory.createFriendRankBar(context);
				friendBottomBar.addView(friendRankBar);

				friendBottomBar.setVisibility(View.GONE);
			}
			return tab;
		}
	}

	private View createGlobalTab(final Context context) {
		{
			LinearLayout tab = new LinearLayout(context);
			{
				android.view.ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				tab.setLayoutParams(lp);
				tab.setOrientation(LinearLayout.VERTICAL);
			}

			{
				FrameLayout frame = new FrameLayout(context);
				{
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
					frame.setLayoutParams(lp);
				}
				tab.addView(frame);
				frame.addView(ListItemFactory.ItemViewFactory.createGlobalList(context));
			}

			{
				globalBottomBar = new RelativeLayout(context);
				{
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							FriendsUtils.dpToPx(context, 40));
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					globalBottomBar.setLayoutParams(lp);
				}
				tab.addView(globalBottomBar);

				// globalRankBar is kept in a field because updateMyRank fills its rank line.
				globalRankBar = ListItemFactory.ItemViewFactory.createGlobalRankBar(context);
				globalBottomBar.addView(globalRankBar);

				globalBottomBar.setVisibility(View.GONE);
			}
			return tab;
		}
	}

	@Override
	protected View onCreateContentView(final Context context) {
		{
			// The root stacks the tab view and then the login overlay, so the overlay, when
			// visible, covers the tabs.
			RelativeLayout root = new RelativeLayout(context);
			{
				root.setBackgroundColor(Color.WHITE);
			}

			{
				tabView = new ViewPagerTabView(context, 0, tabListener);
				{
					// The friend tab is added first and the global tab second; initViews relies on
					// indices 0 and 1.
					ViewPagerTabView.TabItem tab = new ViewPagerTabView.TabItem(createTabTitle(context, "好友排行"), createFriendTab(context));
					tabView.addTab(tab);
				}
				{
					ViewPagerTabView.TabItem tab = new ViewPagerTabView.TabItem(createTabTitle(context, "全球排行"), createGlobalTab(context));
					tabView.addTab(tab);
				}
				tabView.build();
				tabView.selectTab(0);
				root.addView(tabView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
			}

			{
				// The overlay starts hidden; refreshLoginState shows it when no qid is present,
				// and refreshData hides it.
				RelativeLayout notLogin = new RelativeLayout(context);
				{
					notLogin.setId(10000019);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					notLogin.setLayoutParams(lp);
				}
				notLogin.setBackgroundColor(Color.parseColor("#e5e5e5"));
				notLogin.setVisibility(View.GONE);
				root.addView(notLogin);

				TextView txtHint = new TextView(context);
				{
					txtHint.setId(10000020);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
					lp.topMargin = FriendsUtils.dpToPx(context, 136.6f);
					txtHint.setLayoutParams(lp);
				}
				int dp20 = FriendsUtils.dpToPx(context, 20);
				txtHint.setCompoundDrawablePadding(dp20);
				DrawableLoader.getInstance(context).setCompoundDrawables(txtHint, 0, 0x40000003, 0, 0);
				txtHint.setGravity(Gravity.CENTER_HORIZONTAL);
				txtHint.setText("您还没有登录，不能邀请好友");
				txtHint.setTextColor(Color.parseColor("#FF666666"));
				txtHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialTextSizes.loginHintTextSize);
				notLogin.addView(txtHint);

				loginHintView = notLogin;
			}

			return root;
		}
	}

	private View createTabTitle(final Context context, final String title) {
		{
			FrameLayout frame = new FrameLayout(context);
			{
				TextView tab = new TextView(context);
				// Id 1 is what tabListener looks up to recolor the title.
				tab.setId(1);
				{
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER;
					tab.setLayoutParams(lp);
				}
				tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialTextSizes.tabTextSize);
				tab.setTextColor(Color.parseColor("#666666"));
				tab.setText(title);
				frame.addView(tab);
			}
			return frame;
		}
	}
}
