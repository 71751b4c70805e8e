/*
 * Keeps one process-wide SDK entry point. init, from a Bundle or from Properties, validates the
 * app key and settles the audio stream type. It then sets up either local Android services or
 * EventHandler, depending on system, and starts PlayCenter and logging. makeTaldelorAPIForUser
 * needs init first. It builds or reuses a per-user TaldelorAPI from the shared context, bundle and
 * handlers.
 */
package com.taldelor.api;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.taldelor.api.absl.AbsBundle;
import com.taldelor.api.absl.AbsContext;
import com.taldelor.api.absl.AbsHandler;
import com.taldelor.api.absl.AbsHttpQueue;
import com.taldelor.api.dispatch.TaldelorApiImpl;
import com.taldelor.api.exception.TaldelorInitializedException;
import com.taldelor.api.media.PlayCenter;
import com.taldelor.api.net.command.KeywordCommand;
import com.taldelor.api.net.transport.ServerAddress;
import com.taldelor.api.request.DefaultContext;
import com.taldelor.api.request.EventHandler;
import com.taldelor.api.utils.Log;
import com.taldelor.api.wrapper.ContextAdapter;
import com.taldelor.api.wrapper.MessageHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Taldelor {
	
	public static final String PRO_APP_KEY = "taldelor.app.appkey";
	public static final String PRO_STREAM_TYPE = "taldelor.app.streamType";


	private static Taldelor instance;
	private String appKey;
	private AbsBundle bundle;
	private AbsContext context;
	private AbsHandler messageHandler;
	private AbsHandler looperHandler;
	/**
	 * Keyed by appKey followed by userName, so "k1" and "bob" give "k1bob". Every access is
	 * guarded by a lock on this map itself.
	 */
	private Map<String, TaldelorAPI> apiCache;
	private TaldelorAPI currentApi;
	private boolean initialized;
	private String system;
	private String sessionKey;

	static {
		instance = new Taldelor();
	}
	private Taldelor(){
		this.initialized = false;
		this.apiCache = new HashMap<String, TaldelorAPI>();
	}

	public static Taldelor getInstance(){
		return instance;
	}

	public void init(Context context, Bundle bundle){
		// The flag is claimed before any setup, so a second or concurrent call returns at once.
		// checkAppKey clears it again on an empty key, so init can be retried.
		synchronized(this){
			if(initialized)
				return;
			initialized = true;
		}
		this.bundle = new AbsBundle(bundle);
		appKey = this.bundle.getString(PRO_APP_KEY);
		checkAppKey();
		this.bundle.getString("taldelor_version");
		this.system  = this.bundle.getString("system");
		int streamType;
		// parseInt throws on a missing or non-numeric value, which falls back to STREAM_MUSIC. The
		// result is written back, so later readers of the bundle find an integer string there.
		try{
			streamType = Integer.parseInt(this.bundle.getString(PRO_STREAM_TYPE));
		}
		catch(Exception ex){
			streamType = AudioManager.STREAM_MUSIC;
		}
		this.bundle.putString(PRO_STREAM_TYPE, streamType+"");
		// With no system value the SDK runs its own handler thread and keyword filter; otherwise
		// looperHandler stays null.
		if (TextUtils.isEmpty(system)) {
			setupLocalServices(context);
		}else{
			this.context = new ContextAdapter(context.getApplicationContext());
			messageHandler = new EventHandler();
		}
		PlayCenter.getInstance().setContext(this.context);	
		PlayCenter.getInstance().setBundle(this.bundle);
		PlayCenter.getInstance().start();
		Log.init(this.context, "TaldelorAPI");
	}
	/**
	 * Starts a HandlerThread and hands a handler on its looper to KeywordCommand before the
	 * asynchronous filter reload is started.
	 */
	private void setupLocalServices(Context context){
		this.context = new ContextAdapter(context.getApplicationContext());
		messageHandler = new MessageHandler();
		HandlerThread looper = new HandlerThread("");
		looper.start();
		looperHandler = new MessageHandler(looper.getLooper());
		KeywordCommand.handler = looperHandler;
        KeywordCommand.reloadFilterAsync(context);
	}
	/**
	 * Same steps as the Bundle overload, except that a set system uses DefaultContext instead of
	 * wrapping the Android context.
	 */
	public void init(Context context, Properties properties){
		synchronized(this){
			if(initialized)
				return;
			initialized = true;
		}
		this.bundle = new AbsBundle(properties);
		appKey = bundle.getString(PRO_APP_KEY);
		checkAppKey();
		this.bundle.getString("taldelor_version");
		this.system = this.bundle.getString("system");
		int streamType;
		try{
			streamType = Integer.parseInt(bundle.getString(PRO_STREAM_TYPE));
		}
		catch(Exception ex){
			streamType = AudioManager.STREAM_MUSIC;
		}
		this.bundle.putString(PRO_STREAM_TYPE, streamType+"");
		if (TextUtils.isEmpty(system)) {
			setupLocalServices(context);
		}else{
			this.context = new DefaultContext();
			messageHandler = new EventHandler();
		}
		PlayCenter.getInstance().setContext(this.context);	
		PlayCenter.getInstance().setBundle(bundle);
		PlayCenter.getInstance().start();
		Log.init(this.context, "TaldelorAPI");
	}

	private void checkAppKey(){
		if(TextUtils.isEmpty(appKey)){
			initialized = false;
			throw new NullPointerException("appkey is empty string");
		}
	}

	/**
	 * Throws on an empty userName or before init. An online current API is returned whatever
	 * userName is given. Otherwise a different current user is logged out and removed from the
	 * cache. The cached API for the key is then reused, or a new TaldelorApiImpl is built, and
	 * either one is stored under that key.
	 */
	public TaldelorAPI makeTaldelorAPIForUser(String userName){
		if(TextUtils.isEmpty(userName))
			throw new NullPointerException("username is empty string.");
		checkInitialized();

		if(null != currentApi && currentApi.isOnline()) {
			return currentApi;
		}

		if(null!=currentApi && !currentApi.getUsername().equals(userName)){
			currentApi.logout();
			synchronized (apiCache) {
				apiCache.remove(appKey + currentApi.getUsername());
			}
			currentApi = null;
		}
		TaldelorAPI api = null;
		synchronized (apiCache) {
			api = currentApi = apiCache.get(appKey + userName);
		}
		if(api == null){
			AbsHttpQueue httpQueue;
			if(system==null){
				httpQueue = com.taldelor.api.net.HttpRequestQueue.create(userName);
			}
			else{
				httpQueue = com.taldelor.api.net.HttpRequestQueue.create(userName);
			}
			api = new TaldelorApiImpl(context, appKey, userName, bundle, messageHandler, httpQueue, looperHandler);
		}
		
		synchronized (apiCache) {
			apiCache.put(appKey + userName, api);
		}
		return api;
	}

	/**
	 * Writes a static ServerAddress field, so the value is shared by every API instance.
	 */
	public void setLoginIP(String url) {
		ServerAddress.loginIp = url;
	}
	
	public void setLoginPort(int port) {
		ServerAddress.loginPort = port;
	}
	private void checkInitialized(){
		if(!initialized){
			initialized = false;
			throw new TaldelorInitializedException("taldelor api not init");
		}
	}
	/**
	 * Null until init has run.
	 */
	public AbsContext getApplicationContext(){
		return context;
	}
}
