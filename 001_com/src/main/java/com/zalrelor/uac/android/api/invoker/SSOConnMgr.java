/*
 * Keeps one process-wide binding to the sign-on service and hands callers a future for its
 * SSOInvoker binder. connect() returns at once. If a binder is cached, the future is completed on
 * the spot. Otherwise the future is queued, and a bindService is started if none is marked in
 * progress. When the service connects, the binder is cached and the queued futures are completed
 * on a single background thread. A bind failure completes only that caller's future, with an error
 * code. reset() and service disconnection clear the cached binder, so later connects stop
 * receiving the old one.
 */
package com.zalrelor.uac.android.api.invoker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zalrelor.uac.android.common.Config;
import com.zalrelor.uac.android.common.aidl.SSOInvoker;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SSOConnMgr {
	private final static String TAG = "SSOConnMgr";
    /**
     * Created by the first getSSOConnMgr call. The Context passed then is used for every later
     * bindService, and contexts passed later are ignored.
     */
    private static SSOConnMgr connMgr = null;
    private Context context = null;
    private SSOInvoker invoker = null;
    /**
     * Becomes true after a successful bindService and false on connect or disconnect. While it is
     * true, connect only queues futures.
     */
    private boolean isConnecting = false;
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Futures waiting for a binder. The list is guarded by this and swapped out whole by
     * getAndClearFutures.
     */
    private List futures = new ArrayList();
    
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        	LOG.i(TAG, "on sso service disconnected ...");
        	invoker = null;
        	isConnecting = false;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            LOG.i(TAG, "on sso service connected ...");
            isConnecting = false;
            onServiceConnectedCallback(service);
        }
    };
    
    private SSOConnMgr(Context context){
        this.context = context;
    }
    
    public static synchronized SSOConnMgr getSSOConnMgr(Context context){
        if (null == connMgr){
            connMgr = new SSOConnMgr(context);
        }
        return connMgr;
    }
    
    /**
     * Only the cached binder is cleared. The binding and isConnecting are left as they are, so a
     * new bind starts only if none is marked in progress.
     */
    public void reset(){
    	synchronized(this){
    		invoker = null;
    	}
    }
    
    public SSOFuture connect(OnConnListener listener){
    	// No handler is given, so the listener, if any, is called on whichever thread completes
    	// the future.
    	BasicFutureListener future = new BasicFutureListener(null, listener);
    	
    	long startTime = System.currentTimeMillis();
    	
    	try{
    		doConnectSSO(future);
    	}catch(Throwable e){
    		long millis = System.currentTimeMillis() - startTime;
    		LOG.e(TAG, "[millis:"+millis+"] do connect sso failed(Throwable)");
    		// Any exception escaping doConnectSSO completes the future with error 1, so the caller
    		// is not left waiting.
    		future.error(1);
    	}
    	
    	return future;
    }
    
    private void doConnectSSO(final BasicFutureListener listener){
    	// The whole check, queue and bind sequence holds the lock, so two concurrent connects
    	// cannot both start a bind.
    	synchronized(this){
    		if (null != invoker){
    			listener.set(invoker);
    		}else{
    			putFuture(listener);
    			if (!isConnecting){
        			LOG.i(TAG, "connect sso service ...");
        			int error = 0;
        			try{
        				Intent intent = new Intent("com.zalrelor.uac.ACCESS_SSO");
        				intent.setPackage(Config.PKGNAME);
        				boolean flag = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        				// A false return from bindService becomes error 4003. An exception becomes
        				// error 2.
        				error = flag?0:4003;
        				if (!flag) LOG.w(TAG, "connect sso service failed");
        			}catch(Throwable e){
        				error = 2;
        				LOG.e(TAG, "connect sso service failed(Throwable)", e);
        			}
        			
        			// On failure, only this caller's future is dequeued and failed.
        			if (0 != error){
        				isConnecting = false;
        				removeFuture(listener);
        				listener.error(error);
        			}else{
        				isConnecting = true;
        			}
    			}else{
    				LOG.i(TAG, "sso service is connecting, will listener ...");
    			}
    		}
    	}
    }
    
    private void onServiceConnectedCallback(IBinder service){
    	final SSOInvoker sso = SSOInvoker.Stub.asInterface(service);
    	
    	synchronized(this){
    		invoker = sso;
    	}
    	
    	// If the executor has been shut down, execute only logs, and the queued futures stay
    	// pending until their waiters time out.
    	execute(new Runnable() {
			@Override
			public void run() {
				
				// Swapping the list under the lock hands this thread the futures queued so far,
				// while later connects work on a fresh list.
				List list = getAndClearFutures();
				for(Iterator it=list.iterator();it.hasNext();){
					BasicFutureListener future = (BasicFutureListener)it.next();
					future.set(sso);
				}
			}
		});
    }
    
    private void execute(Runnable runnable){
    	if (executor.isShutdown()
    			|| executor.isTerminated()){
    		LOG.e(TAG, "[executor:"+executor.hashCode()+"] executor is shutdown");
    		return;
    	}
    	
    	executor.execute(runnable);
    }
    
    private void putFuture(BasicFutureListener listener){
    	synchronized(this){
    		// The contains check keeps one future from being queued twice.
    		if (!futures.contains(listener)){
    			futures.add(listener);
    		}
    	}
    }
    
    private void removeFuture(BasicFutureListener listener){
    	synchronized(this){
    		futures.remove(listener);
    	}
    }
    
    private List getAndClearFutures(){
    	List list = null;
    	synchronized(this){
    		list = futures;
    		futures = new ArrayList();
    	}
    	return list;
    }
    
    public static interface OnConnListener{
    	void onConnected(SSOInvoker invoker);
    }
    
    public static interface SSOFuture{
    	Object getResult();
    	Object getResult(long timeout, TimeUnit unit);
    	int getError();
    }
    
    /**
     * Completed only from outside, through set or error. The callable throws if run() is ever
     * invoked, which would surface as ExecutionException in getResult.
     */
    public class BasicFutureListener extends FutureTask<SSOInvoker> implements SSOFuture{
    	private Handler handler = null;
    	private OnConnListener listener = null;
    	/**
    	 * Starts at 1. set() makes it 0, error() stores the given code, and a failed wait in
    	 * getResult overwrites it with -1 (interrupted), 1 (ExecutionException) or 4014 (timeout).
    	 */
    	private int error = 1;
    	
    	public BasicFutureListener(Handler handler, OnConnListener listener) {
    		super(new Callable<SSOInvoker>() {
    			public SSOInvoker call() {
    				throw new IllegalStateException("this should never be called");
    			}
    		});
    		this.handler = handler;
    		this.listener = listener;
    	}
    	
    	public int getError(){
    		return error;
    	}
    	
    	@Override
    	public SSOInvoker getResult() {
    		// Blocking is refused on the main thread only while the future is pending. An already
    		// completed future can be read on any thread.
    		if (!isDone()) ensureNotOnMainThread();
    		
    		SSOInvoker invoker = null;
    		try{
    			invoker = (SSOInvoker)get();
    		}catch(InterruptedException e){
    			error = -1;
    			LOG.e(TAG, "wait future result failed(InterruptedException)", e);
    		}catch(ExecutionException e){
    			error = 1;
    			LOG.e(TAG, "wait future result failed(ExecutionException)", e);
    		}
    		
    		return invoker;
    	}

    	@Override
    	public SSOInvoker getResult(long timeout, TimeUnit unit) {
    		if (!isDone()) ensureNotOnMainThread();
    		
    		SSOInvoker invoker = null;
    		try{
    			invoker = (SSOInvoker)get(timeout, unit);
    		}catch(InterruptedException e){
    			error = -1;
    			LOG.e(TAG, "wait future result failed(InterruptedException)", e);
    		}catch(ExecutionException e){
    			error = 1;
    			LOG.e(TAG, "wait future result failed(ExecutionException)", e);
    		}catch(TimeoutException e){
    			error = 4014;
    			LOG.e(TAG, "wait future result failed(TimeoutException)", e);
    		}
    		
    		return invoker;
    	}
    	
    	public void error(int error){
    		// Completes with a null binder, so waiters get null and read the cause from getError.
    		super.set(null);
    		this.error = error;
    		
    		handleDoneCallback(null, handler, listener);
    	}
    	
    	public void set(SSOInvoker invoker){
    		super.set(invoker);
    		error = 0;
    		
    		handleDoneCallback(invoker, handler, listener);
    	}
    	
    	/**
    	 * With a handler, the listener runs later on that handler's thread. Without one, it runs
    	 * at once on the completing thread, and its exceptions are logged.
    	 */
    	private void handleDoneCallback(final SSOInvoker invoker, final Handler handler, final OnConnListener listener){
    		if (null != handler){
    			handler.post(new Executor.RunNoThrowable("callback for connected") {
        			@Override
        			public void rundo() {
        				if (null != listener){
        					listener.onConnected(invoker);
        				}
        			}
        		});
    		}else{
    			try{
    				if (null != listener){
    					listener.onConnected(invoker);
    				}
    			}catch(Throwable e){
    				LOG.e(TAG, "callback for connected failed(Throwable)", e);
    			}
    		}
    	}
    	
		private void ensureNotOnMainThread() {
			Looper looper = Looper.myLooper();
			// Looper.myLooper is null on plain worker threads, so they are allowed to block.
			if ((null != looper) && (looper == Looper.getMainLooper())){
				throw new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
			}
		}
    }
}
