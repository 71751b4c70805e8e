/*
 * Static gate around the chat SDK: while enabled is false, each method forwards to one
 * QihooChatSdk call (init, login with a token, show window, dismiss window, reset). attach also
 * registers resumeListener, so an SDK destroy event triggers resumeSdk.
 */
package com.qihoo.gamecenter.sdk.support.qinjia;

import android.app.Activity;

import com.taldelor.qihoo.QihooChatSdk;
import com.qihoo.gamecenter.sdk.common.SDKLifeCycleListenerManager;

public class QinJiaController {

	/**
	 * Registered by attach; its onDestroy calls resumeSdk, which resets the chat SDK unless the
	 * controller is enabled.
	 */
	public static SDKLifeCycleListenerManager.LifeCycleListener resumeListener = new SDKLifeCycleListenerManager.LifeCycleListener() {
		@Override
		public void onDestroy(){
			resumeSdk();
		}
	};

	// while true, every call below is skipped
	private static boolean enabled = true;

	public static void setEnabled(boolean enabled) {
		QinJiaController.enabled = enabled;
	}

	public static boolean getEnabled() {
		return QinJiaController.enabled;
	}

	public static void attach(Activity activity){
		if(getEnabled()){
			return;
		}
		QihooChatSdk.getInstance().init(activity);
		SDKLifeCycleListenerManager.getInstance().addListener(resumeListener);

	}

	public static void sendEvent(String accessToken){
		if(getEnabled()){
			return;
		}
		QihooChatSdk.getInstance().loginWithAccessToken(accessToken);
	}

	public static void closeSdk(){
		if(getEnabled()){
			return;
		}
		QihooChatSdk.getInstance().showWindow();
	}

	public static void pauseSdk(){

		if(getEnabled()){
			return;
		}
		QihooChatSdk.getInstance().dismissWindow();
	}

	public static void resumeSdk(){
		if(getEnabled()){
			return;
		}
		QihooChatSdk.getInstance().reset();
	}

}
