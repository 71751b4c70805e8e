/*
 * Compile-time constants giving this SDK's version code, version name and type string.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * SDK version information.
 */
public class SDKVersion {
    public static final int SDK_VERSION_CODE = 424;
    
    
    public static final String SDK_VERSION_NAME = "1.2.2";
    
    public static final String SDK_TYPE = "SOCIAL_PAY";
  
}
