/*
 * Holds the single PluginLibLoader, created when this class first initializes.
 */
package com.bramelio.plugin.nativelib;

final class SingletonHolder
{
  static PluginLibLoader instance = new PluginLibLoader();
}
