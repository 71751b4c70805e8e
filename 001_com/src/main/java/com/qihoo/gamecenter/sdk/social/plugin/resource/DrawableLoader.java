/*
 * Builds drawables from resource ids through DrawableFactory using one application Context, and
 * sets them on views as compound, image or background drawables. getDrawable is the shared path
 * for every id-based setter, and a zero id yields null, which leaves that slot empty. The three
 * state setters build a StateListDrawable with the same five rules, from resource ids or from
 * plain colors. Each setter except setBackground catches and logs exceptions instead of throwing.
 */
package com.qihoo.gamecenter.sdk.social.plugin.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableFactory;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

/**
 * Loads drawables from local resources and applies them to views.
 */
public class DrawableLoader {
	/**
	 * Application context captured by the first getInstance call with a non-null context; contexts
	 * passed later are ignored.
	 */
	private static Context appContext;

	private static DrawableLoader instance = null;

	/**
	 * Returns null for a null context. Otherwise it creates the single instance on first use and
	 * returns it on later calls.
	 */
	public static DrawableLoader getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new DrawableLoader();
			appContext = context.getApplicationContext();
		}
		return instance;
	}

	private DrawableLoader() {
	}


	/**
	 * Sides go in the order left, top, right, bottom; a zero id leaves that side without a
	 * drawable.
	 */
	public void setCompoundDrawables(TextView view, int resourceId1, int resourceId2,
                                     int resourceId3, int resourceId4) {
		try {
			view.setCompoundDrawablesWithIntrinsicBounds(getDrawable(resourceId1),
					getDrawable(resourceId2), getDrawable(resourceId3), getDrawable(resourceId4));
		} catch (Exception e) {
			SocialLog.logWarnWithError("LoadResource", "", e);
		}
	}

	public void setImageResource(ImageView view, int resourceId) {
		try {
			view.setImageDrawable(getDrawable(resourceId));
		} catch (Exception e) {
			SocialLog.logWarnWithError("LoadResource", "", e);
		}
	}

	public void setBackgroundResource(View view, int resourceId) {
		try {
			setBackground(view, getDrawable(resourceId));
		} catch (Exception e) {
			SocialLog.logWarnWithError("LoadResource", "", e);
		}
	}

	/**
	 * Zero is treated as "no drawable" and never reaches DrawableFactory.
	 */
	public Drawable getDrawable(int resourceId) {
		if (resourceId == 0) {
			return null;
		}
		return DrawableFactory.createDrawable(appContext, "", resourceId);
	}

	public void setViewStateBackground(View view, int android_state_drawable_normal, int android_state_drawable_click,
                                       int android_state_drawable_disabled) {
		try {
			Drawable normal = getDrawable(android_state_drawable_normal);
			Drawable press = getDrawable(android_state_drawable_click);
			Drawable disabled = getDrawable(android_state_drawable_disabled);

			// StateListDrawable picks the first rule whose states all match. A pressed enabled
			// view shows press, an enabled focused view shows press, and any other enabled view
			// shows normal. A disabled focused view shows press, and the empty set catches
			// everything else as disabled.
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, press);
			stateListDrawable.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, press);
			stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, normal);
			stateListDrawable.addState(new int[] { android.R.attr.state_focused }, press);
			stateListDrawable.addState(new int[] {}, disabled);

			setBackground(view, stateListDrawable);
		} catch (Exception e) {
			SocialLog.logWarnWithError("LoadResource", "", e);
		}
	}

	/**
	 * Exceptions here reach the caller; both callers in this class wrap it in a try.
	 */
	public void setBackground(View view, Drawable bg) {
		view.setBackgroundDrawable(bg);
	}

	/**
	 * Same state rules as setViewStateBackground, but the result becomes the image content instead
	 * of the background.
	 */
	public void setImageStateDrawable(ImageView view, int normalDrawableNum,int pressDrawableNum,
                                      int disableDrawableNum) {
		try {
			Drawable normal = getDrawable(normalDrawableNum);
			Drawable press = getDrawable(pressDrawableNum);
			Drawable disabled = getDrawable(disableDrawableNum);

			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, press);
			stateListDrawable.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, press);
			stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, normal);
			stateListDrawable.addState(new int[] { android.R.attr.state_focused }, press);
			stateListDrawable.addState(new int[] {}, disabled);

			view.setImageDrawable(stateListDrawable);
		} catch (Exception e) {
			SocialLog.logWarnWithError("LoadResource", "", e);
		}
	}

	/**
	 * The three int arguments are color values passed to setBackgroundColor, not resource ids.
	 * Each new View only turns a color into a background drawable. The pressed drawable object is
	 * shared by three rules.
	 */
	public void setViewStateColors(View view, int android_state_drawable_normal, int android_state_drawable_click,
                                   int android_state_drawable_disabled) {
		try {
			View vNormal = new View(view.getContext());
			vNormal.setBackgroundColor(android_state_drawable_normal);

			View vPressed = new View(view.getContext());
			vPressed.setBackgroundColor(android_state_drawable_click);

			View vDisabled = new View(view.getContext());
			vDisabled.setBackgroundColor(android_state_drawable_disabled);

			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, vPressed.getBackground());
			stateListDrawable.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, vPressed.getBackground());
			stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, vNormal
					.getBackground());
			stateListDrawable.addState(new int[] { android.R.attr.state_focused }, vPressed
					.getBackground());
			stateListDrawable.addState(new int[] {}, vDisabled.getBackground());

			view.setBackgroundDrawable(stateListDrawable);
		} catch (Exception e) {
			SocialLog.logWarnWithError("LoadResource", "", e);
		}
	}
}
