/*
 * Coordinates one SDK login attempt at a time. The setters collect the credentials and mode,
 * buildLoginInfo turns them into a login LoginParams, and AuthHelper runs the login either through
 * a bound app-store account service or through the SDK itself. Each result passes through a
 * wrapper that keeps only the first reply, then onLoginReturn and handleLoginResult. These drop
 * results whose callback is no longer the static currentListener, record failures, and then
 * dispatch a follow-up request, start a guide LoginTask, or deliver the result directly, reporting
 * stats in every case. initAccountManager must run before the auto-login checks, which dereference
 * accountManager, and bindAuthService must run before any service-based login is chosen;
 * resetLoginState clears the per-attempt fields between attempts.
 */
package com.qihoo.gamecenter.sdk.login.plugin.sms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.account.aidl.AccountCallback;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountUtils;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.common.util.Waiter;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.sms.appstore.AppStoreService;
import com.qihoo.gamecenter.sdk.login.plugin.sms.appstore.ServiceConnector;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.StatReporter;
import com.qihoo.gamecenter.sdk.login.plugin.cache.AccountCache;
import com.qihoo.gamecenter.sdk.login.plugin.login.AccountStore;
import com.qihoo.gamecenter.sdk.login.plugin.login.AccountStore.SavedAccount;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FloatingTipView;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginTask.CheckCallback;
import com.qihoo.gamecenter.sdk.social.plugin.init.SocialInitializer;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONObject;

public class LoginLogic {
    private Context context;
    private Intent intent;
    private AccountStore accountManager = null;

    private AuthHelper authHelper = null;
    private ServiceConnector serviceConnector = null;

    /**
     * Zero means no mode has been chosen yet. This class sets 1 when the bound account service
     * holds the account, 2 when the saved password is exactly 32 characters, and 4 when a cached
     * qt exists.
     */
    private int loginType = 0;
    LoginParams tokenParams = null;
    private boolean hasTokenParam = false;

    private boolean autoLogin = false;
    private String userName = null;
    private String password = null;
    private String qt = null;
    private String extraData = null;

    /**
     * Static, so it is shared by every instance; only results whose callback is identical to this
     * listener are delivered (see isCurrentLogin).
     */
    private static LoginCallback currentListener = null;
    private long startTime;

    private boolean manualLogin = false;
    private boolean autoLoginEnabled = true;

    private LoginStateListener loginStateListener = null;

    /**
     * Threads waiting on this lock are released by onLoginReturn when a result arrives;
     * resetLoginState resets it.
     */
    private Waiter loginLock = new Waiter();
    /**
     * Both flags start true, are set false once a result is handled, and go back to true only in
     * resetLoginState.
     */
    private boolean loginReady = true;
    private CheckCallback checkCallback = null;
    private boolean loginIdle = true;
    private boolean loginSucceeded = false;
    /**
     * Accounts whose login failed while authHelper asked for failures to be recorded;
     * loginByCachedAccount will not pick service login (type 1) for them, and a later success
     * removes them. resetLoginState leaves this set untouched.
     */
    private HashSet failedAccounts = new HashSet();
    /**
     * Set after a successful loginViaAppStore; a later login() for the same userName calls
     * resetAuth instead of logging in.
     */
    private String lastUserName = null;
    private String savedQt = null;

    /**
     * When a successful login matches this name, handleLoginResult first dispatches a request with
     * function code 269 and clears this field.
     */
    private String pendingLoginName = null;

    public LoginLogic(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        authHelper = new AuthHelper(context, intent);
    }

    public void setLoginType(int value) {
        loginType = value;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setTokenParams(LoginParams value) {
        tokenParams = value;
    }

    public void setHasTokenParam(boolean value) {
        hasTokenParam = value;
    }

    public void setAutoLogin(boolean value) {
        autoLogin = value;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setQt(String value) {
        this.qt = value;
    }

    public void setExtraData(String value) {
        this.extraData = value;
    }

    public AccountStore initAccountManager(LinkedList accounts) {
        accountManager = new AccountStore(context, accounts);
        return accountManager;
    }

    public AccountStore getAccountManager(){
        return accountManager;
    }

    public void setPendingLoginName(String value) {
        pendingLoginName = value;
    }

    /**
     * Swapping in a different listener cancels the old one, so its late results fail
     * isCurrentLogin; passing null, as resetLoginState does, cancels the current attempt. Setting
     * the same listener again cancels nothing.
     */
    public static synchronized void setCurrentListener(LoginCallback callback) {
        if (currentListener != callback && currentListener != null)
            currentListener.cancel();
        currentListener = callback;
    }

    public LoginCallback getCurrentListener() {
        return currentListener;
    }

    public void setManualLogin(boolean manual) {
        this.manualLogin = manual;
    }

    public boolean isManualLogin() {
        return this.manualLogin;
    }

    public void setAutoLoginEnabled(boolean value) {
        this.autoLoginEnabled = value;
    }

    public boolean isAutoLoginEnabled() {
        return this.autoLoginEnabled;
    }

    public void setLoginStateListener(LoginStateListener listener) {
        this.loginStateListener = listener;
    }

    public boolean isAuthServiceReady() {
        return authHelper.isReady();
    }

    /**
     * Builds manual, keep-alive params from the current fields and turns the raw JSON reply into a
     * LoginResult. A missing errno reads as -1, so it counts as failure. On success the current qt
     * and user name are kept for resetAuth and for the same-user check in login().
     */
    public void loginViaAppStore(LoginResultCallback callback) {
        com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams loginParams = buildLoginInfo(true, true, null, null);
        LoginCallback resultListener = new LoginCallback() {
            @Override
            public void onResult(JSONObject json) {
                LoginResult loginResult = new LoginResult();
                try {
                    int errno = json.optInt("errno", -1);
                    loginResult.setMessage(json.optString("errmsg", ""));
                    loginResult.setErrorNo(errno);
                    loginResult.setSuccess(0 == errno);
                    if (0 == errno) {
                        LoginLogic.this.savedQt = AccountInfo.getQt();
                        LoginLogic.this.lastUserName = userName;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                callback.onLoginResult(loginResult);
            }
        };

        boolean forceUseSdk = false;
        // Old app-store versions cannot take encrypted logins, so any type other than 1 goes
        // through the SDK instead; for example, appVersion 65 with type 4 forces the SDK, while
        // type 1 still uses the app store.
        if (ServiceConnector.appVersion < 70) {
            Logger.debug("Plugin.LoginLogic", "detect appstore not support encrypt! appver = " + ServiceConnector.appVersion);
            if (loginParams.getLoginType() != 1) {
                Logger.debug("Plugin.LoginLogic", "force use sdk!");
                forceUseSdk = true;
            }
        }
        authHelper.login(resultListener, loginParams, forceUseSdk, false);
    }

    /**
     * Puts the qt saved at the last app-store success back into AccountInfo, cancels the helper's
     * login with the given callback, and clears lastUserName so the next login() is not diverted
     * here again.
     */
    public void resetAuth(LoginCallback callback) {
        AccountInfo.setSavedQt(savedQt);
        authHelper.cancelLogin(callback);
        lastUserName = null;
    }

    /**
     * Order matters: the session is reset and the start time recorded before the callback becomes
     * current, which cancels any older attempt. The possible SDK override is decided before the
     * helper is called.
     */
    public void login(LoginCallback callback, final com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams params, boolean forceUseSdk) {
        if (intent != null)
            AccountInfo.setSocialShareDebug(intent.getBooleanExtra("social_share_debug", false));
        QHStatDo.event("360sdk_login_start", null);

        AccountInfo.resetSession();
        startTime = System.currentTimeMillis();
        setCurrentListener(callback);
        Logger.debug("Plugin.LoginLogic", "login method = ", params.getLoginType());
        Logger.debug("Plugin.LoginLogic", "login account = ", params.getAccount());
        if (params.getLoginType() == 4)
            Logger.debug("Plugin.LoginLogic", "login qt = ***");

        // Same rule as in loginViaAppStore, but it reads the app-store info held by authHelper and
        // applies only when the caller has not already forced the SDK.
        if (!forceUseSdk && authHelper.getAppStoreInfo() != null && !authHelper.getAppStoreInfo().supportsEncrypt) {
            Logger.debug("Plugin.LoginLogic", "detect appstore not support encrypt! appver = ", authHelper.getAppStoreInfo().appVersion);
            if (params.getLoginType() != 1) {
                Logger.debug("Plugin.LoginLogic", "force use sdk!");
                forceUseSdk = true;
            }
        }

        final boolean tmpForceUseSdk = forceUseSdk;

        final LoginCallback resultListener = new LoginCallback() {
            // Guards against a second reply for the same attempt: only the first is passed on, and
            // later ones are logged and dropped.
            private boolean returned = false;
            @Override
            public void onResult(JSONObject json) {
                Logger.debug("Plugin.LoginLogic", "login returned, returned before:", returned);
                if (returned)
                    return;
                returned = true;
                // Passes the caller's callback, not this wrapper, because isCurrentLogin compares
                // against the listener registered in setCurrentListener.
                onLoginReturn(params.getAccount(), json, callback);
            }
        };

        // Repeating the user of the last successful app-store login skips authHelper.login;
        // resetAuth runs with the wrapper, and any reply comes back through it.
        if (lastUserName != null && lastUserName.equals(userName)) {
            resetAuth(resultListener);
            return;
        }

        authHelper.login(resultListener, params, tmpForceUseSdk, true);
    }

    public synchronized void acquireLoginLock() {
        loginLock.acquire();
    }

    public synchronized void releaseLoginLock() {
        loginLock.release();
    }

    public synchronized boolean isLoginLocked() {
        return loginLock.isWaiting();
    }

    public synchronized boolean isLoginReady() {
        return loginReady;
    }

    private synchronized void setLoginReady(boolean value) {
        loginReady = value;
    }

    public synchronized boolean isLoginIdle() {
        return loginIdle;
    }

    private synchronized void setLoginIdle(boolean value) {
        loginIdle = value;
    }

    public boolean isLoginSucceeded() {
        return loginSucceeded;
    }

    /**
     * The firtLogin argument reaches showLoginTip as the appName used to fetch the FloatingTipView
     * instance, while the shown text is the account plus the user360 string.
     */
    public void loginWithUser(String account, String firtLogin) {
        String tipStr = StringRes.getString(StringRes.StringKey.user360);
        showLoginTip(account, tipStr, firtLogin);
    }

    /**
     * The connector is created once and reused. On connect, the binder becomes the helper's
     * AccountCallback, and the app-store service is stored only if the helper then reports itself
     * bound. A null name or binder reports false to the callback.
     */
    public void bindAuthService(final ControllerCallback callback) {
        if (null == serviceConnector)
            serviceConnector = new ServiceConnector(context);

        serviceConnector.bind(new ServiceConnector.ServiceListener() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (callback != null) callback.onDisconnected();
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service, AppStoreService appStoreService) {
                if (null != name && null != service) {
                    authHelper.setAccountCallback(AccountCallback.Stub.asInterface(service));
                    if (authHelper.isBound()) {
                        authHelper.setAppStoreService(appStoreService);
                    }
                    if (callback != null) callback.onBindResult(authHelper.isBound());
                } else {
                    if (callback != null) callback.onBindResult(false);
                }
            }
        });
    }

    /**
     * Dropping the connector makes the next bindAuthService create a fresh one. Any exception is
     * logged and swallowed, so unbinding never throws.
     */
    public void unbindAuthService() {
        try {
            if (null != serviceConnector) {
                serviceConnector.unbind();
                serviceConnector = null;
            }
            authHelper.setAccountCallback(null);
        } catch (Throwable e) {
            Logger.info("Plugin.LoginLogic", "", e);
        }
    }

    /**
     * Walks the array from the last entry to the first, skips empty and U360 names, and keeps a
     * single phone account, appended at the end. For example, if entries 1 and 3 are phone
     * accounts and 0 and 2 are not, the result is [users[2], users[0], users[1]]: entry 3 is
     * overwritten by entry 1 as the walk goes downward.
     */
    public LinkedList buildAccountList(String[] users) {
        LinkedList ret = new LinkedList();
        if (null == users) {
            return ret;
        }
        Logger.debug("Plugin.LoginLogic", "remote users: ");
        for (String s : users) {
            Logger.debug("Plugin.LoginLogic", s);
        }
        Logger.debug("Plugin.LoginLogic", "remote users end");

        String phone = null;
        if (users != null && users.length > 0) {
            for (int i = users.length - 1; i >= 0; i--) {
                if (TextUtils.isEmpty(users[i]))
                    continue;
                if (LoginUrlBuilder.isAccountU360(context, users[i])) {
                    // U360 accounts are left out of the list
                } else if (RequestParams.isPhoneAccount(context, users[i])) {
                    phone = users[i];
                } else {
                    ret.add(users[i]);
                }
            }
        }
        if (! TextUtils.isEmpty(phone)) {
            ret.add(phone);
            Logger.debug("Plugin.LoginLogic", "add phone account " + phone);
        }
        return ret;
    }
    
    /**
     * Persistence order matters: saveTokenAndAccount writes qid into data before caching the JSON,
     * and trimLoginResult then strips user and data.qid from that same object. The JSON handed to
     * the social initializer therefore lacks both fields.
     */
    public void onLoginSuccess(JSONObject json, String userName, String pwd, boolean isPwdChanged) {
        // The flag is the negation of the intent's is_in_sdk_call extra, which defaults to false,
        // so the flag defaults to true.
        UserSession.setSdkCallFlag(!intent.getBooleanExtra("is_in_sdk_call", false));
        Logger.debug("Plugin.LoginLogic", "onLoginSuccess Entry!");

        if (failedAccounts.contains(userName))
            failedAccounts.remove(userName);
        /** save cookie */
        saveCookie(json, userName);
        /** save username and pwd */
        saveUserNameAndPwd(userName, pwd, autoLogin, isPwdChanged);
        markAccountBound(userName);
        /** Save qt */
        saveQt(userName);
        /** Save token, Account and qt into account cache. */
        saveTokenAndAccount(json, userName);
        /** remove user and qid */
        trimLoginResult(json);

        LocalCache.setLoginFinished(context, true);
        // the social plug-in's init, which broadcasts the login's end ("action_login_finish")
        SocialInitializer.initFromLoginResult(context, json.toString());

        Logger.debug("Plugin.LoginLogic", "login cost = " + (System.currentTimeMillis() - startTime));
    }

    /**
     * A null result changes nothing. If the result has no data object, the last account and its
     * type are still stored but the access token is not, and the error is only logged.
     */
    private void saveCookie(JSONObject json, String userName){
        if (null == json)
            return;
        AccountInfo.setLastAccount(userName);
        AccountInfo.setAccountType(AccountUtils.getAccountType(userName));
        try {
            JSONObject data = json.getJSONObject("data");
            AccountInfo.setAccessToken(data.optString("access_token", ""));
        } catch (Throwable e) {
            Logger.info("Plugin.LoginLogic", "save cookie data error! ", e);
        }
    }

    /**
     * Clears only per-attempt state: the current listener is cancelled and any pending guide check
     * stops. failedAccounts, lastUserName, pendingLoginName and the account manager survive.
     */
    public void resetLoginState() {
        Logger.debug("Plugin.LoginLogic", "resetLoginState Entry!");
        setCurrentListener(null);
        loginType = 0;
        tokenParams = null;
        hasTokenParam = false;

        autoLogin = false;
        userName = null;
        password = null;
        qt = null;
        extraData = null;

        setLoginReady(true);
        setLoginIdle(true);
        cancelPendingCheck();
        loginSucceeded = false;
        loginLock.reset();

        authHelper.reset();
    }

    /**
     * The captcha session and code are set only when the session is non-empty. The qt and extra data
     * are set only when non-empty, so empty strings never override the defaults held in LoginInfo.
     */
    public com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams buildLoginInfo(boolean isManualLogin, boolean keepAlive, String captchaSession, String captchaCode) {
        com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams info = new com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams();
        info.setManual(isManualLogin);
        if (!TextUtils.isEmpty(captchaSession)) {
            info.setSc(captchaSession);
            info.setUc(captchaCode);
        }

        info.setPassword(password);
        info.setAutoLoginFlag(keepAlive);
        info.setUserName(userName);
        info.setLoginType(loginType);

        // The token and new password come only from tokenParams; without it they are left unset.
        if (null != tokenParams) {
            info.setQToken(tokenParams.getToken());
            info.setNewPassword(tokenParams.getNewPassword());
        }
        if (!TextUtils.isEmpty(qt)) {
            info.setQt(qt);
        }
        if (!TextUtils.isEmpty(extraData))
            info.setExtraData(extraData);
        return info;
    }

    /**
     * True only when the manager holds at least one account name and no last-login account is
     * stored in LocalCache.
     */
    public boolean canAutoLoginFromCache() {
        if (null == accountManager) {
            return false;
        }
        return  accountManager.getAccountNames() != null && accountManager.getAccountNames().length > 0
                && TextUtils.isEmpty(LocalCache.getLastLoginAccount(context));
    }

    /**
     * Requires a bound service, a current saved account still held by the manager, and its
     * auto-login flag. With isUseService false this only probes; with true it also selects type 1
     * and that user.
     */
    public boolean checkAutoLoginByAccountService(boolean isUseService) {
        Logger.debug("Plugin.LoginLogic", "checkAutoLoginByAccountService entry!: ", isUseService);
        if (authHelper.isBound()) {
            SavedAccount sa = accountManager.getCurrentAccount();
            if (sa != null && accountManager.hasAccount(sa.getUserName())) {
                if (sa.isAutoLogin()) {
                    Logger.debug("Plugin.LoginLogic", "should auto login detect can login by service!");
                    if (isUseService) {
                        setLoginType(1);
                        setUserName(sa.getUserName());
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A saved password of exactly 32 characters selects type 2 without looking at qt. Any other
     * password, or none, falls back to the cached qt and type 4. For example, a 3-character
     * password with a cached qt returns true and, with isUseCache, sets type 4 if no type was
     * chosen yet. With isUseCache, a positive result also sets the user name and clears autoLogin.
     */
    public boolean canAutoLoginBySdkSelf(boolean isUseCache) {
        Logger.debug("Plugin.LoginLogic", "canAutoLoginBySdkSelf Entry! ", isUseCache);
        boolean ret = false;
        SavedAccount sa = accountManager.getCurrentAccount();

        if (null != sa) {
            String userName = sa.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                String pwd = sa.getPassword();
                if (TextUtils.isEmpty(pwd) || pwd.length() != 32) {
                    String qt = AccountCache.getInstance(context).getCachedQt(userName);
                    if (!TextUtils.isEmpty(qt)) {
                        ret = true;
                        if (isUseCache) {
                            setQt(qt);
                            if (0 == getLoginType())
                                setLoginType(4);
                        }
                        Logger.debug("Plugin.LoginLogic", "detect can auto login by cached qt!");
                    }
                } else {
                    Logger.debug("Plugin.LoginLogic", "detect can auto login by username and pwd!");
                    ret = true;
                    if (0 == getLoginType() && isUseCache) {
                        setLoginType(2);
                    }
                }
                if (ret && isUseCache) {
                    setUserName(userName);
                    setAutoLogin(false);
                }
            }
        }
        return ret;
    }
    
    public void setAccountCallback(AccountCallback callback) {
        authHelper.setAccountCallback(callback);
    }
    
    public AccountCallback getAuthService() {
        return authHelper.getAccountCallback();
    }

    public void setCallback(AccountServiceListener callback) {
        authHelper.setServiceListener(callback);
    }

    public void bindRemoveUserCallback(RemoveUserCallback callback, String account) {
        authHelper.bindRemoveUserCallback(callback, account);
    }
    
    /**
     * Whichever branch runs, the stored password is the literal "auto"; the pwd argument is only
     * logged in masked form.
     */
    private void saveUserNameAndPwd(String userName, String pwd, boolean isManualLogin, boolean isPwdChanged) {
        Logger.debug("Plugin.LoginLogic", "saveUserNameAndPwd Entry!");
        Logger.debug("Plugin.LoginLogic", "userName = " + userName);
        Logger.debug("Plugin.LoginLogic", "pwd = ***");
        Logger.debug("Plugin.LoginLogic", "isManualLogin = " + isManualLogin);
        Logger.debug("Plugin.LoginLogic", "isPwdChanged = " + isPwdChanged);
        Logger.debug("Plugin.LoginLogic", "logintype = " + loginType);

        SavedAccount account = accountManager.findAccount(userName);
        if (2 == loginType || (account != null && account.isRemember())) {
            String convertedPwd = "auto";
            Logger.debug("Plugin.LoginLogic", "convertedPwd = " + convertedPwd);
            accountManager.saveAccount(userName, convertedPwd);
        } else {
            accountManager.saveAccount(userName, "auto");
        }
    }

    private void markAccountBound(String account){
        LocalCache.saveMarkedAccount(context, account);
        LocalCache.setPluginBoolean(context, "gamecenter_sdk_plugin_key_excute_bind", true);
    }

    /**
     * Stores the qt for this account only when a token parameter was flagged and AccountInfo holds
     * a non-empty qt.
     */
    private void saveQt(String userName){
        if (hasTokenParam) {
            if (tokenParams != null) {
                Logger.debug("Plugin.LoginLogic", "Token param have data");
            }
            String qt = AccountInfo.getQt();
            if (!TextUtils.isEmpty(qt)) {
                Logger.debug("Plugin.LoginLogic", "save qt: ***");
                RequestParams.saveQtForAccount(context, userName);
            }
        }
    }

    /**
     * A null tip shows nothing.
     */
    private void showLoginTip(String loginTip, String middleTip, String appName) {
        if (null != loginTip)
            FloatingTipView.getInstance(context, appName).show(loginTip, middleTip);
    }

    /**
     * Caches the account only when the token, the serialized JSON, the user name and the current
     * qt are all non-empty. A missing data object or access_token leaves the token null, so
     * nothing is cached. The qid is put into data before serializing, so the cached JSON includes
     * it.
     */
    private void saveTokenAndAccount(JSONObject res, String userName) {
        Logger.debug("Plugin.LoginLogic", "saveTokenAccountAndQT Entry! account: " + userName);
        String token = null;
        String jsonStr = null;
        AccountCache cache = AccountCache.getInstance(context);
        if (null == cache) {
            return;
        }
        String qt = AccountInfo.getQt();
        try {
            JSONObject json = res.getJSONObject("data");
            token = json.getString("access_token");
            json.put("qid", AccountInfo.getQid());
            jsonStr = res.toString();
        } catch (Exception e) {
            Logger.info("Plugin.LoginLogic", "saveTokenAccountAndQT Exception!", e);
        }
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(jsonStr) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(qt)) {
            cache.saveAccount(userName, token, qt, jsonStr);
            AccountInfo.setAccessToken(token);
        }
    }

    /**
     * Edits the object in place, so the caller's JSON loses the top-level user and data.qid;
     * errors are ignored.
     */
    private void trimLoginResult(JSONObject result) {
        Logger.debug("Plugin.LoginLogic", "trimLoginResult");
        if (result != null) {
            try {
                if (result.has("user"))
                    result.remove("user");
                JSONObject json = result.optJSONObject("data");
                if (json != null && json.has("qid"))
                    json.remove("qid");
            } catch (Exception e) {
            }
        }
    }

    /**
     * If a thread is waiting on the login lock, a new thread notifies the waiters and then posts
     * the handling back through a Handler built on the calling thread, whose Looper it needs.
     * Otherwise the result is handled at once, and the idle flag is also cleared first.
     */
    private void onLoginReturn(final String userName, final JSONObject res, final LoginCallback callback) {
        Logger.debug("Plugin.LoginLogic", "onLoginReturn res = ", res == null ? null : Integer.valueOf(res.optInt("errno", -1)));
        final Handler handler = new Handler();
        if (loginLock.isWaiting()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loginLock.notifyWaiters();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setLoginReady(false);
                            LoginLogic.this.handleLoginResult(userName, res, callback);
                        }
                    });
                }
            }).start();
        } else {
            setLoginReady(false);
            setLoginIdle(false);
            handleLoginResult(userName, res, callback);
        }
    }

    /**
     * Stale results, from a cancelled or replaced listener, are dropped before anything is saved.
     * Success then takes one of three paths: the pending-name dispatch, the guide flow when
     * guideTask is nonzero, or direct delivery. Failure always takes direct delivery, after
     * optionally blanking the cached qt and recording the account as failed.
     */
    public void handleLoginResult(final String userName, final JSONObject res, final LoginCallback callback) {
        if (! isCurrentLogin(callback)) {
            return;
        }
        LocalCache.saveMarkedAccount(context, userName);
        saveCookie(res, userName);

        boolean noGuide = intent.getBooleanExtra("hide_guide", false);
        int guideTask = computeGuideFlag(noGuide);

        int errno = res.optInt("errno", -1);
        if (errno != 0) {
            if (authHelper.shouldClearCache()) {
                AccountCache.getInstance(context).setCachedQt(userName, "");
            }
            if (authHelper.shouldRecordFailure()) {
                if (! failedAccounts.contains(userName)) {
                    failedAccounts.add(userName);
                }
            }
        }
        boolean hasDispatched = false;
        if (0 == errno) {
            if (! TextUtils.isEmpty(pendingLoginName) && pendingLoginName.equals(userName)) {
                hasDispatched = true;
                Intent data = new Intent();
                data.putExtra("is_in_sdk_call", true);
                data.putExtra("function_code", 269);
                boolean screenOrientable = intent.getBooleanExtra("screen_orientation", true);
                data.putExtra("screen_orientation", screenOrientable);
                data.putExtra("login_name", userName);
                // The caller's callback fires only after the dispatcher finishes, and the welcome
                // tip is shown just before it.
                RequestParams.dispatch(context, data, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String ret) {
                        showWelcomeIfNeeded(userName, res);
                        callback.onResult(res);
                    }
                });
                pendingLoginName = null;
            } else if (false == noGuide && guideTask != 0) {
                hasDispatched = true;
                startGuideFlow(userName, callback, res, guideTask);
            }
        }
        // Direct delivery resets the session first on failure, so no partial session remains when
        // the caller sees the error.
        if (! hasDispatched) {
            setLoginIdle(false);
            if (errno != 0) {
                AccountInfo.resetSession();
            }
            showWelcomeIfNeeded(userName, res);
            callback.onResult(res);
        }
        // Stats and time cost are recorded on every path that passed the current-login check, even
        // when delivery happens later through the dispatcher or the guide task.
        statOnLoginReturn(userName, res);
        long loginCost = System.currentTimeMillis() - startTime;
        StatReporter.saveLoginTimeCost(context, loginCost);
    }

    /**
     * Starts from a full reset. Service login (type 1) is chosen if the service is bound, the
     * account has not failed before and the manager holds it. A cached qt is always set but
     * selects type 4 only if no type was chosen. For example, a bound service with the account in
     * failedAccounts and a cached qt gives type 4. Returns true, with the user name set, whenever
     * some type was picked.
     */
    public boolean loginByCachedAccount(String account) {
        if (TextUtils.isEmpty(account))
            return false;

        resetLoginState();

        try {
            if (null != authHelper && authHelper.isBound()) {
                if (! failedAccounts.contains(account) && accountManager.hasAccount(account)) {
                    setLoginType(1);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String qt = AccountCache.getInstance(context).getCachedQt(account);
        if (!TextUtils.isEmpty(qt)) {
            setQt(qt);
            if (0 == getLoginType())
                setLoginType(4);
        }
        if (0 != getLoginType()) {
            setUserName(account);
            return true;
        }
        return false;
    }

    private void startGuideFlow(final String userName, final LoginCallback callback, final JSONObject res, int guideFlag) {
        new LoginTask(context, isManualLogin(), isAutoLoginEnabled(), guideFlag).start(userName, createCheckCallback(callback, res, userName));
    }

    private void cancelPendingCheck() {
        if (null != checkCallback) {
            checkCallback.cancel();
        }
    }

    /**
     * Only one check may be outstanding, so any earlier one is cancelled before a new one is made.
     * The called flag makes the welcome tip appear once across check and onCheckResult.
     * onCheckResult delivers the original login result res, not the json it receives.
     */
    private CheckCallback createCheckCallback(final LoginCallback callback, final JSONObject res, final String userName) {
        if (null != checkCallback) {
            checkCallback.cancel();
            checkCallback = null;
        }
        checkCallback = new CheckCallback() {
            private boolean finished = false;
            boolean called = false;

            @Override
            public boolean check() {
                if (! isCurrentLogin(callback)) {
                    return false;
                }
                setLoginIdle(false);
                if (false == called) {
                    showWelcomeIfNeeded(userName, res);
                    called = true;
                }
                if (null != loginStateListener) {
                    loginStateListener.onStateChanged();
                }
                return true;
            }

            @Override
            public void onCheckResult(JSONObject json) {
                if (! isCurrentLogin(callback)) {
                    return;
                }
                if (false == called) {
                    showWelcomeIfNeeded(userName, res);
                    called = true;
                }
                callback.onResult(res);
            }

            @Override
            public void cancel() {
                finished = true;
            }
        };
        return checkCallback;
    }

    /**
     * Account type 1 is reported as mail, 2 as phone and anything else as user_name. Error number
     * and message are added only on failure. This also sets loginSucceeded, so isLoginSucceeded
     * reflects the last handled result.
     */
    private void statOnLoginReturn(String username, JSONObject res) {
        int errno = -1;
        String errMsg = "";
        try {
            errno = res.optInt("errno", -1);
            errMsg = res.optString("errmsg", "");
            errMsg = LoginUrlBuilder.getLoginErrorMessage(errno, errMsg);
        } catch (Exception e) {
            TraceLogger.error("Plugin.LoginLogic", "statOnLoginReturn Error!", e);
        }
        HashMap data = new HashMap();
        data.put("login_is_auto", autoLogin ? "false" : "true");
        String type;
        int at = AccountUtils.getAccountType(username);
        if (1 == at) {
            type = "mail";
        } else if (2 == at) {
            type = "phone";
        } else {
            type = "user_name";
        }
        data.put("login_account_type", type);
        if (errno != 0) {
            data.put("login_error_msg", errMsg);
            data.put("login_error_no", errno + "");
        }
        loginSucceeded = (errno == 0);
        QHStatDo.event(errno == 0 ? "360sdk_login_success" : "360sdk_login_failed", data);
    }

    /**
     * Shows the tip only for a successful result, and only when autoLogin is set or the intent has
     * autologin_noui, unless hide_wellcom is true.
     */
    private void showWelcomeIfNeeded(String username, JSONObject res) {
        if (null == res)
            return;
        try {
            if (0 != res.optInt("errno", -1)) {
                Logger.debug("Plugin.LoginLogic", "login error return!");
                return;
            }
        } catch (Exception e) {
            Logger.info("Plugin.LoginLogic", "check show wellcome error!", e);
            return;
        }

        if (autoLogin || intent.getBooleanExtra("autologin_noui", false)) {
            if (false == intent.getBooleanExtra("hide_wellcom", false)) {
                Logger.debug("Plugin.LoginLogic", "show Wellcome UI!");
                loginWithUser(username, null);
            }
        }
    }

    /**
     * A suppressed guide gives 0, and a missing guide_flg extra gives 2. Otherwise the extra's
     * value is used, with flag 2 cleared when the user refused binding or the current qid is
     * already marked bound. For example, guide_flg with flag 2 set and binding refused returns the
     * value without flag 2.
     */
    private int computeGuideFlag(boolean noGuide) {
        if (noGuide)
            return 0;
        if (! intent.hasExtra("guide_flg"))
            return 2;

        int ret = intent.getIntExtra("guide_flg", 0);
        if (RequestParams.hasFlag(ret, 2)) {
            boolean isRefused = BindUtils.isRefuseBind(context);
            boolean isBinded = BindUtils.isFlagSet(context, AccountInfo.getQid());
            if (isRefused || isBinded) {
                ret = RequestParams.clearFlag(ret, 2);
            }
        }
        return ret;
    }

    /**
     * Compares by identity, so only the callback registered by the latest login() passes, and only
     * while it is not cancelled.
     */
    private boolean isCurrentLogin(LoginCallback callback) {
        if (null == currentListener || currentListener.isCancelled()) {
            Logger.debug("Plugin.LoginLogic", "current login listener is invalid");
            return false;
        }
        if (currentListener != callback) {
            Logger.debug("Plugin.LoginLogic", "current login is a new one");
            return false;
        }
        return true;
    }

    public interface LoginResultCallback {
        void onLoginResult(LoginResult result);
    }

    /**
     * Carries the token and new password that buildLoginInfo copies into the login request.
     */
    public static class LoginParams {
        private String account = null;
        private String token = null;
        private String newPassword = null;

        public LoginParams(String account, String token, String newPassword) {
            this.account = account;
            this.token = token;
            this.newPassword = newPassword;
        }

        public String getToken() {
            return token;
        }

        public String getNewPassword() {
            return newPassword;
        }
    }

    /**
     * Notified from the guide check each time it confirms the current login is still active.
     */
    public interface LoginStateListener {
        void onStateChanged();
    }
}
