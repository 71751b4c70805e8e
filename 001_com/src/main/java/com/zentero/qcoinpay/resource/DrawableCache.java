package com.zentero.qcoinpay.resource;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * 解码后图片的 LRU 缓存，容量为堆上限的一部分（按位图字节计）。计数型图片在进出缓存时增减缓存引用，
 * 移出且不再使用时回收位图。
 */
public class DrawableCache {

    private final LruCache<String, Drawable> cache;

    private DrawableCache(Builder builder) {
        // Capacity in bytes. For example, a 256 MB heap limit at fraction 0.1 gives about
        // 26,843,545 bytes. The min keeps the product within an int.
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() * builder.fraction);
        // The floor of 1024 keeps the capacity positive even for a tiny heap limit or fraction.
        cache = new LruCache<String, Drawable>(Math.max(1024, maxBytes)) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                // Each entry costs at least 1, so an empty bitmap still counts against the
                // capacity.
                return Math.max(1, byteCount(value));
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
                // This runs on eviction, explicit removal, replacement and evictAll, so the
                // drawable loses its cache reference on every way out.
                if (oldValue instanceof CountingBitmapDrawable) {
                    ((CountingBitmapDrawable) oldValue).setCacheRef(false);
                }
            }
        };
    }

    public static DrawableCache build(Builder builder) {
        return new DrawableCache(builder);
    }

    private static int byteCount(Drawable d) {
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null) {
                // Row bytes times height. A 100x100 ARGB_8888 bitmap is 400 x 100 = 40,000 bytes.
                return b.getRowBytes() * b.getHeight();
            }
        }
        // Drawables without a bitmap count as 1.
        return 1;
    }

    public Drawable get(String key) {
        return key == null ? null : cache.get(key);
    }

    // 空值不缓存
    public void put(String key, Drawable value) {
        if (key == null || value == null) {
            return;
        }
        if (value instanceof CountingBitmapDrawable) {
            ((CountingBitmapDrawable) value).setCacheRef(true);
        }
        cache.put(key, value);
    }

    public void clear() {
        cache.evictAll();
    }

    public static class Builder {
        // 缓存可占堆上限的比例
        private float fraction = 0.1f;

        public Builder setFraction(float fraction) {
            // Values outside (0, 1) are ignored, and the previous fraction (0.1 unless set) stays.
            if (fraction > 0f && fraction < 1f) {
                this.fraction = fraction;
            }
            return this;
        }
    }
}
