/*
 * Runs named account operations, reached by reflection, and reports each outcome to the caller's
 * OnResultListener as onResult, onError or onCancel. Login for an app reads the stored refresh
 * ticket from the provider. Without a valid ticket, or when switching account, it opens a login
 * activity whose reply is rebuilt into a ticket and sent to the web API's login4app; otherwise it
 * calls login4app directly, possibly after a dialog asking which account to use. Logout sends
 * logout4app for the app's ticket and removes that ticket when the returned code counts as logged
 * out, possibly after a confirmation dialog. Web replies are posted to the main looper before a
 * dialog is built, and dialogs are shown as system alerts after their button handler is swapped by
 * reflection.
 */
package com.zalrelor.uac.android.api.invoker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.api.view.basic.ButtonHandler;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.WsApi;
import com.zalrelor.uac.android.plug.view.LoginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One provider and one WsApi are created in the constructor and shared by every call on the
 * instance.
 */
public class LocalClient {
	
	private static final String TAG = "LocalClient";
	
	/**
	 * Used both to start the login activity and to build dialogs, so it must stay valid for as
	 * long as asynchronous replies can arrive.
	 */
	private Context context = null;
	
	private Provider provider = null;
	
	private WsApi wsApi = null;
	
	private OnResultListener listener;
 
	public LocalClient(Context context) {
		this.context = context;
		this.provider = LocalComplexProvider.get(context);
		this.wsApi = WsApi.get(context, null, null);
	}
	
	/**
	 * getMethod finds only public methods, so only the public operations of this class can be
	 * reached by name, never the private helpers. Failures map to error codes: no such method
	 * gives 4011, illegal access or an exception thrown by the called method gives 1, a bad
	 * argument gives 4017, and anything else gives 2. The return value is 0 in every case, so
	 * callers must wait for the listener.
	 */
	public int invoke(String method, Bundle input, OnResultListener listener) {
		
		String prefix = "[method:" + method + "][input:" + input + "]";
		long start = System.currentTimeMillis();
		long cost = 0;
		try {
			// For example invoke("logout", b, l) resolves to logout(Bundle, OnResultListener) and
			// calls it with b and l.
			this.getClass().getMethod(method, Bundle.class, OnResultListener.class)
				.invoke(this, input, listener);;
			// This measures only the synchronous part; web replies and dialog clicks reach the
			// listener later.
			cost = System.currentTimeMillis() - start;
			LOG.i(TAG, prefix + "[millis:" + cost + "] do invoke done");
		} catch (NoSuchMethodException e) {
			cost = System.currentTimeMillis() - start;
			// getMethods lists declared names, including private ones, which helps when comparing
			// a wrong name with what exists.
			LOG.e(TAG, prefix + "[millis:" + cost + "][methods:" + this.getMethods() + "] invoke failed(NoSuchMethodException)", e);
			callbackError(prefix, new ErrInfo(4011), listener);
		} catch (IllegalAccessException e) {
			cost = System.currentTimeMillis() - start;
			LOG.e(TAG, prefix + "[millis:" + cost + "] invoke failed(IllegalAccessException)", e);
			callbackError(prefix, new ErrInfo(1), listener);
		} catch (IllegalArgumentException e) {
			cost = System.currentTimeMillis() - start;
			LOG.e(TAG, prefix + "[millis:" + cost + "] invoke failed(IllegalArgumentException)", e);
			callbackError(prefix, 
					new ErrInfo(4017), listener);
		} catch (InvocationTargetException e) {
			// The exception here wraps one thrown inside the called operation itself, not a lookup
			// failure.
			cost = System.currentTimeMillis() - start;
			LOG.e(TAG, prefix + "[millis:" + cost + "] invoke failed(InvocationTargetException)", e);
			callbackError(prefix, new ErrInfo(1), listener);
		} catch (Exception e) {
			cost = System.currentTimeMillis() - start;
			LOG.e(TAG, prefix + "[millis:" + cost + "] invoke failed(Exception)", e);
			callbackError(prefix, new ErrInfo(2), listener);
		}catch(Throwable ex){
			// Catching Throwable keeps Errors raised during the reflective call from leaving
			// invoke; the caller gets error 2 instead.
			cost = System.currentTimeMillis() - start;
			LOG.e(TAG, prefix + "[millis:" + cost + "] invoke failed(Throwable)", ex);
			callbackError(prefix, new ErrInfo(2), listener);
		}
		return 0;
	}
	/**
	 * Answers synchronously from the stored refresh ticket. Only a null ticket is rejected, with
	 * 4016; RTKTEntity.valid is not consulted here.
	 */
	public void getDefaultAccount(Bundle input, OnResultListener listener){
		RTKTEntity rtkt = this.provider.getRTKT();
		if(null == rtkt){
			callbackError("", new ErrInfo(4016), listener);
			return;
		}
		Bundle data = new Bundle();
		String account = rtkt.getUser();
		String inputaccount = rtkt.getInputAccount();
		String uid = rtkt.getUID();
		String loginSource = rtkt.getLoginSource();
		String Q = rtkt.getQ();
		String T = rtkt.getT();
		KVUtils.put(data, "uid", uid);
		KVUtils.put(data, "username", account);
		KVUtils.put(data, "loginsource", loginSource);
		KVUtils.put(data, "inputaccount", inputaccount);
		KVUtils.put(data, "Q", Q);
		KVUtils.put(data, "T", T);
		callbackResult("", data, listener);
	}
	
	/** 
	* @description 登陆接入应用功能
	* @param input 参数
	* @param listener 回调
	*/	
	public void login4app(final Bundle input, final OnResultListener listener){
		// Decision order: a missing or invalid ticket opens the login screen with no prefill;
		// loginType "new" opens it prefilled from getLocalInfo; loginType "uesr" first fetches the
		// app name and then asks the user; any other value, including the default "system", logs
		// in directly with the stored ticket.
		final String appId = KVUtils.get(input, "appId");
		RTKTEntity rtktEntity = this.provider.getRTKT();
		if(null == rtktEntity || !RTKTEntity.valid(rtktEntity)){
			this.doLogin4Login4app(input, null, listener);
		}else{
			if(isSwitchAccount(input)){
				this.doLogin4Login4app(input, this.getLocalInfo(appId), listener);
			}else if(isUserChoice(input)){
				 getAppInfo4doUserChoiceAccount(input, rtktEntity, listener);
			}else{
				this.doLogin4app(input, rtktEntity, listener);
			}
		}
	}
	private void getAppInfo4doUserChoiceAccount( final Bundle input, final  RTKTEntity rtktEntity,
			final OnResultListener listener) {
		// The app name is written into the caller's input bundle under "appname", and the dialog
		// is built from that bundle. The dialog is created on the main looper because the web
		// callback thread is not assumed to have one.
		final String appId = KVUtils.get(input, "appId");
		wsApi.getAppInfo(appId, new BasicWsApi.OnBundleListener() {
			@Override
			public void onDone(int code, Bundle data) {
				if(code == 0 && data != null){
					String appName = KVUtils.get(data, "appname");
					KVUtils.put(input, "appname", appName);
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							doUserChoiceAccount(input, rtktEntity, listener);
						};
					});
				}else{
					// A code of 0 with null data still fails, as error 2; a nonzero code such as
					// 1035 is passed through unchanged.
					callbackError("[appId:" + appId + "]", new ErrInfo(code != 0 ? code : 2), listener);
				}
			}
		});
	}
	/**
	 * The app's own ticket wins over the refresh ticket when both exist; with neither, the result
	 * is an empty string.
	 */
	private String getLocalUser(RTKTEntity tktEntity, String appId){
		String localUser = "";
		if(tktEntity != null){
			localUser = tktEntity.getInputAccount();
		}
		TKTEntity TKTEntity = this.provider.getTKT(appId);
		if(TKTEntity != null){
			localUser = TKTEntity.getInputAccount();
		}
		return localUser;
	}
	/**
	 * CreateDailog puts its third text on the negative button with the first listener, so here
	 * "use new" starts a fresh login and "use old" continues with the stored ticket.
	 */
	private void doUserChoiceAccount( final Bundle input, final  RTKTEntity rtktEntity,
			final OnResultListener listener) {
		final String uid = rtktEntity.getUID();
		String user = rtktEntity.getUser();
		String loginSource = rtktEntity.getLoginSource();
		String inputAccount = rtktEntity.getInputAccount();
		rtktEntity.getQ();
		rtktEntity.getT();
		final String appId = KVUtils.get(input, "appId");
		String appName = KVUtils.get(input, "appname");
		String prefix = "[uid:" + uid + "][account:" + user 
				+ "][loginsource:" + loginSource 
				+ "][appName:" + appName 
				+ "][appId:" + appId + "]";
		try{
			
			String title = L10NString.getString("umgr_change_account_tip");
			// The message takes three arguments in this order: the localized name of the login
			// source, the input account and the app name.
			String message = L10NString.getString("umgr_change_account_msg", new String[]{L10NString.getString(loginSource), inputAccount, appName});
			String left = L10NString.getString("umgr_change_use_old");
			String rigth = L10NString.getString("umgr_change_use_new");
			CreateDailog(context, title, message, rigth,  left, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
						int which) {
						dialog.dismiss();
						// This value is later copied into the login intent by doLogin4Login4app,
						// so the login screen also sees the switch request.
						KVUtils.put(input, "loginType", "new");
						Bundle localInfo = LocalClient.this.getLocalInfo(appId);
                        LocalClient.this.doLogin4Login4app(input, localInfo, listener);
					}
				}, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							LocalClient.this.doLogin4app(input, rtktEntity, listener);
						}
				});
		}catch(Exception e){
			// Reached when, for example, a string lookup or building or showing the dialog throws;
			// the caller then gets error 2.
			LOG.e(TAG, prefix+" user choice account (Exception)", e);
			callbackError(prefix, new ErrInfo(2), listener);
		}
	}
	
	/**
	 * Reads the platform dialog's private mAlert field and replaces its mHandler with a
	 * ButtonHandler for this dialog. getDeclaredField searches only the runtime class itself, so
	 * the lookup succeeds only when that class declares mAlert. Any failure is only logged, and
	 * the dialog is still shown with its default handler.
	 */
	public void showPopupDialog(Dialog dialog) {
		// Replace the dialog's button handler through reflection
		try {
			Field field = dialog.getClass().getDeclaredField("mAlert");
			field.setAccessible(true);
			Object mAlert = field.get(dialog);
			
			field = mAlert.getClass().getDeclaredField("mHandler");
			field.setAccessible(true);
			field.set(mAlert, new ButtonHandler(dialog));
		}catch(SecurityException e){
			LOG.e(TAG, "set button handler failed(SecurityException)", e);
		}catch(NoSuchFieldException e){
			LOG.e(TAG, "set button handler failed(NoSuchFieldException)", e);
		}catch(IllegalArgumentException e){
			LOG.e(TAG, "set button handler failed(IllegalArgumentException)", e);
		} catch(IllegalAccessException e){
			LOG.e(TAG, "set button handler failed(IllegalAccessException)", e);
		}catch(Throwable e){
			LOG.e(TAG, "set button handler failed(Throwable)", e);
		}
		dialog.show();
	}
	
	/**
	 * Returns null if the themed builder constructor throws, and the warning is the only sign of
	 * that.
	 */
	protected AlertDialog.Builder buildAlertDialog(Context ctx) {
		
        AlertDialog.Builder builder = null;
        
        try {
        	builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        } catch (Throwable e) {
        	LOG.w(TAG, "build alert dialog failed(Throwable): " + e.getMessage());
        } 
		return builder;
	}
	/**
	 * The parameter pairing is crossed: rigthName labels the negative button and triggers
	 * liftListener, while lefeName labels the positive button and triggers rigthListener.
	 */
	private  void CreateDailog(Context context,final String title, final String msg,final String rigthName,final String lefeName,
			DialogInterface.OnClickListener liftListener,DialogInterface.OnClickListener rigthListener){
		AlertDialog.Builder builder = buildAlertDialog(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setNegativeButton(rigthName, liftListener);
		builder.setPositiveButton(lefeName,rigthListener);
		Dialog dialog = builder.create();
		// TYPE_SYSTEM_ALERT lets the dialog appear without an Activity window; on Android this
		// window type requires the overlay permission, otherwise showing it fails.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		showPopupDialog(dialog);
	}
	//请求当前本地用户信息
	private Bundle getLocalInfo(String appId){
		Bundle bundle = new Bundle();
		TKTEntity tktEntity = this.provider.getTKT(appId);
		RTKTEntity rtktEntity = this.provider.getRTKT();
		if(rtktEntity != null){
			String username = rtktEntity.getInputAccount();
			String loginSource = rtktEntity.getLoginSource();
			KVUtils.put(bundle, "username", username);
			KVUtils.put(bundle, "loginsource", loginSource);
		}
		if(tktEntity != null){
			String username = tktEntity.getInputAccount();
			String loginSource = tktEntity.getLoginSource();
			KVUtils.put(bundle, "username", username);
			KVUtils.put(bundle, "loginsource", loginSource);
		}
		return bundle;
	}
	
	private void doLogin4app(final Bundle input, final RTKTEntity rtktEntity, final OnResultListener listener){
		
		// Fields are copied into finals because the web callback runs later and reads them after
		// this method returns.
		final String uid = rtktEntity.getUID();
		final String rtkt = rtktEntity.getRTKT();
		final String account = rtktEntity.getUser();
		final String loginSource = rtktEntity.getLoginSource();
		final String inputaccount = rtktEntity.getInputAccount();
		final String Q = rtktEntity.getQ();
		final String T = rtktEntity.getT();
		final String password = rtktEntity.getPwd();
		final String appId = KVUtils.get(input, "appId");
		this.wsApi.login4app(uid, rtkt, appId, new BasicWsApi.OnLogin4appListener() {
			@Override
			public void onDone(int error, String tkt) {
				String prefix = "[uid:" + uid + "][appId: " + appId + "]";
				LOG.i(TAG, prefix + " login4app callback(" + error + ")");
				// On success the listener gets the new app ticket together with every
				// refresh-ticket field, including the password; any nonzero code is forwarded as
				// the error.
				if(error == 0){
					Bundle data = new Bundle();
					KVUtils.put(data, "uid", uid);
					KVUtils.put(data, "tkt", tkt);
					KVUtils.put(data, "rtkt", rtkt);
					KVUtils.put(data, "username", account);
					KVUtils.put(data, "password", password);
					KVUtils.put(data, "loginsource", loginSource);
					KVUtils.put(data, "inputaccount", inputaccount);
					KVUtils.put(data, "Q", Q);
					KVUtils.put(data, "T", T);
					callbackResult(prefix, data, listener);
				}else{
					callbackError(prefix, new ErrInfo(error), listener);
				}
			}
		});
 
	}
	/** 
	* @description 显示用户信息
	* @param input 参数
	* @param listener 回调
	*/
	public void showUserInfo(Bundle input, OnResultListener listener){
		// Always fails with 4011, the same code invoke uses for an unknown method name.
		callbackError("showUserInfo", new ErrInfo(4011), listener);
	}
	
	private void getAppInfo4logout(final Bundle input, final TKTEntity tktEntity, final OnResultListener listener) {
		// Same flow as the account-choice fetch: the app name is stored in input, then the logout
		// dialog is built on the main looper.
		final String appId = KVUtils.get(input, "appId");
		wsApi.getAppInfo(appId, new BasicWsApi.OnBundleListener() {
			@Override
			public void onDone(int code, Bundle data) {
				if(code == 0 && data != null){
					String appName = KVUtils.get(data, "appname");
					KVUtils.put(input, "appname", appName);
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							doCreateLogoutDialog(input, tktEntity, listener);
						};
					});
				}else{
					callbackError("[appId:" + appId + "]", new ErrInfo(code != 0 ? code : 2), listener);
				}
			}
		});
	}
	
	/**
	 * Labels are paired through CreateDailog, so "logout" is the negative button and "cancel" the
	 * positive one; cancel reports onCancel. uid is read from input and may be absent, which only
	 * affects the log prefix.
	 */
	private void doCreateLogoutDialog(final Bundle input, final TKTEntity tktEntity,final OnResultListener listener) {
		final String appName = KVUtils.get(input, "appname");
		final String appId = KVUtils.get(input, "appId");
		final String uid = KVUtils.get(input, "uid");
		final String prefix = "[uid:" + uid + "][appname:" + appName + "][appId:" + appId + "]";
		String tile = L10NString.getString("uac_sdk_logout_title");
		String message = L10NString.getString("uac_sdk_logout_msg", new String[]{appName});
		String str_logout = L10NString.getString("uac_sdk_logout_logout");
		String str_cancel = L10NString.getString("uac_sdk_logout_cancel");
		CreateDailog(context, tile, message, str_logout, str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				// Changing the type away from "dialog" makes the nested logout call skip the
				// dialog and go straight to the web logout; without it the dialog would reappear.
				KVUtils.put(input, "logoutType", "default");
				LocalClient.this.logout(input, listener);
			}
		}, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				LocalClient.this.callbackCancel(prefix, listener);
			}
		});
	}
	/** 
	* @description 登出功能
	* @param input 参数
	* @param listener 回调
	*/
	public void logout(Bundle input, final OnResultListener listener){
		// With no ticket for the app there is nothing to end, so it succeeds at once with null
		// data.
		final String appId = KVUtils.get(input, "appId");
		final TKTEntity tktEntity = this.provider.getTKT(appId);
		if(null == tktEntity){
			callbackResult("logout", null, listener);
		}else{
			
			if(isShowLogoutDialog(input)){
				/*
				 * Show dialog when logout.
				 */
				getAppInfo4logout(input,tktEntity, listener);
			}else{
				final String uid = tktEntity.getUID();
				final String tkt = tktEntity.getTKT();
				final String prefix = "[uid:" + uid + "][appId:" + appId + "]";
				this.wsApi.logout4app(uid, tkt, appId, new BasicWsApi.OnCommonListener() {
					@Override
					public void onDone(int error) {
						LOG.i(TAG, prefix + " logout4app callback(" + error + ")");
						// Only codes accepted by canLogout remove the stored ticket; any other
						// code leaves it in place and is reported as the error.
						if(canLogout(error)){
							provider.removeTKT(appId);
							callbackResult(prefix, null, listener);
						}else{
							callbackError(prefix, new ErrInfo(error), listener);
						}
					}
				});
			}
		}
	}

	/**
	 * Only the exact value "dialog" enables the confirmation; an absent key defaults to "" and
	 * means no dialog.
	 */
	private boolean isShowLogoutDialog(final Bundle input) {
		String logoutType = KVUtils.get(input, "logoutType", "");
		return TextUtils.equal(logoutType, 
				"dialog") ? true : false;
	}
 
	/**
	 * True for success and six other specific codes. For example 1035 gives true, so the ticket is
	 * removed and onResult is called; 1 gives false, so onError(1) is called and the ticket stays.
	 */
	private boolean canLogout(int error) {
		boolean res = false;
		res |= (0 == error);
		res |= (1012 == error);
		res |= (1016 == error);
		res |= (1163 == error);
		res |= (1042 == error);
		res |= (1035 == error);
		res |= (1051 == error);	
		return res;
	}
	/** 
	* @description 读取系统账号
	* @param input 参数
	* @param listener 回调
	*/
	public void readSystemAccount(Bundle input, OnResultListener listener){
		// Always fails with 4011, the same code as an unknown method.
		callbackError("readSystemAccount", new ErrInfo(4011), listener);
	}
	
	
	/** 
	* @description 显示当前在线设备
	* @param input 参数
	* @param listener 回调
	*/
	public void showOnlineDeviceInfo(Bundle input, OnResultListener listener){
		// Always fails with 4011, the same code as an unknown method.
		callbackError("showOnlineDeviceInfo", new ErrInfo(4011), listener);
	}
	/**
	 * localInfo is null on the first-login path and the getLocalInfo bundle when switching
	 * account. The listener is wrapped in a binder callback carried inside the intent, so the
	 * login activity can report back across processes.
	 */
	private void doLogin4Login4app(final Bundle input, final Bundle localInfo,final OnResultListener listener){
		final String appId = KVUtils.get(input, "appId");
		final String from = KVUtils.get(input, "from");
		final String account = KVUtils.get(localInfo, "username");
		final String password = KVUtils.get(localInfo, "password");
		final String loginSource = KVUtils.get(localInfo, "loginsource");
		String prefix = "[appId" + appId
				+"][account:" + account 
				+ "][loginsource:" + loginSource 
				+ "][from:" + from + "]";
		try{
			Intent intent = null;
			// Picks the plug login activity when its class can be loaded, otherwise the built-in
			// one under the api view package.
			if(isPlugLoaded()){
				intent = new Intent(context, LoginActivity.class);
			}else{
				intent = new Intent(context, com.zalrelor.uac.android.api.view.LoginActivity.class);
			}
			// screenOrientation and loginType are copied from the caller's input; the remaining
			// extras come from appId, from and localInfo.
			KVUtils.put(intent, input, "screenOrientation");
			KVUtils.put(intent, input, "loginType");
			KVUtils.put(intent, "appId", appId);
			KVUtils.put(intent, "username", account);
			KVUtils.put(intent, "password", password);
			KVUtils.put(intent, "loginsource", loginSource);
			KVUtils.put(intent, "password", password);
			KVUtils.put(intent, "from", from);
			// Only onResult is overridden, to turn a successful login into an app ticket through
			// handleLoginResult4Login4app; errors and cancel pass straight to the listener through
			// BasicActivityResponse.
			ActivityResponse activityResponse = new ActivityResponse(new BasicActivityResponse(listener){
				@Override
				public void onResult(Bundle data) {
					handleLoginResult4Login4app(input,data, listener);
				}
			});
			intent.putExtra("activityResponse", activityResponse);
			// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity; SINGLE_TOP
			// reuses the login activity if it is already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.context.startActivity(intent);
		}catch(Exception e){
			LOG.e(TAG, prefix + " start login activity failed(Exception)", e);
			callbackError(prefix, new ErrInfo(2), listener);
		}
	}

	/**
	 * Detects the plug login activity only by whether Class.forName succeeds; any Throwable counts
	 * as not loaded and is logged.
	 */
	private boolean isPlugLoaded() {
		boolean loaded = false;
		try {
			Class.forName("com.zalrelor.uac.android.plug.view.LoginActivity");
			loaded = true;
		} catch (ClassNotFoundException e) {
			LOG.e(TAG, "[Class:com.zalrelor.uac.android.plug.view.LoginActivity]" + " invoke failed(ClassNotFoundException)" + e);
			loaded = false;
		} catch (Throwable e) {
			LOG.e(TAG, "[Class:com.zalrelor.uac.android.plug.view.LoginActivity]" + " invoke failed(Throwable)" + e);
			loaded = false;
		}
		return loaded;
	}
	
	/**
	 * Rebuilds a refresh-ticket entity from the login activity's reply, in the constructor order
	 * account, password, uid, rtkt, loginSource, inputaccount, Q, T, and uses it at once for
	 * login4app; nothing here writes it to the provider.
	 */
	private void handleLoginResult4Login4app(Bundle input, Bundle data,
			OnResultListener listener) {
		final String uid = KVUtils.get(data, "uid");
		final String rtkt = KVUtils.get(data, "rtkt");
		final String account = KVUtils.get(data, "username");
		final String loginSource = KVUtils.get(data, "loginsource");
		final String inputaccount = KVUtils.get(data, "inputaccount");
		final String Q = KVUtils.get(data, "Q");
		final String T = KVUtils.get(data, "T");
		final String password = KVUtils.get(data, "password");
		RTKTEntity rtktEntity = new RTKTEntity(account, password, uid, rtkt, loginSource, inputaccount, Q, T);
		doLogin4app(input, rtktEntity, listener);
	}
	private boolean isSwitchAccount(final Bundle input) {
		// An absent key defaults to "system", so only an explicit "new" triggers an account
		// switch.
		String loginTye = KVUtils.get(input, "loginType", "system");
		return (TextUtils.equal(loginTye, "new")) ? true : false;
	}
	private boolean isUserChoice(final Bundle input) {
		// Matches only the exact value "uesr"; any other value falls through to the direct login.
		String loginTye = KVUtils.get(input, "loginType", "system");
		return (TextUtils.equal(loginTye, "uesr")) ? true : false;
	}
	/**
	 * Joins declared method names with semicolons, for example "invoke;login4app;logout". The
	 * order comes from getDeclaredMethods, which the Java API leaves unspecified.
	 */
	private String getMethods() {
		StringBuffer sb = new StringBuffer(128);
		Method[] methods = this.getClass().getDeclaredMethods();
		for (int i = 0, first = 1; i < methods.length; i++) { 
			if(first == 1){
				first = 0;
			}else{
				sb.append(";");
			}
			sb.append(methods[i].getName());
		}
		return sb.toString();
	}
	
	/**
	 * A null listener is skipped, and any Throwable from the listener is logged instead of
	 * propagating into web callbacks or invoke.
	 */
	private void callbackResult(String prefix, Bundle data, OnResultListener listener){
		try{
			if(null != listener){
				listener.onResult(data);
			}
		}catch(Throwable ex){
			LOG.e(TAG, prefix + " callback result failed(Throwable)", ex);
		}
	}
	
	/**
	 * Same guarding as callbackResult; the error is included in the log line so a failed delivery
	 * can still be traced.
	 */
	private void callbackError(String prefix, ErrInfo error, OnResultListener listener){
		try{
			if(null != listener){
				listener.onError(error);
			}
		}catch(Throwable ex){
			LOG.e(TAG, prefix + "[error:"+ error + "] callback error failed(Throwable)", ex);
		}
	}
	
	/**
	 * Same guarding as callbackResult, used for a declined dialog or a cancelled login activity.
	 */
	private void callbackCancel(String prefix, OnResultListener listener){
		try{
			if(null != listener){
				listener.onCancel();
			}
		}catch(Throwable ex){
			LOG.e(TAG, prefix + " callback cancel failed(Throwable)", ex);
		}
	}
	
	/**
	 * Binder stub handed to the login activity through ActivityResponse; its methods may run on a
	 * binder thread. Each method forwards to the guarded callbacks, with onError turning code and
	 * message into an ErrInfo.
	 */
	private class BasicActivityResponse extends IActivityResponse.Stub {
		
		private OnResultListener listener = null;
		
		public BasicActivityResponse(OnResultListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void onResult(Bundle data) {
			callbackResult("", data, this.listener);
		}
		@Override
		public void onError(int code, String msg) {
			callbackError("", new ErrInfo(code, msg), this.listener);
		}
		@Override
		public void onCancel() {
			callbackCancel("", this.listener);
		}
	}
	
}
