/*
 * Loads drawables by resource id through DrawableFactory and binds them to TextView compound
 * slots, ImageView images and View backgrounds. The state variants wrap the loaded drawables in a
 * StateListDrawable selector driven by the pressed, enabled and focused states. Every id-based
 * method goes through getDrawable, which uses the application context captured by the first
 * getInstance call, so getInstance must run with a non-null context before any loading. All
 * loading and binding methods except setViewBackground catch and log their own exceptions instead
 * of passing them on.
 */
package com.qihoo.gamecenter.sdk.login.plugin.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableFactory;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;

/**
 * 读取 Resource Drawable
 */
public class DrawableLoader {
    /**
     * Set only once, inside the first successful getInstance call, to the application context
     * rather than the passed one, so the singleton does not keep an Activity alive.
     */
    private static Context appContext;//全局Context
    private static DrawableLoader instance = null;//应用中唯一实例化对象

    private DrawableLoader() {
    }

    /**
     * A null context returns null without creating the instance; later calls with another context
     * return the existing instance and keep the first application context.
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

    /**
     * Id 0 means "no drawable" and yields null without calling the factory, so callers pass 0 for
     * unused slots: setCompoundDrawables(view, id, 0, 0, 0) sets only the left drawable and clears
     * the other three.
     */
    public Drawable getDrawable(int drawableId) {
        if (drawableId == 0) {
            return null;
        }

        return DrawableFactory.getDrawable(appContext, "", drawableId);
    }

    /**
     * 绑定TextView
     */
    public void setCompoundDrawables(TextView view, int left, int top, int right, int bottom) {
        try {
            Drawable lefts = getDrawable(left);
            Drawable tops = getDrawable(top);
            Drawable rights = getDrawable(right);
            Drawable bottoms = getDrawable(bottom);
            // The intrinsic-bounds variant sizes each drawable by its own width and height, so no
            // setBounds call is needed.
            view.setCompoundDrawablesWithIntrinsicBounds(lefts, tops, rights, bottoms);
        } catch (Exception e) {
            // If a load throws, the view is never updated and keeps its previous drawables; the
            // error is only logged.
            Logger.error("LoadResource", "loadCompoundTextView error!", e);
        }
    }

    /**
     * 绑定ImageView
     */
    public void loadImageView(ImageView view, int resId) {
        try {
            Drawable d = getDrawable(resId);
            view.setImageDrawable(d);
        } catch (Exception e) {
            Logger.error("LoadResource", "loadImageView error!", e);
        }
    }

    /**
     * 设置View背景
     */
    public void loadViewBackground(View view, int resId) {
        try {
            Drawable d = getDrawable(resId);
            setViewBackground(view, d);
        } catch (Exception e) {
            Logger.error("LoadResource", "loadViewBackgroundDrawable error!", e);
        }
    }

    /**
     * 设置View 背景，可以根据Selector 设置
     */
    public void loadViewBackgroundState(View view, int normal, int pressed, int unabled) {
        try {
            Drawable normalDrawable = getDrawable(normal);
            Drawable pressedDrawable = getDrawable(pressed);
            Drawable unabledDrawable = getDrawable(unabled);
            // A StateListDrawable uses the first state set that matches, so order matters: an
            // enabled view that is neither pressed nor focused fails the first two sets and gets
            // normal, and a disabled but focused view reaches the fourth set and gets pressed.
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{
                    android.R.attr.state_pressed,
                    android.R.attr.state_enabled
            }, pressedDrawable);
            bg.addState(new int[]{
                    android.R.attr.state_enabled,
                    android.R.attr.state_focused
            }, pressedDrawable);

            bg.addState(new int[]{
                    android.R.attr.state_enabled
            }, normalDrawable);

            bg.addState(new int[]{
                    android.R.attr.state_focused
            }, pressedDrawable);

            // An empty state set matches every state, so it must stay last; here it catches
            // disabled, unfocused views and gives them the unabled drawable, and placed earlier it
            // would hide the later entries.
            bg.addState(new int[]{

            }, unabledDrawable);
            setViewBackground(view, bg);
        } catch (Exception e) {
            Logger.error("LoadResource", "loadViewBackgroundDrawable error!", e);
        }
    }

    /**
     * 设置View 背景，可以根据Selector 设置
     */
    public void setViewBackgroundStates(View view, Drawable normalDrawable,
                                        Drawable pressedDrawable, Drawable unabledDrawable) {
        // Builds the same ordered selector as loadViewBackgroundState but from drawables the
        // caller already holds, so id 0 handling does not apply.
        try {
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{
                    android.R.attr.state_pressed,
                    android.R.attr.state_enabled
            }, pressedDrawable);
            bg.addState(new int[]{
                    android.R.attr.state_enabled,
                    android.R.attr.state_focused
            }, pressedDrawable);

            bg.addState(new int[]{
                    android.R.attr.state_enabled
            }, normalDrawable);

            bg.addState(new int[]{
                    android.R.attr.state_focused
            }, pressedDrawable);

            bg.addState(new int[]{

            }, unabledDrawable);

            setViewBackground(view, bg);
        } catch (Exception e) {
            Logger.error("LoadResource", "loadViewBackgroundDrawable error!", e);
        }
    }

    /**
     * All background setters end here; it has no try/catch, so when called directly its exceptions
     * reach the caller.
     */
    public void setViewBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    /**
     * 设置ImageView 图片，可以根据Selector 设置
     */
    public void loadImageViewState(ImageView view, int normal, int pressed, int unabled) {
        // Uses the same selector order as the background variant but sets it as the image content,
        // so the image itself changes with press and focus.
        try {
            Drawable normalDrawable = getDrawable(normal);
            Drawable pressedDrawable = getDrawable(pressed);
            Drawable unabledDrawable = getDrawable(unabled);
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{
                    android.R.attr.state_pressed,
                    android.R.attr.state_enabled
            }, pressedDrawable);
            bg.addState(new int[]{
                    android.R.attr.state_enabled,
                    android.R.attr.state_focused
            }, pressedDrawable);

            bg.addState(new int[]{
                    android.R.attr.state_enabled
            }, normalDrawable);

            bg.addState(new int[]{
                    android.R.attr.state_focused
            }, pressedDrawable);

            bg.addState(new int[]{

            }, unabledDrawable);

            view.setImageDrawable(bg);
        } catch (Exception e) {
            Logger.error("LoadResource", "loadViewImageDrawable error!", e);
        }
    }
}
