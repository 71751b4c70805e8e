package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

/**
 * 通过短信分享：打开短信编辑界面，由用户选择联系人发送
 */
public class SmsShare {

	/**
	 * @return true when an sms app was opened with the text; whether it is sent is not known
	 */
	public static boolean send(Context context, String text) {
		if (null == context) {
			return false;
		}
		try {
			// With no number after "smsto:", the user picks the recipient in the sms app.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
			// Starting an activity from a context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof android.app.Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// When no app handles the intent, this returns false instead of failing in
			// startActivity.
			if (null == intent.resolveActivity(context.getPackageManager())) {
				SupportLogger.info("SmsShare", "no sms app");
				return false;
			}
			context.startActivity(intent);
			return true;
		} catch (Throwable e) {
			SupportLogger.error("SmsShare", "send sms error!", e);
		}
		return false;
	}
}
