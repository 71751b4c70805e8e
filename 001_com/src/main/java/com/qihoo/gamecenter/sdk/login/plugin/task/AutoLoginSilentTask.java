/*
 * Tries to log the user in with no UI and reports the outcome to the dispatcher callback. dispatch
 * stores the intent and callback, resets account and login state, and may fail at once when
 * offline support is asked for and there is no network; otherwise it binds the auth service. When
 * the service connects, the task registers itself as listener. When the remote user list arrives,
 * it builds the account manager and, on the handler's thread, decides whether to log in. A result
 * with errno 0 is saved and passed on; any other outcome either opens the login screen or returns
 * a fixed JSON string.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.sms.AccountServiceListener;
import com.qihoo.gamecenter.sdk.login.plugin.sms.ControllerCallback;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginLogic;

import java.util.LinkedList;

import org.json.JSONObject;

public class AutoLoginSilentTask implements
        PluginDispatcher.DispatcherListener, ControllerCallback,
        AccountServiceListener {
    private static final String TAG = "Plugin.AutoLoginSilentTask";

    private Context context;
    private Intent requestIntent;
    private IDispatcherCallback callback;
    LoginLogic loginHelper;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the task. trySilentLogin and every callback delivery run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Set in dispatch and read only for elapsed-time log lines.
     */
    private long startTime = 0;

    public AutoLoginSilentTask(Context context) {
        this.context = context;
    }

    @Override
    public void dispatch(Context context, Intent requestIntent,
                      IDispatcherCallback callback) {
        Logger.log(TAG, "run Entry!");
        AccountInfo.setAutoLoginMode(true);
        UserSession.setIsAutoLogin(true);
        // Writes to the caller's own intent, which is also handed to LoginLogic and later cloned
        // on the failure path.
        requestIntent.putExtra("response_type", "token");
        startTime = System.currentTimeMillis();
        this.requestIntent = requestIntent;
        this.callback = callback;

        loginHelper = new LoginLogic(this.context, this.requestIntent);

        // The manual-login flag comes from the "screen_orientation" extra and defaults to true
        // when the extra is absent.
        loginHelper.setManualLogin(requestIntent.getBooleanExtra(
                "screen_orientation", true));

        loginHelper.setAutoLoginEnabled(false);
        loginHelper.resetLoginState();
        AccountInfo.resetState();

        // The network is checked up front only when the intent asks for offline support; otherwise
        // binding goes ahead even without a network.
        boolean supportOffline = requestIntent.getBooleanExtra("support_offline", false);
        AccountInfo.setSupportOffline(supportOffline);
        if (AccountInfo.isOfflineSupported()) {
            AccountInfo.setNetworkCheck(true);
            if (!RequestParams.isNetworkAvailable(this.context)) {
                Logger.log(TAG, "net work is not OK!");
                // requestIntent and callback are already stored, so the failure path can read the
                // extras and reach the caller; the return skips binding the service.
                onSilentLoginFailed(null);

                return;
            }
        }

        // Work continues asynchronously in onServiceConnected once the bind completes.
        loginHelper.bindAuthService(this);
    }

    @Override
    public void onServiceConnected(boolean success) {
        // The success flag is not checked; the user-list step runs even when the service reference
        // is null.
        Logger.log(TAG, "service interface ", null == loginHelper
                .getAuthService() ? "null!" : "getted!");

        fetchRemoteUserList(this);
    }

    @Override
    public void onAccountServiceDisconnected() {
        Logger.log(TAG, "onAccountSvcDisConnected Entry!");
    }

    /**
     * Only registers the listener on LoginLogic; the list arrives later through
     * onRemoteUserListReady.
     */
    private void fetchRemoteUserList(AccountServiceListener callback) {
        Logger.log(TAG, "fetchRemoteUserList Entry!");
        loginHelper.setCallback(callback);
    }

    @Override
    public void onRemoteUserListReady(String[] remoteUserInfoArr) {
        LinkedList accountList = loginHelper
                .buildAccountList(remoteUserInfoArr);

        loginHelper.initAccountManager(accountList);

        // Posted rather than called directly, so the login decision and everything after it run on
        // the handler's thread, not on the thread that delivered the list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                trySilentLogin();
            }
        });
    }

    /**
     * With a null callback nothing is posted, so no result is delivered and unbindAuthService is
     * not reached from here.
     */
    private void notifyFinished(final String result) {
        if (null != callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished(result);
                    loginHelper.unbindAuthService();
                    Logger.log(TAG,
                            new Object[]{"total cost = " + (System.currentTimeMillis() - startTime)});
                }
            });
        }
    }

    /**
     * prepareAutoLogin returning false counts as failure, so the caller still gets either the
     * login screen or the fixed result.
     */
    private void trySilentLogin() {
        boolean isNeedAutoLogin = prepareAutoLogin();
        if (isNeedAutoLogin) {
            startLogin();
        } else {
            onSilentLoginFailed(null);
        }
    }

    private void startLogin() {
        LoginCallback loginCallback = new LoginCallback() {
            @Override
            public void onLoginResult(JSONObject jo) {
                handleLoginResult(jo);
            }
        };
        LoginParams loginparams = this.loginHelper.buildLoginInfo(true, true, null, null);
        this.loginHelper.login(loginCallback, loginparams, false);

    }

    /**
     * Returns false when canAutoLoginFromCache is true, which sends trySilentLogin to the failure
     * path. Otherwise it runs the account-service check and then the SDK check, and a login type
     * other than 0 means a network login is started.
     */
    private boolean prepareAutoLogin() {
        boolean canAutoLoginFromCache = this.loginHelper
                .canAutoLoginFromCache();
        if (canAutoLoginFromCache) {
            return false;
        }

        this.loginHelper.checkAutoLoginByAccountService(true);
        this.loginHelper.canAutoLoginBySdkSelf(true);

        return this.loginHelper.getLoginType() != 0;
    }

    /**
     * resetLoginState runs after both success and failure, so the LoginLogic state is cleared
     * whatever the outcome.
     */
    private void handleLoginResult(JSONObject jo) {
        Logger.log(TAG, "onLoginFinished Entry!");
        Logger.log(TAG, "return data = " + (null != jo ? jo.toString() : "null"));
        boolean saveRes = saveLoginResult(jo);
        if (saveRes) {
            // The network-check flag is cleared only after a login that was actually saved.
            AccountInfo.setNetworkCheck(false);
            onSilentLoginSuccess(jo);
        } else {
            onSilentLoginFailed(jo);
        }
        this.loginHelper.resetLoginState();
    }

    /**
     * Returns true only when jo is non-null, its errno is 0 (a missing errno defaults to -1) and
     * onLoginSuccess finishes without throwing. An exception is logged and leaves the result
     * false.
     */
    private boolean saveLoginResult(JSONObject jo) {
        boolean hasLogined = false;
        Logger.log(TAG, "return data = " + (null != jo ? jo.toString() : "null"));

        try {
            if (null != jo) {
                int errno = jo.optInt("errno", -1);
                String errorMessage = jo.optString("errmsg", null);
                if (errno == 0) {
                    String userName = this.loginHelper.getUserName();
                    this.loginHelper.onLoginSuccess(jo, userName, "auto", false);
                    hasLogined = true;
                } else {
                    hasLogined = false;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "doOnWeiboLoginFine Exception!", e);
        }
        return hasLogined;
    }

    /**
     * jo is ignored. In offline mode the result has errno 1 and mode "offline"; otherwise it has
     * errno -1. Both carry an empty access_token.
     */
    private void returnFakeResult(JSONObject jo) {
        String fakeResult;
        if (AccountInfo.isOfflineMode()) {
            fakeResult = "{\"data\":{\"mode\":\"offline\", \"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":1}";
        } else {
            fakeResult = "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":-1}";
        }
        notifyFinished(fakeResult);
        // notifyFinished only posts the delivery, so this elapsed time is logged before the
        // callback runs.
        Logger.log(TAG, "total cost = " + (System.currentTimeMillis() - startTime));
    }

    /**
     * When the "show_dlg_on_failed_autologin" extra is true, the login flow is launched with the
     * same callback, and this task does not call notifyFinished itself. Otherwise the fixed result
     * is returned.
     */
    private void onSilentLoginFailed(JSONObject jo) {
        Logger.log(TAG, "onSilentAutoLoginFailed Entry! jo = ", jo);

        boolean showWhenAutoLoginFailed = requestIntent.getBooleanExtra(
                "show_dlg_on_failed_autologin", false);

        if (showWhenAutoLoginFailed) {
            // Works on a clone, so adding function_code and try_auto_login does not change the
            // stored request intent.
            Intent loginIntent = (Intent) requestIntent.clone();
            loginIntent.putExtra("function_code", 257);
            loginIntent.putExtra("try_auto_login", false);

            RequestParams.launchLogin(context, loginIntent, callback);

        } else {
            returnFakeResult(jo);
        }
    }

    private void onSilentLoginSuccess(JSONObject jo) {
        Logger.log(TAG, "onSilentAutoLoginSuccess Entry! jo = ", jo);

        // jo is non-null here, because this path is reached only after saveLoginResult returned
        // true.
        notifyFinished(jo.toString());
    }
}
