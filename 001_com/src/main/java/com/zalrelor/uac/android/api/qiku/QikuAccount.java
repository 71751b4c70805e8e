/*
 * Gives callers one account manager per app id, which hands login, logout, user-info display and
 * authentication requests to shared helpers and reports each outcome asynchronously. The static
 * get method builds and caches one instance per app id. The constructor prepares a TKTResolver and
 * an OAuth2Helper that wraps it. Each request method builds a ResultFutureHandler and returns it
 * at once. It then queues a task through Executor.execute, which adds the appId to the caller's
 * Bundle and passes that future to the helper or resolver. A Throwable in the task is logged and
 * reported to the future as ErrInfo(2).
 */
package com.zalrelor.uac.android.api.qiku;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OAuth2Helper;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFuture;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.support.CoolScoreInfo;
import com.zalrelor.uac.android.api.support.CoolUserInfo;
import com.zalrelor.uac.android.api.support.ScoreInfo;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.http.DDNS;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * QikuAccount is the manager of Qiku(UAC).
 * user can login/logout, show user info, authenticate, get score from qiku.
 */
public class QikuAccount {
    private static final String TAG = "QikuAccount";
    
    /**
     * Cache shared by every caller, keyed by app id and holding QikuAccount values; get reads and
     * writes it only inside its synchronized block.
     */
    private static Map coolclouds = new HashMap();
    private Context context = null;
    private String appId = null;
    private OAuth2Helper helper = null;
    private TKTResolver resolver = null;
    
    /**
     * Private, so get is the only way in; it runs once for each app id that get has not seen
     * before.
     */
    private QikuAccount(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        LOG.i(TAG, "[pid:"+pid+"][tid:"+tid+"][appId:"+appId+"] initialize ...");
        
        // These static setup calls run again for every new app id, so with two distinct app ids
        // ContextUtils.setContext and DDNS.initialize each run twice.
        ContextUtils.setContext(this.context);
        DDNS.initialize();
        this.resolver = TKTResolver.get(this.context);
        this.helper = new OAuth2Helper(this.context, this.resolver);
    }
    
    /**
     * get the instance of QikuAccount;
     * @param context the context
     * @param appId the app id
     * @return the instance of QikuAccount
     */
    public static synchronized QikuAccount get(Context context, String appId) {
        // Only the first call for an app id uses its context. A later call with the same app id
        // returns the cached instance even if it passes a different context.
        if (!coolclouds.containsKey(appId)) {
            // The application context is cached in place of the caller's context, because the
            // instance stays in the static map for as long as the class is loaded.
            context = context.getApplicationContext();
            QikuAccount zalrelor = new QikuAccount(context, appId);
            coolclouds.put(appId, zalrelor);
        }
        return (QikuAccount)coolclouds.get(appId);
    }   
    
    /**
     * get Total Score Info
     * @see ScoreInfo#getTotalScore(Bundle, ScoreInfo.OnTotalScoreListener)
     */  
    public ScoreInfo getScoreInfo() {
        // Each call returns a new CoolScoreInfo built on the stored application context; no
        // instance is cached.
        return new CoolScoreInfo(context);
    }
    
    /**
     * get user information.
     * @return user information.
     */
    public UserInfo getUserInfo() {
        return new CoolUserInfo(context);
    }
    
    /**
     * Confirm whether the qiku SSO can be applied
     * @return true SSO can be used, otherwise not
     */
    public boolean isSSOEnabled(Bundle input) {
        // The caller's Bundle goes to the helper as given, without the appId that the asynchronous
        // methods add.
        return helper.isSSOEnabled(input);
    }

    /**
     * Qiku(UAC) user login
     * @see OAuth2Helper#login(Context, Bundle, ResultFuture)
     */
    public ResultFuture login(final Context context, final Bundle input, 
            Handler handler, OnResultListener listener) {
        // The tag holds the app id and the Bundle's string form, so logs from one request can be
        // matched across the caller thread and the task.
        final String prefix = "[2.1.2][login][appId:"+appId+"][input:"+input+"]";
        // The same future is returned to the caller and handed to the helper, so the helper's
        // result reaches the given handler and listener through it.
        final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
        LOG.d("QikuAccount", prefix+" login ...");
        
        // The request method returns before this task's work is done, so the caller must wait for
        // the future or listener rather than expect a result on return.
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            
            @Override
            public void rundo(){
                // Any Throwable, errors included, raised while the appId is being added or while
                // the helper is called is caught here. The caller then still gets a completion,
                // ErrInfo(2), rather than a future that is never resolved.
                try {
                    // 1.attach appId
                    Bundle extra = putParameter(input, "appId", appId);

                    // 2.login
                    helper.login(context, extra, future);
                    return;
                }catch(Throwable e) {
                    LOG.e(TAG, prefix+" login failed(Throwable)", e);
                    // respone to caller through future
                    future.onError(new ErrInfo(2));
                }
            }
        });
        
        return future;
    }
    
    /**
     * Qiku(UAC) user logout 
     * @see OAuth2Helper#logout(Context, Bundle, ResultFuture)
     */
    public ResultFuture logout(final Context context, final Bundle input, 
            Handler handler, OnResultListener listener) {
        final String prefix = "[2.1.2][logout][appId:"+appId+"][input:"+input+"]";
        final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
        LOG.d("QikuAccount", prefix+" logout ...");
        
        Executor.execute(new Executor.RunNoThrowable(prefix) {

            @Override
            public void rundo() {
                try{
                    // 1.attach appId
                    Bundle extra = putParameter(input, "appId", appId);
                    
                    // 2.logout
                    helper.logout(context, extra, future);
                    return;
                }catch(Throwable e) {
                    LOG.e(TAG, prefix+" logout failed(Throwable)", e);
                    // respone to caller through future
                    future.onError(new ErrInfo(2));
                }
            }
        });
        
        return future;
    }
    
    /**
     * show user information.
     * @see TKTResolver#showUserInfo(Context, Bundle, ResultFuture)
     */
    public ResultFuture showUserInfo(final Context context, final Bundle input, 
            Handler handler, OnResultListener listener) {
        final String prefix = "[2.1.2][showUserInfo][appId:"+appId+"][input:"+input+"]";
        final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
        LOG.d("QikuAccount", prefix+" show user info ...");
        
        Executor.execute(new Executor.RunNoThrowable(prefix) {

            @Override
            public void rundo() {
                try{
                    // 1.attach appId
                    Bundle extra = putParameter(input, "appId", appId);
                    
                    // 2.show user info
                    resolver.showUserInfo(context, extra, future);
                    return;
                }catch(Throwable e) {
                    LOG.e(TAG, prefix+" show user info failed(Throwable)", e);
                    // respone to caller through future
                    future.onError(new ErrInfo(2));
                }
            }
        });
        
        return future;
    }
    
    /**
     * authenticate with the given input
     * @see TKTResolver#authenticate(Context, Bundle, ResultFuture)
     */
    public ResultFuture authenticate(final Context context, final Bundle input, 
            Handler handler, OnResultListener listener) {
        final String prefix = "[2.1.2][authenticate][appId:"+appId+"][input:"+input+"]";
        final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
        LOG.d("QikuAccount", prefix+" authenticate ...");
        
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            
            @Override
            public void rundo(){
                try{
                    // 1.attach appId
                    Bundle extra = putParameter(input, "appId", appId);
                    
                    // 2.authenticate
                    resolver.authenticate(context, extra, future);
                    return;
                }catch(Throwable e) {
                    LOG.e(TAG, prefix+" authenticate failed(Throwable)", e);
                    // respone to caller through future
                    future.onError(new ErrInfo(2));
                }
            }
        });
        
        return future;
    }
    
    /**
     * When input is null, a new Bundle carries only the key. Otherwise the caller's own Bundle
     * object is handed to KVUtils.put and returned, not a new one.
     */
    private Bundle putParameter(Bundle input, String key, String value) {
        if (null == input) {
            input = new Bundle();
        }
        KVUtils.put(input, key, value);
        return input;
    }
}
