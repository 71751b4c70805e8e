/*
 * Copies the login version constants into mutable static fields and sets a default pay mode.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import com.qihoo.gamecenter.sdk.login.LoginVersion;

public class PluginInfo {
    public static String versionName = LoginVersion.VERSION_NAME;
    public static int versionCode = LoginVersion.VERSION_CODE;

    public static String payMode = "SOCIAL_PAY";
}
