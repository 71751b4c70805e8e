/*
 * Downloads images from URLs into a local cache folder and reports the saved file path as a JSON
 * object with a "path" key. Asynchronous requests for the same URL are merged. registerCallback
 * queues each callback under its URL in a shared map guarded by one lock, and only the first
 * caller starts a worker thread. notifyCallbacks later hands that single result to every queued
 * callback and drops the entry. downloadImageSync does the actual work and can also be called
 * directly from a background thread, and getImagePath reads the path back out of the result.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.util.StorageUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.SdCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ImageDownloadHelper {
    /**
     * Guards every read and write of pendingCallbacks, which is touched both from calling threads
     * and from handler threads.
     */
    private static final Object lock = new Object();
    /**
     * Maps a URL to the list of callbacks waiting on its download; an entry exists only while a
     * download for that URL is in flight.
     */
    private static HashMap pendingCallbacks = new HashMap();

    /**
     * Returns true only for the caller that creates the list for this URL, which tells
     * downloadImageAsync to start the download; later callers just append and get false. An empty
     * URL returns false without storing the callback.
     */
    private static boolean registerCallback(String url, JsonCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean first = false;
        synchronized (lock) {
            ArrayList callbackList = null;
            if (pendingCallbacks.containsKey(url)) {
                callbackList = (ArrayList) pendingCallbacks.get(url);
            }
            if (null == callbackList) {
                first = true;
                callbackList = new ArrayList();
                pendingCallbacks.put(url, callbackList);
            }
            // add callback
            callbackList.add(callback);
        }
        return first;
    }

    /**
     * Runs every waiting callback for the URL with the same result, which may be null, then
     * removes the key so the next request for that URL starts a fresh download. Callbacks execute
     * while the lock is held.
     */
    private static void notifyCallbacks(String url, JSONObject res) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (lock) {
            if (!pendingCallbacks.containsKey(url)) {
                return;
            }
            ArrayList callbackList = (ArrayList) pendingCallbacks.get(url);
            if (null != callbackList && callbackList.size() > 0) {
                for (JsonCallback callback : (ArrayList<JsonCallback>) callbackList) {
                    if (null != callback) {
                        callback.onResult(res);
                    }
                }
            }
            pendingCallbacks.remove(url); // remove key
        }
    }

    /**
     * Returns null for a null object and an empty string when there is no "path" key.
     */
    public static String getImagePath(JSONObject jo) {
        if (null == jo) {
            return null;
        }
        try {
            return jo.optString("path", "");// save path
        } catch (Throwable ex) {
            SupportLogger.error("ImageDownloadHelper", "getDownloadImagePath parse jo error!", ex.getLocalizedMessage()); //parse error
        }
        return null;
    }

    /**
     * The calling thread must have a Looper, since new Handler() binds to it and the worker thread
     * posts the result back there. With an empty URL the callback is never stored and never
     * called.
     */
    public static void downloadImageAsync(final Context context, final boolean ninePatch, final String url, final JsonCallback callback) {
        if (!registerCallback(url, callback)) {
            return;
        } //download already pending for this url, wait for its result
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                final JSONObject res = downloadImageSync(context, url, ninePatch);
                handler.post(new Runnable() {
                    public void run() {
                        notifyCallbacks(url, res);
                    }
                });
            }
        }).start();
    }

    /**
     * Blocking, with network and file I/O, so it belongs off the UI thread. The file name is
     * derived from the URL, so the same URL and ninePatch flag always map to the same cached file;
     * ninePatch true gives a name ending in ".9.png". Returns null for an empty URL.
     */
    public static JSONObject downloadImageSync(Context context, String url, boolean ninePatch) {
        SupportLogger.info("ImageDownloadHelper", "downloadImageSync entry! url = ", url); //entry
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // check local exist
        String imageName = PasswordEncoder.encode(url) + (ninePatch ? ".9.png" : ".png");
        // check sdcard available
        String savepath = null;
        // Uses the SdCardUtils cache folder when StorageUtils reports more than 1024 * 1024
        // (1,048,576) available, otherwise the app's internal cache directory.
        if (StorageUtils.getAvailableSize() > 1024 * 1024) {
            savepath = SdCardUtils.getCacheFolder(context) + File.separator + "imgcache" + File.separator;
        } else {
            savepath = context.getCacheDir() + File.separator + "imgcache" + File.separator;
        }
        (new File(savepath)).mkdirs(); // make dirs
        savepath += imageName; // full path
        SupportLogger.info("ImageDownloadHelper", "downloadImageSync savepath = ", savepath); //full path
        // An existing file is reused as is, with no expiry check.
        if (!(new File(savepath)).exists()) { // not exist
            // download image from url
            SupportLogger.info("ImageDownloadHelper", "begin download image"); // download tip
            // The result of downloadToFile is not checked, so the path below is returned whether
            // or not the file was written.
            HttpExecutor.newInstance(context).downloadToFile(url, savepath);
        } else {
            SupportLogger.info("ImageDownloadHelper", "local already exist the image"); // exist tip
        }
        // gen ret
        try {
            JSONObject res = new JSONObject();
            res.put("path", savepath); //path
            return res;
        } catch (Throwable ex) {
            ex.printStackTrace();
            SupportLogger.error("ImageDownloadHelper", "downloadImageSync gen res error!", ex.getLocalizedMessage()); //parse error
        }
        return null;
    }

    /**
     * Receives the result of downloadImageSync, which can be null for an empty URL or a failure
     * building the JSON.
     */
    public interface JsonCallback {
        public void onResult(JSONObject jo); //called on the thread that started the download
    }
}
