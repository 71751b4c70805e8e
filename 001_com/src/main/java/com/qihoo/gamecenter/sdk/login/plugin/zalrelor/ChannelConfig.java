package com.qihoo.gamecenter.sdk.login.plugin.zalrelor;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;

import java.util.HashSet;
import java.util.Set;

/**
 * The channels whose builds log in with the Qiku (ZalreLor) account: the host app's string
 * resource "qiku_login_channels", channel ids separated by commas.
 */
public class ChannelConfig {
	static final String RESOURCE_NAME = "qiku_login_channels";

	/**
	 * The configured channel ids; empty when the app configures none.
	 */
	public static Set<String> getChannels(Context context) {
		StringResolver.init(context);
		Set<String> channels = new HashSet<String>();
		String text = StringResolver.getText(RESOURCE_NAME);
		if (TextUtils.isEmpty(text) || RESOURCE_NAME.equals(text)) {
			return channels;
		}
		for (String id : text.split(",")) {
			String channel = id.trim();
			if (channel.length() > 0) {
				channels.add(channel);
			}
		}
		return channels;
	}
}
