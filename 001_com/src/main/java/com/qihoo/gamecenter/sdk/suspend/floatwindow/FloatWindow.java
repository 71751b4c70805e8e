package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.model.FloatingIconItem;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalCenterHelper;
import com.qihoo.gamecenter.sdk.suspend.request.model.FloatMenuItemInfo;
import com.qihoo.gamecenter.sdk.suspend.util.MessageHelper;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens what the float menu entries point to: each entry's activity is started with
 * {"screen_orientation":..,"params":<the entry's extra data>} as its "params" extra.
 */
public class FloatWindow implements FloatingIconListener {
	private final Context context;

	public FloatWindow(Context context) {
		this.context = context;
	}

	@Override
	public void onMenuClick(FloatingIconItem item) {
		// Only entries whose data is a FloatMenuItemInfo open anything; other taps are ignored.
		if (null == context || null == item || !(item.data instanceof FloatMenuItemInfo)) {
			return;
		}
		FloatMenuItemInfo info = (FloatMenuItemInfo) item.data;
		String pkg = info.getPackageName();
		if (TextUtils.isEmpty(pkg)) {
			// An entry without a package name belongs to the app hosting the float window.
			pkg = context.getPackageName();
		}
		// The item key "float_personal" sends "360FloatSdk_click_float_personal".
		MessageHelper.showMessage("360FloatSdk_click_" + info.getItemKey(), pkg, context);
		JSONObject json = new JSONObject();
		try {
			json.put("screen_orientation", Configuration.ORIENTATION_LANDSCAPE == context
					.getResources().getConfiguration().orientation);
			String extra = info.getExtraData();
			// An extra that is not valid JSON throws here; "params" is then left out, but the
			// component still starts with screen_orientation.
			json.put("params", TextUtils.isEmpty(extra) ? new JSONObject() : new JSONObject(extra));
		} catch (JSONException e) {
			SuspendLogger.logError("FloatWindow", e);
		}
		// The entry's activity lives in the package that owns the menu.
		String owner = TextUtils.isEmpty(info.getOwnerPackage()) ? pkg : info.getOwnerPackage();
		PersonalCenterHelper.startComponent(context, pkg, owner, info.getActivityName(),
				json.toString());
	}

	@Override
	public void onIconAction(int action) {
		SuspendLogger.log("FloatWindow", "icon action: " + action);
	}
}
