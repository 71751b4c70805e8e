/*
 * Loads images packaged as classpath resources under the folder from getResourceDir. Drawables are
 * cached by file name in a static map shared by all instances. loadDrawable decodes .9.png names
 * as nine-patches and other names as bitmaps, and the state-list methods combine two such
 * drawables. loadBitmap decodes afresh on every call, without caching.
 */
package com.taldelor.qihoo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ResourceLoader {
   /**
    * A plain HashMap shared by every ResourceLoader instance for as long as the class is loaded.
    */
   private static HashMap drawableCache = new HashMap();

   /**
    * On a cache hit, returns a new drawable from the cached one's constant state, so callers get
    * separate instances that share the decoded image. On a miss, a nine-patch is cached and a copy
    * is returned, while a bitmap is cached and that same instance is returned. For example, the
    * first loadDrawable(ctx, "a.png") returns the cached object, and later calls return copies.
    */
   public Drawable loadDrawable(Context context, String name) {
      Drawable cached = (Drawable)drawableCache.get(name);
      Drawable result;
      if(cached != null) {
         result = cached.getConstantState().newDrawable(context.getResources());
      } else {
         InputStream stream = this.getClass().getClassLoader().getResourceAsStream(getResourceDir(context) + name);
         // Names ending in .9.png take this path; every other name falls through to
         // BitmapDrawable.
         if(name.endsWith(".9.png")) {
            Drawable ninePatch = NinePatchDrawable.createFromStream(stream, null);

            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }

            drawableCache.put(name, ninePatch);
            result = ninePatch.getConstantState().newDrawable(context.getResources());
            return result;
         }

         BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), stream);

         try {
            stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         drawableCache.put(name, bitmapDrawable);
         result = bitmapDrawable;
      }

      return result;
   }

   /**
    * Decodes a fresh Bitmap on each call. The finally block closes the stream even if decoding
    * throws.
    */
   public Bitmap loadBitmap(Context context, String name) {
      InputStream stream = this.getClass().getClassLoader().getResourceAsStream(getResourceDir(context) + name);

      Bitmap bitmap;
      try {
         bitmap = BitmapFactory.decodeStream(stream);
      } finally {
         try {
            stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      return bitmap;
   }

   /**
    * Entry order matters because a state list uses the first match: the first entry applies while
    * the state is set, and the negated entry applies only when it is absent. Each half comes from
    * loadDrawable's per-name cache. The lookup key joins the two names with a space.
    */
   public Drawable loadPressedDrawable(Context context, String pressedName, String normalName) {
      Drawable cached = (Drawable)drawableCache.get(pressedName + " " + normalName);
      Drawable result;
      if(cached != null) {
         result = cached.getConstantState().newDrawable(context.getResources());
      } else {
         StateListDrawable states = new StateListDrawable();
         states.addState(new int[]{16842919}, this.loadDrawable(context, pressedName));
         states.addState(new int[]{-16842919}, this.loadDrawable(context, normalName));
         result = states.getConstantState().newDrawable(context.getResources());
      }

      return result;
   }

   /**
    * Built the same way as loadPressedDrawable, but with a different state attribute.
    */
   public Drawable loadSelectedDrawable(Context context, String checkedName, String normalName) {
      Drawable cached = (Drawable)drawableCache.get(checkedName + " " + normalName);
      Drawable result;
      if(cached != null) {
         result = cached.getConstantState().newDrawable(context.getResources());
      } else {
         StateListDrawable states = new StateListDrawable();
         states.addState(new int[]{16842912}, this.loadDrawable(context, checkedName));
         states.addState(new int[]{-16842912}, this.loadDrawable(context, normalName));
         result = states.getConstantState().newDrawable(context.getResources());
      }

      return result;
   }

   /**
    * Reads the orientation from the context's current configuration, so the answer follows
    * rotation.
    */
   public static boolean isPortrait(Context context) {
      boolean portrait;
      if(context.getResources().getConfiguration().orientation == 1) {
         portrait = true;
      } else {
         portrait = false;
      }

      return portrait;
   }

   /**
    * Returns the classpath prefix that loaders join with a file name. For example, default.png
    * resolves to com/taldelor/qihoo/res/default.png.
    */
   public static String getResourceDir(Context context) {
      String dir;
      if(isPortrait(context)) {
         dir = "com/taldelor/qihoo/res/";
      } else {
         dir = "com/taldelor/qihoo/res/";
      }

      return dir;
   }
}
