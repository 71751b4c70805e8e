/*
 * Fixed strings for a third-party account service: an app name and id, a source tag, signing and
 * encryption keys, and three web page addresses.
 */
package com.zalrelor.uac.android.common.third;

public class ThirdConstants {
    public static final String     M360APPNAME = "360";
    public static final String     M360APPID = "YOUR_360_APP_ID";
    
    public static final String     FROM        = "mpc_os_and_360os";
    public static final String     SIGN_KEY    = "YOUR_SIGN_KEY";
    public static final String     CRYPT_KEY   = "YOUR_CRYPT_KEY";
    /**
     * The %s slot takes the account when the string is formatted.
     */
    public static final String     FINDPWD_URL = "http://i.360.cn/findpwdwap?client=app&account=%s"; 
    public static final String     LICENS360_URL = "http://qiku.gamebox.360.cn/1/common/serviceagreeoem";
    public static final String     USERPLAN_URL = "http://qiku.gamebox.360.cn/1/common/serviceimprovementoem";

}
