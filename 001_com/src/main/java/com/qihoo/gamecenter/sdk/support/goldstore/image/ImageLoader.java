/*
 * Shows remote images in ImageViews through an on-disk cache. loadInto runs downloadImage on a
 * worker thread and posts the decode back to its calling thread through a Handler built there, so
 * loadInto must be called on a Looper thread. downloadImage derives the cache file name from the
 * URL and stores files under the SD cache folder when more than 1 MiB is available, otherwise
 * under the app's internal cache. It downloads only when the file is absent. urlEncode is a
 * separate helper that turns any encoding failure into "".
 */
package com.qihoo.gamecenter.sdk.support.goldstore.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.util.StorageUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.SdCardUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.io.File;
import java.net.URLEncoder;

/**
 * 
 * 图片Loader
 *
 */
public class ImageLoader {

	/**
	 * 加载图片
	 * 
	 * @param context
	 * @param url
	 * @param imageView	接收的image view
	 */
	public static void loadInto( final Context context, final String url, final ImageView imageView){
		// With an empty URL or no target view, nothing is started and the view keeps its current
		// image.
		if( TextUtils.isEmpty( url ) || null == imageView )
			return ;
		
		final Handler handler = new Handler();
		Thread thread = new Thread( new Runnable() {
			@Override
			public void run() {
				
				// 下载图片（使用本地缓存的文件）
				final String path = downloadImage( context, url , false);
								
				// 在主线程中显示
				handler.post( new Runnable() {
					@Override
					public void run() {
						
						// The path is non-empty whenever context and URL were valid, even if no
						// file was written; createFromPath then returns null and the view is set
						// to no image.
						if( !TextUtils.isEmpty( path ) ){
							Drawable drawable = BitmapDrawable.createFromPath( path );
							imageView.setImageDrawable( drawable );
						}
					}
					
				});
			}
		});
		
		thread.start();
	}
	
	/**
	 * 初始化网络，获取图片
	 * 
	 * @param context
	 * @param url
	 * @param ninepatch
	 * @return 本地文件路径，参数无效时为null
	 * 
	 * @note
	 *     必须为子线程调用
	 */
	public static String downloadImage( Context context, String url, boolean ninepatch){
		if( null == context || TextUtils.isEmpty( url ) )		
			return null;
		
		// The same URL with ninepatch true and false maps to two different cache files, ending
		// ".9.png" and ".png".
		String fileName = PasswordEncoder.encode( url ) + ((ninepatch) ? ".9.png" : ".png");
		
		String dir = null;
		// 当SD卡可用余量大于1M时，存放于SD卡中 
		if (StorageUtils.getAvailableStorage() > 1048576) {
			// 获取SD卡目录
			String sdPath = SdCardUtils.getCacheFolder(context);				
			dir = sdPath + File.separator + "imgcache_integral" + File.separator;
		} else {
			dir = context.getCacheDir() + File.separator + "imgcache_integral" + File.separator;
		}
		
		File dir_ = new File( dir );				
		// The mkdirs result is ignored; an existing directory is fine.
		dir_.mkdirs();
		
		String path = dir + fileName;		
		File file = new File( path );
				
		// A cache hit is decided by existence alone, so a file already present is never refreshed
		// from the URL.
		if ( !file.exists() ){
			// 如果文件不存在下载图片
			SupportLogger.info( "GoldUtils", "begin download image" );							
			HttpExecutor.newInstance( context ).downloadToFile( url, path );
		}else {
			SupportLogger.info( "GoldUtils", "local already exist the image" );	
		}
		
		// The path is returned whether or not the download succeeded.
		return path;
	}
	
	/**
	 * URL编码
	 * 
	 * @param str
	 * @return  转码后的字符串或空串
	 */
	public static String urlEncode( String str ){
		
		String ret = "";
		try {
					
			// A null input throws inside encode, and the catch turns it into "".
			ret = URLEncoder.encode( str, "UTF-8");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	

}
