/*
 * Keeps the application context behind a weak reference. On each non-null set, it also writes a
 * package name and brand into Config, chosen from the system type and the installed cloud apps.
 * getContext logs a warning and returns null until setContext has run, or after the referent is
 * collected.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;

import com.zalrelor.uac.android.common.Config;

import java.lang.ref.WeakReference;

public class ContextUtils {
	// 标识
	private static final String TAG = "ContextUtils";

	/* 上下文 */
	private static WeakReference contextRef = null;
	
	// 获取上下文
	public static Context getContext() {
		Context appContext = contextRef != null ? (Context) contextRef.get() : null;
		if (null == appContext) {
			LOG.w(TAG, "[pid:"+android.os.Process.myPid()+"] get applicaton context failed");
		}
		return appContext;
	}

	// 设置上下文
	public static synchronized void setContext(Context context) {
		if (null != context) {
			// Only the first call initializes PreferenceUtil, so it must run before preference
			// code; a later replacement context does not re-initialize it.
			if (null == contextRef) {
				Context appContext = context.getApplicationContext();
				PreferenceUtil.getInstance().init(appContext);
				LOG.i(TAG, "[appctx:"+appContext+"][old:null] set application context");
				contextRef = new WeakReference(appContext);
			} else {
				Context old = (Context) contextRef.get();
				Context appContext = context.getApplicationContext();
				if(old != appContext) {
					LOG.i(TAG, "[appctx:"+appContext+"][old:"+old+"] replace application context");
					contextRef = new WeakReference(appContext);
				}
			}
			// 根据系统及已安装的云服务应用选择包名和品牌
			boolean isqiku = SystemPropertiesUtil.is360OS();
			boolean iscoco = SystemPropertiesUtil.isAPKInstalled(context,"com.android.coolwind");
			boolean isqikucld = SystemPropertiesUtil.isAPKInstalled(context,"com.qiku.android.cloudsync");
			if(isqiku){
				Config.PKGNAME = "com.qiku.android.cloudsync";
				Config.BRAND = "qiku";
				Config.HELP_BRAND = "qiku";
			}else{
				// Checked in this order so the cloudsync package wins when both apps are
				// installed. When is360OS is false and neither app is present, Config keeps
				// whatever values it had.
				if(iscoco&&!isqikucld){
					Config.PKGNAME = "com.android.coolwind";
					Config.BRAND = "coocloud";
					Config.HELP_BRAND = "coolyun";
				}
				if(isqikucld){
					Config.PKGNAME = "com.qiku.android.cloudsync";
					Config.BRAND = "qiku";
					Config.HELP_BRAND = "qiku";
				}
			}
		}
	}
}
