package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

/**
 * .9图片加载: a compiled nine-patch PNG (one carrying its npTc chunk) as a NinePatchDrawable,
 * any other picture as a plain BitmapDrawable.
 */
public class NinePatchLoader {

	public static Drawable load(Context context, String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		byte[] chunk = bitmap.getNinePatchChunk();
		// The chunk is there only for a PNG compiled by aapt. A raw .9.png decodes as a plain
		// bitmap with its marker border showing.
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			// The empty Rect gives the drawable no padding.
			return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
