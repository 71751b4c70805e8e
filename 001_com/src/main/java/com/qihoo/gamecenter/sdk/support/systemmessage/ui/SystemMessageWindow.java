package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.GetSysMsgListTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings({ "unused", "deprecation", "rawtypes", "unchecked" })
public class SystemMessageWindow extends FrameLayout {
	private String lastRequestId;
	private int contentHeight;
	private int contentWidth;
	private ImageView closeButton;
	private CloseListener closeListener;
	private ListView listView;
	private TextView countView;
	private ProgressView progressView;
	private TextView errorView;
	private TextView retryView;
	private TextView readAllView;
	private View emptyView;
	private SystemMessageListFooterView footerView;
	private MessageAdapter adapter;
	private int unreadCount = 0;
	private boolean hasMore = false;
	// true while a load of more messages waits for its answer
	private boolean loadingMore = false;

	public SystemMessageWindow(final Context context,CloseListener listener) {
		super(context);
		this.closeListener = listener;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (closeButton == v) {
				if (closeListener != null)
					closeListener.onCloseRequested();
			} else if (readAllView == v)
				markAllRead();
			else if (retryView==v)
				loadMessages();
		}
	};

	public void show() {
		adapter = new MessageAdapter(getContext(), new MessageAdapter.MessageActionListener() {

			@Override
			public void onMessageRead(String id) {
				decrementUnread();
				++newReadCount;
			}

			@Override
			public void onDetailClick(String id) {
				openBbsPage(id);

			}

			@Override
			public void onShareClick(String slot, String img) {
				dispatchLocalSlot(slot, img);
			}
		});
		initViews();
		bindListeners();
		SystemMessageManager.getInstance(getContext()).setListShowing(true);
	}

	public void setExpandMsg(String msgId) {
		this.adapter.setSelectedId(msgId);
	}

	public void loadMessages() {
		if (!ConnectionTools.isNetworkAvailable(mContext)) {
			ToastUtil.show(mContext, "无法连接到网络，请检查您的手机网络设置！");
			return;
		}
		// 首先获取下最新消息
		showLoading();
		new GetSysMsgListTask(mContext, new HttpAsyncTask.ResultCallback<GetSysMsgListTask.SysMsgListResult>() {
			@Override
			public void onResult(int code, String msg, GetSysMsgListTask.SysMsgListResult r) {
				List messages = null;
				int newCount = 0;
				if (r != null) {
					if (r.needsLogin()) {
						showError("需要重新登陆~");
						return;
					}
					messages = r.getMessages();
					lastRequestId = r.getLastMsgId();
					newCount = r.getNewCount();
					unreadTotal = newCount;
					String id = adapter.getSelectedId();
					if (!TextUtils.isEmpty(id) && r.getUnreadIds().contains(id))
						--newCount;
					updateUnreadCount(messages.size(),newCount);
					hasMore = r.hasMore();
				}
				if (messages != null && messages.size() > 0) {
					showList();
					updateAdapter(messages);
					if (!hasMore) {
						listView.removeFooterView(footerView);
					} else {
						final Handler h = getHandler();
						if (null != h) {
							h.post(new Runnable() {

								@Override
								public void run() {
									checkLoadMore();
								}
							});
						}

					}
				} else
					showEmpty();
			}
		}).execute(UserSession.getUserId(), null, "0");
	}

	private int unreadTotal = 0;
	private int newReadCount = 0;

	public void close() {
		if (adapter != null)
			SystemMessageManager.getInstance(mContext).reportReadedMsgIds(adapter.getReadIds());
		SystemMessageManager.getInstance(mContext).setListShowing(false);
		HashMap<String, String> report = new HashMap<String, String>();
		report.put("system_message_unread_message_count", unreadTotal+"");
		report.put("system_message_new_read_message_count", newReadCount+"");
		QHStatDo.event(getContext(), "360sdk_system_message_ui_close", report);
	}

	private void loadMore() {
		if (!hasMore || loadingMore)
			return;
		if (!ConnectionTools.isNetworkAvailable(mContext)) {
			footerView.showLoadMore();
			return;
		}
		footerView.showLoading();
		loadingMore = true;
		new GetSysMsgListTask(mContext, new HttpAsyncTask.ResultCallback<GetSysMsgListTask.SysMsgListResult>() {

			@Override
			public void onResult(int code, String msg, GetSysMsgListTask.SysMsgListResult r) {
				loadingMore = false;
				List messages = null;
				if (r != null) {
					if (r.needsLogin()) {
						showError("需要重新登陆~");
						return;
					}
					messages = r.getMessages();
					lastRequestId = r.getLastMsgId();
					hasMore = r.hasMore();
					int newCount = r.getNewCount();
					unreadTotal += newCount;
					if (messages.size() > 0) {
						updateUnreadCount(adapter.getCount()+messages.size(), unreadCount + newCount);
					}
				}
				if (messages != null && messages.size() > 0) {
					adapter.addMessages(messages);
					adapter.notifyDataSetChanged();
				} else {
					footerView.showLoadMore();
				}
				if (!hasMore) {
					listView.removeFooterView(footerView);
				} else if (messages != null && messages.size() > 0) {
					final Handler h = getHandler();
					if (null != h) {
						h.post(new Runnable() {

							@Override
							public void run() {
								checkLoadMore();
							}
						});
					}

				}
			}
		}).execute(UserSession.getUserId(), lastRequestId, "0");
	}

	private void updateAdapter(List messages) {
		adapter.clear();
		adapter.addMessages(messages);
		adapter.notifyDataSetChanged();
	}

	private void initViews() {
		Context context = getContext();
		setBackgroundColor(0x40000000);
		RelativeLayout rl = new RelativeLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(lp);
		addView(rl);
		rl.setBackgroundColor(0);
		View contentLayout = createContentLayout(context);
		rl.addView(contentLayout);
		View closeButton = createCloseButton(context);
		rl.addView(closeButton);

		progressView = new ProgressView(context);
		LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		progressView.setLayoutParams(flp);
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setViewTips(StringResolver.getString(StringResolver.StringKey.loading_tip));
		addView(progressView);
		showEmpty();
	}

	private void bindListeners() {
		closeButton.setOnClickListener(clickListener);
		readAllView.setOnClickListener(clickListener);
		retryView.setOnClickListener(clickListener);
	}

	private View createCloseButton(Context context) {
		closeButton = new ImageView(context);
		int buttonWidth = DisplayUtil.dip2px(context, 41f);
		int parentWidth = this.getWidth();
		int pTop = (getHeight() - contentHeight) / 2;
		int topOffset = pTop - buttonWidth / 2;
		if (topOffset < 0)
			topOffset = 0;
		int rightOffset = (parentWidth - contentWidth) / 2 - buttonWidth / 4;
		if (rightOffset < 0)
			rightOffset = 0;
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.MATCH_PARENT);
		rp.topMargin = topOffset;
		rp.rightMargin = rightOffset;
		closeButton.setLayoutParams(rp);

		SkinManager.getInstance(context).setStateImage(closeButton, 0x4000BD, 0x4000BE, 0x4000BE);
		closeButton.setOnClickListener(clickListener);

		return closeButton;
	}

	private View createContentLayout(Context context) {
		int width = getWidth();
		int height = getHeight();
		SupportLogger.info("SystemMessageWindow", "new width = ", width, " height = ", height);
		int pw = DisplayUtil.dip2px(context, 10f);
		contentWidth = width - pw - pw;
		contentHeight = contentWidth * 990 / 640;
		int delta = DisplayUtil.dip2px(context, 40f);
		if (contentHeight > height - delta) {
			contentHeight = height - delta;
			contentWidth = (int) (contentHeight * 0.64646465f);
		}
		SupportLogger.info("SystemMessageWindow", "", contentWidth, "", contentHeight);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
		lp.topMargin = (height - contentHeight) / 2;
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
		RelativeLayout root = new RelativeLayout(context);
		root.setLayoutParams(lp);

		LinearLayout content = new LinearLayout(context);
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(clp);

		View header = createHeader(context);
		content.addView(header);

		LinearLayout listLayout = new LinearLayout(context);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		listLayout.setLayoutParams(llp);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		SkinManager.getInstance(context).loadBackground(listLayout, 0xC000BB);
		View listContent = createListLayout(context);
		listLayout.addView(listContent);

		View readAllView = createReadAllButton(context);
		listLayout.addView(readAllView);
		content.addView(listLayout);

		root.addView(content);

		return root;
	}

	private View createHeader(Context context) {
		LinearLayout header = new LinearLayout(context);
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(context, 45f));
		SkinManager.getInstance(context).loadBackground(header, 0xC000BC);
		header.setLayoutParams(headerLayoutParams);
		header.setOrientation(LinearLayout.VERTICAL);

		// 标题
		TextView title = new TextView(context);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.topMargin = DisplayUtil.dip2px(context, 3f);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		title.setLayoutParams(llp);
		title.setIncludeFontPadding(false);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 19));
		title.setTextColor(0xff333333);
		title.setText("");
		header.addView(title);

		TextView countView = new TextView(context);
		LinearLayout.LayoutParams countlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		countlp.topMargin = DisplayUtil.dip2px(context, 3f);
		countlp.gravity = Gravity.CENTER_HORIZONTAL;
		countView.setLayoutParams(countlp);
		countView.setIncludeFontPadding(false);
		countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 10));
		countView.setTextColor(0xffc85500);
		this.countView = countView;
		header.addView(this.countView);
		return header;
	}

	private View createListLayout(final Context context) {
		FrameLayout listLayout = new FrameLayout(context);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(context, 0f));
		llp.weight = 1f;
		listLayout.setLayoutParams(llp);

		emptyView = createEmptyView(context);
		listLayout.addView(emptyView);

		errorView = createErrorView(context);
		listLayout.addView(errorView);

		listView = new ListView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp.topMargin = DisplayUtil.dip2px(context, 10f);
		listView.setLayoutParams(lp);
		listView.setDividerHeight(0);
		listView.setFooterDividersEnabled(false);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setBackgroundDrawable(new ColorDrawable(0xffffffff));

		// 加载更多
		footerView = new SystemMessageListFooterView(context, LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(context, 45f));
		footerView.setCallback(new SystemMessageListFooterView.LoadMoreCallback() {
			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean nearBottom = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState
						&& nearBottom) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (totalItemCount < firstVisibleItem + visibleItemCount + 5) {
					nearBottom = true;
				} else {
					nearBottom = false;
				}
			}
		});
		listLayout.addView(listView);
		return listLayout;
	}

	private View createEmptyView(Context context) {
		LinearLayout emptyLayout = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		emptyLayout.setLayoutParams(lp);
		emptyLayout.setOrientation(LinearLayout.VERTICAL);
		emptyLayout.setGravity(Gravity.CENTER);

		TextView textView = new TextView(context);
		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(tlp);
		textView.setTextColor(0xff666666);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 15));
		textView.setText("您目前还没有消息");
		emptyLayout.addView(textView);

		// 再次尝试
		retryView = new TextView(context);
		LinearLayout.LayoutParams rtlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rtlp.topMargin = DisplayUtil.dip2px(context, 10);
		retryView.setLayoutParams(rtlp);
		retryView.setTextColor(0xff999999);
		retryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 12));
		retryView.setText(Html.fromHtml(""));
		emptyLayout.addView(retryView);

		return emptyLayout;
	}

	private TextView createErrorView(Context context) {
		TextView errorView = new TextView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		errorView.setLayoutParams(lp);
		errorView.setTextColor(0xff999999);
		errorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 15));
		errorView.setVisibility(View.GONE);
		return errorView;
	}

	private View createReadAllButton(Context context) {
		readAllView = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		lp.topMargin = DisplayUtil.dip2px(context, 10);
		lp.bottomMargin = DisplayUtil.dip2px(context, 14);
		lp.rightMargin = DisplayUtil.dip2px(context, 12);
		readAllView.setLayoutParams(lp);
		readAllView.setIncludeFontPadding(false);
		int px = DisplayUtil.dip2px(context, 10);
		int py = DisplayUtil.dip2px(context, 3);
		readAllView.setPadding(px, py, px, py);
		readAllView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 16));
		readAllView.setTextColor(0xffff6c00);
		readAllView.setText(Html.fromHtml(""));
		SkinManager.getInstance(context).setStateBackgroundDrawables(readAllView
				, new ColorDrawable(0)
				, new ColorDrawable(0x19ff6c00)
				, new ColorDrawable(0));
		return readAllView;
	}

	private void showLoading() {
		this.emptyView.setVisibility(View.GONE);
		this.listView.setVisibility(View.GONE);
		this.progressView.show();
		this.readAllView.setVisibility(View.GONE);
		this.countView.setVisibility(View.GONE);
		this.errorView.setVisibility(View.GONE);
	}

	private void showEmpty() {
		this.emptyView.setVisibility(View.VISIBLE);
		this.listView.setVisibility(View.GONE);
		this.progressView.hide();
		this.readAllView.setVisibility(View.GONE);
		this.countView.setVisibility(View.GONE);
		this.errorView.setVisibility(View.GONE);
	}

	private void showList() {
		this.emptyView.setVisibility(View.GONE);
		this.listView.setVisibility(View.VISIBLE);
		this.progressView.hide();
		this.readAllView.setVisibility(View.VISIBLE);
		this.countView.setVisibility(View.VISIBLE);
		this.errorView.setVisibility(View.GONE);
	}

	private void showError(String msg) {
		if (TextUtils.isEmpty(msg))
			msg = "";
		this.emptyView.setVisibility(View.GONE);
		this.listView.setVisibility(View.GONE);
		this.progressView.hide();
		this.readAllView.setVisibility(View.GONE);
		this.countView.setVisibility(View.GONE);
		this.errorView.setVisibility(View.VISIBLE);
		this.errorView.setText(msg);
	}
	
	private void updateUnreadCount(int totalCount,int unreadCount) {
		if(unreadCount<0)
			unreadCount = 0;
		this.unreadCount = unreadCount;
		String s = String.format("", totalCount, this.unreadCount);
		this.countView.setText(s);
	}	
	
	private void decrementUnread() {
		if(unreadCount>0) {
			unreadCount--;
			String s = String.format("", adapter.getCount(), this.unreadCount);
			this.countView.setText(s);
		}
	}

	/**
	 * 标记所有未读消息为已读
	 * 
	 */
	private void markAllRead() {
		SupportLogger.info("SystemMessageWindow","set all readed clicked!");
		if(unreadCount<=0) {
			ToastUtil.show(mContext, "没有未读消息了");
			return;
		}
		adapter.markAllAsRead();
		updateUnreadCount(adapter.getCount(),0);
		QHStatDo.event(getContext(), "360sdk_system_message_set_all_read_click", null);
	}

	private void checkLoadMore() {
		int lastV = listView.getLastVisiblePosition();
		int total = listView.getCount();
		SupportLogger.info("SystemMessageWindow", "load data lastVPos = ", lastV, " total = ", total);
		if (lastV+1+5 >= total) {
			loadMore();
		}
	}
	
	private void openBbsPage(String msgId) {
		Intent i = new Intent();
		BBSHelper.openBbs(mContext, i, msgId, "");
	}
	
	private void dispatchLocalSlot(String slot,String content) {
		String localSlot = "sdklocalslot:";
		if(TextUtils.isEmpty(content))
			content = "";
		String extras = localSlot + content + ":-1";
		SupportUtils.startShare(getContext(), null, null, null, null, null, extras, slot, new IDispatcherCallback() {
			@Override
			public void onFinished(String res) {
				SupportLogger.info("SystemMessageWindow", "share res: ", res);
			}
		});
	}

	public interface CloseListener {
		void onCloseRequested();
	}

}
