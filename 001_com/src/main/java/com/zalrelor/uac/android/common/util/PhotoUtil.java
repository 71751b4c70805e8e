/*
 * Builds masked bitmaps and manages per-account photo files in the external cache directory. Every
 * createMaskBitmap overload ends in the three-bitmap version. Some overloads first load the mask
 * and overlay resources through a weakly held cache, and some first crop the inputs to one square
 * size. That version cuts the photo by the mask's alpha and paints the overlay on top. The file
 * helpers share names of the form accountId, underscore, then a .jpg name: createCacheFilepath
 * builds one, getCacheFilepath and deleteCacheFile scan the directory by accountId prefix, and
 * checkCacheAndUrl compares a stored path with a rebuilt one.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.SparseArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class PhotoUtil {

    private static final String TAG = "PhotoUtil";

    /**
     * Maps a resource id to a WeakReference of its decoded Bitmap, so cached images can be
     * reclaimed and are decoded again on demand; only the synchronized getBitmap touches it.
     */
    private static SparseArray sBitmap = new SparseArray();

    /**
     * A missing entry or a cleared reference triggers a fresh decode; a failed decode caches a
     * reference to null, so the next call retries.
     */
    private static synchronized Bitmap getBitmap(Context context, int resource) {
        Bitmap bit = null;
        WeakReference wekRefer = (WeakReference) sBitmap.get(resource);
        if (null != wekRefer) {
            bit = (Bitmap) wekRefer.get();
        }
        if (bit == null) {
            bit = BitmapFactory.decodeResource(context.getResources(),
                    resource);
            sBitmap.put(resource, new WeakReference(bit));
        }
        return bit;
    }

    /**
     * Crops all three inputs to the same lengthLimt square so that the overlay, which the core
     * method draws unscaled, lines up with the mask.
     */
    public static Bitmap createMaskBitmap(Bitmap Mask_bit, Bitmap overlay_bit,
            Bitmap photo_bit, int lengthLimt) {
        Mask_bit = scaleBitmap(Mask_bit, lengthLimt);
        overlay_bit = scaleBitmap(overlay_bit, lengthLimt);
        photo_bit = scaleBitmap(photo_bit, lengthLimt);
        return createMaskBitmap(Mask_bit, overlay_bit, photo_bit);
    }

    public static Bitmap createMaskBitmap(Context context, int maskRes,
            int overlayRes, Bitmap bitmap, int lengthLimt) {
        if (maskRes > 0 && overlayRes > 0) {
            Bitmap Mask_bit = getBitmap(context, maskRes);
            Bitmap overlay_bit = getBitmap(context, overlayRes);
            return createMaskBitmap(Mask_bit, overlay_bit, bitmap, lengthLimt);
        } else {
            return bitmap;
        }
    }

    /**
     * Only the width is compared, so a 200x300 bitmap with limit 200 comes back uncropped;
     * otherwise extractThumbnail scales and centre-crops, turning 400x300 into 200x200.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int lengthLimt) {
        if (null == bitmap || bitmap.getWidth() == lengthLimt) {
            return bitmap;
        }
        Bitmap resizedbitmaps = ThumbnailUtils.extractThumbnail(bitmap,
                lengthLimt, lengthLimt);
        return resizedbitmaps;
    }

    /**
     * Unlike the Bitmap overloads, invalid resource ids give null here, and so does data that does
     * not decode.
     */
    public static Bitmap createMaskBitmap(Context context, int maskRes,
            int overlayRes, byte[] data) {
        if (maskRes > 0 && overlayRes > 0) {
            Bitmap Mask_bit = getBitmap(context, maskRes);
            Bitmap overlay_bit = getBitmap(context, overlayRes);
            Bitmap desBit = null;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (null != bitmap) {
                desBit = createMaskBitmap(Mask_bit, overlay_bit, bitmap);
                bitmap.recycle();
            } else {
                desBit = bitmap;
            }
            return desBit;
        } else {
            return null;
        }
    }

    public static Bitmap createMaskBitmap(Context context, int maskRes,
            int overlayRes, Bitmap bitmap) {
        if (maskRes > 0 && overlayRes > 0) {
            Bitmap Mask_bit = getBitmap(context, maskRes);
            Bitmap overlay_bit = getBitmap(context, overlayRes);
            return createMaskBitmap(Mask_bit, overlay_bit, bitmap);
        } else {
            return bitmap;
        }
    }

    /**
     * Applies the mask's alpha to the photo and draws the overlay on top.
     */
    public static Bitmap createMaskBitmap(Bitmap Mask_bit, Bitmap overlay_bit,
            Bitmap photo_bit) {
        // Any missing input returns the photo unchanged, and that photo may itself be null.
        if (null == Mask_bit || null == overlay_bit || null == photo_bit) {
            return photo_bit;
        }

        // The mask fixes the output size. The photo is rescaled whenever its width or height
        // differs, so getPixels always reads a photo of the mask's size.
        int width = Mask_bit.getWidth();
        int height = Mask_bit.getHeight();
        if (width != photo_bit.getWidth() || height != photo_bit.getHeight()) {
            photo_bit = Bitmap.createScaledBitmap(photo_bit, width, height,
                    true);
        }

        Bitmap resultBit = null;
        // Both arrays hold one ARGB int per pixel in row order with width as the stride, so index
        // i is the same pixel in mask and photo.
        int[] mask = new int[width * height];
        int[] photo = new int[width * height];

        Mask_bit.getPixels(mask, 0, width, 0, 0, width, height);
        photo_bit.getPixels(photo, 0, width, 0, 0, width, height);
        for (int i = 0; i < mask.length; i++) {
            // Mask values are matched exactly: opaque black clears the photo pixel, a fully
            // transparent 0 leaves it untouched, and any other value gives the photo the inverse
            // of the mask's alpha.
            if (mask[i] == Color.BLACK) {
                photo[i] = Color.TRANSPARENT;
            } else if (mask[i] == Color.TRANSPARENT) {
                continue;
            } else {
                // 計算原圖的透明度
                int alphaC = Color.BLACK - (mask[i] & 0xFF000000);

                // Keeps the photo's RGB bits and swaps in the new alpha: a mask alpha of 0x40
                // gives 0xFF000000 - 0x40000000 = 0xBF000000, about 75% opaque, while an opaque
                // non-black mask pixel gives alpha 0.
                int red = (photo[i]) & 0x00FFFFFF;
                photo[i] = red | alphaC;

            }
        }

        // Without a rescale this recycles the caller's own photo bitmap, so callers must not use
        // it afterwards; after a rescale only the scaled copy is recycled.
        photo_bit.recycle();
        resultBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        resultBit.setPixels(photo, 0, width, 0, 0, width, height);

        // draw
        Canvas canvas = new Canvas(resultBit);
        // The overlay is painted at the origin at its own size with no Paint, so it is never
        // scaled to the mask here.
        canvas.drawBitmap(overlay_bit, 0f, 0f, null);

        return resultBit;
    }

    public static String getFileNameByUrl(String value) {
        String fileName = "";
        if (!TextUtils.isEmpty(value)) {
            // Takes the text after the last slash and before the first question mark;
            // "a/b/c.jpg?x=1" gives "c.jpg". Slashes after the first "?" are ignored.
            int endIndex = value.indexOf("?");
            if (endIndex < 0) {
                endIndex = value.length();
            }
            // lastIndexOf searches backward from endIndex and already gives -1 when there is no
            // slash, so "c.jpg?x=1" yields "c.jpg" starting from index 0.
            int startIndex = value.lastIndexOf("/", endIndex);
            if (startIndex < 0) {
                startIndex = -1;
            }
            fileName = value.substring(startIndex + 1, endIndex);
        }
        return fileName;
    }

    /**
     * The write runs in the task given to Executor.execute, so whether it has finished when the
     * path is returned depends on that executor. Failures are only logged, and null data writes
     * nothing.
     */
    public static String savePhoto(final File photoFile, final byte[] data) {

        final String perfHint = "[photoFile:"
                + photoFile.getAbsolutePath() + "]";

        Executor.execute(new Executor.RunNoThrowable("saveHeadFile") {
            @Override
            public void rundo() {
                final long s = System.currentTimeMillis();

                if (null != photoFile && (null != data)) {

                    FileOutputStream fileOutputStream = null;

                    try {
                        fileOutputStream = new FileOutputStream(
                                photoFile);
                        fileOutputStream.write(data);
                        fileOutputStream.flush();

                        final long e = System.currentTimeMillis();
                        LOG.i(TAG, perfHint + "[millis:" + (e - s)
                                + "] save Photo ok");
                    } catch (FileNotFoundException e) {

                        LOG.e(TAG, "saveHeadFile error:" + e.getMessage());

                    } catch (IOException e) {

                        LOG.e(TAG, "saveHeadFile error:" + e.getMessage());
                    } catch (Exception e) {

                        LOG.e(TAG, "saveHeadFile error:" + e.getMessage());
                    }
                    finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                                fileOutputStream = null;
                            } catch (IOException e) {
                                LOG.e(TAG, "saveHeadFile error:" + e.getMessage());
                            }
                        }
                    }

                }

            }
        });
        return photoFile.getAbsolutePath();
    }


    /**
     * Builds cacheDir/accountId_name without creating the file: accountId "42" with value
     * "p/a.jpg?t=1" gives "42_a.jpg", while "a.png" leaves just "42_" because only names ending in
     * lowercase .jpg are appended.
     */
    public static String createCacheFilepath(String accountId, String value) {
        String path = SystemUtils.getExtCacheDirectory();
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        StringBuffer str = new StringBuffer(accountId);
        str.append("_");
        String fileName = value;
        // A value matching faceImage.jpg is kept whole instead of being parsed as a URL.
        if (!TextUtils.equalsIgnoreCase(value, "faceImage.jpg")) {
            fileName = PhotoUtil.getFileNameByUrl(value);
        }
        if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".jpg")) {
            str.append(fileName);
        }
        File dir = new File(path, str.toString());
        return dir.getAbsolutePath();
    }

    /**
     * Returns the first file, in listFiles order, whose name starts with accountId, and null
     * otherwise, including on any exception; the prefix test means "4" also matches "42_a.jpg".
     */
    public static String getCacheFilepath(String accountId) {
        String path = SystemUtils.getExtCacheDirectory();
        try {
            File fileDir = new File(path);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            File[] files = fileDir.listFiles();
            if (null != files && files.length > 0) {
                int len = files.length;
                for (int i = 0; i < len; i++) {
                    String fileName = files[i].getName();
                    if (fileName.startsWith(accountId)) {
                        return files[i].getAbsolutePath();
                    }
                }
            } else {
                return null;
            }

        } catch (Exception ex) {
            LOG.w(TAG, "getCacheFilepath error" + ex);
        }

        return null;
    }

    /**
     * Deletes regular files whose names start with accountId, except those whose names contain
     * faceImage.jpg; delete results are ignored and null is always returned.
     */
    public static String deleteCacheFile(String accountId) {
        String path = SystemUtils.getExtCacheDirectory();
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        File[] files = fileDir.listFiles();
        if (null != files && files.length > 0) {
            for (File file : files) {
                String fileName = file.getName();
                if (!fileName.contains("faceImage.jpg")) {
                    if (fileName.startsWith(accountId) && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only when the path stored under "localAvatarUrl"+accountId exists and matches the path
     * rebuilt from avatarUrl, so a changed URL file name counts as a miss; a stored text of "null"
     * counts as no value.
     */
    public static boolean checkCacheAndUrl(String accountId,String avatarUrl){
        String local = PreferenceUtil.getInstance().getString("localAvatarUrl"+accountId, "");
        if (TextUtils.empty(local)
            || TextUtils.equalsIgnoreCase(local, "null")) {
            return false;
        }else{
            final String destPath = PhotoUtil.createCacheFilepath(accountId,
                avatarUrl);
            File fp = new File(local);
            if (fp.exists() && TextUtils.equal(destPath, local)) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Renders the drawable at its intrinsic size, using two-byte RGB_565 only for opaque
     * drawables. A drawable reporting -1 makes createBitmap throw IllegalArgumentException, and
     * setBounds changes the drawable's own bounds.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        bitmap = Bitmap
            .createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
            drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }

}
