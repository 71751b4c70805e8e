package com.qihoo.gamecenter.sdk.suspend.image;

import android.graphics.Bitmap;

/**
 * A decoded image on its way from the loading thread to the view of its request.
 */
public class ImageResult {
	private String url;
	/**
	 * Carried over from the request so the result gets the same treatment.
	 */
	private boolean circle;
	private Bitmap bitmap;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean getCircle() {
		return circle;
	}

	public void setCircle(boolean circle) {
		this.circle = circle;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
