/*
 * Looks up a string resource by its name in the application's own package and returns its text. It
 * throws NullPointerException for a null or blank name.
 */
package com.fentenix.resources;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceHelper {

	public static String getStringByName(Context context, String attrNme) {
		Resources res = context.getResources();
		String ClassName = "string";
		if (context == null) {
			throw new NullPointerException("the context is null");
		}
		if (ClassName.trim().length() == 0) {
			throw new NullPointerException("the type is null or empty");
		}
		if (attrNme == null || attrNme.trim().length() == 0) {
			throw new NullPointerException("the attrNme is null or empty");
		}
		String PackageName = context.getApplicationContext().getPackageName();
		// getIdentifier returns 0 when no string of that name exists, and getString(0) then throws
		// Resources.NotFoundException.
		int id = context.getResources().getIdentifier(attrNme, ClassName, PackageName);
		return res.getString(id);
	}
}
