/*
 * Static helpers for the support layer: screen orientation, a cached network-location lookup, app
 * id lookup, network checks, package queries and launching, and share dispatch. Two static fields
 * are shared across calls: cachedAppId, filled by getAppId, and lastLocation, filled by the
 * listener inside updateLocation and reused for thirty minutes. launchPackage calls addLoginState,
 * which adds account extras to the launch intent only for packages listed in signatureMap whose
 * installed signature matches. Many methods catch their own exceptions and fall back to -1, false,
 * null or doing nothing rather than throwing.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.Waiter;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.share3rd.ChannelInfo;

import java.util.HashMap;

public class SupportUtils {

	// 缓存本地程序的appid，避免重复计算
	private static String cachedAppId = null;

	// 备用整形字段
	private static int  reservedIntC = -1;
	private static int  reservedIntD = -1;
	private static int  reservedIntE = -1;

	// 缓存地理位置
	private static Location lastLocation;


	public static void setScreenOrientation(boolean mIsLandscape, Activity activity) {
		// From API level 9 the sensor variants are used, so the device may flip 180 degrees within
		// the chosen orientation; older levels lock one fixed direction.
		if (Build.VERSION.SDK_INT >= 9) {
			activity.setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			activity.setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Fills the caller's Location in place instead of returning one. A caller can tell that no fix
	 * was found because the provider stays empty after the reset below.
	 */
	public static void updateLocation(Context context, final Location location) {
		if (context == null || location == null)
			return;

		// 首先检查本地缓存的地理位置
		if (lastLocation != null && !TextUtils.isEmpty(lastLocation.getProvider())) {
			// 看下缓存是否是在30分钟以内
			long pastTime = lastLocation.getTime();
			if (pastTime > 0) {
				pastTime = System.currentTimeMillis() - pastTime;
				SupportLogger.info("SupportUtils","sLastLocation pastTime=", System.currentTimeMillis() - lastLocation.getTime());
				// For example, a cached fix 10 minutes old gives pastTime 600000, which is under
				// 1800000, so it is copied and no request is made. A fix time in the future gives
				// a negative pastTime and is skipped.
				if (pastTime > 0 && pastTime < 30 * 60 * 1000) {
					location.set(lastLocation);
					return;
				}
			}
		}

		// Clearing the provider is what makes the polling loop below wait until the listener
		// writes a real fix.
		location.reset();
		final long start = System.currentTimeMillis();
		SupportLogger.info("SupportUtils","requestLocationUpdates start=" + start);
		try {
			final LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			boolean isProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// 首先判断当前是否开启了网络定位
			SupportLogger.info("SupportUtils","isProviderEnabled=" + isProviderEnabled);
			if (locationManager != null && isProviderEnabled) {
				LocationListener locationListener = new LocationListener() {
					// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
					public void onStatusChanged(String provider, int status, Bundle extras) {

					}

					// Provider被enable时触发此函数，比如GPS被打开
					public void onProviderEnabled(String provider) {

					}

					// Provider被disable时触发此函数，比如GPS被关闭
					public void onProviderDisabled(String provider) {

					}

					public void onLocationChanged(Location l) {
						SupportLogger.info("SupportUtils","onLocationChanged cost=", System.currentTimeMillis() - start);
						if (l != null && !TextUtils.isEmpty(l.getProvider())) {
							SupportLogger.info("SupportUtils","onLocationChanged=", l.toString());
							SupportLogger.info("SupportUtils","onLocationChanged pastTime=", System.currentTimeMillis() - l.getTime());
							// Both the shared cache and the caller's object take the new fix; the
							// listener then unregisters itself so it handles only one update.
							lastLocation = l;
							location.set(lastLocation);
						}
						locationManager.removeUpdates(this);
					}
				};
				// Zero minimum time and distance ask for the first available update, delivered on
				// the main looper rather than on the calling thread.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
				int count = 0;
				// Polls every 500 ms for at most 7 rounds, about 3.5 seconds, and stops early once
				// the listener has set a provider. An interrupted sleep still counts as a round.
				while (TextUtils.isEmpty(location.getProvider()) && count < 7) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						SupportLogger.error("SupportUtils", e.toString());
					}
					count++;
				}
				SupportLogger.info("SupportUtils", "count=", count);
				// Unregisters again for the case where no fix arrived before the timeout; the
				// location then stays reset.
				locationManager.removeUpdates(locationListener);
				SupportLogger.info("SupportUtils", "updateLocation cost=", System.currentTimeMillis() - start);
			}
		} catch (Exception e) {
			SupportLogger.error("SupportUtils", e.toString());
		} catch (Error e) {
			SupportLogger.error("SupportUtils", e.toString());
		}
	}

	/**
	 * 获取AppId
	 *
	 * @param context
	 * @return
	 */
	public static String getAppId(Context context) {
		// 首先检测下缓存，直接返回
		if (!TextUtils.isEmpty(cachedAppId)) {
			return cachedAppId;
		}

		// A null context returns null only when nothing is cached yet.
		if (context == null) {
			return null;
		}

		// 首先检测渠道信息是否有配置appid
		cachedAppId = ChannelInfo.getAppId(context);
		if (!TextUtils.isEmpty(cachedAppId)) {
			return cachedAppId;
		}

		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				// If the key is absent this stores null, so the next call repeats the whole
				// lookup.
				cachedAppId = applicationInfo.metaData.getString("QHOPENSDK_WEIXIN_APPID");
				return cachedAppId;
			}
		} catch (PackageManager.NameNotFoundException e) {
			CommonLogger.error("SupportUtils", e.toString());
		}
		return cachedAppId;
	}

	/**
	 * Returns whether the network is available, not whether a package is installed; the message is
	 * shown as a short toast at the bottom only when offline.
	 */
	public static boolean checkPackageInstalled(Context context,String message) {
		boolean haveNetWork = ConnectionTools.isNetworkAvailable(context);
		try {
			if (!haveNetWork) {
				ToastUtil.show(context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM);
			}
		} catch (Exception e) {
			SupportLogger.error("SupportUtils","",e);
		}
		return  haveNetWork;
	}

	public static boolean makeWorldWritable(final String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		// Only logs a stack trace when called on the main thread; the call still goes ahead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			SupportLogger.error("SupportUtils", "fileChmod777 called in UI thread! stack: \n", new Exception());
		}

		// One-element array so the worker thread can report its result back to this method.
		final boolean[] res = {false, };
		try {
			final Waiter wait4Chmod = new Waiter();
			wait4Chmod.signal();
			Thread chmodThrd = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String cmd = "chmod 777 " + filePath;
						SupportLogger.info("SupportUtils", "fileChmod777 cmd = ", cmd);
						// 路径作为单独参数传入，避免被按空格拆分
						Runtime.getRuntime().exec(new String[] {"chmod", "777", filePath});
						// Set as soon as exec returns, without waiting for the chmod process to
						// exit.
						res[0] = true;
						SupportLogger.info("SupportUtils", "file chmod finished!");
					} catch (Throwable e) {
						SupportLogger.error("SupportUtils", "fileChmod777 error", e);
						e.printStackTrace();
					} finally {
						// Released in finally so the waiting caller is freed even when exec
						// throws.
						wait4Chmod.finish();
					}
				}
			});
			chmodThrd.start();

			if (wait4Chmod.isSignaled()) {
				SupportLogger.info("SupportUtils", "waitting modify");
				// Waits a bounded time on the Waiter, then interrupts a worker that is still
				// running; the method may then return false even though chmod later runs.
				wait4Chmod.await(200);
				if (chmodThrd.isAlive()) {
					chmodThrd.interrupt();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		SupportLogger.info("SupportUtils", "fileChmod777 res = ", res[0]);
		return res[0];
	}

	/**
	 * 获得软件版本号
	 *
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context, String packageName) {
		// Stays -1 if the package is missing or the context is null, since both throw and are
		// caught.
		int versionCode = -1;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Get active network type
	 *
	 * @return network type, -1 if none
	 */
	public static int getActiveNetworkType(Context context) {
		int activeNetworkType = -1;
		try {
			if (context != null) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm!=null) {
					NetworkInfo info = cm.getActiveNetworkInfo();
					if(info!=null&&info.isAvailable()){
						// Returns the ConnectivityManager type constant only for an available
						// network; no network, or one that is not available, leaves -1.
						activeNetworkType = info.getType();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch(Throwable e) {
			e.printStackTrace();
		}
		return activeNetworkType;
	}

	/**
	 * 显示分享控件
     *
     * @param context
     * @param shreUrl
     * @param shareTitle
     * @param shareText
     * @param shareIconPath
     * @param sharePicPath
     */
    public static void startShare(Context context, String shreUrl, String shareTitle,
                                  String shareText, String shareIconPath,
                                  String sharePicPath, String shareSlot, String shareId,
                                  IDispatcherCallback mCallback) {
        try{
            SupportLogger.info("SupportUtils", "doSDKShare Entry! url: ", shreUrl, " title: ", shareTitle,
                    " content: ", shareText, " icon: ", shareIconPath,
                    " picture: ", sharePicPath, " slot: ", shareSlot, " shareid: ", shareId);
			// Orientation is read from the current resource configuration, not from the activity's
			// requested orientation.
			boolean   isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			SupportLogger.info("SupportUtils", "landscape: ", isLandscape);

            Intent intent = new Intent();
			intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_SHARE);
			intent.putExtra("screen_orientation", isLandscape);
			intent.putExtra("share_url", shreUrl);
			intent.putExtra("share_title", shareTitle);
			intent.putExtra("share_desc", shareText);
            intent.putExtra("share_icon", shareIconPath);
			intent.putExtra("share_pic", sharePicPath);
			intent.putExtra("share_slot", shareSlot);
			intent.putExtra("share_id", shareId);
			intent.putExtra("is_in_sdk_call", true);

            // The intent carries only extras and no component; RequestParams.dispatch routes it
            // with the callback, and any failure is swallowed.
            RequestParams.dispatch(context, intent, mCallback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

	/**
	 * 检测是否是M9设备
	 *
	 * @return true:为M9设备；false:非M9设备
	 */
	public static final boolean isM9Device() {
		// Lowercasing makes "M9" and "m9" match; any other model string, even one containing m9,
		// returns false.
		final String modelStr = android.os.Build.MODEL.toLowerCase();
		if (modelStr.equals("m9")) {
			return true;
		}
		return false;
	}

	public static boolean isPackageInstalled(Context context, String pkg) {
		try {
			// An unknown package throws NameNotFoundException, which the catch turns into false.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
			if (null == packageInfo) {
				return false;
			}
			return true;
		} catch (Throwable e) {
			SupportLogger.error("SupportUtils", "get pkg info error!", " pkg: ", pkg, " error: ", e);
			return false;
		}
	}

	public static int getPkgVersionCode(Context context, String pkg) {
		int vc = -1;
		SupportLogger.info("SupportUtils", "getPkgVersionCode entry! pkg: ", pkg);
		try {
			PackageManager pm = context.getPackageManager();
			if (null == pm) {
				return vc;
			}

			// A missing package normally throws rather than returning null; both paths leave vc at
			// -1.
			PackageInfo pinfo = pm.getPackageInfo(pkg, 0);
			if (null == pinfo) {
				SupportLogger.info("SupportUtils", pkg, " not install");
				return vc;
			}
			SupportLogger.info("SupportUtils", pkg + " version code: ", pinfo.versionCode);
			vc = pinfo.versionCode;
		} catch (Throwable e) {
			SupportLogger.error("SupportUtils", "get pkg version error!", " pkg: ", pkg, " error: ", e);
		}

		return vc;
	}

	public static void launchPackage(Context context, String pkg) {
		try {
			PackageInfo pkginfo = context.getPackageManager().getPackageInfo(pkg, 0);

			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pkginfo.packageName);

			// Takes the first launcher activity of the package. An empty result makes next()
			// throw, which the silent catch absorbs, so nothing is launched.
			ResolveInfo ri = context.getPackageManager().queryIntentActivities(resolveIntent, 0).iterator().next();
			if (null != ri) {
				String packageName = ri.activityInfo.packageName;
				String lanuchName = ri.activityInfo.name;

				Intent intent = new Intent(Intent.ACTION_MAIN);
				ComponentName cn = new ComponentName(packageName, lanuchName);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(270532608);
				intent.setComponent(cn);

				// Called before startActivity so any login extras travel with this intent.
				addLoginState(context, intent, packageName);

				context.startActivity(intent);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Maps a package name to the expected signature string passed to DisplayUtil.checkSignature;
	 * with one entry, only that package can receive login state.
	 */
	private static final HashMap signatureMap = new HashMap() {{
		put("com.qihoo.gameunion", "7D4352F33906473F1DAA5D1370ECEDD7");
	}};

	public static String getUnionPackageName() {
		return "com.qihoo.gameunion";
	}

	public static String getQikuPackageName() {
		return "com.qiku.gamecenter";
	}

	/**
	 * Guards run in order: null arguments, an account for which UserSession.isQikuAccount() is
	 * true, a package not in signatureMap, an empty signature, then a signature mismatch. Any of
	 * them leaves the intent unchanged.
	 */
	public static void addLoginState(Context context, Intent intent, String packageName) {
		SupportLogger.info("SupportUtils", "checkAddLoginState: ", packageName);
		if (null == intent || null == context || TextUtils.isEmpty(packageName)) {
			return;
		}
		if (UserSession.isQikuAccount()) {
			SupportLogger.info("SupportUtils", "qiku account, return!");
			return;
		}
		if (!signatureMap.containsKey(packageName)) {
			SupportLogger.info("SupportUtils", "not in sigmap, return!");
			return;
		}
		String sig = (String) signatureMap.get(packageName);
		if (TextUtils.isEmpty(sig)) {
			SupportLogger.info("SupportUtils", "sig empty, return!");
			return;
		}
		if (!DisplayUtil.checkSignature(context, packageName, sig)) {
			SupportLogger.info("SupportUtils", "signature is illegal, return!");
			return;
		}
		SupportLogger.info("SupportUtils", "add login state!");
		// The account and its qt value are added only after every guard above has passed.
		intent.putExtra("account", AccountInfo.getAccount());
		intent.putExtra("qt", AccountInfo.getQt());
	}
}
