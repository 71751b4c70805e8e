/*
 * Keeps one shared manager that drives an SDK floating icon over the host app. init2 stores the
 * context and activity, checks the manifest on a worker thread and clears old state. It then warms
 * the image cache off-thread and, back on a handler, builds the FloatWindow, queues a show request
 * and registers the login receiver. Show, clear, reload and hide requests reach handleMessage as
 * codes 1 to 4. A show is delayed 3 seconds, and repeats are collapsed through the static
 * reloading flag. Loaded items land in the static floatItems list, and showMoreFloat draws them
 * only while floatShown is true.
 */
package com.qihoo.gamecenter.sdk.suspend.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindow;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconView;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.model.FloatingIconItem;
import com.qihoo.gamecenter.sdk.suspend.image.ImageCacheManager;
import com.qihoo.gamecenter.sdk.suspend.personal.ReceiverRegistrar;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FloatManager {
	
	private Context context = null;
	private Activity activity = null;
	private static Set allowedPackages = new HashSet();
	private static Set blockedPackages = new HashSet();
	private static FloatManager instance = null;
	/**
	 * Static, so it outlives destroy's reset of instance; onShowFloat sets it, clearFloatState and
	 * hideUiWithRunGame clear it, and showMoreFloat checks it.
	 */
	private static boolean floatShown = false;
	/**
	 * Lazily creates the instance without locking. destroy sets instance back to null, so the next
	 * call builds a new manager with no context or activity.
	 */
	public static FloatManager getInstance() {
		if (null == instance) {
			instance = new FloatManager();
		}
		return instance;
	}

	private FloatManager() {		
	}
	
	/**
	 * new Handler() binds to the looper of the thread that constructs this object, which is the
	 * first getInstance caller. Codes 1, 3 and 4 must carry a RunningAppInfo in obj, and any
	 * Exception or Error from a case is logged here instead of leaving the looper.
	 */
	public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
            	switch (msg.what) {
            	case 1: // 展示悬浮窗
                    SuspendLogger.log("QAppCheck", "receive  ON_SHOW_FLOAT_MSG");
                    onShowFloat((RunningAppInfo) msg.obj);
                    break;
                case 2: // 清除悬浮窗状态
                    clearFloatState();
                    break;
				case 3: // 重新加载悬浮窗菜单配置
					SuspendLogger.log("QAppCheck", "RELOAD_FLOAT_MENU_ITEM_CONF");
					onReloadFloatConfig((RunningAppInfo) msg.obj);
					break;
				case 4: // 隐藏UI
					SuspendLogger.log("QAppCheck", "HIDE_UI_WITH_RUN_GAME");
					hideUiWithRunGame((RunningAppInfo) msg.obj);
					break;
				default:
					break;
            	}
			} catch (Exception e) {
			    e.printStackTrace();
				SuspendLogger.log("QAppCheck", "ex: " + e.toString());
			} catch (Error e) {
			    e.printStackTrace();
				SuspendLogger.log("QAppCheck", "err: " + e.toString());
			}
        }
    };
	
	/**
	 * Static list set by the onLoaded callback in showFloatIcon; clearFloatState empties and drops
	 * it.
	 */
	private static List floatItems = null;
	private FloatWindow floatWindow = null;
	private List menuItems = null;
    private boolean menuEnabled = true;

	/**
	 * The scan runs on a new thread, but uiHandler is made on the caller's thread so the error
	 * toast shows there. Services are scanned first, then activities and then receivers only while
	 * nothing has matched, so errMsg names just the first component found.
	 */
	public void checkManifestConfig() {
		final Handler uiHandler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String errMsg = "";
				try {
					PackageManager pm = context.getPackageManager();
					if (pm != null) {
						PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS);
						if (info != null) {
							ServiceInfo[] serivices = info.services;
							ActivityInfo[] activities = info.activities;
							ActivityInfo[] receivers = info.receivers;
							if (serivices != null && serivices.length > 0 ) {
								for (ServiceInfo ser : serivices) {
									if(null != ser){
										if ("com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService".equals(ser.name)) {
											errMsg = "检测到com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService！";
											break;
										}
										if ("com.qihoo.gamecenter.sdk.suspend.local.QLocalService".equals(ser.name)) {
											errMsg = "检测到com.qihoo.gamecenter.sdk.suspend.local.QLocalService！";
											break;
										}
									}
								}								
							}
							if (TextUtils.isEmpty(errMsg) && activities != null && activities.length > 0) {
								for (ActivityInfo activity : activities) {
									if(null != activity){
										if ("com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity".equals(activity.name)) {
											errMsg = "检测到com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity！";
											break;
										}
									}
								}
							}
							if (TextUtils.isEmpty(errMsg) && receivers != null && receivers.length > 0) {
								for(ActivityInfo receiver : receivers){
									if(null != receiver){
										if("com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver".equals(receiver.name)){
											errMsg = "检测到com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver！";
											break;
										}
									}
								}
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
					SupportLogger.error("QAppCheck", "checkManifestCfg error!", e.getLocalizedMessage());
				}
				if (!TextUtils.isEmpty(errMsg)) {
					StringBuilder sb = new StringBuilder();
					showConfigError(uiHandler, sb.append("SDK配置错误：")
							.append(errMsg)
							.append("\n需要去掉Manifest中如下组件的相关配置：" +
									"\ncom.qihoo.gamecenter.sdk.suspend.remote.QRemoteService" +
									"\ncom.qihoo.gamecenter.sdk.suspend.local.QLocalService" +
									"\ncom.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity"
									+ "\n" +"com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver"
							).toString());
				}
			}
		}).start();
	}

	private void reset() {
	}

	public String getPackageName() {
		String pkgName = "";
		if (context != null) {
			pkgName = context.getPackageName();
		}
		return pkgName;
	}

	public List getMenuItems() {
		return menuItems;
	}

	/**
	 * Returns "" when context is null, but null when the lookup throws (for example
	 * IndexOutOfBoundsException on an empty task list), so callers can receive either.
	 */
	public String getTopPackageName() {
		if(context == null){
			return "";
		}
		String packageName = null;
		try {
		    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
		} catch (Exception e) {
			SuspendLogger.log("QAppCheck", e);
		}
		return packageName;
	}

	/**
	 * Null arguments keep the stored context or activity. loginReceiver is registered only after
	 * ImageCacheManager.init finishes on the worker thread, so a login broadcast sent earlier is
	 * not seen.
	 */
	public void init2(Context context, Activity activity) {
		SuspendLogger.log("QAppCheck", " come to QAppCheck init().");
		
		if (null != context) {
			this.context = context;
		}
		if(null != activity){
			this.activity = activity;
		}
		
		// 检查sdk manifest配置
		checkManifestConfig();
		FloatingIconManager.getInstance(this.activity);
		// 清除遗留配置
		clearFloatState();
		
		// Created on init2's calling thread, so FloatWindow creation, the show message and
		// receiver registration all run on that thread's looper.
		final Handler handler = new Handler();
		// 预读图片缓存
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				ImageCacheManager.init(FloatManager.this.context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						floatWindow = new FloatWindow(FloatManager.this.context);
						// 通知展示悬浮窗
                        Message msg = new Message();
                        msg.what = 1;
                        String timestamp = System.currentTimeMillis() + "";
                        RunningAppInfo appInfo = new RunningAppInfo();
                        appInfo.setPackageName(FloatManager.this.getTopPackageName());
                        appInfo.setTimestamp(timestamp);
                        msg.obj = appInfo;
                        FloatManager.this.handler.sendMessage(msg);
						
						ReceiverRegistrar.register(FloatManager.this.context, loginReceiver);
					}
				});
			}
		}).start();
        
        SuspendLogger.log("QAppCheck", "---------  init  end -------------.");
	}
	/**
	 * 手动刷新悬浮窗菜单
	 */
	public void refreshFloatMenu() {
		String timestamp = System.currentTimeMillis() + "";
		RunningAppInfo appInfo = new RunningAppInfo();
		appInfo.setPackageName(getTopPackageName());
		appInfo.setTimestamp(timestamp);
		onReloadFloatConfig(appInfo);
	}
	// 判断包名是否在白名单中
	public boolean isWhitelisted(String name) {
		return !TextUtils.isEmpty(name) && allowedPackages.contains(name);
	}

	// func: 返回悬浮窗是否在显示
	public boolean isFloatVisible() {
		return isFloatShown();
	}
	
	public boolean isFloatShown() {
		return floatShown;
	}

	// 显示悬浮窗图标
    public void showFloatIcon(RunningAppInfo appInfo) {
		// onLoaded stores the full list statically, tears down the current icon and redraws
		// through showMoreFloat. That redraw does nothing if floatShown was cleared in the
		// meantime.
		FloatWindowManager.getInstance().start(context, appInfo, new FloatingIconView() {
            @Override
            public void onLoaded(List allList, RunningAppInfo startInfo) {
            	   FloatManager.floatItems = allList;
            	   FloatingIconManager.getInstance(activity).destroy();
                   showMoreFloat(startInfo);
            }
        });
	}

	// 释放资源
    public void destroy() {
        // Nulling instance makes the next getInstance build a new manager, while static fields
        // such as reloading keep their values.
        clearFloatState();
        reset();
        if (context != null) {
        	ReceiverRegistrar.unregister(context, loginReceiver);
		}
        instance = null;
    }
    // 隐藏全部UI，展示游戏对局
    private void hideUiWithRunGame(RunningAppInfo appInfo) {
    	if(null != appInfo){
    		// floatShown is cleared even when context is null, so a later onLoaded callback will
    		// not redraw the icon. start gets no callback here, so nothing in this class redraws
    		// afterwards.
    		floatShown = false;
    		if(null == context){
        		return;
        	}
        	FloatingIconManager.getInstance(activity).destroy();
        	FloatWindowManager.getInstance().start(context, appInfo, null);
    	}
    }
    // 清除悬浮窗状态
    public void clearFloatState() {
    	floatShown = false;
    	// The list is emptied in place before the reference is dropped, so any other holder of the
    	// same list object also sees it empty.
    	if(null != floatItems){
    		floatItems.clear();
    	}
    	floatItems = null;
    	FloatingIconManager.getInstance(activity).destroy();
    }

	// 延迟展示悬浮窗
    private void onShowFloat(RunningAppInfo appInfo) {
    	if(null == context || null == appInfo){
    		return;
    	}
    	// Set before the delay so that showMoreFloat, reached later through the callback, sees it
    	// true. While a show is pending, further calls schedule nothing: a show at 0 s and another
    	// at 1 s give one showFloatIcon at 3 s, using the first appInfo.
    	floatShown = true;
		final RunningAppInfo info = appInfo;
		// 避免重复展示，延迟3秒
		if (!reloading) {
			reloading = true;
			handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFloatIcon(info);
                    reloading = false;
                }
            }, 3000L);
		}	
	}

	 /**
	  * Static, so one pending delayed show blocks the others across manager instances until its
	  * runnable resets the flag.
	  */
	 private static boolean reloading = false;
    /**
     * Unlike onShowFloat, this reloads at once and leaves floatShown alone, so the icon is redrawn
     * only if it was already marked shown.
     */
    private void onReloadFloatConfig(RunningAppInfo appInfo) {
        if(null == context){
        	return;
        }
        showFloatIcon(appInfo);
    }

	public void setMenuItems(List menuItems) {
		this.menuItems = menuItems;
	}

	/**
	 * A successful login becomes the same message 1 that init2 sends, so it goes through
	 * onShowFloat's 3 second delay. A missing extra counts as false, and an empty qid also skips
	 * it.
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
            if(null == intent){
                return;
            }
            boolean success = intent.getBooleanExtra("login_success", false);
            String QID = AccountInfo.getQid();
            if (success && !TextUtils.isEmpty(QID)) {
                Message msg = new Message();
                msg.what = 1;
                String timestamp = System.currentTimeMillis() + "";
                RunningAppInfo appInfo = new RunningAppInfo();
                appInfo.setPackageName(FloatManager.this.getTopPackageName());
                appInfo.setTimestamp(timestamp);
                msg.obj = appInfo;
                handler.sendMessage(msg);
            }
		}
	};

    /**
     * Shows the toast on the given handler's thread. 2000 ms later it throws a RuntimeException
     * with the same text from that thread.
     */
    private void showConfigError(Handler handler, final String msg) {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
				ToastUtil.show(context, msg, Toast.LENGTH_LONG);
				handler.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					throw new RuntimeException(msg);
    				}
    			}, 2000L);
    		}
    	});		
	}
    /**
     * 展示悬浮窗图标，首项为“更多”
     */
    public void showMoreFloat(RunningAppInfo appInfo) {
    	if(!isFloatShown()){
    		return;
    	}
    	
    	if(!isFloatVisible()){
    		return;
    	}
    	if(context == null){
    		return;
    	}
    	// A null or empty item list draws nothing. Otherwise the "更多" item is passed next to the
    	// list and floatWindow, which stays null until init2's posted runnable has run.
    	if(null != floatItems && floatItems.size() > 0){
    		FloatingIconItem item = new FloatingIconItem();
    		item.title = "更多";
    		item.isMore = true;
    		FloatingIconManager.getInstance(activity).show(floatItems, item, floatWindow);
    	}
	}
    
    /**
     * The key under which the float menu's message state is stored: the game's package name.
     */
    public String getStateKey() {
    	return getPackageName();
    }

    /**
     * A new message arrived for the package: the icon and menu dots are refreshed on the UI thread.
     */
    public void notifyMessageChanged(final String packageName) {
    	// Posting moves updateFloatIcon onto the handler's looper, whatever thread reports the
    	// message; the package name becomes the badge text.
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			updateFloatIcon(packageName);
    		}
    	});
    }

    /**
     * Does nothing until init2 has stored an activity.
     */
    public void updateFloatIcon(String tips){
    	if(null != activity){
    		FloatingIconManager.getInstance(activity).updateBadge(tips);
    	}
    }
}
