package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 页面控制器
 * 
 * The events of the host activity, one method each, named after the Activity method with
 * "Control" added. The host forwards each event to its control; the host's own implementation
 * does what the Activity would do by default, so a control that wraps the host (see
 * BaseActivityControl) changes only the events it overrides.
 */
public interface ActivityControl {

	public void onRestoreInstanceStateControl(Bundle savedInstanceState);

	public void onPostCreateControl(Bundle savedInstanceState);

	/**
	 * Called from the host's onCreate, so the layout and fields the later events rely on are set
	 * up here.
	 */
	public void onCreateControl(Bundle savedInstanceState);

	public void onStartControl();

	public void onRestartControl();

	public void onResumeControl();

	public void onPostResumeControl();

	public void onNewIntentControl(Intent intent);

	public void onSaveInstanceStateControl(Bundle outState);

	public void onPauseControl();

	public void onUserLeaveHintControl();

	public void onStopControl();

	public void onLowMemoryControl();

	public boolean onKeyLongPressControl(int keyCode, KeyEvent event);

	public boolean onKeyUpControl(int keyCode, KeyEvent event);

	public boolean onKeyMultipleControl(int keyCode, int repeatCount, KeyEvent event);

	public boolean onTouchEventControl(MotionEvent event);

	public boolean onTrackballEventControl(MotionEvent event);

	public void onUserInteractionControl();

	public void onWindowFocusChangedControl(boolean hasFocus);

	public void onPrepareDialogControl(int id, Dialog dialog);

	public void onDestroyControl();

	/**
	 * Returns true when the control consumed the key; false lets it go on, as with
	 * Activity.onKeyDown.
	 */
	public boolean onKeyDownControl(int keyCode, KeyEvent event);

	public void onContentChangedControl();

	public void onDetachedFromWindowControl();

	/**
	 * Returning null lets the window build the panel's default view.
	 */
	public View onCreatePanelViewControl(int featureId);

	public boolean onCreatePanelMenuControl(int featureId, Menu menu);

	public boolean onCreateOptionsMenuControl(Menu menu);

	public void onCreateContextMenuControl(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

	public boolean onContextItemSelectedControl(MenuItem item);

	public void onContextMenuClosedControl(Menu menu);

	/**
	 * Returning null means there is no dialog for this id.
	 */
	public Dialog onCreateDialogControl(int id);

	public void onConfigurationChangedControl(Configuration newConfig);

	public void onBackPressedControl();

	public void onAttachedToWindowControl();

	/**
	 * first is true only the first time a theme is applied to this activity.
	 */
	public void onApplyThemeResourceControl(Resources.Theme theme, int resid, boolean first);

	public void onTitleChangedControl(CharSequence title, int color);

	public void onChildTitleChangedControl(Activity childActivity, CharSequence title);

	/**
	 * Returning null leaves the view to the layout inflater's own handling.
	 */
	public View onCreateViewControl(String name, Context context, AttributeSet attrs);

	/**
	 * Returns true only when the control drew the thumbnail into outBitmap itself.
	 */
	public boolean onCreateThumbnailControl(Bitmap outBitmap, Canvas canvas);

	public CharSequence onCreateDescriptionControl();

	/**
	 * The object returned comes back through getLastNonConfigurationInstance after a configuration
	 * change.
	 */
	public Object onRetainNonConfigurationInstanceControl();

	public void onWindowAttributesChangedControl(WindowManager.LayoutParams params);

	public boolean onPreparePanelControl(int featureId, View view, Menu menu);

	public boolean onMenuOpenedControl(int featureId, Menu menu);

	public boolean onMenuItemSelectedControl(int featureId, MenuItem item);

	public void onPanelClosedControl(int featureId, Menu menu);

	public boolean onPrepareOptionsMenuControl(Menu menu);

	public boolean onOptionsItemSelectedControl(MenuItem item);

	public void onOptionsMenuClosedControl(Menu menu);

	public boolean onSearchRequestedControl();

	public void onActivityResultControl(int requestCode, int resultCode, Intent data);

	/**
	 * Animation resource ids; 0 means no animation for that side.
	 */
	public void overridePendingTransitionControl(int enterAnim, int exitAnim);

	/**
	 * Runs before onKeyDown and onKeyUp; returning true keeps the key from reaching them.
	 */
	public boolean dispatchKeyEventControl(KeyEvent event);

	public boolean dispatchTouchEventControl(MotionEvent event);

	/**
	 * One of the ActivityInfo.SCREEN_ORIENTATION_ values.
	 */
	public int getRequestedOrientationControl();

	public boolean hasWindowFocusControl();
}
