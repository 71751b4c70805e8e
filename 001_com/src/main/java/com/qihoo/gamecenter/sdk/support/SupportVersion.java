/*
 * Holds the support module's fixed version code and version name.
 */
package com.qihoo.gamecenter.sdk.support;

public class SupportVersion
{
  public static final int VERSION_CODE = 424;
  public static final String VERSION_NAME = "1.2.2";

}
