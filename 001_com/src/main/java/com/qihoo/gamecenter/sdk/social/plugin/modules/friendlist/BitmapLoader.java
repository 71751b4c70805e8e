/*
 * Loads bitmaps for ImageItem requests asynchronously and reports each one to a
 * BitmapLoadListener. Although it is a HandlerThread, its Handler uses the main looper, so
 * handleMessage, downloadAsync and the loadingKeys and waitingItems bookkeeping all run on the
 * main thread, while each load runs on a new background thread. Requests made before the handler
 * exists are kept in pendingRequests under lock and are sent once it is created. A finished load
 * posts a message back that notifies the listener and releases one waiting duplicate.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtils;
import com.qihoo.gamecenter.sdk.common.util.StorageUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class BitmapLoader extends HandlerThread implements Handler.Callback {
    private static final String TAG = "game.box.BitmapLoader";

    /**
     * Null until onLooperPrepared runs. It is read without the lock as a fast path, and the
     * re-check under lock covers the time while it is being created.
     */
    public Handler handler;

    private BitmapLoadListener listener;
    private final Context context;
    private String cachePath;

    /**
     * Requests received before the handler exists; touched only under lock and emptied when they
     * are sent or cancelled.
     */
    private final ArrayList pendingRequests = new ArrayList();

    /**
     * Source keys with a load in flight; a key leaves this list when its completion message is
     * handled.
     */
    private final ArrayList loadingKeys = new ArrayList();
    /**
     * Requests whose source was already loading; each completion releases at most one of them.
     */
    private final ArrayList waitingItems = new ArrayList();
    private final Object lock = new Object();

    public BitmapLoader(Context cxt) {
        super("game.box.BitmapLoader");
        this.context = cxt;
    }

    @Override
    public boolean quit() {
        return super.quit();
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        synchronized (lock) {
            if (handler == null) {
                // The handler is bound to the main looper, so every message, including those
                // posted by load threads, is handled on the main thread.
                handler = new Handler(Looper.getMainLooper(), this);
                if ((pendingRequests != null) && (pendingRequests.size() > 0)) {
                    for (ImageItem obj : (ArrayList<ImageItem>) pendingRequests)
                        dispatch(1, obj);
                    pendingRequests.clear();
                }
            }
        }
    }

    // what == 1: start loading an item, what == 2: loading finished
    public boolean handleMessage(Message msg) {
        ImageItem item = (ImageItem) msg.obj;
        switch (msg.what) {
            case 1:
                downloadAsync(item);
                break;
            case 2:
                // setListener must be called before any load completes, since the listener is used
                // here without a check.
                if (item.bitmap != null)
                    listener.onLoaded(item);
                else
                    listener.onFailed(item);
                // The key is removed before the scan so the released request passes the
                // loadingKeys check in downloadAsync. For example, three requests for one source
                // run one after another, each completion starting the next.
                loadingKeys.remove(item.getSourceKey());
                // The next request that waited for this source starts now and decodes its own bitmap.
                for (int i = 0; i < waitingItems.size(); i++) {
                    ImageItem waiting = (ImageItem) waitingItems.get(i);
                    if (TextUtils.equals(waiting.getSourceKey(), item.getSourceKey())) {
                        waitingItems.remove(i);
                        downloadAsync(waiting);
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Items with an empty source key are ignored. The return value is always null; the bitmap
     * arrives later through the listener on the main thread.
     */
    public ImageItem loadBitmap(ImageItem boxImageItem) {
        if (TextUtils.isEmpty(boxImageItem.getSourceKey())) {
            return null;
        }

        if (handler != null) {
            dispatch(1, boxImageItem);
        } else {
            synchronized (lock) {
                if (handler == null) {
                    pendingRequests.add(boxImageItem);
                } else {
                    dispatch(1, boxImageItem);
                }
            }
        }
        return null;
    }

    /**
     * Drops the queued start messages, or the pending list if the handler does not exist yet.
     * Loads already running or waiting behind a duplicate still complete and notify the listener.
     */
    public void cancelPending() {

        if (handler != null) {
            handler.removeMessages(1);
        } else {
            synchronized (lock) {
                if (handler != null) {
                    handler.removeMessages(1);
                } else {
                    pendingRequests.clear();
                }
            }
        }

    }

    public void setListener(BitmapLoadListener listener) {
        this.listener = listener;
    }

    /**
     * isCached returns false while this is null or empty, so every request then goes to the
     * network.
     */
    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    /**
     * handler must be non-null; callers check it first, or call this after creating it in
     * onLooperPrepared.
     */
    private void dispatch(int what, ImageItem obj) {
        Message msg = handler.obtainMessage();
        msg.obj = obj;
        msg.what = what;
        msg.sendToTarget();
    }

    private void downloadAsync(final ImageItem key) {

        // This runs on the main thread, so loadingKeys is changed only there. A source that is
        // already loading is not fetched twice at once; the request waits for that load instead.
        if (loadingKeys.contains(key.getSourceKey())) {
            waitingItems.add(key);
            return;
        }
        loadingKeys.add(key.getSourceKey());

        new Thread(new Runnable() {
            public void run() {
                try {
                    Bitmap bitmap = null;

                    // A cached file is decoded directly; otherwise, without mounted storage the
                    // image is decoded from the network without caching, else it is written to
                    // the cache first.
                    if (isCached(key)) {
                        bitmap = decodeCached(key);
                    } else {
                        String url = key.getSourceKey();
                        String cacheKey = key.getCacheKey();
                        // either decode straight from the network or store in the cache first
                        if (!StorageUtils.isExternalStorageMounted()) {
                            // decodeBounds is true here, while decoding from the cache passes
                            // false.
                            bitmap = new BitmapDownloader(context).downloadBitmap(url, true);
                        } else if (new BitmapDownloader(context).downloadTo(url, new File(cachePath, cacheKey))) {
                            bitmap = decodeCached(key);
                        }
                    }
                    key.bitmap = bitmap;
                } catch (Exception ex) {
                    SocialLog.logWarnWithError(TAG, "asyncLoadBitmap Exception", ex);
                }
                // This is outside the try, so the completion message is still sent after an
                // Exception; that keeps the key from staying in loadingKeys and blocking later
                // requests for the same source.
                dispatch(2, key);
            }
        }).start();
    }

    private boolean isCached(ImageItem boxImageItem) {

        if ((cachePath == null) || "".equals(cachePath))
            return false;

        String cacheKey = boxImageItem.getCacheKey();

        if ((cacheKey == null) || "".equals(cacheKey))
            return false;

        return new File(cachePath, cacheKey).exists();
    }

    private Bitmap decodeCached(ImageItem BoxImageItem) {
        return decodeFile(BoxImageItem, false);
    }

    /**
     * On OutOfMemoryError this calls FriendsUtils.releaseMemory and retries once. A second failure
     * releases memory again and returns null, which reaches the listener as onFailed.
     */
    private Bitmap decodeFile(ImageItem boxImageItem, boolean decodeBounds) {
        Bitmap bitmap = null;
        String cacheKey = boxImageItem.getCacheKey();
        try {
            bitmap = BitmapUtils.decodeFile(new File(this.cachePath, cacheKey).getPath(),
                    decodeBounds);
        } catch (OutOfMemoryError e) {
            try {
                FriendsUtils.releaseMemory();
                bitmap = BitmapUtils.decodeFile(new File(this.cachePath, cacheKey).getPath(),
                        decodeBounds);
            } catch (OutOfMemoryError e1) {
                FriendsUtils.releaseMemory();
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Both callbacks run on the main thread; onFailed is chosen when the item's bitmap is null.
     */
    public static interface BitmapLoadListener {
        void onLoaded(ImageItem obj);

        void onFailed(ImageItem obj);
    }
}
