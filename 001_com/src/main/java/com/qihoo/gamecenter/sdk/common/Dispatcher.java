package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * 分发器
 * 
 * Routes a function code either to a screen in the host activity (startOutSDK) or to a job run
 * without a screen (execute).
 */
public interface Dispatcher {

	/**
	 * 启动SDK界面
	 * 
	 * @param activityControl
	 *            承载界面的页面，同时是Activity和ActivityControlHost
	 * @param functionCode
	 *            功能码
	 * @param intent
	 *            自定义Intent
	 */
	public void startOutSDK(ActivityControl activityControl, int functionCode, Intent intent);

	/**
	 * 执行无界面的功能
	 * 
	 * @param currentContext
	 *            当前Context
	 * @param functionCode
	 *            功能码
	 * @param myIntent
	 *            自定义Intent
	 * @param dispatcherCallback
	 *            分发回调接口
	 */
	public void execute(Context currentContext, int functionCode, Intent myIntent,
			IDispatcherCallback dispatcherCallback);
}
