package com.qihoo.gamecenter.sdk.login.plugin.sms.appstore;

/**
 * The app store whose account service the login logic got bound: its package and version, and
 * whether it takes encrypted logins (versions from 70 on do).
 */
public class AppStoreService {
	/** the first app store version that takes encrypted logins */
	public static final int ENCRYPT_VERSION = 70;

	public final String packageName;
	public final int appVersion;
	public final boolean supportsEncrypt;

	public AppStoreService(String packageName, int appVersion) {
		this.packageName = packageName;
		this.appVersion = appVersion;
		// Version 69 gives false; 70 and above give true.
		this.supportsEncrypt = appVersion >= ENCRYPT_VERSION;
	}
}
