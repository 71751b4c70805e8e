package com.qihoo.gamecenter.sdk.common.util;

/**
 * PreferenceUtil under the name the pay result screen uses.
 */
public class PreferenceUtils extends PreferenceUtil {
}
