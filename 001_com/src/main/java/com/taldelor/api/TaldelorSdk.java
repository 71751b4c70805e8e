/*
 * Holds the process-wide SDK state. init runs once: it reads the app key from the Bundle-backed
 * config, creates a main-thread queue and a second queue on a new background HandlerThread, and
 * hands that second queue to the keyword filter reload. getSession keeps one current UserSession
 * per username, keyed by app key plus username. When a different username is requested, it logs
 * out and drops the previous session first. init must run before getSession, or getSession throws.
 */
package com.taldelor.api;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.app.Callback;
import com.taldelor.api.app.EventQueue;
import com.taldelor.api.app.RequestExecutor;
import com.taldelor.api.chat.AccountInfo;
import com.taldelor.api.chat.HostRoomClient;
import com.taldelor.api.handler.MainThreadExecutor;
import com.taldelor.api.net.keepalive.ChatConnection;
import com.taldelor.api.net.http.HttpRequester;
import com.taldelor.api.net.request.KeywordRequest;
import com.taldelor.api.utils.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK单例类
 */
public class TaldelorSdk
{
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static TaldelorSdk instance = new TaldelorSdk();
    private String appKey;
    private AppConfig appUtils;
    /**
     * Keys are appKey concatenated with a username; values are UserSession objects.
     */
    private Map sessions;
    private UserSession currentSession;
    private int currentIndex;
    private boolean initialized = false;
    private Callback config;
    private EventQueue executor;
    private EventQueue handlerExecutor;

    /**
     * 获取SDK单例对象
     * 
     * @return TaldelorSdk对象
     */
    public static TaldelorSdk getInstance()
    {
        return instance;
    }

    private TaldelorSdk()
    {
        currentIndex = -1;
        sessions = new HashMap();
    }

    public void init(Context context, Bundle bundle)
    {
        // The check-and-set is done under the lock, so only the first call goes on; later calls
        // return without reading their bundle.
        synchronized (this)
        {
            if (initialized) { return; }
            initialized = true;
        }

        config = new Callback(bundle);

        initComponents(context);
    }

    private void initComponents(Context context)
    {
        appKey = config.getValue("taldelor.app.appkey");
        appUtils = new AppConfig(context.getApplicationContext());
        
        executor = new MainThreadExecutor();
        
        // The thread must be started before getLooper, which waits for a started thread's looper
        // and gives null for one that was never started.
        HandlerThread thread = new HandlerThread("");
        thread.start();
        handlerExecutor = new MainThreadExecutor(thread.getLooper());

        // The static queue is assigned before scheduleFilterReload is called, so it is in place
        // when the reload is scheduled.
        KeywordRequest.executor = handlerExecutor;
        KeywordRequest.scheduleFilterReload(context);
    }

    /**
     * 获取用户会话，每个会话管理了用户登录和消息处理
     * 
     * @param username 用户名
     * @return 用户会话
     */
    public UserSession getSession(String username)
    {
        // A blank username is rejected with a NullPointerException, not an
        // IllegalArgumentException.
        if (StringUtil.isBlank(username)) { throw new NullPointerException("username is empty string."); }

        if (!initialized)
        {
            initialized = false;
            throw new RuntimeException("taldelor api not init");
        }

        UserSession temp = null;
        if (currentSession != null)
        {
            if (currentSession.getUsername().equals(username))
            {
                return currentSession;
            }
            else
            {
                // A different username ends the old session: it is logged out and removed from the
                // map, so the map holds only the current session.
                currentSession.logout();
                synchronized (sessions)
                {
                    sessions.remove(appKey + currentSession.getUsername());
                }
                currentSession = null;
            }
        }
        synchronized (sessions)
        {
            temp = currentSession = (UserSession) sessions.get(appKey + username);
        }

        if (temp == null)
        {
            RequestExecutor executor = HttpRequester.create(username);

            // The implementation is chosen by comparing two byte arrays from ChatConnection:
            // different contents give AccountInfo, equal contents give HostRoomClient, and both
            // get the same arguments.
            boolean accountTaldelor = !Arrays.equals(ChatConnection.defaultToken, ChatConnection.fallbackCode);
            
            if (accountTaldelor)
            {
                // this.executor is the main-thread queue; the local executor is the HTTP requester
                // created for this username.
                temp = new AccountInfo(appUtils, appKey, username, config, this.executor, executor, handlerExecutor, false);
            }
            else
            {
                temp = new HostRoomClient(appUtils, appKey, username, config, this.executor, executor, handlerExecutor, false);
            }
        }

        synchronized (sessions)
        {
            // This also runs when the session came from the map, storing the same object again
            // under the same key.
            sessions.put(appKey + username, temp);
        }
        currentSession = temp;

        return temp;
    }
}
