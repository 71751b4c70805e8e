/*
 * Loads images by resource id through DrawableFactory and turns them into plain or nine-patch
 * drawables, including pressed/focused state-list backgrounds set on views. One shared instance
 * keeps the Context from its first use; without it, getBitmap and getDrawable return null. The
 * nine-patch path decodes a bitmap, reads padding from its nine-patch chunk and wraps both in a
 * NinePatchDrawable.
 */
package com.qihoo.gamecenter.sdk.suspend.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableFactory;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;

public class DrawableManager {

    private Context context;
    private static DrawableManager instance;

    public static DrawableManager getInstance(Context context) {
        // Created lazily on the first call; the context passed on later calls is ignored, so the
        // first caller's context stays in use.
        if (instance == null) {
            instance = new DrawableManager(context);
        }
        return instance;
    }

    private static int readInt(byte[] chunk, int offset) {
        // Assembles a little-endian 32-bit int from four bytes starting at offset: bytes 0x04,
        // 0x01, 0x00, 0x00 give 4 + 256 = 260.
        return chunk[offset + 0]
                | (chunk[offset + 1] << 8)
                | (chunk[offset + 2] << 16)
                | (chunk[offset + 3] << 24);
    }

    public static void readNinePatchPadding(byte[] chunk, Rect padding) {
        // The chunk must hold at least 28 bytes, since the last field read ends there; the Rect
        // passed in is overwritten in place.
        padding.left = readInt(chunk, 12);
        padding.right = readInt(chunk, 16);
        padding.top = readInt(chunk, 20);
        padding.bottom = readInt(chunk, 24);
    }

    private DrawableManager(Context context) {
        this.context = null != context ? context : null;
    }

    public NinePatchDrawable getNinePatchDrawable(
            int drawableId) {
        NinePatchDrawable d = null;
        Bitmap norBitmap = getBitmap(drawableId);

        // When the image can't be loaded or decoded, this returns null instead of throwing.
        if (norBitmap != null) {
            byte[] chunk = norBitmap.getNinePatchChunk();
            Rect pading = new Rect();
            readNinePatchPadding(chunk, pading);
            d = new NinePatchDrawable(null != context ? context.getResources()
                    : null, norBitmap, chunk, pading, null);
        }
        return d;
    }

    public Bitmap getBitmap(int drawableId) {
        if (null == context) {
            return null;
        }
        byte[] b = DrawableFactory.loadBytes(context, "", drawableId);
        // Empty or missing bytes short-circuit to null; BitmapFactory.decodeByteArray also returns
        // null for data it cannot decode.
        if (null != b && b.length > 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    public Drawable getDrawable(int drawableId) {
        if (null == context) {
            return null;
        }
        return DrawableFactory.loadDrawable(context, "", drawableId);
    }

    /**
     * 设置背景状态化
     */
    public void setStateBackground(View view, int norResId, int preResId, int defaultResId) {
        try {
            Drawable norDrawable = getDrawable(norResId);
            Drawable preDrawable = getDrawable(preResId);
            Drawable defaultstateDrawable = getDrawable(defaultResId);

            StateListDrawable slist = new StateListDrawable();
            // StateListDrawable uses the first entry whose states all match, so this order decides
            // the result. An enabled pressed view gets the pressed image, an enabled focused view
            // gets it too, any other enabled view gets the normal image, and a disabled focused
            // view gets the pressed image again. Moving the enabled-only entry to the top would
            // hide the pressed image.
            slist.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, preDrawable);
            slist.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, preDrawable);
            slist.addState(new int[]{android.R.attr.state_enabled}, norDrawable);
            slist.addState(new int[]{android.R.attr.state_focused}, preDrawable);

            // The empty state set matches every view, so as the last entry it covers a disabled
            // unfocused view. Without a default image, such a view matches no entry.
            if (null != defaultstateDrawable) {
                slist.addState(new int[]{}, defaultstateDrawable);
            }

            // Set only after the whole list is built, so an exception while loading leaves the
            // view's current background untouched and is just logged.
            setBackground(view, slist);

        } catch (Exception e) {
            SuspendLogger.error("DrawableManager", e);
        }
    }

    /**
     * 设置背景状态化
     */
    public void setNinePatchStateBackground(View view, int norResId, int preResId, int defaultResId) {
        // Without a context no image can be loaded, so the view keeps its background.
        if (null == context) {
            return;
        }
        try {
            NinePatchDrawable norDrawable = getNinePatchDrawable(norResId);
            NinePatchDrawable preDrawable = getNinePatchDrawable(preResId);
            NinePatchDrawable defaultstateDrawable = getNinePatchDrawable(defaultResId);

            StateListDrawable slist = new StateListDrawable();
            slist.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, preDrawable);
            slist.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, preDrawable);
            slist.addState(new int[]{android.R.attr.state_enabled}, norDrawable);
            slist.addState(new int[]{android.R.attr.state_focused}, preDrawable);
            if (null != defaultstateDrawable) {
                slist.addState(new int[]{}, defaultstateDrawable);
            }
            setBackground(view, slist);
        } catch (Exception e) {
            SuspendLogger.error("DrawableManager", e);
        }
    }

    /**
     * 设置背景
     */
    public void setBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }
}
