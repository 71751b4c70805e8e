/*
 * Holds one constant naming this API library and its build.
 */
package com.taldelor.api;

public class Version
{
  public static final String VERSION = "TaldelorAPI-v2.0-201501061625";
}
