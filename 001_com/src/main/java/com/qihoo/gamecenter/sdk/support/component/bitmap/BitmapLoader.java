/*
 * Loads bitmaps by url in the background: from a file named by the item's cache key under cacheDir
 * when one exists, otherwise by downloading. load posts message 1, and loadAsync then starts one
 * worker thread per request. Each worker posts message 2 with its result, which goes to the
 * callback and releases the next request waiting on the same url. Until onLooperPrepared creates
 * the handler, requests wait in pending under lock. Message 2 calls the callback without a null
 * check, so setCallback must come before any load.
 */
package com.qihoo.gamecenter.sdk.support.component.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtils;
import com.qihoo.gamecenter.sdk.common.util.StorageUtils;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpDownloader;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.io.File;
import java.util.ArrayList;

/**
 * Bitmap加载
 */
public class BitmapLoader extends HandlerThread implements Handler.Callback {

    private final Context context;

    /**
     * Null until onLooperPrepared runs on the new thread; the fast paths read it without the lock.
     */
    public Handler handler;

    private final ArrayList pending = new ArrayList();

    /**
     * Urls being fetched right now; waiting holds requests kept back because their url was in this
     * list. Both lists are touched only from handleMessage, which runs on the main looper.
     */
    private final ArrayList loadingKeys = new ArrayList();

    private final ArrayList waiting = new ArrayList();

    private String cacheDir;

    private final Object lock = new Object();

    private LoadCallback callback;

    public BitmapLoader(Context context) {
        super("game.box.BitmapLoader");
        this.context = context;
    }

    @Override
    public boolean quit() {
        return super.quit();
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        // Creating the handler and flushing pending under the same lock that load uses keeps a
        // request from entering pending after the flush, where it would never be sent.
        synchronized (lock) {
            if (handler == null) {
                // The handler is bound to the main looper, not to this thread's, so messages 1 and
                // 2 are handled on the main thread.
                handler = new Handler(Looper.getMainLooper(), this);
                if (pending != null && pending.size() > 0) {
                    for (Object obj : pending) {
                        sendMessage(1, (ImageItem) obj);
                    }
                    pending.clear();
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        ImageItem info = (ImageItem) msg.obj;
        switch (msg.what) {
            case 1:
                loadAsync(info);
                break;
            case 2:
                if (info.bitmap != null) {
                    callback.onLoaded(info);
                } else {
                    callback.onLoadFailed(info);
                }
                // Removing the url first lets the waiting request that follows pass the check in
                // loadAsync.
                loadingKeys.remove(info.getUrl());
                // The next request that waited for this url starts now and decodes its own bitmap.
                for (int i = 0; i < waiting.size(); i++) {
                    ImageItem next = (ImageItem) waiting.get(i);
                    if (TextUtils.equals(next.getUrl(), info.getUrl())) {
                        waiting.remove(i);
                        loadAsync(next);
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
     * 加载图片
     * @param info
     * @return
     */
    public ImageItem load(final ImageItem info) {
        if (TextUtils.isEmpty(info.getUrl())) {
            return null;
        }

        if (handler != null) {
            sendMessage(1, info);
        } else {
            // Checked again under the lock, since onLooperPrepared may have created the handler in
            // the meantime.
            synchronized (lock) {
                if (handler == null) {
                    pending.add(info);
                } else {
                    sendMessage(1, info);
                }
            }
        }
        // Always returns null; a queued request's bitmap arrives later through the callback.
        return null;
    }

    /**
     * Drops queued requests that have not reached loadAsync yet; threads already running and
     * entries in waiting are unaffected.
     */
    public void cancelAll() {
        if (handler != null) {
            handler.removeMessages(1);
        } else {
            synchronized (lock) {
                if (handler != null) {
                    handler.removeMessages(1);
                } else {
                    pending.clear();
                }
            }
        }
    }

    public interface LoadCallback {
        void onLoaded(ImageItem item);

        void onLoadFailed(ImageItem item);
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    private void sendMessage(int msgId, ImageItem info) {
        Message msg = handler.obtainMessage();
        msg.obj = info;
        msg.what = msgId;
        msg.sendToTarget();
    }

    private void loadAsync(final ImageItem item) {
        // A url that is already loading is not fetched twice at once; the request waits for it.
        if (loadingKeys.contains(item.getUrl())) {
            waiting.add(item);
            return;
        }
        loadingKeys.add(item.getUrl());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bmp = null;
                    if (isCached(item)) {
                        bmp = decodeCached(item);
                    } else {
                        String url = item.getUrl();
                        String hashName = item.getCacheKey();
                        
                        // Without a mounted SD card, the bitmap is fetched into memory only.
                        // Otherwise it is downloaded to cacheDir under the cache key and decoded
                        // from that file, so a later request for the same url finds it through
                        // isCached.
                        if(!StorageUtils.isSdCardMounted()) {
                            HttpDownloader bmpDownloader = new HttpDownloader(context);
                            bmp = bmpDownloader.getBitmap(url, true);
                        }else {
                            HttpDownloader bmpDownloader = new HttpDownloader(context);
                            boolean isLoaded = bmpDownloader.download(url,new File(cacheDir, hashName));
                            if (isLoaded) {
                                bmp = decodeCached(item);
                            }
                        }
                    }
                  
                    item.bitmap = bmp;
                } catch (Exception e) {
                    SupportLogger.error("game.box.BitmapLoader", "asyncLoadBitmap Exception", e);
                }
                // Sent whether or not loading succeeded; a null bitmap leads to onLoadFailed.
                sendMessage(2, item);
            }
        }).start();
    }

    private boolean isCached(ImageItem item) {
        // With no cache dir or no cache key, nothing counts as cached.
        if (cacheDir == null || "".equals(cacheDir)) {
            return false;
        }

        String hashName = item.getCacheKey();
        if (hashName == null || "".equals(hashName)) {
            return false;
        }

        File file = new File(cacheDir, hashName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    private Bitmap decodeCached(ImageItem item) {
        return decode(item, false);
    }

    private Bitmap decode(ImageItem item, boolean forceDecode) {
        Bitmap bmp = null;
        String hashName = item.getCacheKey();
        try {
            // Builds the path with new File(dir, name), the same way isCached and the download do.
            bmp = BitmapUtils.decodeFile(new File(cacheDir, hashName).getPath(), forceDecode);
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the decode is retried once after a gc request; a second failure
            // returns null.
            try {
                System.gc();
                bmp = BitmapUtils.decodeFile(new File(cacheDir, hashName).getPath(), forceDecode);
            } catch (OutOfMemoryError e2) {
                System.gc();
            }
        }
        return bmp;
    }
}
