package com.zentero.qcoinpay.common;

import android.content.res.ColorStateList;

/**
 * 文字颜色列表
 */
public class TextColors {

    public static ColorStateList createTextColors(int normal, int unable, int press) {

        int[][] states = new int[3][];

        states[0] = new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed};
        states[1] = new int[]{-android.R.attr.state_enabled};
        states[2] = new int[]{android.R.attr.state_pressed};

        // Colors pair with states by index, so this order must match the states array: enabled and
        // not pressed, not enabled, pressed.
        int[] colors = new int[]{normal, unable, press};

        // The first matching state wins, so the normal color excludes the pressed state and an
        // enabled view that is pressed reaches the press color.
        return new ColorStateList(states, colors);
    }
}
