package com.qihoo.gamecenter.sdk.suspend.appinfo;

/**
 * The SDK identity of one installed game: its app key and app id.
 */
public class AppInfo {
	/**
	 * From AppInfoProvider the key is never empty and the id is "" when undeclared.
	 */
	private final String key;
	private final String id;

	public AppInfo(String key, String id) {
		this.key = key;
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public String getId() {
		return id;
	}
}
