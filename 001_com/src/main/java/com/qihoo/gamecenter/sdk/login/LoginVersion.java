/*
 * Holds the login module's version name and code as constants.
 */
package com.qihoo.gamecenter.sdk.login;

public class LoginVersion {
    public static final String VERSION_NAME = "1.2.2";
    public static final int VERSION_CODE = 424;
}
