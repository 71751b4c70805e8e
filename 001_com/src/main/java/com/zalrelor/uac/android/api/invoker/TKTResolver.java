/*
 * Routes account operations (default account, login, logout, user info, online devices,
 * system-account write) to either an SSO client or a local client, chosen per call from a "sso"
 * bundle flag and the SSO client's reported version. One shared resolver, built on the application
 * context, holds a Provider cache of TKT entities keyed by appId and a WsApi for server checks.
 * Login tries the cached ticket first and verifies it with checkTKT. It falls back to the
 * login4app command only when the ticket is missing or rejected, and a successful login4app result
 * is validated and stored back into the provider. Every outcome reaches the caller's
 * OnResultListener through helpers that catch listener exceptions.
 */
package com.zalrelor.uac.android.api.invoker;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.WsApi;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TKTResolver {

	private final static String TAG = "TKTResolver";
	/**
	 * Lazily created single instance; it is assigned only inside the synchronized get, so
	 * concurrent first calls still build just one resolver.
	 */
	private static TKTResolver resolver = null;
	private Context context = null;
	private Provider provider = null;
	private WsApi wsApi = null;
	/**
	 * Remote method name that check passes to QucRpc.request when a password with loginsource
	 * "360" is verified.
	 */
	private   static String method = "CommonAccount.checkAccountPwd";

	
	/**
	 * Private so instances come only from get; provider and wsApi are fetched once here and reused
	 * by every later call.
	 */
	private TKTResolver(Context context) {
		this.context = context;
		this.provider = LocalComplexProvider.get(context);
		this.wsApi = WsApi.get(context, null, null);
	}
	
	public static synchronized TKTResolver get(Context context) {
		if (null == resolver) {
			// The application context is stored instead of the caller's, so a passed Activity is
			// not held by the singleton; once resolver exists, contexts passed on later calls are
			// ignored.
			Context context2 = context.getApplicationContext();
			resolver = new TKTResolver(context2);
		}
		
		return resolver;
	}
	
	/**
	 * The bundle's "sso" value defaults to true when absent, and only then is the SSO client asked
	 * for its version, with 2 required. Example: flag absent and client version 3 gives true;
	 * version 1 gives false; flag false skips the version probe entirely.
	 */
	public boolean isSSOEnabled(final Bundle bundle) {		
		// 判断SSO功能有效性
		boolean sso = KVUtils.getBoolean(bundle, "sso", true);
		
		// 动态判断当前下应用版本是否支持SSO功能
		boolean supported = false;
		if (sso) {
			int version = 2;			
			supported = isSSOSupported(version);
		}		
		
		return sso && supported;
	}
	
	/**
	 * Any Throwable raised while choosing or invoking a client is reported to the listener as
	 * ErrInfo(2) instead of propagating; on success the listener is handed to the client
	 * unwrapped.
	 */
	public void getDefaultAccount(final Context context, final Bundle input, final OnResultListener listener) {
		try {
			boolean sso = isSSOEnabled(input);
			if (sso) {
				SSOClient client = new SSOClient(context);
				String command = "getDefaultAccount";
				client.invoke(command, input, listener);
			} else {
				LocalClient client = new LocalClient(context);
				String command = "getDefaultAccount";				
				client.invoke(command, input, listener);
			}
		} catch (Throwable e) {
			LOG.e(TAG, "[input:" + input + "] get default account failed(Throwable)", e);
			
			int errno = 2;
			ErrInfo errInfo = new ErrInfo(errno);
			String command = "getDefaultAccount";
			callbackError(command, errInfo, listener);
		}		
	}
	
	/**
	 * Answers only from the provider cache and never contacts the server; a cache entry that fails
	 * TKTEntity.valid is delivered as onResult(null), not as an error, so callers must check the
	 * bundle for null.
	 */
	public void getTKTCached(Context context, Bundle input, OnResultListener listener) {
		
		// 获取appId
		String appId = KVUtils.get(input, "appId");
		
		// 判断缓存有效性
		TKTEntity entity = provider.getTKT(appId);
		
		if (TKTEntity.valid(entity)) {
			// Copies the seven cached fields under the same keys that login returns, so both
			// results can be read the same way.
			Bundle output = new Bundle();
			KVUtils.put(output, "uid", entity.getUID());
			KVUtils.put(output, "tkt", entity.getTKT());
			KVUtils.put(output, "loginsource", entity.getLoginSource());
			KVUtils.put(output, "username", entity.getACCOUNT());
			KVUtils.put(output, "inputaccount", entity.getInputAccount());
		    KVUtils.put(output, "Q", entity.getQ());
		    KVUtils.put(output, "T", entity.getT());
		    
			
			String command = "getTKTCached";
			callbackResult(command, output, listener);
			
		} else {
			String command = "getTKTCached";
			callbackResult(command, null, listener);
		}
	}
	
	/**
	 * <p><li>tkt有效，直接返回；</li> <p><li>tkt无效，执行登录流程；</li>
	 * @param input
	 * @param listener
	 * 
	 */
	public void login(final Context context, final Bundle input, final OnResultListener listener) {
		// Order matters: loginType "new" wins over "uesr", and both skip the cache entirely. Only
		// the default "system" type, or any other value, tries the cached ticket first. loginType
		// is written back into input before doLogin4app, so the client sees the chosen value.
		if (isSwitchAccount(input)) {
			KVUtils.put(input, "loginType", "new");
			doLogin4app(context, input, listener);
		} else if (isUserChoice(input)) {
			KVUtils.put(input, "loginType", "uesr");
			doLogin4app(context, input, listener);
		} else {
			// 判断缓存有效性
			String appId = KVUtils.get(input, "appId");
			TKTEntity entity = provider.getTKT(appId);
			if (TKTEntity.valid(entity)) {
				
				// 验证有效性
				final String uid = entity.getUID();
				final String tkt = entity.getTKT();
				
				final String account = entity.getACCOUNT();
				final String loginsource = entity.getLoginSource();
				final String inputaccount = entity.getInputAccount();
				final String Q = entity.getQ();
				final String T = entity.getT();
				
				// logTag is read inside the anonymous listener below, so it must stay effectively
				// final.
				String logTag = "[uid:" + uid + "][loginsource:" + loginsource + "][inputaccount:" + inputaccount + "][appId:" + appId + "]";
				wsApi.checkTKT(uid, account, tkt, appId, new BasicWsApi.OnCommonListener() {
					
					@Override
					public void onDone(int errno) {
						
						LOG.i(TAG, logTag + " check tkt callback(" + errno + ")");
						
						// Errno 0 means the server accepted the cached ticket, so the cached
						// fields are returned and no new login runs.
						if (0 == errno) {
							Bundle output = new Bundle();
							KVUtils.put(output, "uid", uid);
							KVUtils.put(output, "tkt", tkt);
							KVUtils.put(output, "username", account);
							KVUtils.put(output, "loginsource", loginsource);
							KVUtils.put(output, "inputaccount", inputaccount);
							KVUtils.put(output, "Q", Q);
							KVUtils.put(output, "T", T);

							String op = "login";
							callbackResult(op, output, listener);
                        }else if(1051 == errno){
                               KVUtils.put(input, "loginType", "new");
                               doLogin4app(context, input, listener);
                        }else if(1035 == errno){
                        	KVUtils.put(input, "loginType", "new");
                            doLogin4app(context, input, listener);
                        }else {
							doLogin4app(context, input, listener);
						}
					}
				});
			} else {			
				// No valid cached ticket for this appId, so login4app runs directly.
				doLogin4app(context, input, listener);
			}
		}
	}
	
	/**
	 * Matches the literal "uesr" exactly as login writes it; a missing loginType defaults to
	 * "system" and so returns false.
	 */
	private boolean isUserChoice(Bundle input) {
		String loginType = KVUtils.get(input, "loginType", "system");
		return TextUtils.equal(loginType, "uesr");
	}

    /**
     * Runs doWriteSystemAccount on the Executor so the caller returns at once; failures there are
     * only logged, never reported back.
     */
    public void writeSystemAccount(final Context context, final Bundle input) {
        
        Executor.execute(new Runnable() {
            
            @Override
            public void run() {
                doWriteSystemAccount(context, input);
            }
        });
    }
	
    /**
     * Only the SSO path writes anything; with SSO off the call just logs. The SSO client receives
     * a null listener, so its outcome is not observed here.
     */
    public void doWriteSystemAccount(Context context, Bundle input) {
        try {
            boolean sso = isSSOEnabled(input);
        
            if (sso) {
                SSOClient client = new SSOClient(context);
                String command = "writeSystemAccount";
                client.invoke(command, input, null);
            } else {
                LOG.e(TAG, "write system account error:sso disalbe");
            }
        } catch (Throwable e) {
            LOG.e(TAG, "[input:" + input + "] writeSystemAccount failed(Throwable)", e);
        }       
    }

	/**
	 * Bypasses the loginType handling and cache check done in login and goes straight to login4app
	 * with the input as given.
	 */
	public void relogin(Context context, final Bundle input, final OnResultListener listener) {
		doLogin4app(context, input, listener);
	}
	
	/**
	 * authenticateType "pwd" checks a password, "accessToken" checks openId and accessToken, and
	 * any other value, including absent, checks the uid/username/tkt ticket. Each branch that
	 * reaches the server returns the original input bundle on success, not a server response.
	 */
	public void authenticate(Context context, Bundle input, final OnResultListener listener) {
		
		final String appId = KVUtils.get(input, "appId");	
		
		String authenticateType = KVUtils.get(input, "authenticateType");
		final boolean isPassword = TextUtils.equal(authenticateType, "pwd");
		final String uid = KVUtils.get(input, "uid");		
		final String account =  KVUtils.get(input, "username");
		final String tkt =  KVUtils.get(input, "tkt");
        final String Q = KVUtils.get(input, "Q");
        final String T = KVUtils.get(input, "T");
        final String loginsource = KVUtils.get(input, "loginsource");
		//token
		final String accessToken = KVUtils.get(input, "accessToken");
		final String openId = KVUtils.get(input, "openId");
		
		if (isPassword) {// 密码认证
			String uid1 = uid;
			String account1 = account;
			String Q1 = Q;
			String T1 = T;
			String loginsource1 = loginsource;
			
			// 输入信息不全时，取缓存的信息
			boolean done = TextUtils.isEmpty(uid, account, tkt, loginsource, Q, T);
			if (done) {
				TKTEntity entity = provider.getTKT(appId);
				uid1 = entity.getUID();
				account1 = entity.getACCOUNT();
				Q1 = entity.getQ();
				T1 = entity.getT();
				loginsource1 = entity.getLoginSource();
			}
			
			final String password =  KVUtils.get(input, "password");
			// prefix is built before loginsource1 gets its default, so an empty source still shows
			// as empty in logs; prefix also serves as the command label for the callback helpers.
			final String prefix = "[uid:" + uid1 + "][account:" + account1 + "][loginsource:" + loginsource1  + "][appId:" + appId + "]";
			
			// An empty loginsource is treated as "qiku", so such input goes through
			// wsApi.checkPassword.
			if(TextUtils.isEmpty(loginsource1)) {
				loginsource1 = "qiku";
			}
			// Source "360" verifies the password through check, using QucRpc with the Q and T
			// cookies, rather than wsApi.
			if(TextUtils.equal(loginsource1, "360")) {
				
				LOG.i(TAG, prefix + " start check 360 password ");					
				check(context, password,Q1,T1, new IQucRpcListener() {
					
					@Override
					public void onRpcSuccess(RpcResponseInfo info) {
						LOG.i(TAG, prefix + " check 360 password callback( succeed )");
						
						if (null != listener) {
							// 验证成功，返回输入的信息
							String command = prefix;
							callbackResult(command, input, listener);
						}
					
					}
					@Override
					public void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo info) {
						LOG.i(TAG, prefix + "]" + " check 360 password error ");					
						if(null != listener) {
							//验证失败，错误码比较复杂，360的暂时都给10003
							String command = prefix;
							ErrInfo errInfo = new ErrInfo(10003);						
							callbackError(command, errInfo, listener);
						}
					}
				});

			}else if(TextUtils.equal(loginsource1, "qiku")) {
				// 执行认证过程;判断密码
				wsApi.checkPassword(uid1, account1, password, appId, new BasicWsApi.OnCommonListener() {
					
					@Override
					public void onDone(int errno) {
						LOG.i(TAG, prefix + " check password callback(" + errno + ")");
						
						if (0 == errno) {
							
							if (null != listener) {
								String command = prefix;
								callbackResult(command, input, listener);
							}
						} else {
							if (null != listener) {
								String command = prefix;
								ErrInfo errInfo = new ErrInfo(errno);
								callbackError(command, errInfo, listener);
							}
						}
					}
				});					
			}else {				
				LOG.e(TAG,  prefix +" check  password error (loginsource invalid)");	
			}
			
		} else if(TextUtils.equal(authenticateType, "accessToken")) {
			// Only uid and appId go into the log prefix; the server check itself uses openId,
			// accessToken and appId.
			final String prefix = "[uid:" + uid + "][appId:" + appId + "]";
			//执行认证过程,判断token
			wsApi.checkToken(openId, accessToken, appId, new BasicWsApi.OnCommonListener() {				
				@Override
				public void onDone(int errno) {
					LOG.i(TAG, prefix + " check token callback(" + errno + ")");
					if (0 == errno) {
						if (null != listener) {
							String command = prefix;
							callbackResult(command, input, listener);
						}
					} else {
						if (null != listener) {
							String command = prefix;
							ErrInfo errInfo = new ErrInfo(errno);
							callbackError(command, errInfo, listener);
						}
					}
				}
			});			
		} else {
			// Ticket check uses the input's uid, username and tkt exactly as given; unlike the
			// password branch, no cached values are filled in.
			final String prefix = "[uid:" + uid + "][account:" + account + "][appId:" + appId + "]";
			// 执行认证过程
			wsApi.checkTKT(uid, account, tkt, appId, new BasicWsApi.OnCommonListener() {
				
				@Override
				public void onDone(int errno) {
					LOG.i(TAG, prefix + " check tkt callback(" + errno + ")");
					if (0 == errno) {
						if (null != listener) {
							String command = prefix;
							callbackResult(command, input, listener);
						}
					} else {
						if (null != listener) {
							String command = prefix;
							ErrInfo errInfo = new ErrInfo(errno);
							callbackError(command, errInfo, listener);
						}
					}
				}
			});	
		}

	}
	   
   /**
    * Sends a single "password" parameter holding the MD5 digest of password, plus Q and T as
    * cookies, to method through QucRpc. The outcome arrives through listener, which QucRpc is
    * built with alongside the main looper.
    */
   private void check(final Context context, final String password, String Q,String T, final IQucRpcListener listener) {

 		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("password", MD5Util.getMD5code(password)));

		Map cookies  = new HashMap<String, String>();
		cookies.put("Q", Q);
		cookies.put("T", T);

 		ClientAuthKey clientKey = new ClientAuthKey("YOUR_FROM", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY");		
 		Looper looper = Looper.getMainLooper();
		QucRpc qucRpc = new QucRpc(ContextUtils.getContext().getApplicationContext(), clientKey, looper, listener);	
		
		qucRpc.request(method, params, cookies, null);
	}
   


	public void logout(Context context, Bundle input, OnResultListener listener) {
		try {
			// The logout flag key defaults to false, so without it logout always goes through
			// LocalClient. SSO is used only when the flag is true and isSSOEnabled also agrees.
			boolean sso = KVUtils.get(input, "is_logout\uff3fsystem_account", false);
			sso = sso && isSSOEnabled(input);
			if (sso) {
				SSOClient client = new SSOClient(context);
				String command = "logout";
				// The handler's "showUserInfo" label only appears in log text; results, errors and
				// cancels pass through to listener unchanged.
				client.invoke(command, input, new BasicResultHandler("showUserInfo", listener));
			} else {
				LocalClient client = new LocalClient(context);
				String command = "logout";
				client.invoke(command, input, new BasicResultHandler("showUserInfo", listener));
			}
		} catch (Throwable e) {
			LOG.e(TAG, "[input:" + input + "] logout failed(Throwable)", e);
			
			int errno = 2;
			ErrInfo errInfo = new ErrInfo(errno);
			String command = "logout";
			callbackError(command, errInfo, listener);
		}
		
	}

	/**
	 * Same SSO/local choice as getDefaultAccount, but results pass through a BasicResultHandler,
	 * so a Throwable while delivering a result becomes ErrInfo(2) instead of escaping into the
	 * client.
	 */
	public void showUserInfo(Context context, Bundle input, OnResultListener listener) {
		try {
			boolean sso = isSSOEnabled(input);
			if (sso) {
				SSOClient client = new SSOClient(context);
				String command = "showUserInfo";
				client.invoke(command, input, new BasicResultHandler("showUserInfo", listener));
			} else {
				LocalClient client = new LocalClient(context);
				String command = "showUserInfo";
				client.invoke(command, input, new BasicResultHandler("showUserInfo", listener));
			}
		} catch (Throwable e) {
			LOG.e(TAG, "[input:" + input + "] show user info failed(Throwable)", e);
			
			int errno = 2;
			ErrInfo errInfo = new ErrInfo(errno);
			String command = "showUserInfo";
			callbackError(command, errInfo, listener);
		}		
	}
	      
    /**
     * Both paths wrap the listener so that handleLogin4appResult validates and caches the result
     * before the caller sees it. A Throwable while choosing or invoking a client becomes
     * ErrInfo(2).
     */
    private void doLogin4app(final Context context, final Bundle input, final OnResultListener listener) {		
		try {
			boolean sso = isSSOEnabled(input);
			if (sso) {
				SSOClient client = new SSOClient(context);
				String command = "login4app";
				client.invoke(command, input, new BasicResultHandler(command, listener) {
					@Override
					protected void handleResult(final Bundle bundle) {
						String command = "login4app";
						handleLogin4appResult(command, input, bundle, listener);			
					}
				});
			} else {
				LocalClient client = new LocalClient(context);
				String command = "login4app";
				client.invoke(command, input, new BasicResultHandler(command, listener) {
					@Override
					protected void handleResult(final Bundle bundle) {
					    // appId is copied into the result bundle before writeSystemAccount,
					    // because doWriteSystemAccount hands this same bundle to the SSO client as
					    // its input.
					    KVUtils.put(bundle, input, "appId");
					    writeSystemAccount(context, bundle);
						String command = "login4app";
						handleLogin4appResult(command, input, bundle, listener);			
					}
				});
			}
		} catch (Throwable e) {
			LOG.e(TAG, "[input:" + input + "] login4app failed(Throwable)", e);
			
			int errno = 2;
			ErrInfo errInfo = new ErrInfo(errno);
			String command = "login4app";
			callbackError(command, errInfo, listener);
		}
		
	}

	/**
	 * Builds a TKTEntity from the seven result fields; if TKTEntity.valid rejects it, the caller
	 * gets 4013 and nothing is stored. A valid entity is stored under input's appId, and a failed
	 * putTKT yields 5003. The listener receives the bundle only when errno stays 0, so a success
	 * callback means the cache was updated.
	 */
	private void handleLogin4appResult(String command, final Bundle input, 
			final Bundle bundle, final OnResultListener listener) {
		int errno;
		String uid = KVUtils.get(bundle, "uid");
		String tkt = KVUtils.get(bundle, "tkt");
        String account = KVUtils.get(bundle, "username");
        String loginsource = KVUtils.get(bundle, "loginsource");
        String inputaccount = KVUtils.get(bundle, "inputaccount");
        String Q = KVUtils.get(bundle, "Q");
        String T = KVUtils.get(bundle, "T");
		TKTEntity entity = new TKTEntity(uid, tkt, account, loginsource, inputaccount, Q, T);
		if (!TKTEntity.valid(entity)) {
			errno = 4013;
			
			LOG.e(TAG, "[tkt:" + entity + "] invalid login result(tkt)");
		} else {
			String appId = KVUtils.get(input, "appId");
			boolean done = provider.putTKT(appId, entity);
			errno = done ? 0 : 5003;
		}
		
		if (0 == errno) {
			callbackResult(command, bundle, listener);
		} else {
			ErrInfo errInfo = new ErrInfo(errno);
			callbackError(command, errInfo, listener);
		}
	}

	/**
	 * True only for loginType "new"; an absent value defaults to "system" and returns false.
	 */
	private boolean isSwitchAccount(Bundle input) {
		String loginType = KVUtils.get(input, "loginType", "system");
		return TextUtils.equal(loginType, "new");
	}

	/**
	 * Creates a fresh SSOClient on each call and compares its version with the required one.
	 * Example: version 2 against required 2 returns true. Any Throwable, such as one from
	 * version(), counts as unsupported and returns false.
	 */
	private boolean isSSOSupported(int versionRequired) {
		try {
			SSOClient client = new SSOClient(context);
			int version = client.version();
			if (version >= versionRequired) {
				LOG.d(TAG, "[version:" + version + "] >= [versionRequired:" + versionRequired + "] sso api supported ...");
				
				return true;
			} else {
				LOG.i(TAG, "[version:" + version + "] < [versionRequired:" + versionRequired + "] sso api unsupported  ...");
			}
		} catch (Throwable e) {
			LOG.e(TAG, "[versionRequired:" + versionRequired + "] get version failed(Throwable): " + e.getMessage());
		}
		
		return false;
	}


	/**
	 * Listener exceptions are caught and logged so a faulty callback cannot break the resolver's
	 * own flow; command only labels the log line, and a null listener is skipped silently.
	 */
	private void callbackResult(String command, Bundle data, OnResultListener listener) {
		try {
			if (null != listener) {
				listener.onResult(data);
			}
		} catch (Throwable e) {
			LOG.e(TAG, command + "[data:" + data + "] callback result failed(Throwable)", e);
		}
	}
	
	/**
	 * Same guard as callbackResult for errors: a null listener is skipped and a throwing onError
	 * is only logged.
	 */
	private void callbackError(String command, ErrInfo errInfo, OnResultListener listener) {
		try {
			if (null != listener) {
				listener.onError(errInfo);
			}
		} catch (Throwable e) {
			LOG.e(TAG, command + "[errInfo:" + errInfo + "] callback error failed(Throwable)", e);
		}
	}
	
	/**
	 * Reached from BasicResultHandler.onCancel, forwarding a cancel with the same null check and
	 * exception guard.
	 */
	private void callbackCancel(String command, OnResultListener listener) {
		try {
			if (null != listener) {
				listener.onCancel();
			}
		} catch (Throwable e) {
			LOG.e(TAG, command + " callback cancel failed(Throwable)", e);
		}
	}	

	/**
	 * 显示在线设备信息
	 * @param context
	 * @param input
	 * @param listener
	 */
	 public void showOnlineDeviceInfo(Context context, Bundle input, ResultFutureHandler listener) {
	        // ResultFutureHandler is accepted wherever an OnResultListener is expected, so it is
	        // wrapped and receives errors the same way as in showUserInfo.
	        try {
	            boolean sso = isSSOEnabled(input);

	            if (sso) {
	                final SSOClient client = new SSOClient(context);
	                final String command = "showOnlineDeviceInfo";
	                client.invoke(command, input, new BasicResultHandler(command, listener));
	            } else {
	                final LocalClient client = new LocalClient(context);
	                final String command = "showOnlineDeviceInfo";
	                client.invoke(command, input, new BasicResultHandler(command, listener));
	            }
	        } catch (Throwable e) {
	            LOG.e(TAG, "[input:" + input + "] show show Online Device Info  failed(Throwable)", e);

	            final int errno = 2;
	            final ErrInfo errInfo = new ErrInfo(errno);
	            final String command = "showOnlineDeviceInfo";
	            callbackError(command, errInfo, listener);
	        }
	    }
    
    
	/**
	 * Wraps a caller listener. Cancels and errors are logged and forwarded unchanged, while
	 * results go through handleResult, which doLogin4app overrides to validate and cache before
	 * forwarding. A Throwable from handleResult turns into ErrInfo(2) for the wrapped listener.
	 */
	private class BasicResultHandler implements OnResultListener {

		private OnResultListener listener = null;
		private String command = null;
		
		public BasicResultHandler(String command, OnResultListener listener) {
			this.command = command;
			this.listener = listener;
		}
		
		@Override
		public void onResult(final Bundle bundle) {
			try {
				handleResult(bundle);
			} catch (Throwable e) {
				LOG.e(TAG, command + " handle result failed(Throwable)", e);
				
				callbackError(command, new ErrInfo(2), listener);
			}
		}

		@Override
		public void onCancel() {
			LOG.i(TAG, command + " on cancel ...");
			
			callbackCancel(command, listener);
		}

		@Override
		public void onError(ErrInfo errInfo) {
			LOG.e(TAG, command + " on error(" + errInfo + ") ...");
			
			callbackError(command, errInfo, listener);
		}

        /**
         * Default behaviour forwards the bundle as is; subclasses replace this to post-process
         * results.
         */
        protected void handleResult(Bundle bundle) {
			LOG.d(TAG, command + " nothing to do on handle result ...");
			
			callbackResult(command, bundle, listener);
		}		
	}


}
