package com.qihoo.gamecenter.sdk.common.util;

/**
 * PreferenceUtil2 under the name the pay screens use.
 */
public class PreferenceUtil extends PreferenceUtil2 {
}
