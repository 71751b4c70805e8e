package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素，随当前方向）
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * These follow the current orientation, so a value stored before a rotation swaps width and
     * height.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
