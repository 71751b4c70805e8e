package com.zalrelor.uac.android.common.util;

/**
 * Device feature switches. A feature is on when the system property "ro.feature." plus its name
 * reads "1" or "true"; an absent or unreadable property counts as off.
 */
public class Feature {

	public static boolean getBooleanValue(String name) {
		// An empty name gives false without reading any property.
		if (TextUtils.empty(name)) {
			return false;
		}
		Object value = SystemPropertiesUtil.get("ro.feature." + name);
		String text = (null == value) ? "" : value.toString().trim();
		// For example, "1", "true" and " TRUE " turn the feature on. "yes" and "0" do not.
		return "1".equals(text) || "true".equalsIgnoreCase(text);
	}
}
