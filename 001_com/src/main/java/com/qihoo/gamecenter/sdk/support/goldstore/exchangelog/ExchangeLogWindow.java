/*
 * Shows the exchange log as a paged list on a translucent full-screen panel. start() builds the
 * views and loads the first page. The content area stacks the list, an empty message, an error
 * page and a progress overlay, and each show method makes exactly one of them visible.
 * loadFirstPage, loadNextPage and loadMoreIfNeeded share the paging state offset, hasMore and
 * isLoadingMore. A next page is triggered when scrolling stops near the bottom, by the footer's
 * load-more callback, or right after a page arrives while the list end is still near the screen.
 * release() clears the adapter, and async callbacks check it to drop late results.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.component.ListLoadingFooterView;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;

public class ExchangeLogWindow extends FrameLayout{
	private Activity activity;
	
	private TextView refreshView;
	private LinearLayout emptyLayout;
    private TextView emptyText;
    private LinearLayout errorLayout;
    private	ListLoadingFooterView footerView;
	private View backView;
	private ListView listView;
	private ProgressView progressView;
	private ExchangeLogAdapter adapter = null;
	/**
	 * Number of items received so far, sent as start for the next request.
	 */
	private int offset = 0;
	/**
	 * The server's hasmore flag from the last page; while it is false, loadNextPage does nothing.
	 */
	private boolean hasMore = false;
	/**
	 * Set while a next-page request is in flight, so scroll, footer and automatic triggers cannot
	 * start overlapping requests.
	 */
	private boolean isLoadingMore = false;
	
	public ExchangeLogWindow(Context context) {
		super(context);
		// The context must be an Activity; any other Context throws ClassCastException here.
		this.activity = (Activity) context;
	}

	/**
	 * Must be called first: setupViews creates every view field that the loading methods use.
	 */
	public void start(){
		setupViews(getContext());
		
		loadFirstPage();
	}
	
	/**
	 * After this runs, pending fetch callbacks see a null adapter and return without touching the
	 * views.
	 */
	public void release(){
		if(null != adapter){
			adapter.release(true);
			adapter = null;
		}
	}

	/** ----------------------------------界面创建代码--------------------------------------------- */
	private OnClickListener clickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Refresh restarts from the first page. Back closes the whole activity.
			if(refreshView == v){
				loadFirstPage();
			}else if(backView == v){
				activity.finish();
			}
		}
		
	};
	
	private void setupViews(Context context){
		// A translucent dark backdrop that shows around the margins of the card below.
		setBackgroundColor(0x40000000);
		
		LinearLayout rootLayout = new LinearLayout(context);
		// Since the class extends FrameLayout, these are FrameLayout params: 10dip margin on the
		// sides, 20dip on top and bottom.
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlp.leftMargin = rlp.rightMargin = DisplayUtil.dipToPx(context, 10.0f);
		rlp.topMargin = rlp.bottomMargin = DisplayUtil.dipToPx(context, 20.0f);
		rootLayout.setLayoutParams(rlp);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		SkinManager.getInstance(context)
		.loadBackground(rootLayout, 12583078);
		
		// 1 创建标题栏
		View titleLayout = createTitleBar(context);
		rootLayout.addView(titleLayout);
		
		// 2 创建内容布局
		View contentLayout = createContentLayout(context);
		rootLayout.addView(contentLayout);
		
		this.addView(rootLayout);
	}
	
	private View createTitleBar(Context context){
		LinearLayout layout = new LinearLayout(context);
		int height = DisplayUtil.dipToPx(context, 47);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		
		SkinManager.getInstance(context)
		.loadBackground(layout, 12583096);
		
		LinearLayout leftLayout = new LinearLayout(context);
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftLayout.setLayoutParams(llp1);
		
		ImageView backIconView = new ImageView(context);
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(context, 9.5f), DisplayUtil.dipToPx(context, 17.5f));
		llp2.gravity = Gravity.CENTER_VERTICAL;
		llp2.leftMargin = llp2.rightMargin = DisplayUtil.dipToPx(context, 12.0f);
		backIconView.setLayoutParams(llp2);
		backIconView.setScaleType(ScaleType.FIT_XY);
		SkinManager.getInstance(context)
		.loadImage(backIconView, 4194487);
		leftLayout.addView(backIconView);
		
		TextView titleTextView = new TextView(context);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_VERTICAL;
		titleTextView.setLayoutParams(llp);
		titleTextView.setSingleLine(true);
		titleTextView.setIncludeFontPadding(false);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip(context, 18));
		titleTextView.setTextColor(0xFF666666);
		
		titleTextView.setText("兑换记录");
		
		leftLayout.addView(titleTextView);
		// The whole left group, icon plus title, is the back click target.
		backView = leftLayout;
		backView.setOnClickListener(clickListener);
		layout.addView(leftLayout);
		
		return layout;
	}
	
	private View createContentLayout(Context context){
		FrameLayout contentLayout = new FrameLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(lp);
		
		// 1 创建列表
		initListView(context);
		contentLayout.addView(listView);
		
		// 2 创建空页面
		contentLayout.addView(createEmptyView(context));
		
		// 3 创建错误页面
		contentLayout.addView(createErrorView(context));
		
		// 4 创建进度
		contentLayout.addView(createProgressView(context));
		
		return contentLayout;
	}

	private void initListView(Context context) {
		listView = new ListView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(lp);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(DisplayUtil.dipToPx(context, 9f));
		listView.setPadding(DisplayUtil.dipToPx(context, 9.0f), 0, DisplayUtil.dipToPx(context, 9.0f), 0);
		
		// The footer's load-more callback goes through loadNextPage, so the same hasMore and
		// isLoadingMore guards apply.
		footerView = new ListLoadingFooterView(context, LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 40.0f));
		footerView.setCallback(new ListLoadingFooterView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});
		
		// The footer is added before setAdapter, which older Android versions require.
		listView.addFooterView(footerView);
		
		adapter = new ExchangeLogAdapter(activity, listView, 100);
		adapter.notifyDataSetInvalidated();
		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean nearBottom = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading starts only when scrolling stops near the bottom, not on every scroll
				// event.
				if(AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState){
					if (nearBottom){
						loadNextPage();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Near the bottom means fewer than 5 positions remain past the last visible one.
				// For example, total 20, first 8 and 8 visible gives 20 < 21, so it is true.
				// Counts include the footer.
				if(totalItemCount < (firstVisibleItem + visibleItemCount + 5))
					nearBottom = true;
				else
					nearBottom = false;
			}
		});
		// The list stays hidden until the first page arrives.
		listView.setVisibility(View.GONE);
	}
	
	private View createEmptyView(Context context) {
        emptyLayout = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
        		LayoutParams.MATCH_PARENT);
        emptyLayout.setLayoutParams(lp);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER);

        TextView messageText = new TextView(context);
        messageText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageText.setTextColor(0xFF333333); 
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip(context, 15));
        emptyText = messageText;
        emptyLayout.addView(messageText);
        
        emptyLayout.setVisibility(View.GONE);
        return emptyLayout;
	}
	
	private View createErrorView(Context context) {
        errorLayout = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
        		LayoutParams.MATCH_PARENT);
        errorLayout.setLayoutParams(lp);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        // The opaque background hides the empty view beneath while the error page is shown.
        errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
        
        TextView messageText = new TextView(context);
        messageText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageText.setTextColor(0xFF333333); 
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip(context, 15));
        messageText.setText("网络异常，等会儿再试吧");
        errorLayout.addView(messageText);
        
        refreshView = new TextView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.topMargin = DisplayUtil.dipToPx(context, 10);
        refreshView.setLayoutParams(llp);
        refreshView.setTextColor(0xFF333333); 
        refreshView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip(context, 12));
        refreshView.setText(Html.fromHtml("<u>点击此处刷新</u>"));
        refreshView.setOnClickListener(clickListener);
        errorLayout.addView(refreshView);

        errorLayout.setVisibility(View.GONE);
        return errorLayout;
	}

	private View createProgressView(Context context) {
        progressView = new ProgressView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
        		LayoutParams.MATCH_PARENT);
        progressView.setLayoutParams(lp);
        progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        progressView.setViewTips(StringResolver.getString(StringResolver.StringKey.loading_tip));
        progressView.hide();
		return progressView;
	}
	
	/**
	 * The four show methods each make exactly one of the list, empty, error or progress views
	 * visible.
	 */
	private void showEmptyMessage(String message){
		listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText(message);
        progressView.hide();
	}
	
	private void showErrorView(){
		listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        progressView.hide();
	}
	
	private void showListView(){
		listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        progressView.hide();
	}
	
	private void showLoadingView(){
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        progressView.show();
	}

	/** ----------------------------------异步任务处理代码--------------------------------------------- */
	
	private void loadFirstPage(){
		// Each first-page load starts from offset 0 with a page size of 10. A refresh from the
		// error page comes through here as well.
		offset = 0;
		showLoadingView();
		ExchangeLogTasks.fetchExchangeLogAsync(activity, offset, 10, new ExchangeLogTasks.ResultCallback() {
			
			@Override
			public void onResult(ExchangeLogTasks.ExchangeLogResult result) {
				// A null adapter means release() has already run, so the result is ignored.
				if(null == adapter)
					return;
				if(null == result){
					showErrorView();
				}else{
					if(!result.isSuccess()){
						if(result.isNeedRelogin()){
							// A needed relogin is shown as a message in the empty view, which has
							// no refresh link.
							showEmptyMessage("需要重新登录~");
						}else{
							showErrorView();
						}
					}else{
						ArrayList items = result.getGifts();
						if(null != items && items.size() > 0){
							// With 10 valid items, offset becomes 10, the start of the next
							// request.
							offset += items.size();
							
							// setItems replaces the rows, unlike the addItems call in
							// loadNextPage.
							adapter.setItems(items);
							adapter.notifyDataSetChanged();
							
							showListView();
							
							hasMore = result.isHasMore();
							// The footer is removed when there are no more pages, so no load-more
							// row stays at the end.
							if(!hasMore)
								listView.removeFooterView(footerView);
							else{
								// Posting defers the check until after the ListView has laid out
								// the new rows, so getLastVisiblePosition reflects them.
								getHandler().post(new Runnable(){
									public void run(){
										loadMoreIfNeeded();
									}
								});
							}
						}else{
							// 提示无数据
							showEmptyMessage("尚无任何兑换记录~");
						}
					}
				}
			}
		});
	}
	
	/**
	 * Returns early when no further page exists or one is already loading. When offline, the
	 * footer shows its load-more state and no request is made.
	 */
	private void loadNextPage(){
		if(!hasMore || isLoadingMore)
			return;
		if(!ConnectionTools.isNetworkAvailable(mContext)){
			footerView.showLoadMore();
			return;
		}
		footerView.showLoading();
		isLoadingMore = true;
		ExchangeLogTasks.fetchExchangeLogAsync(activity, offset, 10, new ExchangeLogTasks.ResultCallback() {
			
			@Override
			public void onResult(ExchangeLogTasks.ExchangeLogResult result) {
				// The flag is cleared before the adapter check, so it never stays set after a
				// result arrives.
				isLoadingMore = false;
				if(null == adapter)
					return;
				if(null != result && result.isSuccess()){
					ArrayList items = result.getGifts();
					if(null != items && items.size() > 0){
						offset += items.size();
						adapter.addItems(items);
						adapter.notifyDataSetChanged();
						
						hasMore = result.isHasMore();
						if(hasMore)
							getHandler().post(new Runnable(){
								public void run(){
									loadMoreIfNeeded();
								}
							});
					}else{
						// A successful but empty page ends paging.
						hasMore = false;
					}
					if(!hasMore)
						listView.removeFooterView(footerView);
				}else{
					// 点击加载更多
					footerView.showLoadMore();
				}
			}
		});
	}

	/**
	 * 列表末尾已接近可见区域时加载下一页
	 */
	private void loadMoreIfNeeded(){
		// For example, lastVPos 9 and total 11 (ten rows plus the footer) gives 9+1+5 = 15 >= 11,
		// so the next page is fetched. The posted calls repeat this until more than 5 positions
		// lie beyond the screen or hasMore turns false.
		int lastVPos = listView.getLastVisiblePosition();
		int total = listView.getCount();
		SupportLogger.info("ExchangeLogWindow", "load data lastVPos = ", lastVPos, 
				" total = ", total);
		if((lastVPos + 1 + 5) >= total){
			loadNextPage();
		}
	}
}
