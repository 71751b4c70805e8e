/*
 * Loads images packed in one asset file that starts with a table of big-endian ints, where entry i
 * gives the start of sample i and entry i+1 gives its end. A resource id carries per-density bits,
 * and initDensity must run first: both loaders call it while targetDensity is still 0, and it sets
 * the screen density, the bit pattern, the test order and the shared bitmap cache. loadDrawable
 * picks a sample from resId, decodes it scaled from its source density, caches it by path and
 * index, and wraps it as a nine-patch or a plain drawable. loadBitmapBytes makes the same choice
 * and read but returns the raw bytes.
 */
package com.qihoo.gamecenter.sdk.common.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import com.qihoo.gamecenter.sdk.common.util.CommonLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * 资源类
 * 
 */
public class DrawableFactory {
	/**
	 * Decoded bitmaps keyed by asset path plus sample index; it is created in initDensity, so
	 * loadDrawable relies on that having run.
	 */
	private static BitmapCache bitmapCache = null;

	/**
	 * Screen densityDpi; 0 means initDensity has not run yet, which both loaders check before
	 * touching the fields below.
	 */
	private static int targetDensity = 0;
	private static int densityFactor = 0;
	/**
	 * With densityFactor, this order decides which per-density bit of resId is tested first; the
	 * first set bit wins.
	 */
	private static int[] sampleShifts;

	public static Drawable loadDrawable(Context ctx, String path, int resId) {
		if(resId==0){
			return null;
		}
		if (targetDensity == 0) {
			initDensity(ctx);
		}

		boolean isNineSlice = false;
		int density = 240;
		int sampleIndex = 0;

		// At 320 dpi (factor 0x400, shifts {0,-1,1,2}) the masks tested are 0x04000000 (decoded as
		// 320 dpi), 0x40000000 (240), 0x00400000 (480), then 0x00040000 (640). If none is set in
		// resId, sample 0 is decoded as 240 dpi and never as a nine-patch.
		for (int i = 0; i < sampleShifts.length; i++) {
			int tmpIndex;
			// A positive shift moves the factor right 4 bits per step; zero or negative moves it
			// left, so shift 0 leaves it unchanged.
			if (sampleShifts[i] > 0) {
				tmpIndex = (densityFactor >> (sampleShifts[i] * 4));
			} else {
				tmpIndex = densityFactor << (-sampleShifts[i] * 4);
			}
			tmpIndex = (tmpIndex << 16);
			if ((tmpIndex & resId) == tmpIndex) {
				int density_360, modify;
				// The low 16 bits give the base index, the matched nibble adds its low two bits,
				// and its 0x08 bit marks a nine-patch. Example: resId 0x04000005 at 320 dpi gives
				// nibble 0x4, so index 5 + 0 = 5, plain bitmap.
				sampleIndex = resId & 0xffff;
				if ((tmpIndex & 0x0f000000) == tmpIndex) {
					density_360 = resId >> 24;
					density = 320;
				} else if ((tmpIndex & 0x00f00000) == tmpIndex) {
					density_360 = resId >> 20;
					density = 480;
				} else if ((tmpIndex & 0x000f0000) == tmpIndex) {
					density_360 = resId >> 16;
					density = 640;
				} else {
					density_360 = resId >> 28;
					density = 240;
				}
				modify = density_360 & 0x03;
				sampleIndex += modify;
				modify = density_360 & 0x08;
				if (modify == 0x08) {// 9-slice
					isNineSlice = true;
				}
				break;
			}
		}

		// A hit skips the asset read entirely; a miss decodes and stores under the same key.
		Bitmap image = bitmapCache.get(path + sampleIndex);
		if (image == null) {
			DataInputStream input = null;
			ByteArrayOutputStream output = null;

			try {
				input = new DataInputStream(ctx.getAssets().open(path));
				int index;
				int start;
				int length;

				// 索引表中第sampleIndex项给出数据起止位置
				index = sampleIndex * 4;
				input.skip(index);
				start = input.readInt();
				{
					int end = input.readInt();
					length = end - start;
				}
				// After skipping index bytes and reading two ints the stream sits at index + 8, so
				// skipping start - (index + 8) lands on the data. Example: sample 5 reads bytes
				// 20..27; with start 100 it skips 72 more.
				index += 8;
				input.skip(start - index);

				byte[] array = new byte[length];
				int offset = 0;
				int bytesRead;
				// read may return fewer bytes than asked, so it loops until length is filled or
				// the stream ends.
				while (-1 != (bytesRead = input.read(
						array, offset, length - offset))) {
					offset += bytesRead;
					if (offset == length) {
						break;
					}
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The gap between inDensity and inTargetDensity makes BitmapFactory scale: a 240
				// dpi sample shown at 480 dpi decodes at twice its pixel size.
				options.inTargetDensity = targetDensity;
				options.inDensity = density;
				image = BitmapFactory.decodeByteArray(array, 0, length, options);

				// A failed decode returns null and caches nothing.
				if (image == null) {
					return null;
				}

				bitmapCache.put(path + sampleIndex, image);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (input != null) {
						input.close();
						input = null;
					}
					if (output != null) {
						output.close();
						output = null;
					}
				} catch (Exception e) {
					CommonLogger.error("GSDrawable", e.toString());
				}
			}
		}

		Resources res = ctx.getResources();
		Drawable der;

		if (isNineSlice) {
			// The chunk comes from the decoded image, and its padding fields become the drawable's
			// padding.
			byte[] chunk = image.getNinePatchChunk();

			Rect paddings = new Rect();
			readNinePatchPadding(chunk, paddings);

			der = new NinePatchDrawable(res, image, chunk, paddings, null);
		} else {
			der = new BitmapDrawable(res, image);
		}

		return der;
	}
	
	public static Drawable getDrawable(Context ctx, String path, int resId) {
		return loadDrawable(ctx, path, resId);
	}

	public static Drawable createDrawable(Context ctx, String path, int resId) {
		return loadDrawable(ctx, path, resId);
	}

	public static byte[] loadBytes(Context ctx, String path, int resId) {
		return loadBitmapBytes(ctx, path, resId);
	}

	/**
	 * Same sample choice as loadDrawable, but only the low two bits of the matched nibble matter;
	 * the bytes come back undecoded and uncached, and any exception gives null.
	 */
	public static byte[] loadBitmapBytes(Context ctx, String path, int resId) { 
		DataInputStream input = null;  
		if (targetDensity == 0) {
			initDensity(ctx);
		}
		try {
			if(resId==0){
				return null;
			}
			
			long tmpIndex = 0;
			int sampleIndex=0;
			for(int i = 0; i < sampleShifts.length; i++) {
				if(sampleShifts[i] > 0) {
					tmpIndex = (densityFactor >> (sampleShifts[i] * 4));
				} else {
					tmpIndex = (densityFactor << (-sampleShifts[i] * 4));
				}
				
				tmpIndex = (tmpIndex << 16);
				if ((tmpIndex & resId) == tmpIndex) {
					int density_360;
					
					
					density_360 = resId >> 28;
					sampleIndex = resId & 0xffff;
					
					if((tmpIndex & 0x0f000000) == tmpIndex) {
						density_360 = resId >> 24;
					}
					else if((tmpIndex & 0x00f00000) == tmpIndex) {
						density_360 = resId >> 20;
					}
					else if((tmpIndex & 0x000f0000) == tmpIndex) {
						density_360 = resId >> 16;
					}
					
					
					density_360 = density_360 & 0x03;
					sampleIndex += density_360;
					break;
				}
				
			}
			
			input = new DataInputStream(ctx.getAssets().open(path));
			int index;
			int start;
			int length;
			
			index = sampleIndex * 4;
			input.skip(index);
			start = input.readInt();

			{
				int end = input.readInt();
				length = end - start;
			}
			index += 8;
			input.skip(start - index);

			byte[] array = new byte[length];
			int offset = 0;
			int bytesRead;
			while (-1 != (bytesRead = input.read(array, offset, length - offset))) {
				offset += bytesRead;
				if (offset == length) {
					break;
				}
			}
			return array;
		} catch (Exception e){
			e.printStackTrace();
		} finally {	
			try {
				if (input != null) {
					input.close();
					input = null;
				}
			} catch (Exception e) {
				CommonLogger.error("GSDrawable", e.toString());
			}
		}
		return null;
	}

	/**
	 * At 160 dpi the order tests the 240, 320, 480, then 640 samples; densities not listed use the
	 * 240 factor with order {0,2,1,3}, testing 240, 480, 320, then 640.
	 */
	public static void initDensity(Context ctx) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		targetDensity = metrics.densityDpi;
		switch (targetDensity) {
		case 160:
			densityFactor = 0x40000;
			sampleShifts = new int[] { 1, 2, 3, 4 };
			break;
		case 240:
			densityFactor = 0x4000;
			sampleShifts = new int[] { 0, 1, 2, 3 };
			break;
		case 320:
			densityFactor = 0x400;
			sampleShifts = new int[] { 0, -1, 1, 2 };
			break;
		case 120:
			densityFactor = 0x400000;
			sampleShifts = new int[] { 2, 3, 4, 5 };
			break;
		case 480:
			densityFactor = 0x40;
			sampleShifts = new int[] { 0, -2, -1, 1 };
			break;
		case 640:
			densityFactor = 0x4;
			sampleShifts = new int[] { 0, -3, -2, -1 };
			break;
		default:
			densityFactor = 0x4000;
			sampleShifts = new int[] { 0, 2, 1, 3 };
		}
		if (bitmapCache == null) {
			// Only the first call builds the cache, passing a third of the heap limit; later calls
			// just refresh the density fields.
			bitmapCache = new BitmapCache(((int) Runtime.getRuntime().maxMemory()) / 3);
		}
	}

	/**
	 * Reads the little-endian ints at offsets 12, 16, 20 and 24 of the chunk as left, right, top
	 * and bottom.
	 */
	public static void readNinePatchPadding(byte[] array, Rect paddings) {
		paddings.left = readLittleEndianInt(array, 12);
		paddings.right = readLittleEndianInt(array, 16);
		paddings.top = readLittleEndianInt(array, 20);
		paddings.bottom = readLittleEndianInt(array, 24);
	}

	private static int readLittleEndianInt(byte[] buffer, int offset) {
		int b1 = buffer[offset + 0];
		int b2 = buffer[offset + 1];
		int b3 = buffer[offset + 2];
		int b4 = buffer[offset + 3];

		// The byte at offset is the lowest-order byte and offset + 3 the highest.
		return b4 << 24 | b3 << 16 | b2 << 8 | b1;
	}
}
