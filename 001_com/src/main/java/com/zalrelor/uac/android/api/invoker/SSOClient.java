/*
 * Calls a remote sign-on service through a binder obtained from the shared SSOConnMgr, retrying
 * once when the binder has died. version() and invoke() each run their worker with retry allowed.
 * A DeadObjectException from that first attempt is rethrown, the connection manager is reset, and
 * the worker runs again with retry forbidden, so the second failure is only logged or reported.
 * invoke() passes the remote call an OnInvokeListener stub. The stub's result, error and cancel
 * callbacks, like local connect and call failures, reach the caller's OnResultListener through
 * Executor.
 */
package com.zalrelor.uac.android.api.invoker;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.common.aidl.OnInvokeListener;
import com.zalrelor.uac.android.common.aidl.SSOInvoker;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.concurrent.TimeUnit;

public class SSOClient {
	private final static String TAG = "SSOClient";
	/**
	 * This is the process-wide singleton, so reset() called here also drops the cached binder for
	 * every other SSOClient.
	 */
	private SSOConnMgr connMgr = null;
	
	public SSOClient(Context context){
		connMgr = SSOConnMgr.getSSOConnMgr(context);
	}
	
	/**
	 * 获取SSO服务端API版本号
	 */
	public int version(){
		int version = -1;
		// first stays true unless the first attempt threw DeadObjectException. It is then passed
		// as canRecall, so the second attempt gets false and logs the failure instead of
		// rethrowing it.
		boolean first = true;
		
		try{
			version = doGetVersion(first);
		}catch(DeadObjectException e){
			first = false;
		}
		
		if (!first){
			LOG.i(TAG, "reset sso connection and get version again");
			try{
				// Clearing the cached binder keeps the next connect from handing back the dead
				// one.
				connMgr.reset();
				version = doGetVersion(first);
			}catch(DeadObjectException e){
				LOG.e(TAG, "get sso api version failed(DeadObjectException)", e);
			}
		}
		
		return version;
	}
	
	/**
	 * Waits up to 500 ms for the binder and asks it for the version, logging connect time and call
	 * time separately. Only a DeadObjectException with canRecall true escapes. Every other failure
	 * is logged and leaves the result at -1.
	 */
	private int doGetVersion(boolean canRecall) throws DeadObjectException{
		int version = -1;
		long connMillis = 0;
		long startTime = System.currentTimeMillis();
		
		try{
			SSOConnMgr.SSOFuture future = connMgr.connect(null);
			// getResult returns null on timeout, interruption or a connect error. If the future is
			// still pending on the main thread, it throws IllegalStateException, which ends up in
			// the Throwable branch.
			SSOInvoker invoker = (SSOInvoker)future.getResult(500, TimeUnit.MILLISECONDS);
			connMillis = System.currentTimeMillis() - startTime;
			// Restarting the clock makes invokeMillis cover only the remote call.
			startTime = System.currentTimeMillis();
			
			if (null != invoker){
				version = invoker.version();
				long invokeMillis = System.currentTimeMillis() - startTime;
				LOG.i(TAG, "[version][connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"][version:"+version+"] get sso version done");
			}else{
				long invokeMillis = System.currentTimeMillis() - startTime;
				LOG.w(TAG, "[version][connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"][version:"+version+"] connect failed");
			}
		}catch(DeadObjectException e){
			long invokeMillis = System.currentTimeMillis() - startTime;
			if (canRecall){
				LOG.e(TAG, "[version][connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"][version:"+version+"] get sso version failed(DeadObjectException), will invoke again", e);
				throw e;
			}else{
				LOG.e(TAG, "[version][connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"][version:"+version+"] get sso version failed(DeadObjectException)", e);
			}
		}catch(RemoteException e){
			long invokeMillis = System.currentTimeMillis() - startTime;
			LOG.e(TAG, "[version][connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"][version:"+version+"] get sso version failed(RemoteException)", e);
		}catch(Throwable e){
			version = -1;
			long invokeMillis = System.currentTimeMillis() - startTime;
			LOG.e(TAG, "[version][connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"][version:"+version+"] get sso version failed(Throwable)", e);
		}
		
		return version;
	}

	/**
	 * 调用SSO服务端API
	 * @param method 方法名
	 * @param input API入参
	 * @param listener API回调监听
	 * @return 始终返回0
	 */
	public int invoke(final String method, final Bundle input, final OnResultListener listener){
		String prefix = "[method:"+method+"][input:"+input+"]";
		boolean first = true;
		
		try{
			doInvoke(prefix, method, input, first, listener);
		}catch(DeadObjectException e){
			first = false;
		}
		
		if (!first){
			LOG.i(TAG, prefix+" reset connection and invoke again");
			try{
				connMgr.reset();
				// The retry passes first=false, so a repeated DeadObjectException reaches the
				// listener as error 4015 instead of being rethrown.
				doInvoke(prefix, method, input, first, listener);
			}catch(DeadObjectException e){
				LOG.e(TAG, prefix+" invoke failed(DeadObjectException)", e);
			}
		}
		
		return 0;
	}

	/**
	 * Makes one connect-and-call attempt. Every failure except a rethrown DeadObjectException ends
	 * in callbackError. On success, the reply is left to the remote callbacks.
	 */
	public int doInvoke(final String prefix, final String method, final Bundle input, boolean first, final OnResultListener listener) throws DeadObjectException {
		long connMillis = 0;
		long startTime = System.currentTimeMillis();
		
		try{
			SSOConnMgr.SSOFuture future = connMgr.connect(null);
			SSOInvoker invoker = (SSOInvoker)future.getResult(500, TimeUnit.MILLISECONDS);
			connMillis = System.currentTimeMillis() - startTime;
			startTime = System.currentTimeMillis();
			
			// A failed or timed-out connect is logged and reported to the listener as an error.
			if (null == invoker){
				long invokeMillis = 0;
				LOG.i(TAG, prefix+"[connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"] connect failed");
				callbackError(prefix, new ErrInfo(4006), listener);
			}else{
				// This returns once the call is handed to the binder. The real call duration is
				// logged later by the stub callbacks.
				doInvokeMethod(prefix, connMillis, invoker, method, input, listener);
				long invokeMillis = 0;
				LOG.i(TAG, prefix+"[connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"] do invoke method done");
			}
		}catch(DeadObjectException e){
			long invokeMillis = System.currentTimeMillis() - startTime;
			// With first true, the exception is rethrown so invoke() can reset and retry. The
			// error callback below is reached only on the second attempt.
			if (first){
				LOG.e(TAG, prefix+"[connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"] invoke failed(DeadObjectException), will invoke again", e);
				throw e;
			}else{
				LOG.e(TAG, prefix+"[connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"] invoke failed(DeadObjectException)", e);
			}
			callbackError(prefix, new ErrInfo(4015), listener);
		}catch(RemoteException e){
			long invokeMillis = System.currentTimeMillis() - startTime;
			LOG.e(TAG, prefix+"[connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"] invoke failed(RemoteException)", e);
			callbackError(prefix, new ErrInfo(4006), listener);
		}catch(Throwable e){
			long invokeMillis = System.currentTimeMillis() - startTime;
			LOG.e(TAG, prefix+"[connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"] invoke failed(Throwable)", e);
			callbackError(prefix, new ErrInfo(4006), listener);
		}
		
		return 0;
	}
	
	/**
	 * Each stub callback measures time from start, logs it together with connMillis, and forwards
	 * to the matching helper with the plain prefix. The helpers hand delivery to Executor.
	 */
	private void doInvokeMethod(final String prefix, final long connMillis, SSOInvoker invoker, String method, Bundle input, final OnResultListener listener) throws Throwable{
		final long start = System.currentTimeMillis();
		
		invoker.invoke(method, input, new OnInvokeListener.Stub() {
			@Override
			public void onResult(Bundle bundle) {
				long invokeMillis = System.currentTimeMillis() - start;
				String prefixStr = prefix+"[connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"]";
				
				LOG.i(TAG, prefixStr+" invoke callback("+KVUtils.toString(bundle)+")");
				
				callbackResult(prefix, bundle, listener);
			}
			
			@Override
			public void onError(int code, String msg) {
				long invokeMillis = System.currentTimeMillis() - start;
				String prefixStr = prefix+"[connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"]";
				
				LOG.e(TAG, prefixStr+" invoke callback("+code+","+msg+")");
				
				callbackError(prefix, new ErrInfo(code, msg), listener);
			}
			
			@Override
			public void onCancel() {
				long invokeMillis = System.currentTimeMillis() - start;
				String prefixStr = prefix+"[connMillis:"+connMillis+"][invokeMillis:"+invokeMillis+"]";
				
				LOG.e(TAG, prefixStr+" invoke callback(cancel)");
				
				callbackCancel(prefix, listener);
			}
		});
	}
	
	/**
	 * listener.onResult runs through Executor. A null listener is skipped, and anything the
	 * listener throws is logged rather than propagated.
	 */
	private void callbackResult(final String prefix, final Bundle data, final OnResultListener listener){
		Executor.execute(new Executor.RunNoThrowable() {
			@Override
			public void rundo() {
				try{
					if (null != listener){
						listener.onResult(data);
					}
				}catch(Throwable e){
					LOG.e(TAG, prefix+"[data:"+data+"] callback result failed(Throwable)", e);
				}
			}
		});
	}
	
	/**
	 * Same pattern as callbackResult, for onError.
	 */
	private void callbackError(final String prefix, final ErrInfo error, final OnResultListener listener){
		Executor.execute(new Executor.RunNoThrowable() {
			@Override
			public void rundo() {
				try{
					if (null != listener){
						listener.onError(error);
					}
				}catch(Throwable e){
					LOG.e(TAG, prefix+"[error:"+error+"] callback error failed(Throwable)", e);
				}
			}
		});
	}
	
	/**
	 * Same pattern, for onCancel, which carries no data.
	 */
	private void callbackCancel(final String prefix, final OnResultListener listener){
		Executor.execute(new Executor.RunNoThrowable() {
			@Override
			public void rundo() {
				try{
					if (null != listener){
						listener.onCancel();
					}
				}catch(Throwable e){
					LOG.e(TAG, prefix+" callback cancel failed(Throwable)", e);
				}
			}
		});
	}
}
