/*
 * Forwards to BroadcastUtil.sendStatBroadcast, passing msg before action, the reverse of this
 * method's parameter order.
 */
package com.qihoo.gamecenter.sdk.suspend.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.core.BroadcastUtil;

public class MessageHelper {

	public static void showMessage(final String action, final String msg, final Context mCtx) {
		BroadcastUtil.sendStatBroadcast(msg, action, mCtx);
	}
}
