package com.qihoo.gamecenter.sdk.login.plugin.launch;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.ActivationCodeLayer;
import com.qihoo.gamecenter.sdk.login.plugin.activitycontrol.LoginLayer;
import com.qihoo.gamecenter.sdk.login.plugin.activitycontrol.LoginLockCheckActivity;
import com.qihoo.gamecenter.sdk.login.plugin.activitycontrol.RandomAccountLoginActivity;
import com.qihoo.gamecenter.sdk.login.plugin.activitycontrol.RealNameRegisterActivity;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

/**
 * 登录插件的界面入口
 *
 * Opens the login plug-in's screen for the intent's "function_code" in the host activity: the
 * login screen (login, switch account, register, the second login), real-name registration, the
 * web page screen, the prompt after a random-account login and the activation code. Any other
 * code closes the host with an error result.
 */
public class LoginLauncher implements PluginDispatcher.ActivityRunnable {

	@Override
	public void run(ActivityControl control, Intent intent) {
		// A missing extra reads as code 0.
		int functionCode = intent.getIntExtra("function_code", 0);
		Logger.debug("LoginLauncher", "run, function code: ", functionCode);
		PluginDispatcher.ActivityRunnable screen = createScreen(functionCode);
		// An unknown code answers the caller with an error and closes the host. The control must
		// be both an ActivityControlHost and an Activity.
		if (null == screen) {
			((ActivityControlHost) control).execCallback(String.format(ResultCodes.ERROR_FORMAT,
					"unknown function code " + functionCode));
			((Activity) control).finish();
			return;
		}
		screen.run(control, intent);
	}

	/**
	 * The screen of a login function code; null for a code without one.
	 */
	static PluginDispatcher.ActivityRunnable createScreen(int functionCode) {
		// Every call builds a new screen object. The four login codes share one screen class.
		switch (functionCode) {
		case ProtocolConfigs.FUNC_CODE_LOGIN:
		case ProtocolConfigs.FUNC_CODE_SWITCH_ACCOUNT:
		case ProtocolConfigs.FUNC_CODE_REGISTER:
		case ProtocolConfigs.FUNC_CODE_LOGIN_SECOND:
			return new LoginLayer();
		case ProtocolConfigs.FUNC_CODE_REAL_NAME_REGISTER:
			return new RealNameRegisterActivity();
		case ProtocolConfigs.FUNC_CODE_WEBVIEW:
			return new LoginLockCheckActivity();
		case ProtocolConfigs.FUNC_CODE_RANDOM_ACCOUNT_LOGIN_FINISH_PROMPT:
			return new RandomAccountLoginActivity();
		case ProtocolConfigs.FUNC_CODE_ACTIVATIONCODE:
			return new ActivationCodeLayer();
		default:
			return null;
		}
	}

	/**
	 * Whether the login function code has a screen.
	 */
	public static boolean hasScreen(int functionCode) {
		// Builds a screen only to test the code; the object is then dropped.
		return null != createScreen(functionCode);
	}
}
