package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;

/**
 * 插件页面
 * 
 * The Activity the plugins' screens run in (see activity.ContainerActivity): as an
 * ActivityControl it does what Activity does by default, and as an ActivityControlHost it forwards
 * its events to the control a screen sets.
 */
public abstract class PluginActivity extends Activity implements ControlledActivity {
}
