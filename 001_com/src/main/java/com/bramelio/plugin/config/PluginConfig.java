package com.bramelio.plugin.config;

/**
 * The merchant settings of the plug-in, set by the host before a payment starts: the key that signs
 * the requests and the address of the plug-in's server.
 */
public final class PluginConfig
{
  /**
   * Empty and null until the host sets them before a payment.
   */
  public static String signKey = "";

  public static String serverUrl = null;
}
