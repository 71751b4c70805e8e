/*
 * Loads images for views from one packed asset file and shares them through a process-wide cache
 * keyed by resource id. The public setters resolve ids through getDrawable, which returns a fresh
 * copy of a cached drawable or calls loadDrawable on a miss. loadDrawable picks a density variant
 * from bits of the id and finds that image's bytes through an offset table at the head of the
 * asset. It decodes the image scaled to the screen density and wraps it as a nine-patch when the
 * id says so. The density settings are static and set lazily by initDensity; the singleton and the
 * cache live until release().
 */
package com.zentero.qcoinpay.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentero.framework.Logger;
import com.zentero.qcoinpay.utils.CoinConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ResourceLoader {

    private static ResourceLoader instance;
    private static final String TAG = "LoadResource";
    private Context context;
    /**
     * Static and built by getInstance separately from the instance, so it is rebuilt on the first
     * getInstance call after release().
     */
    private static DrawableCache cache;
    private static Lock lock;
    /**
     * Bit 3 of the flags taken from a resource id; when set, the decoded bitmap is wrapped as a
     * NinePatchDrawable.
     */
    private static final int FLAG_NINE_PATCH = 8;

    private ResourceLoader(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static ResourceLoader getInstance(Context context) {
        if (instance == null) {
            lock = new ReentrantLock();
            try {
                lock.lock();
                if (instance == null) {
                    instance = new ResourceLoader(context);
                }
            } finally {
                lock.unlock();
            }
        }
        if (cache == null) {
            DrawableCache.Builder builder = new DrawableCache.Builder();
            builder.setFraction(0.5f);
            cache = DrawableCache.build(builder);
        }
        return instance;
    }

    /**
     * An instance still held elsewhere keeps working after this, but getDrawable then finds no
     * cache and reads the asset on every call.
     */
    public void release() {
        cache.clear();
        lock = null;
        instance = null;
        cache = null;
    }

    public void setCompoundDrawableRes(TextView txt, int left, int top, int right, int bottom) {
        try {
            // Each side is resolved on its own; an id of 0 makes loadDrawable return null, which
            // leaves that side without a drawable. Any exception is logged and the view keeps its
            // old drawables.
            txt.setCompoundDrawablesWithIntrinsicBounds(getCachedDrawable(left),
                    getCachedDrawable(top), getCachedDrawable(right),
                    getCachedDrawable(bottom));
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }

    }

    private Drawable getCachedDrawable(int id) {
        Drawable result;
        if (cache != null) {
            Drawable temp = cache.get(String.valueOf(id));
            if (temp != null) {
                // A hit returns a new drawable built from the cached one's constant state, so each
                // view gets its own bounds and state while the bitmap is shared.
                result = temp.getConstantState().newDrawable();
            } else {
                result = loadDrawable(context, id);
                cache.put(String.valueOf(id), result);
            }
        } else {
            result = loadDrawable(context, id);
        }
        return result;
    }


    public void setImageResource(ImageView view, int resid) {
        try{
            view.setImageDrawable(getDrawable(resid));
        }catch(Exception e){
            Logger.e(TAG,"",e);
        }
    }

    public void setBackgroundRes(View view, int resid) {
        try {
            view.setBackgroundDrawable(getDrawable(resid));
        } catch (Exception e) {
            Logger.e(TAG,"--Exception--", e);
        }

    }

    /**
     * Same lookup as getCachedDrawable: the key is the id as a decimal string, and a miss loads
     * from the asset and stores the result under that key.
     */
    public Drawable getDrawable(int resid) {
        Drawable res;
        if (cache != null) {
            Drawable temp = cache.get(String.valueOf(resid));
            if (temp != null) {
                res = temp.getConstantState().newDrawable();
            } else {
                res = loadDrawable(context, resid);
                cache.put(String.valueOf(resid), res);
            }
        } else {
            res = loadDrawable(context, resid);
        }

        return res;
    }


    public void setBackgroundSelector(View view, int normal, int selected, int enable) {
        try {
            Drawable statebackground1 = getDrawable(normal);
            Drawable statebackground2 = getDrawable(selected);
            Drawable statebackground3 = getDrawable(enable);

            // StateListDrawable shows the first state set the view matches, so order matters.
            // Pressed and enabled, or enabled and focused, show selected; plain enabled shows
            // normal; focused alone shows selected. The empty set matches any state and gives the
            // enable drawable, for example on a disabled, unfocused view.
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{
                            android.R.attr.state_pressed, android.R.attr.state_enabled},
                    statebackground2);
            background.addState(new int[]{
                            android.R.attr.state_enabled,
                            android.R.attr.state_focused},
                    statebackground2);
            background.addState(new int[]{
                    android.R.attr.state_enabled}, statebackground1);
            background.addState(new int[]{
                    android.R.attr.state_focused}, statebackground2);
            background.addState(new int[]{

            }, statebackground3);
            view.setBackgroundDrawable(background);
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }

    public void setButtonSelector(CheckBox checkBox, int normal, int selected, int enable) {
        try {
            Drawable statebackground1 = getDrawable(normal);
            Drawable statebackground2 = getDrawable(selected);
            Drawable statebackground3 = getDrawable(enable);

            // Same order as setBackgroundSelector with checked in place of pressed: a checked,
            // enabled box shows selected and an unchecked, enabled one shows normal.
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{
                            android.R.attr.state_checked, android.R.attr.state_enabled},
                    statebackground2);
            background.addState(new int[]{
                            android.R.attr.state_enabled,
                            android.R.attr.state_focused},
                    statebackground2);
            background.addState(new int[]{
                    android.R.attr.state_enabled}, statebackground1);
            background.addState(new int[]{
                    android.R.attr.state_focused}, statebackground2);
            background.addState(new int[]{

            }, statebackground3);
            checkBox.setButtonDrawable(background);
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }


    /**
     * Masks over bits 16 to 27 of a resource id; the one that holds the matched density bits picks
     * the source density and the shift used to take the flags.
     */
    private static final int MASK_DENSITY_24 = 0x0f000000;
    private static final int MASK_DENSITY_20 = 0x00f00000;
    private static final int MASK_DENSITY_16 = 0x000f0000;
    private static final int MASK_LOW_16 = 0x0000ffff;
    private static final int SHIFT_4 = 4;
    private static final int SHIFT_3 = 3;
    /**
     * Shared by all instances and filled by initDensity; a densityDpi of 0 means it has not run
     * yet.
     */
    private static int densityBase = 0;
    private static int densityDpi = 0;
    private static int[] sampleShifts;


    private Drawable loadDrawable(Context context, int resid) {
        if (resid == 0) return null;

        if (densityDpi == 0) initDensity(context);

        boolean isNinePatch = false;
        int index = 0;
        // Source density used when no variant matches, or when the matched bits fall outside the
        // three masks.
        int density = 240;

        // Tries the variants in sampleShifts order and keeps the first whose bits are all set in
        // resid; each step of shift moves densityBase by 4 bits. On an HDPI screen (base 0x4000),
        // shift 0 gives 0x40000000, outside all masks, so flags = resid>>28 and density stays 240.
        // Shift 1 gives 0x04000000 and 320, shift 2 gives 0x00400000 and 480, and shift 3 gives
        // 0x00040000 and 640. With no match, index stays 0.
        for (int i = 0; i < sampleShifts.length; i++) {
            int sample;
            if (sampleShifts[i] > 0) {
                sample = densityBase >> (SHIFT_4 * sampleShifts[i]);
            } else {
                sample = densityBase << (SHIFT_4 * -sampleShifts[i]);
            }
            if ((sample << 16 & resid) != (sample << 16)) {
                continue;
            }

            // The low 16 bits are the entry number in the offset table.
            index = resid & MASK_LOW_16;
            int flags;
            if ((sample << 16 & MASK_DENSITY_24) == (sample << 16)) {
                flags = resid >> 24;
                density = 320;
            } else if ((sample << 16 & MASK_DENSITY_20) == (sample << 16)) {
                flags = resid >> 20;
                density = 480;
            } else if ((sample << 16 & MASK_DENSITY_16) == (sample << 16)) {
                flags = resid >> 16;
                density = 640;

            } else {
                flags = resid >> 28;
            }
            // the low two bits extend the index, bit 3 marks a nine-patch image
            index += flags & 0x3;
            isNinePatch = (flags & FLAG_NINE_PATCH) == FLAG_NINE_PATCH;
            break;
        }

        DataInputStream dis = null;
        ByteArrayOutputStream bos = null;
        Bitmap bitmap;
        try {
            // A non-empty CoinConstants.extraOne names the asset in place of the default.
            dis = new DataInputStream(context.getAssets().open(!TextUtils.isEmpty(CoinConstants.extraOne) ? CoinConstants.extraOne : "360sdk_res/res7.dat"));
            // Each table entry is a 4-byte big-endian int holding an image's start, and the next
            // entry holds where it ends, so len is their difference. Example: entry 5 skips 20
            // bytes and reads the ints at 20 and 24, leaving the stream at 28, so skipping offset
            // minus 28 reaches the image.
            index *= 4;
            dis.skip(index);
            int offset = dis.readInt();
            int len = dis.readInt() - offset;
            index += 8;
            dis.skip(offset - index);
            byte[] data = new byte[len];
            int readed = 0;
            int read = 0;
            // read may return fewer bytes than asked, so the loop goes on until len bytes are in
            // or the stream ends.
            while (-1 != (read = dis.read(data, readed, len - readed))) {
                readed += read;
                if (readed == len) break;
            }

            BitmapFactory.Options ops = new BitmapFactory.Options();
            // BitmapFactory scales from inDensity to inTargetDensity, so a 320-density image on a
            // 240-density screen decodes at three quarters of its size.
            ops.inTargetDensity = densityDpi;
            ops.inDensity = density;
            bitmap = BitmapFactory.decodeByteArray(data, 0, len, ops);

            // A failed decode, a read error or a missing asset all give null, which the callers
            // pass on to the view.
            if (bitmap == null) return null;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try{
                if(dis!=null){
                    dis.close();
                    dis = null;
                }
                if(bos!=null){
                    bos.close();
                    bos = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // The decoded bitmap must carry a nine-patch chunk; its padding is read from the chunk
        // before the NinePatchDrawable is built.
        if (isNinePatch) {
            byte[] chunk = bitmap.getNinePatchChunk();
            Rect padding = new Rect();
            applyNinePatchPadding(chunk, padding);
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, null);
        }

        return new BitmapDrawable(context.getResources(), bitmap);
    }


    /**
     * loadDrawable calls this while densityDpi is still 0. Each case sets densityBase and the
     * order of shifts, which is the order in which loadDrawable prefers variants. On XHIGH, base
     * 0x400 with shifts 0, -1, 1, 2 prefers 320, then 240, 480 and 640. Any other density uses the
     * HDPI base with the order 240, 480, 320, 640.
     */
    public static void initDensity(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        densityDpi = metrics.densityDpi;


        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityBase = 0x00400000; // 4M
                sampleShifts = new int[4];
                sampleShifts[0] = 2;
                sampleShifts[1] = 3;
                sampleShifts[2] = 4;
                sampleShifts[3] = 5;

                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityBase = 0x00040000; // 256k
                sampleShifts = new int[4];
                sampleShifts[0] = 1;
                sampleShifts[1] = 2;
                sampleShifts[2] = 3;
                sampleShifts[3] = 4;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityBase = 0x00004000; //16k
                sampleShifts = new int[4];
                sampleShifts[0] = 0;
                sampleShifts[1] = 1;
                sampleShifts[2] = 2;
                sampleShifts[3] = 3;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityBase = 0x00000400; //1k
                sampleShifts = new int[4];
                sampleShifts[0] = 0;
                sampleShifts[1] = -1;
                sampleShifts[2] = 1;
                sampleShifts[3] = 2;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityBase = 0x00000040; // 64
                sampleShifts = new int[4];
                sampleShifts[0] = 0;
                sampleShifts[1] = -2;
                sampleShifts[2] = -1;
                sampleShifts[3] = 1;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityBase = 0x00000004; // 4
                sampleShifts = new int[4];
                sampleShifts[0] = 0;
                sampleShifts[1] = -3;
                sampleShifts[2] = -2;
                sampleShifts[3] = -1;
                break;
            default:
                densityBase = 0x00004000; // 16k
                sampleShifts = new int[4];
                sampleShifts[0] = 0;
                sampleShifts[1] = 2;
                sampleShifts[2] = 1;
                sampleShifts[3] = 3;
        }
    }

    /**
     * Reads four little-endian ints at byte offsets 12, 16, 20 and 24 into left, right, top and
     * bottom, so the chunk needs at least 28 bytes.
     */
    public static void applyNinePatchPadding(byte[] chunk, Rect outPadding) {
        outPadding.left = readIntLE(chunk, 3 * 4);
        outPadding.right = readIntLE(chunk, 4 * 4);
        outPadding.top = readIntLE(chunk, 5 * 4);
        outPadding.bottom = readIntLE(chunk, 6 * 4);
    }

    /**
     * Builds the int lowest byte first, masking each byte with 0xff so that a negative byte's sign
     * extension cannot set higher bits.
     */
    private static int readIntLE(byte[] data, int offset) {
        return ((int) data[offset] & 0xff) |
                (((int) data[offset + 1] & 0xff) << 8) |
                (((int) data[offset + 2] & 0xff) << 16) |
                (((int) data[offset + 3] & 0xff) << 24);
    }
}
