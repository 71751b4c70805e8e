package com.zentero.qcoinpay.common;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 图形形状列表
 */
public class ShapeDrawables {

    /**
     * @param stateDrawable 常态颜色
     * @param state         按下状态颜色
     * @param radius        各角半径
     * @param borderColor   边框颜色
     * @param borderWidth   边框宽度
     * @return 图形列表对象
     */
    public static StateListDrawable createStateDrawable(int stateDrawable, int state, int radius, int borderColor, int borderWidth) {
        StateListDrawable sld = new StateListDrawable();
        GradientDrawable gd = createGradientDrawable(stateDrawable, radius, radius, radius, radius, borderColor, borderWidth);
        // The first entry matches any view that is not pressed; the pressed entry after it is
        // reached only when that one fails.
        sld.addState(new int[]{-android.R.attr.state_pressed}, gd);
        gd = createGradientDrawable(state, radius, radius, radius, radius, borderColor, borderWidth);
        sld.addState(new int[]{android.R.attr.state_pressed}, gd);
        return sld;
    }


    /**
     * @param stateDrawable 可用状态颜色
     * @param unableState   不可用状态颜色
     * @param state         按下状态颜色
     * @param radius        各角半径
     * @return 图形列表对象
     */
    public static StateListDrawable createStateDrawable(int stateDrawable, int unableState, int state, int radius) {
        // Border color and width 0 mean setStroke draws no visible border.
        return createStateDrawable(stateDrawable, unableState, state, radius, 0, 0);
    }

    /**
     * @param stateDrawable 可用状态颜色
     * @param unableState   不可用状态颜色
     * @param state         按下状态颜色
     * @param radius        各角半径
     * @param borderColor   边框颜色
     * @param borderWidth   边框宽度
     * @return 图形列表对象
     */
    public static StateListDrawable createStateDrawable(int stateDrawable, int unableState, int state, int radius, int borderColor, int borderWidth) {
        StateListDrawable sld = new StateListDrawable();
        GradientDrawable gd = createGradientDrawable(stateDrawable, radius, radius, radius, radius, borderColor, borderWidth);
        // The first match wins, so this entry excludes the pressed state and an enabled view that
        // is pressed reaches the pressed entry below.
        sld.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, gd);

        gd = createGradientDrawable(unableState, radius, radius, radius, radius, borderColor, borderWidth);
        // A negative state id matches views where that state is absent, so this is the disabled
        // look.
        sld.addState(new int[]{-android.R.attr.state_enabled}, gd);

        gd = createGradientDrawable(state, radius, radius, radius, radius, borderColor, borderWidth);
        sld.addState(new int[]{android.R.attr.state_pressed}, gd);
        return sld;
    }

    /**
     * 创建圆角矩形，边框颜色与填充色相同，宽度为 0
     *
     * @param color  颜色
     * @param radius 等角半径
     * @return 图形对象
     */
    public static GradientDrawable createSolidDrawable(int color, int radius) {
        // Width 0 means no stroke is drawn, so the border color has no visible effect here.
        return createGradientDrawable(color, radius, radius, radius, radius, color, 0);
    }

    /**
     * 创建带边框的圆角矩形
     *
     * @param color       颜色
     * @param radius      等角半径
     * @param borderColor 边框颜色
     * @param borderWidth 边框宽度
     * @return 图形对象
     */
    public static GradientDrawable createSolidDrawable(int color, int radius, int borderColor, int borderWidth) {
        // All four corners use the same radius; only the border differs from the overload above.
        return createGradientDrawable(color, radius, radius, radius, radius, borderColor, borderWidth);
    }

    /**
     * 创建圆角矩形
     *
     * @param color       颜色
     * @param tl          左上角半径
     * @param tr          右上角半径
     * @param br          右下角半径
     * @param bl          左下角半径
     * @param borderColor 边框颜色
     * @param borderWidth 边框宽度
     * @return 图形对象
     */
    private static GradientDrawable createGradientDrawable(int color, float tl, float tr, float br, float bl,
                                                           int borderColor, int borderWidth) {

        GradientDrawable mGradientDrawable = new GradientDrawable();
        // 矩形
        mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // 背景色
        mGradientDrawable.setColor(color);
        // 边框宽度和颜色
        mGradientDrawable.setStroke(borderWidth, borderColor);

        // 各角半径, array size = 8
        float[] radius = {tl, tl, tr, tr, br, br, bl, bl};
        mGradientDrawable.setCornerRadii(radius);
        return mGradientDrawable;
    }


}
