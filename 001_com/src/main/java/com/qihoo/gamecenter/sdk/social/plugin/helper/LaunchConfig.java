package com.qihoo.gamecenter.sdk.social.plugin.helper;

/**
 * How the social plug-in starts its work after a login: through the support module's prefetch
 * task run at once (false), or through PluginStarter (true).
 */
public class LaunchConfig {
	/**
	 * This is not final, so it can be switched at run time. false keeps the prefetch path.
	 */
	public static boolean useNewLaunch = false;
}
