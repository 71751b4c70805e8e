/*
 * Supplies list rows that each hold getColumnCount() items with one image per item, loading those
 * images on a BitmapLoader and keeping them in an ImageCache. getView creates a row and calls
 * loadRowImages, which binds cached bitmaps or starts a fetch. Results come back through onLoaded
 * as handler messages and are handled in handleLoadResult, which drops them if their cache slot
 * has since been reassigned. Scroll callbacks cancel pending work while flinging and preload
 * nearby rows in an AsyncTask when idle. notifyDataSetChanged, clearAll and destroy cancel queued
 * work before the item list changes.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.BitmapLoader;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("FloatMath") 
public abstract class AbsImageAdapter extends BaseItemAdapter implements 
	BitmapLoader.BitmapLoadListener {

	/**
	 * How many rows past each edge of the visible range onScrollIdle preloads.
	 */
	private int preloadDistance = 7;
	
	/**
	 * position holds the flat item index, not the row; column is the item's place within its row.
	 */
	protected static class LoadRequest extends ImageItem{
		public View view = null;
		public int position = 0;
		public Object data;
		public int column;
		
		public LoadRequest(View view, int pos, int column, Object data){
			this.view = view;
			this.position = pos;
			this.data = data;
			this.column = column;
		}

		@Override
		public String getSourceKey() {
			if(data instanceof FriendItem){
				return ((FriendItem)data).avatarUrl;
			}
			// Data that is not a FriendItem yields an empty source key.
			return "";
		}
	}
	
	private ImageCache imageCache;

	private BitmapLoader loader = null;
	protected ListView listView = null;
	protected Activity activity = null;

	/**
	 * Flat item list: the item at row r and column c is at index r * getColumnCount() + c.
	 */
	protected List items = new ArrayList();

	private int scrollState = 0;

	private AsyncTask preloadTask;
	/**
	 * Row count, not item count, kept up to date by updateCount.
	 */
	protected int count = 0;
	
	/**
	 * Once set, getView, loadRowImages and handleLoadResult return without doing work, because
	 * imageCache is null after destroy.
	 */
	private boolean destroyed = false;

	public abstract View createItemView(Context context, int position);

	public abstract void onBindEmpty(int position, View view, int column);

	public abstract void onBindBitmap(int position, View view, int column,
			Bitmap bitmap, Object data);

	public abstract String getLoaderName();

	public abstract int getColumnCount();

	static class MessageHandler extends Handler {

		private AbsImageAdapter adapter = null;
		
		public MessageHandler(AbsImageAdapter adapter){
			this.adapter = adapter;
		}
		
		@Override
		public void handleMessage(Message msg) {
			adapter.handleLoadResult(msg);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs the
	 * adapter, so handleLoadResult runs there.
	 */
	private MessageHandler handler = new MessageHandler(this);
	
	/**
	 * A result is kept only if the slot for its index still maps to the same image id. Otherwise
	 * its bitmap is recycled, because another item has taken the slot while loading.
	 */
	protected synchronized void handleLoadResult(Message msg) {

		if(destroyed) {
			return;
		}
		switch (msg.what) {
		case 1:{
			LoadRequest request = (LoadRequest) msg.obj;
			if (request.data == null) 
				return;
			Integer cachedId = imageCache.getCachedId(request.position);
			int i = getImageId(request.data, request.position);
			if ((cachedId == null) || (i != cachedId.intValue())) {
				if(request.bitmap != null){
					BitmapUtils.recycleBitmap(request.bitmap);
					request.bitmap = null;
				}
				return;
			}
			if( request.bitmap != null ){
				imageCache.putBitmap(i, request.bitmap);
				// Rows take their position as view id, so dividing the item index gives the row,
				// for example item 7 with 3 columns gives row 2.
				View view = listView.findViewById(request.position / getColumnCount());
				if( view != null ){
					onBindBitmap(request.position / getColumnCount(), view, request.column, request.bitmap, request.data);
				}
			}
			break;
		}
		
		}
	}
	
	private void setListView(ListView view){
		listView = view;
	}
	
	public AbsImageAdapter(Activity activity, ListView view, int slotCount) {
		// Uses 7 rows as the default preload distance.
		this(activity, view, slotCount, 7);
	}

	public AbsImageAdapter(Activity activity, ListView view, int slotCount,
			int preloadDistance) {
		this.preloadDistance = preloadDistance;
		this.activity = activity;
		setListView(view);
		initCache(slotCount);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Stops the preload task, loader requests and queued results before recounting, so results
		// computed for the old list are not bound to rows of the new one.
		cancelPreload();
		cancelPendingLoads();
		handler.removeMessages(1);
		updateCount();
		super.notifyDataSetChanged();
	}
	
	protected void onItemViewCreated(View view){
		
	}
	
	/**
	 * listview下拉不回收
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		
		if(destroyed) {
			return null;
		}
		// Discards the convert view, so a new row view is built on every call; the id set below is
		// what findViewById(position) relies on later.
		view = null;
		if(view == null) {
			view = createItemView(activity, position);
			onItemViewCreated(view);
		}
		view.setId(position);
		if( view != null ){
			loadRowImages(view, position);
		}
		return view;
	}
	
	@Override
	public int getCount(){
		return count;
	}
	
	public void updateCount(){
		
		int columeCount;
		if(items == null){
			count = 0;
			return;
		}
		
		columeCount = getColumnCount();
		if( columeCount == 0 ){
			count =0;
			return;
		}
		// Rounds up so a partly filled last row still counts, for example 7 items in 3 columns
		// gives 3 rows.
		count = items.size()>0?(int)FloatMath.ceil(items.size()/(float)columeCount):0;
	}

	public List getItems() {
		return items;
	}

	@Override
	public void onLoaded(ImageItem info) {
		// Hands the result to the handler's thread with what = 1, the only case handleLoadResult
		// handles.
		Message msg = handler.obtainMessage();
		msg.obj = info;
		msg.what = 1;
		msg.sendToTarget();
	}

	public synchronized void destroy(boolean clearImages){
		
		// Set before clearing so that calls arriving while the cache is torn down return early.
		destroyed = true;
		clearAll(clearImages);
		imageCache = null;
		if(loader != null) {
			loader.quit();
		}
	}
	
	public synchronized void clearAll(boolean clearImages){
		setItems(null, clearImages);
		cancelPreload();
		cancelPendingLoads();
		handler.removeMessages(1);
		if(imageCache != null) {
			imageCache.clear();
		}
	}
	
	private int[] getVisibleRange(){
		int firstItem = 0;
		int headerCount = 0;
		int lastItem = 0;
		
		if(listView == null ){
			return null;
		}
		int[] range = new int[2];
		headerCount = listView.getHeaderViewsCount();
		firstItem = listView.getFirstVisiblePosition();
		lastItem = listView.getLastVisiblePosition();
		
		// Subtracts header rows and multiplies by columns, for example first 2, last 4, one header
		// and 3 columns gives items 3 to 11.
		firstItem = firstItem - headerCount;
		lastItem = lastItem - headerCount;
		if(lastItem>=0){
			range[0] = (firstItem>=0?firstItem:0) * getColumnCount();
			range[1] = lastItem * getColumnCount() + getColumnCount() - 1;
		}else{
			// No data row is visible.
			range[0] = -1;
			range[1] = -1;
		}
		return range;
	}

	protected int getScrollState() {
		return scrollState;
	}

	@Override
	public void onScrollStateChanged(int state) {
		scrollState = state;
		// State 2 is AbsListView's fling state; queued loads are dropped while flinging.
		if (scrollState == 2) {
			cancelPreload();
			cancelPendingLoads();
		}
	}

	protected void cancelPendingLoads() {
		if (loader == null)
			return;		
		loader.cancelPending();
	}

	private void cancelPreload() {
		if ((preloadTask != null) && (!preloadTask.isCancelled()))
			preloadTask.cancel(true);
	}

	@Override
	public void onScrollIdle(final AbsListView view) {

		cancelPreload();
		// Runs in the background and passes a null view, so any bitmap found is bound through
		// showBitmapAsync on the list's thread.
		preloadTask = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void[] p1) {
				int firstItem = view.getFirstVisiblePosition();
				int lastItem = view.getLastVisiblePosition();
				int i,j;
				// With first 10, last 15 and distance 7, rows 10 to 14 load, then 15 to 22 capped
				// below getCount(), then 9 down to 3.
				for (i = firstItem; i < lastItem; ++i) {
					if (isCancelled())
						break;
					loadRowImages(null, i);
				}
				for (j = lastItem; j <= lastItem+preloadDistance && j >=0 && j < getCount(); j++){
					if (isCancelled())
						break;
					loadRowImages(null, j);
				}
				for (j = firstItem-1; j >= firstItem-preloadDistance && j >=0; j--){
					if (isCancelled())
						break;
					loadRowImages(null, j);
				}
				return null;
			}

		};
		preloadTask.execute(new Void[0]);
	}
	
	public void setItems(List list) {
		setItems(list, true);
	}

	private void setItems(List list, boolean clearImages) {
		// An old list other than the new one is cleared in place before being replaced, which also
		// empties it for any caller still holding a reference to it.
		if (items != null && clearImages && items != list)
			items.clear();
		items = list;
		updateCount();
	}

	/**
	 * Appends into the current list object itself, which may be a list a caller passed to
	 * setItems.
	 */
	public void addItems(List list){
		if(list == null){
			return;
		}
		if(items != null){
			items.addAll(list);
		}else{
			items = list;
		}
		updateCount();
	}
	
	protected void initCache( int slotCount ){
		imageCache = new ImageCache(slotCount);
		startLoader();
	}

	protected void startLoader() {
		loader = new BitmapLoader(activity);
		loader.setListener(this);
		loader.setName(getLoaderName());
		loader.start();
	}

	protected Object getItemAt(int index) {
		// Returns null past the end; a negative index is not checked.
		if( index > items.size()-1 ){
			return null;
		}
		return items.get(index);
	}

	/**
	 * Synchronized so the background preload and getView do not update the slot and bitmap maps at
	 * the same time.
	 */
	protected synchronized void loadRowImages(View view, int position) {
		if(destroyed) {
			return;
		}
		int columnidex = 0;
		Object data = null;
		int count = getColumnCount();
		for (int p = 0; p < count; p++) {
			if (items == null) {
				return ;
			}
			data = getItemAt(position*count +p);		
			if (data == null) {
				if(view!=null)
					onBindEmpty(position, view, p);
			}else{
				columnidex = position*count +p;        	  
				Integer cachedId = imageCache.getCachedId(columnidex);
				int imageId = getImageId(data, columnidex);

				if (cachedId == null) {
					imageCache.putId(columnidex, imageId);
				} else if (imageId != cachedId.intValue()) {
					if (imageCache.isRecoverable(getVisibleRange(), cachedId))
						imageCache.recycleBitmap(cachedId);
					imageCache.putId(columnidex, imageId);
				}
				Bitmap bitmap = imageCache.getBitmap(imageId);
				if (bitmap != null) {
					if( view == null ){
						showBitmapAsync(position, p, bitmap, data);
					}else{
						onBindBitmap(position, view, p, bitmap, data);
					}
				} else {
					// While flinging, a row being shown is bound with a null bitmap instead of
					// starting a fetch.
					if(getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_FLING && view != null){
						onBindBitmap(position, view, p, null, data);
					}else{
						// A null result is stored too; the bitmap may still arrive later through
						// onLoaded.
						bitmap = fetchBitmap(view, columnidex, p, data);
						imageCache.putBitmap(imageId, bitmap);
						if (view!=null) {
							onBindBitmap(position, view, p, bitmap, data);
						} else if (bitmap!=null) {
							showBitmapAsync(position, p, bitmap, data);
						}
					}
				}
			}
		}
	}
	
	protected Bitmap fetchBitmap(View view, int columnidex, int p, Object data) {
		ImageItem loadRequest = loader.loadBitmap(new LoadRequest(view, columnidex, p, data));
		if(loadRequest != null){
			return loadRequest.bitmap;
		}
		return null;
	}

	protected void showBitmapAsync(final int position, final int column, final Bitmap bitmap, final Object data) {
		// The row may have been discarded by the time this runs, so it is looked up again by id
		// and skipped if absent.
		listView.post(new Runnable() {
			public void run() {
				View view = listView.findViewById(position);
				if (view == null)
					return;
				onBindBitmap(position, view, column, bitmap, data);
			}
		});
	}

	/**
	 * By default the id is the item index, so a slot's id changes only when a different index
	 * lands in it.
	 */
	protected int getImageId(Object obj, int index) {
		return index;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public void onFailed(ImageItem item) {
	}

	/**
	 * Maps each item index to one of slotCount slots and keeps bitmaps keyed by image id.
	 */
	class ImageCache {
		
		private Map slotToId = new HashMap();
		private Map bitmaps = new HashMap();
		
		private int slotCount = 30; 

		public ImageCache(int slotCount) {
			this.slotCount = slotCount;
		}

		private Integer toSlot(int index) {
			// Indices that differ by slotCount share a slot, for example with 30 slots index 35
			// reuses slot 5.
			return Integer.valueOf(index % slotCount);
		}

		private Integer getCachedId(int index) {
			return getIdForSlot(toSlot(index));
		}

		private Integer getIdForSlot(Integer slot) {
			if (slotToId.containsKey(slot))
				return (Integer) slotToId.get(slot);
			return null;
		}

		public synchronized void putId(int index, int id) {
			slotToId.put(toSlot(index), Integer.valueOf(id));
		}

		private Bitmap getBitmap(Integer info) {
			if (bitmaps.containsKey(info))
				return (Bitmap) bitmaps.get(info);
			return null;
		}

		private void recycleBitmap(Integer info) {
			Bitmap bitmap = getBitmap(info);
			if (bitmap == null)
				return;
			BitmapUtils.recycleBitmap(bitmap);
			bitmaps.remove(info);
		}

		public synchronized void putBitmap(Integer info, Bitmap bitmap) {
			bitmaps.put(info, bitmap);
		}

		public synchronized boolean isRecoverable(int[] range, Integer info) {
			// Without a list view no range is known, so recycling is allowed.
			if ( range == null) {
				return true;
			}
			for (int i = range[0]; i <= range[1]; i++) {
				Integer id = getCachedId(i);
				if ((id != null) && (id.equals(info))) {
					SocialLog.log("gamehome.AbsImageAdapter", new Object[] { "isRecoverable return false position = " + i });
					return false;
				}
			}

			return true;
		}

		public synchronized void clear() {
			// Recycles every bitmap and empties both maps.
			recycleBitmaps(bitmaps);
			slotToId.clear();
		}

		public synchronized void recycleBitmaps(Map map) {
			Set<Map.Entry<Integer, Bitmap>> set = map.entrySet();
			Map.Entry entry = null;
			Iterator iterator = set.iterator();
			
			while (iterator.hasNext()) {
				entry = (Map.Entry) iterator.next();
				BitmapUtils.recycleBitmap((Bitmap) entry.getValue());
			}
			map.clear();
		}
	}
}
