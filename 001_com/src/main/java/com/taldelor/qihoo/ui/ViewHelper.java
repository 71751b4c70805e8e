/*
 * Static view utilities: setting backgrounds across API levels, reading screen size, handing out
 * view ids and tinting an EditText cursor through reflection.
 */
package com.taldelor.qihoo.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ViewHelper{
	public static void setBackgroundCompat(Context context,View target,Drawable draw){
		// Below API 16 the deprecated setBackgroundDrawable is used; in both branches null clears
		// the background.
		if(android.os.Build.VERSION.SDK_INT<16){
			if(draw==null){
				target.setBackgroundDrawable(null);
			}else{
				target.setBackgroundDrawable(draw);
			}
		}else{
			if(draw==null){
				target.setBackground(null);
			}else{
				target.setBackground(draw);
			}
		}
	}
	
	public static int getScreenHeight(Context context){
		// Below API 13 the size comes from Display.getHeight and getWidth; later levels use
		// getSize on a Point.
		if(android.os.Build.VERSION.SDK_INT<13){
			return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		}else{
			Point point = new Point();
			((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
			return point.y;
		}
	}
	
	public static int getScreenWidth(Context context){
		if(android.os.Build.VERSION.SDK_INT<13){
			return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		}else{
			Point point = new Point();
			((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
			return point.x;
		}
	}

	/**
	 * A counter shared by all callers starting at 123: the first nextId returns 123, the next 124,
	 * and so on.
	 */
	private static int idCounter = 123;
	public static int nextId(){
		return idCounter++;
	}
	
	/**
	 * Reads the private cursor resource id and editor object from TextView, then stores two copies
	 * of that drawable tinted with SRC_IN, which keeps the cursor's shape and replaces its colour,
	 * in the editor's cursor array.
	 */
	public static void setCursorColor(EditText editText, int color) {
		try{
		    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
		    f.setAccessible(true);
		    int mCursorDrawableRes = f.getInt(editText);

		    Field fEditor = TextView.class.getDeclaredField("mEditor");
		    fEditor.setAccessible(true);
		    Object editor = fEditor.get(editText);

		    Class<?> clazz = editor.getClass();
		    Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
		    fCursorDrawable.setAccessible(true);
		    
		    Drawable[] drawables = new Drawable[2];
		    drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
		    drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
		    drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
		    drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
		    fCursorDrawable.set(editor, drawables);
		}catch(Throwable e){
			// the private cursor fields may be missing; the default cursor stays
		}
	}
}
