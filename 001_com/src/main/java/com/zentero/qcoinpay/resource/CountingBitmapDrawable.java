/*
 * Keeps a drawable's bitmap alive while a cache holds it or a view uses it, and recycles the
 * bitmap once both holds are gone. Each call to setCacheRef or setUseRef moves one counter by one
 * and then rechecks whether to recycle.
 */
package com.zentero.qcoinpay.resource;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zentero.framework.Logger;

/**
 * A BitmapDrawable which reference counts the underlying bitmap
 * and automatically recycles the bitmap when no longer used.
 *
 * @see #setUseRef(boolean)
 * @see #setCacheRef(boolean)
 */
public class CountingBitmapDrawable extends BitmapDrawable {

    static final String TAG = "CountingBitmapDrawable";

    /**
     * Incremented by setUseRef(true) and decremented by setUseRef(false); unbalanced calls can
     * drive it negative, which recycleIfUnused treats like zero.
     */
    private int useCount = 0;
    private int cacheCount = 0;
    /**
     * Set by the first setCacheRef(true) and never cleared, so a drawable that was never cached is
     * never recycled here.
     */
    private boolean cached;

    public CountingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     *  通过<code>true</code>或<code>false</code>增减缓存引用计数，<code>true</code>时同时标记该实例已被缓存。
     *  计数归零且实例曾被缓存时回收bitmap。
     */
    public void setCacheRef(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheCount++;
                cached = true;
            } else {
                cacheCount--;
            }
        }

        recycleIfUnused();
    }

    /**
     * 通过<code>true</code>或<code>false</code>增减使用引用计数，不再使用且曾被缓存时回收bitmap。
     */
    public void setUseRef(boolean isInUse) {
        synchronized (this) {
            if (isInUse) {
                useCount++;
            } else {
                useCount--;
            }
        }

        recycleIfUnused();
    }

    /**
     * 如果这个实例是没有使用的并且之前被缓存，将会{@link Bitmap#recycle} bitmap.
     */
    private synchronized void recycleIfUnused() {
        // Example: setCacheRef(true), setUseRef(true), setCacheRef(false) leave use at 1, so the
        // bitmap stays; a following setUseRef(false) brings both counts to 0 and recycles it. The
        // alive check stops a second recycle.
        if (useCount <= 0 && cacheCount <= 0 && cached && isBitmapAlive()) {
            Logger.d(TAG, "No longer being used or cached so recycling. " + this.toString());
            this.getBitmap().recycle();
        }
    }

    private synchronized boolean isBitmapAlive() {
        Bitmap bitmap = getBitmap();
        return (bitmap != null && !bitmap.isRecycled());
    }

}
