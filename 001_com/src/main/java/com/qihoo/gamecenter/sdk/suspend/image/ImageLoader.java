/*
 * Shows remote images in ImageViews and keeps decoded bitmaps in two in-memory maps, one for full
 * images and one for circle-cropped copies. display serves cache hits at once; otherwise it
 * records a pending task per url and calls flushPending. flushPending either decodes a file that
 * is already cached, through loadBitmap, or submits a download whose callback is cacheChecker.
 * loadBitmap decodes on its own thread and posts the result to handler, which sets the bitmap on
 * the pending task's view and drops the url. Every read or write of pendingTasks holds the
 * ImageLoader.class lock, since a HashMap is not thread-safe.
 */
package com.qihoo.gamecenter.sdk.suspend.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtils;
import com.qihoo.gamecenter.sdk.suspend.util.net.download.CacheCheckCallback;
import com.qihoo.gamecenter.sdk.suspend.util.net.download.ImageDownloadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ImageLoader {

	/**
	 * 所有的请求先处于Pending状态，在flushPending方法执行时，会检查缓存文件是否存在，
	 * 不存在则启动自己的download任务，并回调给cacheChecker，如存在则加载图片更新imageView图像。
	 */
	private final Map pendingTasks = new HashMap();
	/**
	 * Full decoded bitmaps by url; these are concurrent maps because loadBitmap threads write them
	 * while display reads them on the caller's thread.
	 */
	private final Map memoryCache = new ConcurrentHashMap();
	/**
	 * Circle-cropped copies by url, filled only for circle requests; display with circle true
	 * reads only this map.
	 */
	private final Map thumbCache = new ConcurrentHashMap();
	private TimerTask flushTask;
	private Timer flushTimer;
	private ScheduledExecutorService executor;
	private static ImageLoader instance;
	private Context context;

	/**
	 * Lazy, unsynchronized singleton: only the first call's context is kept, and later contexts
	 * are ignored.
	 */
	public static ImageLoader getInstance(Context context) {
		if (null != instance) {
			return instance;
		}

		instance = new ImageLoader(context);
		return instance;
	}

	private ImageLoader(Context context) {
		if (null != context) {
			this.context = context;
		}
	}


	/**
	 * An empty url does nothing. While a url is pending, further calls for it are ignored, so only
	 * the ImageView from the first call receives the image.
	 */
	public void display(String url, ImageView imageView, boolean circle) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap bmp = null;
		boolean needLoad = true;
		if (circle) {
			bmp = (Bitmap) thumbCache.get(url);
			if (null != bmp) {
				imageView.setImageBitmap(bmp);
				needLoad = false;
			}
		} else {
			bmp = (Bitmap) memoryCache.get(url);
			if (null != bmp) {
				imageView.setImageBitmap(bmp);
				needLoad = false;
			}
		}

		if (needLoad) {
			synchronized (ImageLoader.class) {
				if (!pendingTasks.containsKey(url)) {
					ImageTask task = new ImageTask();
					task.setImageView(imageView);
					task.setCircle(circle);
					pendingTasks.put(url, task);
					flushPending();
				}
			}
		}
	}

    public void recycleBitmaps() {
        for (Iterator it = memoryCache.values().iterator(); it.hasNext();) {
            Bitmap bitmap = (Bitmap) it.next();
            if ((null != bitmap) && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }

        for (Iterator it = thumbCache.values().iterator(); it.hasNext();) {
            Bitmap bitmap = (Bitmap) it.next();
            if ((null != bitmap) && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        memoryCache.clear();
        thumbCache.clear();
    }

	/**
	 * Created with no Looper argument, so messages run on the thread that constructed the
	 * ImageLoader. what 2 carries an ImageResult and what 1 carries a url whose load failed; both
	 * end the url's pending entry.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (2 == msg.what) {
				synchronized (ImageLoader.class) {
					if (msg != null && msg.obj != null) {
						ImageResult result = (ImageResult) msg.obj;
						if (null != result) {
							// A null task means the url was already dropped, for example by
							// shutdown, so the decoded bitmap is not shown.
							ImageTask process = (ImageTask) pendingTasks.get(result.getUrl());
							if (null != process) {
								process.getImageView().setImageBitmap(result.getBitmap());
								if (pendingTasks.containsKey(result.getUrl())) {
									pendingTasks.remove(result.getUrl());
								}
							}
						}
					}
				}
			} else if (1 == msg.what) {
				String url = (String) msg.obj;
				if (!TextUtils.isEmpty(url)) {
					synchronized (ImageLoader.class) {
						if (pendingTasks.containsKey(url)) {
							pendingTasks.remove(url);
						}
					}
				}
			}
		}
	};
	/**
	 * Returns true only when downloadResult is 0, the path is non-empty, a pending task with a
	 * view exists and the file is on disk; in that case it starts loadBitmap itself. A pending
	 * entry without a view is removed. The lock is reentrant, so a call from inside flushPending
	 * does not block.
	 */
	CacheCheckCallback cacheChecker = new CacheCheckCallback() {
		@Override
		public boolean check(String existingFile, String imageUrl, int downloadResult) {
			boolean needLoad = false;
			if ((downloadResult == 0) && !TextUtils.isEmpty(existingFile)) {
				synchronized (ImageLoader.class) {
					ImageTask task = (ImageTask) pendingTasks.get(imageUrl);
					if (null != task && task.getImageView() != null) {
						File toCheck = new File(existingFile);
						if (toCheck.exists()) {
							needLoad = true;
							loadBitmap(imageUrl, task.getCircle());
						}
					} else {
						pendingTasks.remove(imageUrl);
					}
				}
			}
			return needLoad;
		}
	};

	/**
	 * Decodes through ImageCacheManager on a new thread for each call. For circle requests the
	 * full bitmap still goes into memoryCache; if toCircle returns null, no result is built and a
	 * what 1 message follows, the same as for a failed decode.
	 */
	public void loadBitmap(final String url, final boolean circle) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = ImageCacheManager.getInstance().get(url);
				ImageResult result = null;
				if (null != bmp && circle) {
					Bitmap thumb = BitmapUtils.toCircle(bmp);
					memoryCache.put(url, bmp);
					if (null != thumb) {
						thumbCache.put(url, thumb);
						result = new ImageResult();
						result.setUrl(url);
						result.setCircle(circle);
						result.setBitmap(thumb);
					}
				} else if (null != bmp) {
					memoryCache.put(url, bmp);
					result = new ImageResult();
					result.setUrl(url);
					result.setCircle(circle);
					result.setBitmap(bmp);
				}

				// When decoding fails the url is dropped from pendingTasks, so later display calls
				// can request it again.
				if (null != result) {
					Message message = new Message();
					message.obj = result;
					message.what = 2;
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 1;
					message.obj = url;
					handler.sendMessage(message);
				}
			}
		}).start();

	}

	/**
	 * 执行关闭任务。
	 */
	public void shutdown() {
		// Once shut down the executor field is null, so a later submitTask builds a new pool.
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}
		executor = null;
		if (null != flushTask) {
			flushTask.cancel();
		}
		if (null != flushTimer) {
			flushTimer.purge();
			flushTimer.cancel();
		}
		flushTask = null;
		flushTimer = null;
		// With the pending tasks cleared, handler messages still in flight find no task and skip
		// setting the image.
		synchronized (ImageLoader.class) {
			pendingTasks.clear();
		}
		recycleBitmaps();
	}

	/**
	 * 执行挂起的请求。
	 */
	public void flushPending() {
		// Walks every pending url: if its cache file path is known and cacheChecker confirms the
		// file, the bitmap is decoded; otherwise a download is submitted. Entries stay in the map
		// until handler or cacheChecker removes them, so repeated flushes revisit them.
		synchronized (ImageLoader.class) {
			Set keys = pendingTasks.keySet();
			if (!keys.isEmpty()) {
				Iterator iter = null;
				String filePath = null;
				ImageTask process = null;
				iter = keys.iterator();
				while (iter.hasNext()) {
					String url = (String) iter.next();
					filePath = ImageCacheManager.getInstance().getFilePathOfUrl(url);
					if (!TextUtils.isEmpty(filePath)
							&& cacheChecker.check(filePath, url, 0)) {
						process = (ImageTask) pendingTasks.get(url);
						if (null != process) {
							loadBitmap(url, process.getCircle());
						}else{
							Message message = new Message();
							message.what = 1;
							message.obj = url;
							handler.sendMessage(message);
						}
					} else {
						process = (ImageTask) pendingTasks.get(url);
						// The loaded flag lets each pending entry submit at most one download,
						// however many times flushPending runs.
						if (!process.isLoaded()) {
							submitTask(url, context);
							process.setLoaded(true);
						}

					}
				}

			}
		}
	}

	/**
	 * Lazily creates a pool of two threads, so at most two downloads run at once; each task
	 * reports back through cacheChecker.
	 */
	private void submitTask(String url, Context context) {
		if (null == executor) {
			executor = Executors.newScheduledThreadPool(2);
		}
		if (executor.isShutdown()) {
		}
		executor.submit(new ImageDownloadTask(context, url, cacheChecker));
	}

}
