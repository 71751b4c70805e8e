/*
 * Holds a loaded bitmap and computes its cache key lazily with PasswordEncoder from getSourceKey,
 * recomputing while the key is empty.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter;

import android.graphics.Bitmap;

import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;

public abstract class ImageItem{

	public Bitmap bitmap;
	
	private String cacheKey;

	public abstract String getSourceKey();

	public String getCacheKey() {
		if(cacheKey == null || cacheKey.equals("")){
			cacheKey = PasswordEncoder.encode(getSourceKey());
		}
		return cacheKey;
	}
}
