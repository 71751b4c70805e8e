/*
 * An ImageView driven by ImageLoader. load and run ask the shared loader to display the stored url
 * and path. update re-runs that display once a notifying task reports COMPLETED for this view's
 * url. bitmap is the placeholder shown in the meantime, and animated selects whether bitmaps go
 * through AppConfig.toCircleBitmap.
 */
package com.taldelor.api.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public final class AsyncImageView extends ImageView implements Runnable, Observer 
{
	private Bitmap bitmap;
	private String url;
	private String path;
	private boolean animated;

	public final boolean isAnimated() 
	{
		return animated;
	}

	public final void setAnimated(boolean animated) 
	{
		this.animated = animated;
	}

	@Override
	public final void run() 
	{
		ImageLoader.getInstance().display(url, path, this);
	}

	public final void setPath(String path) 
	{
		this.path = path;
	}
	
	public final void setUrl(String url) 
	{
		this.url = url;
	}
	
	public final void load() 
	{
		ImageLoader.getInstance().display(url, path, this);
	}
	
	@Override
	public final void update(Observable observable, Object data) 
	{
		HashMap map = (HashMap) data;
		final DesCipher stateHolder = (DesCipher)map.get("state");
		// post moves the reload onto the UI thread, since update runs on the thread that executed
		// the task.
		if (!map.get("url").equals(url) || stateHolder.getState() != DownloadState.COMPLETED) 
		{
			return;
		}
		this.post(this);
	}

	public final Bitmap getBitmap()
	{
		return bitmap;
	}
	
	public final void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public AsyncImageView(Context context)
	{
		super(context);
		this.animated = true;
	}
}
