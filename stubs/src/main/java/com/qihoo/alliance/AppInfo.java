/*
 * Stand-in for the partner-alliance SDK's description of an app in the alliance.
 */
package com.qihoo.alliance;

public class AppInfo {
	public String appName;
	public String versionName;
	public int versionCode;
	public String qSDKVersion;
	public long timeStamp;
}
