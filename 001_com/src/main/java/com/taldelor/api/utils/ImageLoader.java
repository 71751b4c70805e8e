/*
 * Shows images in AsyncImageView instances through a shared instance. display tries the soft cache
 * by path, then decodes the file if it exists. Otherwise it shows the view's placeholder and
 * starts or joins a DownloadTask keyed by url. When a download ends, update drops the task, and on
 * success the view's update calls display again, which now finds the file.
 */
package com.taldelor.api.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.taldelor.api.app.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public final class ImageLoader implements Observer
{
	private HashMap tasks;
	private BitmapCache bitmapCache;

	public final void display(String url, String path, AsyncImageView imageView)
	{
		imageView.setUrl(url);
        imageView.setPath(path);
		Bitmap bitmap = bitmapCache.get(path);
		if (bitmap == null)
		{
			// calculate size
			int maxWidth = 500, maxHeight = 500;
			bitmap = null;

			File file = new File(path);
			if (!file.exists()) 
			{
				bitmap = null;
			} 
			else
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = 1;
				// The sample size is the smaller of the rounded ratios: 1600x900 against 500 gives
				// 2 and 3, so 2 is used. 600x400 gives 1 and 1, which leaves full size.
				if (options.outHeight > maxHeight || options.outWidth > maxWidth) 
				{
					int yRatio = Math.round(((float) options.outHeight) / maxHeight);
					int xRatio = Math.round(((float) options.outWidth) / maxWidth);
					options.inSampleSize = yRatio < xRatio ? yRatio : xRatio;
				}
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(path, options);
			}
		}
		if (bitmap != null) 
		{
			AlphaAnimation animation=null;
			// The fade runs only when the view holds no bitmap drawable or still shows its
			// placeholder, so swapping one loaded image for another is not animated.
			if (!(imageView.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) imageView.getDrawable()).getBitmap() == imageView.getBitmap()) 
			{
				animation = new AlphaAnimation(0f, 1f);
				animation.setInterpolator(new DecelerateInterpolator());
				animation.setDuration(300);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageBitmap(imageView.isAnimated()?AppConfig.toCircleBitmap(bitmap):bitmap);
			if (null!=animation) 
			{
				imageView.startAnimation(animation);
			}
			// The uncropped bitmap is cached by path; cropping is redone on each display.
			bitmapCache.put(path, bitmap);
		} 
		else 
		{
			synchronized(tasks)
			{
				DownloadTask task = (DownloadTask)tasks.get(url);
				// A running download for this url is joined rather than started twice.
				if(task != null)
				{
					if (imageView != null) 
					{
						task.addObserver(imageView);
					}
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageBitmap(imageView.isAnimated()?AppConfig.toCircleBitmap(imageView.getBitmap()):imageView.getBitmap());
				}
				else 
				{
					task = new DownloadTask(url, path);
					task.addObserver(this);
					tasks.put(url, task);
					if (imageView != null) 
					{
						task.addObserver(imageView);
					}
					TaskExecutor.submitTask(task);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageBitmap(imageView.isAnimated()?AppConfig.toCircleBitmap(imageView.getBitmap()):imageView.getBitmap());
				}
			}
		}
	}

	public static ImageLoader getInstance() 
	{
		return instance;
	}

	public ImageLoader()
	{
		tasks = new HashMap();
		bitmapCache = new BitmapCache();
	}

	private static ImageLoader instance = new ImageLoader();

	@Override
	public final void update(Observable observer, Object data)
	{
		synchronized(this.tasks)
		{
            HashMap temp = (HashMap)data;
			// The task is removed whatever its outcome, so a failed download is retried on the
			// next display.
			this.tasks.remove(temp.get("url"));
		}
	}
}
