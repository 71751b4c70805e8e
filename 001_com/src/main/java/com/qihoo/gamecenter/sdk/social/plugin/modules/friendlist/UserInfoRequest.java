package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;

/**
 * Asks for the profile of one user (uid); src tells where the request comes from. The answer is
 * the server's JSON, or an error result, given to the callback on the UI thread.
 */
public class UserInfoRequest implements PluginDispatcher.DispatcherListener {
	final String uid;
	final String src;

	public UserInfoRequest(String uid, String src) {
		this.uid = uid;
		// src is never null after this; uid is kept as given.
		this.src = null == src ? "" : src;
	}

	/**
	 * Must be called on the UI thread. The intent gives the app key ("app_key").
	 */
	public void send(Context context, Intent intent, IDispatcherCallback callback) {
		// Every call starts a new task, so sending twice makes two requests.
		new UserDataTask(this, context, intent, callback).execute();
	}

	/**
	 * The same as send, for the dispatcher.
	 */
	@Override
	public void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
		send(context, intent, callback);
	}
}
