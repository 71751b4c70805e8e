/*
 * Holds ARGB colors as int constants for code that builds views and drawables in Java rather than
 * from resources; the top byte of each value is alpha.
 */
package com.zentero.qcoinpay.common;

/**
 * 颜色资源对象
 */
public class ColorValues {

    /**
     * Hex literals with a top byte of 0x80 or more are negative ints in Java, which is the normal
     * packed Android color form.
     */
    public static final int colorLightGray = 0xFFF0F0F0;
    public static final int colorDarkGray = 0xFF333333;
    public static final int colorWhite = 0xFFFFFFFF;
    public static final int colorRed = 0xFFD90000;
    public static final int colorGray = 0xFF888888;
    public static final int colorSilver = 0xFFCDCDCD;
    /**
     * Alpha 0x00 makes this fully transparent whatever the RGB bytes are.
     */
    public static final int colorClear = 0x00000000;
    /**
     * Alpha 0x88 is 136 of 255, so this is black at about 53 percent opacity.
     */
    public static final int colorShadow = 0x88000000;
    public static final int colorGreenDark = 0xFFC2C2C2;
    public static final int colorBlueDark = 0xFF0C67FF;
    public static final int colorBlack = 0xFF000000;

    /**
     * Several names hold the same value as another, for example colorWhite and colorWhiteSoft, or
     * the four 0xfffb6a00 oranges. Changing one leaves the others unchanged.
     */
    public static final int colorWhiteBright = 0xFFFFFFFF;

    public static final int colorOrangeLight = 0xfffffbf1;

    public static final int colorOrangeDark = 0xffea6a04;


    public static final int colorGrayBorder = 0xffcccccc; //边框颜色
    public static final int colorGrayText = 0xff999999; //文字颜色


    public static final int colorGrayPale = 0xfff4f4f4; //淡灰色 背景图
    public static final int colorWhiteSoft = 0xffffffff;//白色
    public static final int colorGrayLine = 0xffdddddd; //分隔线颜色
    public static final int colorGrayMid = 0xff999999;//提示文字颜色
    public static final int colorGrayDeep = 0xff666666;//字体颜色

    public static final int colorNavy = 0xff333333;//黑色 标题文字颜色
    public static final int colorYellowPale = 0xfffb6a00;//橙色

    public static final int colorRedPale = 0xffe15f00;//红色

    public static final int colorGrayBorderAlt = 0xffcccccc; //边框颜色
    public static final int colorYellowPaleAlt = 0xfffb6a00;//橙色

    public static final int colorYellowPaleTwo = 0xfffb6a00;//橙色

    public static final int colorPinkPale = 0xfffff7f0;//浅粉色
    public static final int colorYellowPaleThree = 0xfffb6a00;//橙色
}
