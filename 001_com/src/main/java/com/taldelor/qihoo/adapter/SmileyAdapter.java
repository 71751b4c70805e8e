/*
 * Supplies smiley images loaded from packaged resources through ResourceLoader. Grid cells decode
 * each position's bitmap once and keep it in a BitmapCache. getSmileyDrawable and getItem instead
 * return drawables from ResourceLoader's own cache. Position p maps to file number p + 1.
 */
package com.taldelor.qihoo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taldelor.api.utils.BitmapCache;
import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ResourceLoader;

/**
 * Grid of 27 smileys, named taldelor_smiley_1.png to taldelor_smiley_27.png.
 */
public class SmileyAdapter extends BaseAdapter {
   private Context context;
   private ResourceLoader resourceLoader;
   private BitmapCache bitmapCache;

   public SmileyAdapter(Context context, ResourceLoader resourceLoader) {
      this.context = context;
      this.resourceLoader = resourceLoader;
      this.bitmapCache = new BitmapCache();
   }

   /**
    * Cells are 25dp square and stretched to fill, the same dp value as ChatStyle.sizeSmiley.
    */
   public View getView(int position, View convertView, ViewGroup parent) {
      ImageView imageView;
      if(convertView == null) {
         ImageView newView = new ImageView(this.context);
         newView.setScaleType(ImageView.ScaleType.FIT_XY);
         newView.setAdjustViewBounds(true);
         AbsListView.LayoutParams params = new AbsListView.LayoutParams(DensityUtil.dp2px(25.0F), DensityUtil.dp2px(25.0F));
         newView.setLayoutParams(params);
         imageView = newView;
      } else {
         imageView = (ImageView)convertView;
      }

      Bitmap bitmap;
      // The cache key is the position as a string. For example, position 0 uses key "0" and file
      // taldelor_smiley_1.png.
      if((bitmap = this.bitmapCache.get(String.valueOf(position))) == null) {
         bitmap = this.resourceLoader.loadBitmap(this.context, "taldelor_smiley_" + (position + 1) + ".png");
         this.bitmapCache.put(String.valueOf(position), bitmap);
      }

      imageView.setImageBitmap(bitmap);
      return imageView;
   }

   /**
    * A fixed count that must match the numbered smiley files; positions run from 0 to 26.
    */
   public int getCount() {
      return 27;
   }

   /**
    * Goes through loadDrawable, so it uses that shared drawable cache rather than the grid's
    * bitmap cache.
    */
   public Drawable getSmileyDrawable(int position) {
      return this.resourceLoader.loadDrawable(this.context, "taldelor_smiley_" + (position + 1) + ".png");
   }

   public long getItemId(int position) {
      return (long)position;
   }

   @Override
   public Object getItem(int i) {
      return getSmileyDrawable(i);
   }
}
