/*
 * Adapts a flat list of items to ListView rows of getColumnCount() cells each, and fills every
 * cell with a bitmap. bindRow maps a row and column to a flat index, records in BitmapCache which
 * key holds that index's slot, and either binds a cached bitmap or asks BitmapLoader for one.
 * Loader results come back through onLoaded as messages to MessageHandler, and handleLoadMessage
 * binds a result only if its slot still holds the same key. Rows are found again with
 * findViewById(row), which works because getView sets each row's id to its position. After
 * release, the entry points that check released return early.
 */
package com.qihoo.gamecenter.sdk.support.component.bitmap;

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
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图片组件
 */
@SuppressLint("FloatMath")
public abstract class AbsImageAdapter extends BaseAdapter implements BitmapLoader.LoadCallback {
    
	private BitmapLoader loader = null;
	
	private int columnCount = 7;
	
	/*widget*/
	protected ListView listView = null;
	protected Activity activity = null;
	
	protected List items = new ArrayList();
	private int loadState = 0;
	
	private BitmapCache cache;
	
	/**
	 * Created together with the adapter, so the adapter must be constructed on a thread that has a
	 * Looper; load results are handled on that thread.
	 */
	private MessageHandler handler = new MessageHandler(this);
	
	private AsyncTask loadTask;
	protected int count = 0;
	
	private boolean released = false;
	
	/**
	 * Static handler that forwards each message to the adapter it was built with.
	 */
	static class MessageHandler extends Handler {
		
		private AbsImageAdapter adapter = null;
		
		public MessageHandler(AbsImageAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			adapter.handleLoadMessage(msg);
			super.handleMessage(msg);
		}
		
	};
	
	protected void handleLoadMessage(Message msg) {
		if(released) {
			return;
		}
		switch(msg.what) {
			case 1:
				final LoadTask loadTask = (LoadTask) msg.obj;
				if(loadTask.item == null) {
					break;
				}
				// Every index with the same remainder modulo the cache size shares a slot. With
				// size 30 and the default key, once index 35 is bound, slot 5 holds key 35, so a
				// late result for index 5 fails this check and its bitmap is recycled instead of
				// shown.
				Integer lastKey = cache.getKeyAt(loadTask.index);
				int currentHash = getItemKey(loadTask.item, loadTask.index);
				if(lastKey == null || currentHash != lastKey) {
					if(loadTask.bitmap != null) {
						BitmapUtils.recycleBitmap(loadTask.bitmap);
						loadTask.bitmap = null;
					}
					break;
				}
				if(loadTask.bitmap != null) {
					cache.putBitmap(currentHash, loadTask.bitmap);
					// Turns the flat index back into a row: with 4 columns, index 9 is row 2, and
					// loadTask.column says which cell of that row.
					int position = loadTask.index / getColumnCount();
					// Only a row still attached to the list is found; otherwise the bitmap just
					// stays in the cache for the next bindRow.
					View cell = listView.findViewById(position);
					if(cell != null) {
						bindCell(position, cell, loadTask.column, loadTask.bitmap, loadTask.item);
					}
				}
				break;
		}
	}
	
	private void bindListView(ListView listView) {
		this.listView = listView;
	}
	
	public AbsImageAdapter(Activity activity, ListView listView, int bitmapCacheSize, int columnCount) {
		this.columnCount = columnCount;
		this.activity = activity;
		bindListView(listView);
		initCache(bitmapCacheSize);
	}
	
	public AbsImageAdapter(Activity activity, ListView listView, int bitmapCacheSize) {
		this(activity, listView, bitmapCacheSize, 7);
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * 获取列数
	 * @return
	 */
	public abstract int getColumnCount();
	
	@Override
	public void notifyDataSetChanged() {
		// Queued loads and undelivered results are dropped before the row count is recomputed, so
		// results for the old data are not bound into new rows.
		cancelLoadTask();
		cancelPending();
		handler.removeMessages(1);
		updateCount();
		super.notifyDataSetChanged();
	}

	public abstract View createView(Context context, int position);
	
	protected void onViewReady(View view) {
		
	}
	
	/**
	 * A new row is built on every call through createView and onViewReady; the id set to the row
	 * position is how handleLoadMessage and postBitmap find the row again.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(released) {
			return null;
		}
		View view = null;
		if(view == null) {
			view = createView(activity, position);
			onViewReady(view);
		}
		view.setId(position);
		if(view != null) {
			bindRow(view, position);
		}
		return view;
	}

	public abstract void bindEmptyCell(int position, View cell, int column);
	
	public abstract void bindCell(int position, View cell, int column, Bitmap bitmap, Object item);
	
	@Override
	public int getCount() {
		return count;
	}
	
	public void updateCount() {
		if (items == null) {
			count = 0;
			return;
		}
		// Rows are the item count divided by the column count, rounded up: 15 items in 7 columns
		// give 3 rows, the last holding one item and six empty cells. A zero column count yields
		// no rows.
		float count = items.size();
		int col = getColumnCount();
		if (col == 0) {
			this.count = 0;
		} else {
			this.count = count > 0 ? (int) FloatMath.ceil(count / col) : 0;
		}
	}
	
	@Override
	public void onLoaded(ImageItem item) {
		// Routing the result through the adapter's handler runs handleLoadMessage on that
		// handler's thread, and lets removeMessages(1) discard results not yet handled.
		Message message = handler.obtainMessage();
		message.obj = item;
		message.what = 1;
		message.sendToTarget();
	}

	@Override
	public void onLoadFailed(ImageItem item) {
	}
	
	/**
	 * released is set first so handlers and binds return early; the cache is dropped only after
	 * clearState has recycled its bitmaps, and the loader thread is stopped last.
	 */
	public synchronized void release(boolean clear) {
		released = true;
		clearState(clear);
		cache = null;
		if(loader != null) {
			loader.quit();
		}
	}
	
	public synchronized void clearState(boolean force) {
		// Leaves items null and the row count at 0; with force, the old list is also emptied.
		replaceItems(null, force);
		cancelLoadTask();
		cancelPending();
		handler.removeMessages(1);
		if(cache != null) {
			cache.clear();
		}
	}
	
	/**
	 * Converts the visible list positions, minus header rows, into the range of flat item indices
	 * on screen. With 1 header, visible positions 1 to 3 and 4 columns, rows 0 to 2 give indices 0
	 * to 11. If no data row is visible the range is -1 to -1; the result is null when no list is
	 * bound.
	 */
	private int[] getVisibleRange() {
		if(listView == null) {
			return null;
		}
		int[] range = new int[2];
		int headers = listView.getHeaderViewsCount();
		range[0] = listView.getFirstVisiblePosition();
		range[1] = listView.getLastVisiblePosition();
		range[1] -= headers;
		if(range[1] >= 0) {
			range[0] = (range[0] - headers >= 0 ? range[0] - headers : 0) * getColumnCount();
			range[1] = range[1] * getColumnCount() + getColumnCount() - 1;
		} else {
			range[0] = range[1] = -Integer.valueOf(1);
		}
		return range;
	}
	
	protected int getLoadState() {
		return loadState;
	}
	
	protected void cancelPending() {
		if(loader == null) {
			return;
		}
		loader.cancelAll();
	}
	
	private void cancelLoadTask() {
		if (loadTask == null || loadTask.isCancelled()) {
			return;
		}
		loadTask.cancel(true);
	}
	
	public void setItems(List items) {
		replaceItems(items, true);
	}
	
	/**
	 * With force set, an old list other than the new one is cleared in place, which also empties any list the caller
	 * still holds a reference to.
	 */
	private void replaceItems(List items, boolean force) {
		if(this.items != null && force && this.items != items) {
			this.items.clear();
		}
		this.items = items;
		updateCount();
	}
	
	/**
	 * 添加数据
	 * 
	 * @param items
	 */
	public void addItems(List items) {
		// A null list changes nothing. Otherwise the items are appended to the current list, which
		// is the caller's own list if it came in through setItems; when there is no current list,
		// the given one is adopted.
		if (items == null) {
			return;
		}
		if (this.items != null) {
			this.items.addAll(items);
		} else {
			this.items = items;
		}
		updateCount();
	}
	
	protected void initCache(int size) {
		// The cache must exist before the loader starts, since loaded results are put into it.
		cache = new BitmapCache(size);
		startLoader();
	}
	
	protected void startLoader() {
		// Runs from the constructor, so getCacheDir is called before any subclass field
		// initializer has run. The callback and cache dir are set before start, so the loader
		// never runs without them.
		loader = new BitmapLoader(activity);
		loader.setCallback(this);
		loader.setCacheDir(getCacheDir());
		loader.start();
	}
	
	public abstract String getCacheDir();
	
	protected Object getItemAt(int position) {
		// Returns null past the end, which bindRow treats as an empty cell; items must not be null
		// here.
		if (position > items.size() - 1) {
			return null;
		}
		return items.get(position);
	}
	
	protected synchronized void bindRow(View view, int position) {
		if(released) {
			return;
		}
		Object item = null;
		int columnCount = getColumnCount();
		Bitmap bitmap = null;
		
		for(int i = 0; i < columnCount; i++) {
			// For example, row 2 in 7 columns covers indices 14 to 20.
			int index = position * columnCount + i;
			
			if(items == null) {
				return;
			}
			
			item = getItemAt(index);
			if(item == null) {
				if(view != null) {
					bindEmptyCell(position, view, i);
				}
				continue;
			}
			Integer last = cache.getKeyAt(index);
			int current = getItemKey(item, index);
			// An empty slot is claimed. A slot held by another key changes hands: that key's
			// bitmap is recycled unless the key still sits at a visible index, and then the slot
			// records the new key.
			if(last == null) {
				cache.putSlot(index, current);
			} else if(current != last){
				Integer outRangeKey = last;
				if(cache.isRecoverable(getVisibleRange(), outRangeKey)) {
					cache.recycleBitmap(outRangeKey);
				}
				cache.putSlot(index, current);
			}
			
			bitmap = cache.getBitmap(current);
			if(bitmap != null) {
				if(view == null) {
					postBitmap(position, i, bitmap, item);
				} else {
					bindCell(position, view, i, bitmap, item);
				}
			} else {
				// in load state 2, bind the cell without loading its bitmap
				if(getLoadState() == 2 && view != null) {
					bindCell(position, view, i, null, item);
					continue;
				}
				// In the shown loader, load only queues the request and returns null. The cell is
				// therefore first bound without a bitmap and filled when handleLoadMessage gets
				// the result, and the null stored here makes getBitmap miss again on the next
				// bind.
				bitmap = loadBitmap(view, index, i, item);
				cache.putBitmap(current, bitmap);
				if(view != null) {
					bindCell(position, view, i, bitmap, item);
				}else if(bitmap != null) {
					postBitmap(position, i, bitmap, item);
				}
			}
		}
	}
	
	protected Bitmap loadBitmap(View convertView, int index, int column, Object item) {
		LoadTask loadTask = new LoadTask(convertView, index, column, item);
		ImageItem loadResult = loader.load(loadTask);
		if (loadResult != null) {
			return loadResult.bitmap;
		} else {
			return null;
		}
	}
	
	protected int getItemKey(Object item, int index) {
		// The default key is the index itself, so a slot's key changes only when another index
		// with the same remainder is bound.
		return index;
	}
	
	protected void postBitmap(int position, int column, Bitmap bitmap, Object item)
	{
		final int f_position = position, f_column = column;
		final Bitmap f_bitmap = bitmap;
		final Object f_item = item;
		// Binding is posted to the list's thread and looks the row up only when it runs, skipping
		// rows that are no longer attached.
		listView.post(new Runnable() {
			
			@Override
			public void run() {
				View cell = listView.findViewById(f_position);
				if(cell == null) {
					return;
				}
				bindCell(f_position, cell, f_column, f_bitmap, f_item);
			}
		});
	}
	
	protected static class LoadTask extends ImageItem {
		public View view;
		public int index = 0;
		public int column = 0;
		public Object item;
		
		public LoadTask(View view, int index, int column, Object item) {
			this.view = view;
			this.index = index;
			this.item = item;
			this.column = column;
		}
		
		@Override
		public String getUrl() {
			// Only ImageInfo items have a url; for any other item the empty url makes
			// BitmapLoader.load return at once, so nothing is fetched.
			if(item instanceof ImageInfo) {
				return ((ImageInfo) item).url;
			}
			return "";
		}
	}
	
	/**
	 * slotKeys maps a slot, the index modulo size, to the key of the item last bound there;
	 * bitmaps maps keys to bitmaps. With size 30, indices 3, 33 and 63 share slot 3, so at most 30
	 * slots are tracked.
	 */
	class BitmapCache {
		private Map slotKeys = new HashMap();
		private Map bitmaps = new HashMap();
		private int size = 30;
		
		public BitmapCache(int size) {
			this.size = size;
		}
		
		private Integer slotOf(int index) {
			return index % size;
		}
		
		private Integer getKeyAt(int index) {
			return lookupSlot(slotOf(index));
		}
		
		private Integer lookupSlot(Integer slot) {
			if(slotKeys.containsKey(slot)) {
				return (Integer) slotKeys.get(slot);
			}
			return null;
		}
		
		public synchronized void putSlot(int index, int hashKey) {
			slotKeys.put(slotOf(index), hashKey);
		}
		
		private Bitmap getBitmap(Integer key) {
			if(bitmaps.containsKey(key)) {
				return (Bitmap) bitmaps.get(key);
			}
			return null;
		}
		
		private void recycleBitmap(Integer key) {
			Bitmap bitmap = getBitmap(key);
			if(bitmap == null) {
				return;
			}
			BitmapUtils.recycleBitmap(bitmap);
			bitmaps.remove(key);
		}
		
		public synchronized void putBitmap(Integer key, Bitmap bitmap) {
			bitmaps.put(key, bitmap);
		}
		
		/**
		 * A key may be recycled only if no visible index's slot still holds it; with no list
		 * bound, any key may go.
		 */
		public synchronized boolean isRecoverable(int[] visibleRange, Integer key) {
			if(visibleRange == null) {
				return true;
			}
			for(int i = visibleRange[0]; i <= visibleRange[1]; i++) {
				/** 
				 * 不回收当前可见位置的图片
				 */
				Integer keyAt = getKeyAt(i);
				if(keyAt != null && keyAt.equals(key)) {
					SupportLogger.info("gamehome.AbsImageAdapter","isRecoverable return false position = " + i);
					return false;
				}
			}
			return true;
		}
		
		public synchronized void clear() {
			// Every bitmap is recycled and both maps are emptied, since recycleAll clears the map
			// it is given.
			recycleAll(bitmaps);
			slotKeys.clear();
		}
		
		public synchronized void recycleAll(Map map) {
			for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
				BitmapUtils.recycleBitmap((Bitmap) entry.getValue());
			}
			map.clear();
		}
	}
}
