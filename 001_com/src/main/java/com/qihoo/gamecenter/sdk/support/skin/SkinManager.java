/*
 * A lazily created singleton that loads drawables through DrawableFactory with the application
 * context and applies them to views. It sets them directly or wraps three of them in a
 * StateListDrawable for pressed, focused, enabled and default states. Most methods catch Exception
 * and log it, so a failed load leaves the view as it was. getInstance returns null for a null
 * context, so callers must check the result.
 */
package com.qihoo.gamecenter.sdk.support.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableFactory;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

public class SkinManager {
		private static SkinManager instance = null;
		private static Context appContext;

		private SkinManager() {

		}

		/**
		 * Only the first non-null context sets appContext. Later calls return the same instance
		 * and ignore their context.
		 */
		public static SkinManager getInstance(Context context) {
			if (context == null) {
				return null;
			}
			if (instance == null) {
				instance = new SkinManager();
				// Keeps the application context rather than the caller's, so the singleton does
				// not hold on to an Activity.
				appContext = context.getApplicationContext();
			}
			return instance;
		}

		public void loadImage(ImageView imageView, int resourceId) {
			try {
				imageView.setImageDrawable(getDrawable(resourceId));
			} catch (Exception e) {
				SupportLogger.error("LoadResource", e.toString());
			}
		}

		public void loadBackground(View view, int resourceId) {
			try {
				setBackgroundDrawable(view, getDrawable(resourceId));
			} catch (Exception e) {
				SupportLogger.error("LoadResource", e.toString());
			}
		}

		public Drawable getDrawable(int resourceId) {
			// Resource id 0 gives null. The image or background setters then clear the current
			// drawable instead of loading one.
			if (0 == resourceId) {
				return null;
			}
			return DrawableFactory.loadDrawable(appContext, "", resourceId);
		}


		public void setStateBackground(View view, int dropStyleId, int pressStyleId,
				int normalStyleId) {
			try {
				Drawable dropDrawable =getDrawable(dropStyleId);
				Drawable pressDrawable =getDrawable(pressStyleId);
				Drawable normalDrawable=getDrawable(normalStyleId);

				// StateListDrawable uses the first state set that matches, in the order added.
				// Pressed and enabled, or enabled and focused, get the pressed drawable. Enabled
				// alone gets the drop drawable, focused but disabled gets the pressed drawable,
				// and the empty set catches every other state with the normal drawable. Putting
				// the empty set earlier would hide the states after it.
				StateListDrawable res = new StateListDrawable();
				res.addState(new int[] { android.R.attr.state_pressed,
						android.R.attr.state_enabled }, pressDrawable);
				res.addState(new int[] { android.R.attr.state_enabled,
						android.R.attr.state_focused }, pressDrawable);
				res.addState(new int[] { android.R.attr.state_enabled }, dropDrawable);
				res.addState(new int[] { android.R.attr.state_focused }, pressDrawable);
				res.addState(new int[] { }, normalDrawable);
				setBackgroundDrawable(view, res);
			} catch (Exception e) {
				SupportLogger.error("LoadResource", e.toString());
			}

		}

		/**
		 * Uses the same state order as setStateBackground, but with drawables the caller has
		 * already built instead of resource ids.
		 */
		public void setStateBackgroundDrawables(View view, Drawable dropStyle, Drawable pressStyle,
				Drawable normalStyle) {
			try {
				Drawable dropDrawable = dropStyle;
				Drawable pressDrawable = pressStyle;
				Drawable normalDrawable= normalStyle;

				StateListDrawable res = new StateListDrawable();
				res.addState(new int[] { android.R.attr.state_pressed,
						android.R.attr.state_enabled }, pressDrawable);
				res.addState(new int[] { android.R.attr.state_enabled,
						android.R.attr.state_focused }, pressDrawable);
				res.addState(new int[] { android.R.attr.state_enabled }, dropDrawable);
				res.addState(new int[] { android.R.attr.state_focused }, pressDrawable);
				res.addState(new int[] { }, normalDrawable);
				setBackgroundDrawable(view, res);
			} catch (Exception e) {
				SupportLogger.error("LoadResource", e.toString());
			}

		}
		/**
		 * Unlike the callers above, this method does not catch, so a null view throws to whoever
		 * calls it directly.
		 */
		public void setBackgroundDrawable(View view, Drawable drawable) {
			view.setBackgroundDrawable(drawable);
		}

		public void setStateImage(ImageView view,int dropStyleId, int pressStyleId,
				int normalStyleId) {
			try {
				Drawable dropDrawable =getDrawable(dropStyleId);
				Drawable pressDrawable =getDrawable(pressStyleId);
				Drawable normalDrawable=getDrawable(normalStyleId);

				// Same state order as setStateBackground, applied as the image content instead of
				// the background.
				StateListDrawable res = new StateListDrawable();
				res.addState(new int[] { android.R.attr.state_pressed,
						android.R.attr.state_enabled }, pressDrawable);
				res.addState(new int[] { android.R.attr.state_enabled,
						android.R.attr.state_focused }, pressDrawable);
				res.addState(new int[] { android.R.attr.state_enabled }, dropDrawable);
				res.addState(new int[] { android.R.attr.state_focused }, pressDrawable);
				res.addState(new int[] { }, normalDrawable);
				view.setImageDrawable(res);
			} catch (Exception e) {
				SupportLogger.error("LoadResource", "",e);
			}
		}
}
