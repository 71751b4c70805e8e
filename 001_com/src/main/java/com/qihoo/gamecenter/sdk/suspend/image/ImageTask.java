package com.qihoo.gamecenter.sdk.suspend.image;

import android.widget.ImageView;

/**
 * A pending display request of ImageLoader: the view to fill, whether it wants the circle
 * version, and whether its download has been started.
 */
public class ImageTask {
	private ImageView imageView;
	private boolean circle;
	/**
	 * Set once the download is started, so the same url is not fetched twice.
	 */
	private boolean loaded;

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public boolean getCircle() {
		return circle;
	}

	public void setCircle(boolean circle) {
		this.circle = circle;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
