/*
 * Wraps another ActivityControl and passes most lifecycle, menu, key and touch callbacks straight
 * to it, adding its own work in a few places. After the wrapped onCreate, if the wrapped object is
 * an Activity, it sets the window background from the launching Intent. It tries an assets picture
 * first, then a picture file path, then the default background path from BitmapUtils2, and last a
 * built-in drawable. Each picture's extension, byte size and pixel count are checked first, and
 * rejected ones mark "ui_bg_invalid" in the Intent. The picture name used is kept in
 * backgroundPicture so onDestroyControl can release its bitmap. Failures in the wrapped back-press
 * handling are caught and logged.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableFactory;
import com.qihoo.gamecenter.sdk.common.util.BitmapUtils2;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BaseActivityControl implements ActivityControl {
	/**
	 * Delegate set once by the constructor and never null-checked, so a null delegate makes
	 * forwarded calls throw NullPointerException.
	 */
	private ActivityControl control;
	
	public BaseActivityControl(ActivityControl control){
		this.control = control;
	}

	@Override
	public void onRestoreInstanceStateControl(Bundle savedInstanceState) {
		control.onRestoreInstanceStateControl(savedInstanceState);
	}

	@Override
	public void onPostCreateControl(Bundle savedInstanceState) {
		control.onPostCreateControl(savedInstanceState);
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		control.onCreateControl(savedInstanceState);
		// The background runs only after the delegate's onCreate, and only when the delegate is
		// itself an Activity; otherwise this step does nothing.
		Activity act = null;
		if (this.control instanceof Activity) {
			act = (Activity) this.control;
		}
		if (act != null) {
			Intent intent = act.getIntent();
			if (null != intent) {
				applyBackground(intent);
			}
		}
		
	}

	@Override
	public void onStartControl() {
		control.onStartControl();
	}

	@Override
	public void onRestartControl() {
		control.onRestartControl();
	}

	@Override
	public void onResumeControl() {
		control.onResumeControl();
	}

	@Override
	public void onPostResumeControl() {
		control.onPostResumeControl();
	}

	@Override
	public void onNewIntentControl(Intent intent) {
		control.onNewIntentControl(intent);
	}

	@Override
	public void onSaveInstanceStateControl(Bundle outState) {
		control.onSaveInstanceStateControl(outState);
	}

	@Override
	public void onPauseControl() {
		control.onPauseControl();
	}

	@Override
	public void onUserLeaveHintControl() {
		control.onUserLeaveHintControl();
	}

	@Override
	public void onStopControl() {
		control.onStopControl();
	}

	@Override
	public void onLowMemoryControl() {
		control.onLowMemoryControl();
	}

	@Override
	public boolean onKeyLongPressControl(int keyCode, KeyEvent event) {
		return control.onKeyLongPressControl(keyCode, event);
	}

	@Override
	public boolean onKeyUpControl(int keyCode, KeyEvent event) {
		return control.onKeyUpControl(keyCode, event);
	}

	@Override
	public boolean onKeyMultipleControl(int keyCode, int repeatCount, KeyEvent event) {
		return control.onKeyMultipleControl(keyCode, repeatCount, event);
	}

	@Override
	public boolean onTouchEventControl(MotionEvent event) {
		return control.onTouchEventControl(event);
	}

	@Override
	public boolean onTrackballEventControl(MotionEvent event) {
		return control.onTrackballEventControl(event);
	}

	@Override
	public void onUserInteractionControl() {
		control.onUserInteractionControl();
	}

	@Override
	public void onWindowFocusChangedControl(boolean hasFocus) {
		control.onWindowFocusChangedControl(hasFocus);
	}

	@Override
	public void onPrepareDialogControl(int id, Dialog dialog) {
		control.onPrepareDialogControl(id, dialog);
	}

	@Override
	public void onDestroyControl() {
		control.onDestroyControl();
		// Releases the string stored by applyBackground or setAssetsBackground, such as
		// "assets:bg.png" or a file path. It is empty when no picture was used or a file picture
		// failed validation.
		if(!TextUtils.isEmpty(backgroundPicture)) {
			BitmapUtils2.releaseBitmap(backgroundPicture);
		}
	}

	@Override
	public boolean onKeyDownControl(int keyCode, KeyEvent event) {
		return control.onKeyDownControl(keyCode, event);
	}

	@Override
	public void onContentChangedControl() {
		control.onContentChangedControl();
	}

	@Override
	public void onDetachedFromWindowControl() {
		control.onDetachedFromWindowControl();
	}

	@Override
	public View onCreatePanelViewControl(int featureId) {
		return control.onCreatePanelViewControl(featureId);
	}

	@Override
	public boolean onCreatePanelMenuControl(int featureId, Menu menu) {
		return control.onCreatePanelMenuControl(featureId, menu);
	}

	@Override
	public boolean onCreateOptionsMenuControl(Menu menu) {
		return control.onCreateOptionsMenuControl(menu);
	}

	@Override
	public void onCreateContextMenuControl(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		control.onCreateContextMenuControl(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelectedControl(MenuItem item) {
		return control.onContextItemSelectedControl(item);
	}

	@Override
	public void onContextMenuClosedControl(Menu menu) {
		control.onContextMenuClosedControl(menu);
	}

	@Override
	public Dialog onCreateDialogControl(int id) {
		return null;
	}

	@Override
	public void onConfigurationChangedControl(Configuration newConfig) {
		control.onConfigurationChangedControl(newConfig);
	}

	@Override
	public void onBackPressedControl() {
		// Any Throwable from the delegate is logged and swallowed, so callers of this method never
		// see it.
		try {
			control.onBackPressedControl();
		} catch (Throwable e) {
			CommonLogger.debug("BaseActivityControl", "onBackPressedControl error! ", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onAttachedToWindowControl() {
		control.onAttachedToWindowControl();
	}

	@Override
	public void onApplyThemeResourceControl(Resources.Theme theme, int resid, boolean first) {
		control.onApplyThemeResourceControl(theme, resid, first);
	}

	@Override
	public void onTitleChangedControl(CharSequence title, int color) {
		control.onTitleChangedControl(title, color);
	}

	@Override
	public void onChildTitleChangedControl(Activity childActivity, CharSequence title) {
		control.onChildTitleChangedControl(childActivity, title);
	}

	@Override
	public View onCreateViewControl(String name, Context context, AttributeSet attrs) {
		return control.onCreateViewControl(name, context, attrs);
	}

	@Override
	public boolean onCreateThumbnailControl(Bitmap outBitmap, Canvas canvas) {
		return control.onCreateThumbnailControl(outBitmap, canvas);
	}

	@Override
	public CharSequence onCreateDescriptionControl() {
		return control.onCreateDescriptionControl();
	}

	@Override
	public Object onRetainNonConfigurationInstanceControl() {
		return control.onRetainNonConfigurationInstanceControl();
	}

	@Override
	public void onWindowAttributesChangedControl(WindowManager.LayoutParams params) {
		control.onWindowAttributesChangedControl(params);
	}

	@Override
	public boolean onPreparePanelControl(int featureId, View view, Menu menu) {
		return control.onPreparePanelControl(featureId, view, menu);
	}

	@Override
	public boolean onMenuOpenedControl(int featureId, Menu menu) {
		return control.onMenuOpenedControl(featureId, menu);
	}

	@Override
	public boolean onMenuItemSelectedControl(int featureId, MenuItem item) {
		return control.onMenuItemSelectedControl(featureId, item);
	}

	@Override
	public void onPanelClosedControl(int featureId, Menu menu) {
		control.onPanelClosedControl(featureId, menu);
	}

	@Override
	public boolean onPrepareOptionsMenuControl(Menu menu) {
		return control.onPrepareOptionsMenuControl(menu);
	}

	@Override
	public boolean onOptionsItemSelectedControl(MenuItem item) {
		return control.onOptionsItemSelectedControl(item);
	}

	@Override
	public void onOptionsMenuClosedControl(Menu menu) {
		control.onOptionsMenuClosedControl(menu);
	}

	@Override
	public boolean onSearchRequestedControl() {
		return control.onSearchRequestedControl();
	}

	@Override
	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
		control.onActivityResultControl(requestCode, resultCode, data);
	}

	@Override
	public void overridePendingTransitionControl(int enterAnim, int exitAnim) {
		control.overridePendingTransitionControl(enterAnim, exitAnim);
	}

	@Override
	public boolean dispatchKeyEventControl(KeyEvent event) {
		return control.dispatchKeyEventControl(event);
	}

	@Override
	public boolean dispatchTouchEventControl(MotionEvent event) {
		return control.dispatchTouchEventControl(event);
	}

	@Override
	public int getRequestedOrientationControl() {
		return control.getRequestedOrientationControl();
	}

	@Override
	public boolean hasWindowFocusControl() {
		return control.hasWindowFocusControl();
	}

	// Sets the window background: assets picture, then file picture, then saved default, then built-in drawable
	private void applyBackground(Intent intent){
		if(null == intent) return ;
		Activity activity = null;
		if (this.control instanceof Activity) {
			activity = (Activity) this.control;
		}
		if(null == activity ) return ;
		// An assets picture takes priority. On success it has already set the window background
		// and backgroundPicture, so every later step is skipped.
		if(setAssetsBackground(activity, intent)) return ;
		// The extra key is spelled "ui_background_pictrue", the same key setAssetsBackground
		// writes.
		this.backgroundPicture = intent.getStringExtra("ui_background_pictrue");
		if (!TextUtils.isEmpty(backgroundPicture)) {
			// A path that fails validation is dropped, and "ui_bg_invalid" is set in the Intent so
			// later readers of it can tell the picture was rejected.
			if(!setFileBackground(activity, backgroundPicture)) {
				backgroundPicture = null;
				intent.putExtra("ui_bg_invalid", true);
			}
		}
		Drawable background = null;
		if (!TextUtils.isEmpty(backgroundPicture)) {
			// Decoding can still fail after validation. Then an empty toast is shown, the invalid
			// flag is set, and the defaults below are tried. backgroundPicture stays set, so
			// onDestroyControl still releases it.
			Bitmap bitmap = BitmapUtils2.loadBitmap(backgroundPicture);
			if (bitmap != null){
				background = new BitmapDrawable(bitmap);
			}else{
				ToastUtil.show(activity, "");
				intent.putExtra("ui_bg_invalid", true);
			}
		}
		if(null == background){
			// With no extra the code is 0, so the default background path is tried.
			int code = intent.getIntExtra("function_code", 0);
			// function codes 257 and 258 do not use the saved default background
			if(code != 257 
					&& code != 258 ){
				
				String fileName = BitmapUtils2.getDefaultBackgroundPath();
				Bitmap bitmap = BitmapUtils2.loadBitmap(fileName);
				if(bitmap!=null) background = new BitmapDrawable(bitmap);
			} 
		}
		if(null == background){
			// Defaults to true when the extra is absent, which selects the first of the two
			// built-in resource ids.
			boolean orient = intent.getBooleanExtra("screen_orientation", true);
			int resId = orient ? -1073741817 : -1073741816;
			background = DrawableFactory.getDrawable(activity, "", resId);
		}
		// If every source yields null, the window keeps whatever background it already had.
		if(background!=null) activity.getWindow().setBackgroundDrawable(background);
	}
	
	private String backgroundPicture = null;
	

	private boolean setAssetsBackground(Activity activity, Intent intent){
		if(null == intent ) return false ;
		// An empty or missing name returns false, so applyBackground falls back to the file-path
		// extra.
		String picName = intent.getStringExtra("ui_background_picture_in_assets");
		if(TextUtils.isEmpty(picName)) return false;
		// The name must end in .jpg, .jpeg or .png; otherwise a toast is shown and no assets
		// background is used.
		if(!isValidPicName(picName)){
			ToastUtil.show(activity, "Assets\u4e2d\u754c\u9762\u80cc\u666f\u56fe\u7247\u540d\u79f0\u4e0d\u5408\u6cd5");
			return false;
		}
		AssetManager am = activity.getAssets();
		InputStream is = null;
		// The outer try exists so the finally block closes whichever stream is open on every path,
		// including early returns.
		try{
			try {
				is = am.open(picName);
			} catch (FileNotFoundException e) {
				ToastUtil.show(activity, "Asstes\u4e2d\u6307\u5b9a\u7684\u80cc\u666f\u6587\u4ef6\u4e0d\u5b58\u5728");
				return false;
			}catch(Throwable e ){
				e.printStackTrace();
			}
			if(null != is ){
				// The limit is 5242880 bytes (5 MB), measured with available() on the asset
				// stream.
				if(is.available()>5242880L){
					ToastUtil.show(activity, "Assets\u4e2d\u6307\u5b9a\u7684\u56fe\u7247\u6587\u4ef6\u8fc7\u5927");
					return false;
				}
				// If the bounds check fails, this returns false and the finally block closes the
				// stream.
				if(!checkAssetsResolution(activity, is)) return false;
				// The bounds-only decode has consumed the stream, so it is closed and the asset
				// reopened before the real decode. Otherwise decoding would start past the data
				// already read.
				is.close();
				is = am.open(picName);
				BitmapDrawable background = null;
				// The "assets:" prefix forms the same string later stored in backgroundPicture and
				// passed to releaseBitmap.
				Bitmap bitmap = BitmapUtils2.decodeBitmap("assets:" +picName, is);
				if (bitmap != null){
					background = new BitmapDrawable(bitmap);
				}
				// If decoding returns null, the window background is left as is. The method still
				// records the name and returns true, so applyBackground tries no fallback.
				if(background!=null) activity.getWindow().setBackgroundDrawable(background);
				backgroundPicture = "assets:" + picName;
				// Writes the "assets:" name into the file-picture extra, so anything reading that
				// extra afterward sees this name.
				intent.putExtra("ui_background_pictrue", backgroundPicture);
				
				return true;
			}
			ToastUtil.show(activity, "\u8bfb\u53d6Assets\u4e2d\u7684\u80cc\u666f\u56fe\u7247\u6587\u4ef6\u5931\u8d25");
		}catch(Throwable e){
			CommonLogger.error("BaseActivityControl", "init from bg error!", e);
			e.printStackTrace();
		}finally{
			// Closes the reopened stream on success as well as any stream left open on failure.
			if(null != is ){
				try {
					is.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				is = null;
			}
		}
		return false;
	}
	
	private boolean setFileBackground(Activity activity, String backgroundPicture){
		try{
			// Checks run in this order: extension, existence and not a directory, byte size, then
			// pixel count. The first failure shows its toast and returns false.
			if(!isValidPicName(backgroundPicture)){
				ToastUtil.show(activity, "\u754c\u9762\u80cc\u666f\u56fe\u7247\u540d\u79f0\u4e0d\u5408\u6cd5");
				return false;
			}
			File backgroundFile = new File(backgroundPicture);
			// A directory whose name ends in ".png" is rejected here.
			boolean flag= backgroundFile.exists() && !backgroundFile.isDirectory();
			if(!flag){
				ToastUtil.show(activity, "\u754c\u9762\u80cc\u666f\u56fe\u7247\u4e0d\u5b58\u5728");
				return false;
			}
			// Same 5242880-byte (5 MB) cap as for assets, taken from the file length.
			if(backgroundFile.length() > 5242880L){
				ToastUtil.show(activity, "\u754c\u9762\u80cc\u666f\u56fe\u7247\u6587\u4ef6\u592a\u5927");
				return false;
			}
			if(!checkFileResolution(activity, backgroundPicture)) return false;
			return true;
		}catch(Throwable e){
			// Any Throwable during the checks is logged and treated as invalid.
			CommonLogger.error("BaseActivityControl", "checkPicPath Error!", e);
		}
		return false;
	}
	
	private boolean isValidPicName(String picPath){
		// The extension is taken from the last dot and compared without case, so "bg.PNG" passes
		// while "bg.gif", "bg" and "a.png/b" fail. A null argument would throw, and both callers
		// pass only non-empty names.
		int index = picPath.lastIndexOf(".");
		if(index <  0 ) return false;
		String picType = picPath.substring(index);
		if(".jpeg".equalsIgnoreCase(picType)
				|| ".jpg".equalsIgnoreCase(picType)){
			return true;
		}else if(".png".equalsIgnoreCase(picType)){
			return true;
		}
		return false;
	}
	
	private boolean checkFileResolution(Activity activity, String backgroundPicture){
		try{
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			// Only the width and height are read; no pixel memory is allocated.
			options.inJustDecodeBounds = true; 
			BitmapFactory.decodeFile(backgroundPicture, options); // 此时返回的bmp为null
			long resolution = options.outHeight * options.outWidth;
			// The limit is 921600 pixels, so 1280x720 = 921600 passes and 1920x1080 = 2073600 is
			// rejected with a toast.
			if(resolution  <= 921600L) return true; 
			ToastUtil.show(activity, "\u80cc\u666f\u56fe\u7247\u5c3a\u5bf8\u8fc7\u5927 width = " + options.outWidth + " height = " + options.outHeight);
			return false;
		}catch(Throwable  e){
			ToastUtil.show(activity, "");
			CommonLogger.error("BaseActivityControl", "checkPicResolution error!", e);
		}
		return false;
	}
	
	private boolean checkAssetsResolution(Activity activity, InputStream is){
		try{
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inJustDecodeBounds = true; 
			// Same pixel limit as checkFileResolution, but reading from the stream advances it,
			// which is why the caller reopens the asset.
			BitmapFactory.decodeStream(is, null, options); // 此时返回的bmp为null
			long resolution = options.outHeight * options.outWidth;
			if(resolution  <= 921600L) return true; 
			ToastUtil.show(activity, "Assest\u4e2d\u6307\u5b9a\u7684\u80cc\u666f\u56fe\u7247\u5c3a\u5bf8\u8fc7\u5927 width = " + options.outWidth + " height = " + options.outHeight);
			return false;
		}catch(Throwable  e){
			ToastUtil.show(activity, "\u89e3\u6790Assest\u4e2d\u6307\u5b9a\u7684\u80cc\u666f\u56fe\u7247\u5bbd\u9ad8\u5931\u8d25");
			CommonLogger.error("BaseActivityControl", "checkPicResolution error!", e);
			e.printStackTrace();
		}
		return false;
	}

}
