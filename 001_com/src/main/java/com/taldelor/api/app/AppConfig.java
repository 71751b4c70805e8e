/*
 * Wraps an Android Context to provide the package name, content resolver, preferences and the chat
 * server address. It also supplies static helpers that share no state: two-byte little-endian
 * packing, MD5 hex digests, a circular avatar crop, JPEG compression to about 6000 bytes, and time
 * formatting. Only the instance methods use the stored context.
 */
package com.taldelor.api.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.api.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

public class AppConfig
{
    private Context context;

    public String getPackageName()
    {
        return context.getPackageName();
    }
    
    public ContentResolver getContentResolver()
    {
        return context.getContentResolver();
    }

    // 忽略传入的模式，始终以私有模式打开
    public SharedPreferences getSharedPreferences(String name, int permission)
    {
        return context.getSharedPreferences(name, 0);
    }

    public Context getContext()
    {
        return context;
    }
    
    public AppConfig(Context context)
    {
        this.context = context;
    }

    /**
     * 聊天服务器地址
     * 
     * @return host:port of the chat server, from the system property taldelor.server when set
     */
    public String getServerAddress()
    {
        // A value in the taldelor.server system property overrides the built-in default address.
        return System.getProperty("taldelor.server", "chat-host.example:9000");
    }

    /**
     * 将两个字节合并为一个整形(short)
     * 
     * @param b1
     *            低8位
     * @param b2
     *            高8位
     * @return 生成的短整形
     */
    public static int combineBytes(byte b1, byte b2)
    {
        // Masking with 0xFF stops negative bytes from sign-extending. For example, b1 = 0x34 and
        // b2 = 0x12 give 0x1234.
        return (b1 & 0xFF) | (b2 & 0xFF) << 8;
    }

    /**
     * 将一个短整形拆分为2个字节，第一个字节为短整型的低八位,
     * 第二个字节为短整型的高八位。
     * 
     * @param value
     *            短整形
     * @return 拆分后的2个字节
     */
    public static byte[] splitShort(int value)
    {
        byte[] part = new byte[2];
        // Each cast keeps the low 8 bits, so 0x1234 becomes {0x34, 0x12}; for values 0 to 65535
        // this is the inverse of combineBytes.
        part[0] = (byte) value;
        part[1] = (byte) (value >> 8);
        return part;
    }

    /**
     * 计算字符串MD5
     * 
     * @param string
     *            需要计算MD5的字符串
     * @return MD5字符串(小写)
     */
    public static String md5Hex(String string)
    {
        // md5Digest returns the hex text of the digest as bytes, not the 16 raw hash bytes, and
        // here those bytes are turned back into the result string.
        byte[] data = md5Digest(StringUtil.encode(string));
        String md5 = StringUtil.decode(data);
        return md5;
    }
    
    /**
     * Returns the 32 lowercase hex characters of the MD5 of data as UTF-8 bytes. If MD5 is
     * unavailable, the process exits.
     */
    public static byte[] md5Digest(byte[] data)
    {
        MessageDigest digest = null;

        try
        {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(data);
        }
        catch (NoSuchAlgorithmException e)
        {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        }

        byte[] md5 = digest.digest();

        StringBuffer buffer = new StringBuffer();

        for (byte b : md5)
        {
            int val = (b & 0xFF);
            // A byte below 16 gives a single hex digit, so a zero is prepended to keep every byte
            // at two characters; for example, 0x0a becomes "0a".
            if (Integer.toHexString(val).length() == 1)
            {
                buffer.append("0").append(Integer.toHexString(val));
            }
            else
            {
                buffer.append(Integer.toHexString(val));
            }
        }

        String result = null;
        try
        {
            result = buffer.toString();
            return result.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // This is reached only when the UTF-8 encoding throws.
        return null;
    }
    
    

    /**
     * 把图片变成圆形
     * 
     * @param bitmap
     *            需要修改的图片
     * @return 圆形图片
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap)
    {
        // Draws an opaque white circle on a transparent square 50 dp wide, then draws the source
        // over it. The source is stretched to the square rather than cropped, so a non-square
        // image is distorted.
        if (bitmap == null) { return null; }

        Bitmap output = null;
        int width = DensityUtil.dp2px(50.0F);
        int height = width;

        final int color = 0xffffffff;
        final Paint paint = new Paint();

        paint.setColor(color);
        paint.setAntiAlias(true);

        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        // A center and radius of width / 2 make the circle touch all four edges of the square.
        canvas.drawCircle(width / 2, height / 2, width / 2, paint);

        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (bitmap == null) { return null; }

        // SRC_IN keeps source pixels only where the circle already drawn is opaque, which clears
        // the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.save();

        return output;
    }

    public static byte[] compressImage(byte[] data)
    {
        // A null input or a failed compression gives an empty array, never null.
        if (data == null) { return new byte[0]; }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the dimensions are read and no pixels are allocated.
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);

        // The source size is also passed as the target size, so the first loop in compressToSize
        // leaves rt at 1 and the byte limit alone decides how far the image shrinks.
        byte[] rp = compressToSize(data, opts.outWidth, opts.outHeight, opts.outWidth, opts.outHeight, 6000);
        if (rp == null) { return new byte[0]; }

        return rp;
    }

    public static byte[] compressToSize(byte[] data, int srcWidth, int srcHeight, final int dstWidth, final int dstHeight, final int cst)
    {
        if (data == null) { return null; }

        float rt = 1.0f;
        try
        {
            // rt shrinks by 0.75 until both scaled sides fit. For example, 1000x800 into 600x600:
            // 750 is still too wide, then 562.5x450 fits, so rt = 0.5625.
            while (srcWidth * rt > dstWidth || srcHeight * rt > dstHeight)
            {
                rt = rt * 0.75f;
            }

            InputStream istr = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();

            boolean flg = false;
            int attempts = 1;
            int sample = 1;
            int quality = 90;
            Bitmap bitmap = null;
            // On each OutOfMemoryError, inSampleSize doubles (1, 2, 4, ...) for at most 99 decode
            // attempts. A decode that returns null gives up at once.
            while (true)
            {
                istr = new ByteArrayInputStream(data);
                opts.inSampleSize = sample;
                try
                {
                    bitmap = BitmapFactory.decodeStream(istr, null, opts);
                    if (bitmap == null) { return null; }
                }
                catch (OutOfMemoryError e)
                {
                    // 内存不足时加大采样率重试
                    sample <<= 1;
                    attempts++;
                    if (attempts < 100) { continue; }
                    return null;
                }
                finally
                {
                    try
                    {
                        // The finally block runs before continue, break or return, so each input
                        // stream is closed.
                        istr.close();
                    }
                    catch (IOException e)
                    {
                    }
                }

                break;
            }

            ByteArrayOutputStream baos = null;
            int crlseq = 1;
            // Each pass scales when the decoded size exceeds the target or the last encoding was
            // over 6000 bytes, encodes JPEG, and re-encodes once at a lower quality if it is still
            // too large. rt then shrinks by 0.75, for at most 99 passes.
            while (true)
            {
                try
                {
                    if (opts.outWidth > dstWidth || opts.outHeight > dstHeight || (baos != null && baos.size() > 6000))
                    {
                        // The scaled size always comes from srcWidth and srcHeight times the
                        // current rt, so every pass is smaller than the one before.
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (srcWidth * rt), (int) (srcHeight * rt), false);
                        if (bitmap == null) { return null; }
                    }
                    baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    int size = baos.size();
                    if (size > 6000)
                    {
                        // Quality drops in proportion to the overshoot, with a floor of 50. For
                        // example, 90 at 9000 bytes gives 60, and 90 at 20000 bytes gives 27,
                        // which is raised to 50; the lowered quality carries into later passes.
                        quality = quality * 6000 / size;
                        if (quality < 50)
                        {
                            quality = 50;
                        }
                        baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    }
                }
                catch (OutOfMemoryError e)
                {
                }

                rt = rt * 0.75f;
                crlseq++;

                // flg stays true while no encoding has reached 6000 bytes or less, including a
                // pass whose scaling or encoding ran out of memory.
                flg = (baos != null && baos.size() <= 6000) ? false : true;

                if (flg && crlseq < 100)
                    continue;

                break;
            }

            bitmap.recycle();

            // If the image is still over the limit after the last pass, null is returned.
            if (flg) { return null; }

            return baos.toByteArray();
        }
        catch (OutOfMemoryError e)
        {
        }

        return null;
    }

    public static String formatTime(long millis)
    {
        // The pattern gives 24-hour time in the device's default zone. A new formatter is built
        // per call, so no SimpleDateFormat is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(new Date(millis));
    }

    public static long currentUtcSeconds()
    {
        // Epoch milliseconds do not depend on the zone, so GMT does not change the value; integer
        // division truncates to whole seconds, so 1500 ms gives 1.
        Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
        return cal.getTimeInMillis() / 1000;
    }
}
