package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.launch.LoginLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.task.AutoLoginSilentTask;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

/**
 * 登录插件分发器
 *
 * Runs the login plug-in's function codes: the jobs without a screen (logout, the silent auto
 * login), and the screens (see LoginLauncher), which execute opens when it is called from an
 * activity.
 */
public class LoginDispatcher implements Dispatcher {

	@Override
	public void startOutSDK(ActivityControl activityControl, int functionCode, Intent intent) {
		// functionCode is not passed on; the launcher gets only the intent.
		new LoginLauncher().run(activityControl, intent);
	}

	@Override
	public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
		Logger.debug("LoginDispatcher", "execute, function code: ", functionCode);
		switch (functionCode) {
		case ProtocolConfigs.FUNC_CODE_LOGOUT:
			// Logout has no screen and always answers errno 0.
			AccountInfo.clear();
			UserSession.clear();
			UserSession.clearCookie();
			finish(callback, "{\"errno\":0}");
			return;
		case ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT:
			// Handled before the screen check, so it needs no activity.
			new AutoLoginSilentTask(context).dispatch(context, intent, callback);
			return;
		default:
			break;
		}
		if (LoginLauncher.hasScreen(functionCode)) {
			// A screen can be opened only from an activity. Any other context gets an error result
			// instead.
			if (context instanceof Activity) {
				Matrix.invokeActivity(context, intent, callback);
			} else {
				finish(callback, String.format(ResultCodes.ERROR_FORMAT, "an activity is needed"));
			}
			return;
		}
		// An unknown code still answers the callback, with an error naming the code.
		finish(callback, String.format(ResultCodes.ERROR_FORMAT, "unknown function code " + functionCode));
	}

	private static void finish(IDispatcherCallback callback, String result) {
		// With a null callback the result is dropped.
		if (null != callback) {
			callback.onFinished(result);
		}
	}
}
