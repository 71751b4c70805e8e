/*
 * Base for a loadable image: subclasses supply the url, and the loader fills in bitmap.
 */
package com.qihoo.gamecenter.sdk.support.component.bitmap;

import android.graphics.Bitmap;

import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;

/**
 * 图片基本类
 */
public abstract class ImageItem {
    private String cacheKey;

    /**
     * 图片url
     * 
     * @return 图片url
     */
    public abstract String getUrl();
    
    /**
     * 图片缓存key
     * 
     * @return 图片缓存key
     */
    public String getCacheKey() {
        // The key is derived from getUrl on first use and then kept.
        if(cacheKey == null || cacheKey.equals("")) {
            cacheKey =  PasswordEncoder.encode(getUrl());
        }
        return cacheKey;
    }
    
    public Bitmap bitmap;
}
