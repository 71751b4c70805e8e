/*
 * Loads the native plugin_phone library. It picks an asset folder that matches the device ABI. If
 * that folder bundles the library, it copies the file into the app's private lib directory the
 * first time and loads it from there by absolute path; otherwise it falls back to
 * System.loadLibrary. The shared instance comes from SingletonHolder, and withContext must be
 * called before loadPluginLibrary because both steps read the context.
 */
package com.bramelio.plugin.nativelib;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.bramelio.plugin.utils.AssetFileUtils;

import java.io.File;
import java.io.IOException;

public final class PluginLibLoader
{
  private Context context = null;

  private final String libDir = "so" + File.separator;

  private final String arm64Name = "arm64-v8a";

  private final String arm64Dir = this.libDir + "arm64-v8a";

  private final String armeabiName = "armeabi";

  private final String armeabiDir = this.libDir + "armeabi";

  private final String armeabiV7aName = "armeabi-v7a";

  private final String armeabiV7aDir = this.libDir + "armeabi-v7a";

  private final String mipsName = "mips";

  private final String mipsDir = this.libDir + "mips";

  private final String mips64Name = "mips64";

  private final String mips64Dir = this.libDir + "mips64";

  private final String x86Name = "x86";

  private final String x86Dir = this.libDir + "x86";

  private final String x86_64Name = "x86_64";

  private final String x86_64Dir = this.libDir + "x86_64";

  private final String libFileName = "libplugin_phone.so";

  private String abiDir = null;

  private String abiName;

  PluginLibLoader()
  {
  }

  public static PluginLibLoader getInstance()
  {
    return SingletonHolder.instance;
  }

  public final PluginLibLoader withContext(Context context)
  {
    this.context = context;
    return this;
  }

  public final void loadPluginLibrary()
  {
    if (resolveAbi())
    {
      // getDir with mode 0 gives a private directory; an existing libplugin_phone.so there is
      // reused without being copied again.
      File libDir = this.context.getDir("lib", 0);

      File libFile = new File(libDir, "libplugin_phone.so");
      if (!libFile.exists())
      {
        StringBuilder builder = new StringBuilder().append(this.abiDir).append(File.separator).append("libplugin_phone.so");
        AssetFileUtils.save__so__File(this.context, builder.toString(), libFile);
      }
      System.load(libFile.getAbsolutePath());
      return;
    }
    // Reached when the asset is missing; the system maps the name plugin_phone to
    // libplugin_phone.so in the app's own native library path.
    System.loadLibrary("plugin_phone");
  }

  // Picks the asset directory for the device ABI and reports whether the library is bundled there
  private boolean resolveAbi()
  {
    // Build.CPU_ABI is matched ignoring case, so "ARMEABI-V7A" selects so/armeabi-v7a; an unlisted
    // ABI falls back to arm64-v8a.
    if (Build.CPU_ABI.equalsIgnoreCase("arm64-v8a"))
    {
      this.abiName = "arm64-v8a";
      this.abiDir = this.arm64Dir;
    }
    else if (Build.CPU_ABI.equalsIgnoreCase("armeabi"))
    {
      this.abiName = "armeabi";
      this.abiDir = this.armeabiDir;
    }
    else if (Build.CPU_ABI.equalsIgnoreCase("armeabi-v7a"))
    {
      this.abiName = "armeabi-v7a";
      this.abiDir = this.armeabiV7aDir;
    }
    else if (Build.CPU_ABI.equalsIgnoreCase("mips"))
    {
      this.abiName = "mips";
      this.abiDir = this.mipsDir;
    }
    else if (Build.CPU_ABI.equalsIgnoreCase("mips64"))
    {
      this.abiName = "mips64";
      this.abiDir = this.mips64Dir;
    }
    else if (Build.CPU_ABI.equalsIgnoreCase("x86"))
    {
      this.abiName = "x86";
      this.abiDir = this.x86Dir;
    }
    else if (Build.CPU_ABI.equalsIgnoreCase("x86_64"))
    {
      this.abiName = "x86_64";
      this.abiDir = this.x86_64Dir;
    }
    else
    {
      this.abiName = "arm64-v8a";
      this.abiDir = this.arm64Dir;
    }
    AssetManager assetManager = this.context.getAssets();
    try
    {
      StringBuilder builder = new StringBuilder().append(this.abiDir).append(File.separator).append("libplugin_phone.so");
      // Opening and closing the asset only proves that it exists; a failed open, for example when
      // so/x86/libplugin_phone.so is absent, returns false.
      assetManager.open(builder.toString()).close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
