/*
 * Shows toasts through one shared Toast with a custom TextView and scales sizes on larger screens.
 * showToast reuses the Toast held in a weak reference and rebuilds it when that Toast was
 * collected or has no view. The public variants only choose the duration and gravity, defaulting
 * to the bottom of the screen and a short duration. A scale factor is computed once from the
 * screen's dp size and density, cached in a static field, and applied by scaleDimen and dipToPx.
 */
package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.zentero.qcoinpay.resource.ResourceLoader;

import java.lang.ref.WeakReference;

public class ToastUtil {
    private ToastUtil() {
    }

    /**
     * Held weakly so that the static field does not keep the Toast, or the Context it was built
     * with, alive.
     */
    private static WeakReference lastToast;
    /**
     * 0 means not yet computed; getScale fills it on first use and keeps it for the life of the
     * static field, so later screen changes do not update it.
     */
    private static float scale = 0.0f;

    /**
     * Does nothing when the context is null or the content is null or empty.
     */
    public static void showToast(Context context, String content, int duration, int gravity) {
        if (context != null && !TextUtils.isEmpty(content)) {
            Toast toast = null;
            if (lastToast == null || (toast = (Toast) lastToast.get()) == null
                    || toast.getView() == null) {
                ResourceLoader resourceLoader = ResourceLoader.getInstance(context);
                int padding = PayUtils.dpToPx(context, 10.0f);
                TextView textView = new TextView(context);
                textView.setTextColor(-300544);
                textView.setBackgroundDrawable(resourceLoader
                        .getDrawable(-1073741797));
                textView.setPadding(padding, padding, padding, padding);
                // Unit 1 is dip, so the base size of 13.3 is multiplied by the cached scale and
                // then by the system density.
                textView.setTextSize(1, scaleDimen(context, 13.3f));
                toast = new Toast(context);
                toast.setView(textView);
                lastToast = new WeakReference(toast);
            }
            if (toast != null) {
                // Vertical offset: 80 dp for TOP, one fifth of the screen height for BOTTOM (for
                // example, 384 px on a screen 1920 pixels tall), and 0 for any other gravity.
                int y = 0;
                if (gravity == Gravity.TOP) {
                    y = PayUtils.dpToPx(context, 80.0f);
                } else if (gravity == Gravity.BOTTOM) {
                    y = context.getResources().getDisplayMetrics().heightPixels / 5;
                }
                toast.setGravity(gravity, 0, y);
                // The view is the TextView built above, so the text is replaced in place rather
                // than creating a new view.
                if (toast.getView() != null) {
                    ((TextView) toast.getView()).setText(content);
                }
                toast.setDuration(duration);
                toast.show();
            }
        }
    }

    public static void show(Context context, String content) {
        showShortToast(context, content);
    }

    public static void showShortToast(Context context, String content) {
        showShortToast(context, content, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String content, int duration) {
        showToast(context, content, duration, Gravity.BOTTOM);
    }

    public static void showTopToast(Context context, String content) {
        showTopToastWithDuration(context, content, Toast.LENGTH_SHORT);
    }

    public static void showTopToastWithDuration(Context context, String content, int duration) {
        showToast(context, content, duration, Gravity.TOP);
    }

    public static void showToastWithGravity(Context context, String content, int gravity) {
        showToast(context, content, Toast.LENGTH_SHORT, gravity);
    }

    /**
     * Cancels only the last shared toast, and only while it is still reachable; otherwise nothing
     * happens.
     */
    public static void cancelToast() {
        Toast toast = null;
        if (lastToast != null) {
            toast = (Toast) lastToast.get();
        }
        if (toast != null) {
            toast.cancel();
        }
    }

    public static float scaleDimen(Context context, float dimen) {
        return getScale(context) * dimen;
    }

    /**
     * applyDimension with unit 1 (dip) multiplies by density again, so the result is dp times
     * scale times density, truncated to an int; for example, 10 dp at scale 1.5 and density 1.5
     * gives 22 px.
     */
    public static int dipToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(1, getScale(context) * dp, context.getResources()
                .getDisplayMetrics());
    }

    private static float getScale(Context context) {
        if (scale <= 0.0f) {
            computeScale(context);
        }
        return scale;
    }

    // Picks a reference scale from the screen width in dp, relative to the system density
    private static void computeScale(Context context) {
        float referred = 0.0f;
        int[] screenSizeDp = getScreenSizeDp(context);
        int mainSideDp = screenSizeDp[0];
        // When the width is larger than the height, two thirds of it is used instead; for example,
        // a width of 960 dp becomes 640 dp.
        if (mainSideDp > screenSizeDp[1]) {
            mainSideDp = (mainSideDp * 2) / 3;
        }
        if (mainSideDp < 480) {
            referred = 1.0f;
        } else if (mainSideDp < 600) {
            referred = 1.5f;
        } else if (mainSideDp < 720) {
            referred = 1.875f;
        } else {
            referred = 2.25f;
        }
        // The scale stays 1 on screens with density below 1 and whenever the density already
        // reaches the reference; otherwise it is the reference divided by the density. For
        // example, a 1200×1920 px screen at density 1.5 is 800 dp wide, picks 2.25, and gets 2.25
        // / 1.5 = 1.5. A 1080×1920 screen at density 3 is 360 dp wide, picks 1.0, and stays at 1.
        float sysScale = context.getResources().getDisplayMetrics().density;
        if (sysScale < 1.0f || referred <= sysScale) {
            sysScale = 1.0f;
        } else {
            sysScale = referred / sysScale;
        }
        scale = sysScale;
    }

    /**
     * Returns the width and then the height in dp, each truncated to an int.
     */
    private static int[] getScreenSizeDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        float density = metrics.density;
        return new int[] { (int) (((float) screenWidth) / density),
                (int) (((float) screenHeight) / density) };
    }
}
