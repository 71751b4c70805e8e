/*
 * Holds the social module's version as a fixed number and name.
 */
package com.qihoo.gamecenter.sdk.social;

public class SocialVersion {

    public final static int VERSION_CODE = 424;
    public final static String VERSION_NAME = "1.2.2";
}
