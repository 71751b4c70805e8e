/*
 * Runs an activation-code gate as a plugin page. run() reads the orientation from the launching
 * intent and installs an inner control on the host activity; when that control is created it
 * builds a content layout with a loading overlay and starts checkActivationState. The status check
 * asks the server whether the current user is activated: if so it reports true and finishes, on
 * error it offers cancel or retry, and otherwise fetchConfig loads an optional heading and web
 * link and shows a code input view. Submitting a code sends it through the same signed request,
 * and success reports true and finishes. Each network step runs in a fresh AsyncTask and updates
 * the UI in onPostExecute, and every result goes through notifyResult, where mNotified lets only
 * the first one reach the host.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.view.ActivationCodeInputView;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams.RequestParam;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The dispatcher hands this runnable a host activity, and the fields below are shared by run(),
 * the inner control and the async tasks.
 */
public class ActivationCodeLayer implements PluginDispatcher.ActivityRunnable
{
    /**
     * mActivity is the same object as the ActivityControl given to run(). It is later cast to
     * ActivityControlHost, so the host has to be an Activity, an ActivityControl and an
     * ActivityControlHost at once.
     */
    private Activity mActivity;
    private Intent mIntent;
    /**
     * mProgress and mContentLayout are only set in onCreateControl, which is why showLoading and
     * hideLoading check mProgress for null.
     */
    private ManualLoginProgress mProgress;
    private ResizeRelativeLayout mContentLayout;
    /**
     * mDialog is created lazily by showDialog and then reused. Its visibility is the only record
     * of whether a dialog is open.
     */
    private WhiteDialogViewWithShade mDialog = null;
    /**
     * mInputView is only created once fetchConfig's request has finished, whether it succeeded or
     * failed.
     */
    private ActivationCodeInputView mInputView;
    /**
     * mNotified stays false until the first notifyResult. After a success, finish() leads to
     * onDestroyControl calling notifyResult(false), and this flag drops that second report.
     */
    private boolean mNotified = false;

    public ActivationCodeLayer()
    {
    }

    @Override
    public void run(ActivityControl ctrl, Intent intent)
    {
        mIntent = intent;
        mActivity = (Activity) ctrl;

        Logger.debug("ActivationCodeLayer", "保存数据");
        // A missing extra defaults to portrait. requestWindowFeature has to come before
        // setContentView, which runs later in onCreateControl.
        boolean mIsPortrait = mIntent.getBooleanExtra("screen_orientation", true);
        RequestParams.setScreenOrientation(mIsPortrait, mActivity);
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Logger.debug("ActivationCodeLayer", "设置横竖屏");
        try
        {
            // If the activity is not an ActivityControlHost, the cast throws and the exception is
            // only logged, so no activation control is installed.
            ActivityControlHost acthost = (ActivityControlHost) mActivity;
            acthost.setActivityControl(new ActivationControl((ActivityControl) mActivity));
        }
        catch (Exception e)
        {
            Logger.error("ActivationCodeLayer", "set control in run error!", e);
        }
    }
    
    /**
     * ActivationControl receives the host's lifecycle and back-press callbacks and builds the view
     * tree on creation.
     */
    private class ActivationControl extends BaseActivityControl
    {
        public ActivationControl(ActivityControl ctrl)
        {
            super(ctrl);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState)
        {
            super.onCreateControl(savedInstanceState);

            // This full-screen layout is the root for everything else: the progress overlay, the
            // retry dialog and the scroll view holding the input view are all added to it as
            // children.
            mContentLayout = new ResizeRelativeLayout(mActivity);
            LayoutParams lp_content = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mContentLayout.setLayoutParams(lp_content);

            // loading
            mProgress = new ManualLoginProgress(mActivity, null);
            mContentLayout.addView(mProgress);
            mProgress.hide();

            mActivity.setContentView(mContentLayout);

            // The check starts only after setContentView, so mProgress already exists when
            // showLoading runs.
            checkActivationState();
        }

        @Override
        public void onDestroyControl()
        {
            // This runs on every teardown, including back-press exits: a page closed with no
            // result reports false.
            notifyResult(false);
            super.onDestroyControl();
        }

        @Override
        public void onBackPressedControl()
        {
            // While the loading overlay is showing, back presses are swallowed and the page cannot
            // be left in the middle of a request.
            if (mProgress != null && mProgress.isShowing())
            {
                return;
            }
            // An open dialog handles the back press itself. The default handling only runs when no
            // dialog is visible.
            if (isDialogShowing())
            {
                mDialog.onBackPressed();
            }
            else
            {
                super.onBackPressedControl();
            }
        }

    }
    
    /**
     * Builds the signed URL for both the status check (code null) and a submission (code set); the
     * two differ only in the invitecode header. The same sign_key has to be passed to fetchResult
     * afterwards.
     */
    private String buildInviteUrl(String sign_key, String code)
    {
        String url = "https://api.gamebox.360.cn/10/user/chkinvitecode?";
        
        List<RequestParam> paramList = new ArrayList<RequestParams.RequestParam>();

        String appid = DisplayUtil.getAppId(mActivity);
        // A fresh nonce is generated on every call, so each request URL is different.
        String nonce = RequestParams.generateNonce();
        paramList.add(new RequestParam("appid", appid));
        paramList.add(new RequestParam("nonce", nonce));

        // access_token and sdkver are always sent; invitecode is added below only when a code is
        // given.
        List<RequestParam> headerList = new ArrayList<RequestParams.RequestParam>();

        String access_token = AccountInfo.getAccessToken();
        headerList.add(new RequestParam("access_token", access_token));

        String sdkver = RequestParams.getSdkVersion();
        headerList.add(new RequestParam("sdkver", sdkver));
        
        // checkActivationState passes null here, so its request carries no invitecode entry.
        if(!TextUtils.isEmpty(code))
        {
            headerList.add(new RequestParam("invitecode", code));
            Logger.debug("ActivationCodeLayer", "invitecode: ", code);
        }

        String result = RequestParams.buildUrl(url, paramList, headerList, headerList,
                sign_key);

        Logger.debug("ActivationCodeLayer", "appid: ", appid);
        Logger.debug("ActivationCodeLayer", "nonce: ", nonce);
        Logger.debug("ActivationCodeLayer", "sdkver: ", sdkver);
        Logger.debug("ActivationCodeLayer", "url: ", result);

        return result;
    }
    
    private void checkActivationState()
    {
        // The overlay stays up until onPostExecute, so back presses are ignored during the check.
        showLoading("正在检查激活状态...");
        new AsyncTask<Void, Void, String>()
        {
            private boolean activated = false;
            // hasError starts true and is cleared only when errno is 0. No network, a non-zero or
            // missing errno, or any exception all leave it true, which leads to the retry dialog.
            private boolean hasError = true;
            
            @Override
            protected String doInBackground(Void... params)
            {
                String errmsg;
                // Without a network connection the method returns the network message and sends no
                // request.
                if (!RequestParams.isNetworkConnected(mActivity))
                {
                    errmsg = StringRes
                            .getString(StringRes.StringKey.network_not_connected);
                    return errmsg;
                }
                
                try
                {
                    String sign_key = RequestParams.generateSignKey();
                    String url = buildInviteUrl(sign_key, null);
                    String res = HttpServerAgent.fetchResult(mActivity, url, sign_key);
                    Logger.debug("ActivationCodeLayer", "res: ", res);
                    try {
                        JSONObject json = new JSONObject(res);
                        // A missing errno reads as -1 and counts as an error. The server's errmsg
                        // is kept so the dialog can show it.
                        int errno = json.optInt("errno", -1);
                        errmsg = json.optString("errmsg", "");
                        if(0 == errno)
                        {
                            json = json.getJSONObject("data");
                            int result = json.optInt("result", 0);
                            // Only result 1 means activated, and that state is saved under the
                            // current user id. Any other value, including a missing one (read as
                            // 0), is treated as not yet activated.
                            if(1 == result)
                            {
                                activated = true;
                                ActivationState.setActivated(mActivity, AccountInfo.getUserId(), true);
                            }
                            hasError = false;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Logger.error("ActivationCodeLayer", "parse server ret error: ", t);
                        errmsg = "解析服务器返回结果异常："
                                + t.getLocalizedMessage();
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    Logger.error("ActivationCodeLayer", "checkUserActivationState error: ", e);
                    errmsg = "请求发生异常： " + e.getLocalizedMessage();
                }
                return errmsg;
            }

            @Override
            protected void onPostExecute(String errmsg)
            {
                hideLoading();

                if (hasError)
                {
                    // The dialog text is a failure prefix followed by either errmsg or an
                    // unknown-error fallback when errmsg is empty.
                    errmsg = "请求失败："
                            + (TextUtils.isEmpty(errmsg) ? "未知错误" : errmsg);
                    showDialog(errmsg, "取消", "重试", new DialogListener()
                    {
                        @Override
                        public void onLeftButtonClick()
                        {
                            // cancel
                            notifyResult(false);
                            mActivity.finish();
                        }

                        @Override
                        public void onRightButtonClick()
                        {
                            // retry
                            hideDialog();
                            // Retry hides the dialog and reruns the whole check. Each call builds
                            // a new AsyncTask, because one instance can only be executed once.
                            checkActivationState();
                        }

                        @Override
                        public void onClose()
                        {
                            // close
                            hideDialog();
                            notifyResult(false);
                            mActivity.finish();
                        }
                    });
                }
                else
                {
                    if(activated)
                    {
                        // notifyResult(true) runs before finish(), so the false that teardown
                        // reports later is ignored.
                        notifyResult(true);
                        mActivity.finish();
                    }
                    else
                    {
                        // need activation
                        fetchConfig();
                    }
                }
            }
        }.execute();
    }
    
    /**
     * Loads an optional heading and web link and then always shows the input view. Any failure is
     * only logged, and the view is shown without a heading.
     */
    public void fetchConfig()
    {
        showLoading("正在拉取配置...");
        new AsyncTask<Void, Void, String>()
        {
            private String dialogLink;
            private String dialogType;

            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    // Uses the same signing scheme as buildInviteUrl but never sends an
                    // invitecode.
                    String url = "https://api.gamebox.360.cn/10/user/betainfo?";

                    List<RequestParam> paramList = new ArrayList<RequestParams.RequestParam>();

                    String appid = DisplayUtil.getAppId(mActivity);
                    String nonce = RequestParams.generateNonce();
                    paramList.add(new RequestParam("appid", appid));
                    paramList.add(new RequestParam("nonce", nonce));

                    List<RequestParam> headerList = new ArrayList<RequestParams.RequestParam>();

                    String access_token = AccountInfo.getAccessToken();
                    headerList.add(new RequestParam("access_token", access_token));

                    String sdkver = RequestParams.getSdkVersion();
                    headerList.add(new RequestParam("sdkver", sdkver));

                    String sign_key = RequestParams.generateSignKey();
                    String req_url = RequestParams.buildUrl(url, paramList, headerList,
                            headerList, sign_key);

                    Logger.debug("ActivationCodeLayer", "appid: ", appid);
                    Logger.debug("ActivationCodeLayer", "nonce: ", nonce);
                    Logger.debug("ActivationCodeLayer", "sdkver: ", sdkver);
                    Logger.debug("ActivationCodeLayer", "url: ", req_url);

                    String ret = HttpServerAgent.fetchResult(mActivity, req_url, sign_key);
                    Logger.debug("ActivationCodeLayer", "res: ", ret);

                    JSONObject json = new JSONObject(ret);
                    int errno = json.optInt("errno", -1);

                    // The fields are filled only when errno is 0. If data or info is missing,
                    // getJSONObject throws, the error is logged, and both fields stay null.
                    if (0 == errno)
                    {
                        json = json.getJSONObject("data");
                        json = json.getJSONObject("info");
                        dialogLink = json.optString("dlglink", "");
                        dialogType = json.optString("dlgtype", "");
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    Logger.debug("ActivationCodeLayer", "fetchConfig error: ", e);
                }
                
                // The result reaches onPostExecute through the dialogLink and dialogType fields,
                // not through the return value.
                return null;
            }

            @Override
            protected void onPostExecute(String result)
            {
                hideLoading();
                String heading = null;
                // The heading is set only when both values are non-empty. For example, a non-empty
                // type with an empty link gives a null heading.
                if(!TextUtils.isEmpty(dialogLink) && !TextUtils.isEmpty(dialogType))
                {
                    heading = dialogType;
                }
                mInputView = new ActivationCodeInputView(mActivity, heading);
                mInputView.setCallback(new ActivationCodeInputView.Callback()
                {
                    @Override
                    public void onWebLinkClick()
                    {
                        // The click event is logged even when the link is empty, but the page is
                        // only opened for a non-empty link.
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("url", dialogLink);
                        QHStatDo.event("360sdk_activation_code_web_open_click", map);
                        if(!TextUtils.isEmpty(dialogLink))
                        {
                            openWebUrl(mActivity, dialogLink);
                        }
                    }

                    @Override
                    public void onSubmit(String activationCode)
                    {
                        QHStatDo.event("360sdk_activation_code_submit_click", null);
                        submitActivationCode(activationCode);
                    }
                });
                // The input view is wrapped in a centred, wrap-content ScrollView. Because it is
                // added last, it sits above the earlier children.
                ScrollView scrollView = new ScrollView(mActivity);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                scrollView.setLayoutParams(lp);
                scrollView.addView(mInputView);
                mContentLayout.addView(scrollView);
                QHStatDo.event("360sdk_activation_code_input_view_show", null);
            }
        }.execute();
    }
    
    private void showLoading(String tip)
    {
        if (null != mProgress)
        {
            mProgress.show(tip);
            // bringToFront puts the overlay back above views added after it, such as the dialog
            // and the input scroll view, so a later loading tip still covers them.
            mProgress.bringToFront();
        }
    }

    private void hideLoading()
    {
        if (null != mProgress)
        {
            mProgress.hide();
        }
    }
    
    private void submitActivationCode(final String activationCode)
    {
        // When checkNetwork reports no connection, the method returns without sending a request or
        // showing a loading tip.
        boolean isNetworkConnected = RequestParams.checkNetwork(
                mActivity,
                StringRes.getString(StringRes.StringKey.network_not_connected),
                null);
        if (!isNetworkConnected)
        {
            return;
        }

        // An empty code only shows a toast; no request is sent.
        if (TextUtils.isEmpty(activationCode))
        {
            ToastUtil.show(mActivity, "请输入激活码");
            return;
        }

        showLoading("处理中...");
        new AsyncTask<Void, Void, String>()
        {
            boolean activated = false;

            @Override
            protected String doInBackground(Void... params)
            {
                // This default message remains when errno is 0 but data is missing.
                String errmsg = "请求失败，请稍后再试！";
                try
                {
                    String sign_key = RequestParams.generateSignKey();
                    String url = buildInviteUrl(sign_key, activationCode);

                    String res = HttpServerAgent.fetchResult(mActivity, url, sign_key);
                    Logger.debug("ActivationCodeLayer", "res: ", res);

                    JSONObject json = new JSONObject(res);
                    int errno = json.optInt("errno", -1);
                    if (0 == errno)
                    {
                        json = json.optJSONObject("data");
                        if (json != null)
                        {
                            int result = json.optInt("result", 0);
                            // Only result 1 counts as activated. Any other result uses the
                            // server's errmsg, or a fixed rejection text when that is empty.
                            if (1 == result)
                            {
                                activated = true;
                                errmsg = null;
                                ActivationState.setActivated(mActivity, AccountInfo.getUserId(), true);
                            }
                            else
                            {
                                errmsg = json.optString("errmsg", "");
                                if (TextUtils.isEmpty(errmsg))
                                {
                                    errmsg = "激活码验证未通过！";
                                }
                            }
                        }
                    }
                    else
                    {
                        errmsg = json.optString("errmsg", "");
                        // The errno is appended to the message; for example, errmsg "x" with errno
                        // 5 gives "x(5)".
                        errmsg += "(" + errno + ")";
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    Logger.error("ActivationCodeLayer", "submit error: ", e);
                    errmsg = "请求发生异常：" + e.getLocalizedMessage() + " 请稍后再试！";
                }

                return errmsg;
            }

            @Override
            protected void onPostExecute(String errmsg)
            {
                hideLoading();
                if (activated)
                {
                    QHStatDo.event("360sdk_activation_code_activate_success", null);
                    // The result is reported before finish() so that the false reported on
                    // teardown is dropped.
                    notifyResult(true);
                    ToastUtil.show(mActivity, "激活成功");
                    mActivity.finish();
                    return;
                }
                else
                {
                    // On failure the page stays open with the input view, so the user can correct
                    // the code and submit again.
                    if(TextUtils.isEmpty(errmsg))
                    {
                        errmsg = "验证失败";
                    }
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("reason", errmsg);
                    QHStatDo.event("360sdk_activation_code_activate_failed", map);
                    ToastUtil.show(mActivity, errmsg);
                }
            }
        }.execute();
    }
    
    /**
     * Opens the link in the SDK's container activity, which is started by class name with the page
     * URL and call flags as extras. Any failure, such as the activity not being found, is only
     * logged.
     */
    private void openWebUrl(Context context, String url)
    {
        try
        {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2049);
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("page_url", url);
            intent.putExtra("page_from", "jihuoma");

            intent.setClassName(context,
                    "com.qihoo.gamecenter.sdk.activity.ContainerActivity");

            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK. The only caller passes mActivity, so the flag is not added
            // there.
            if (!(context instanceof Activity))
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            Logger.debug("ActivationCodeLayer", "openWebUrl error: ", e);
        }
    }
    
    private void notifyResult(boolean activated)
    {
        Logger.debug("ActivationCodeLayer", "notifyResult: ", activated);
        // The game gets one result, the first.
        if (mNotified)
        {
            return;
        }
        mNotified = true;
        // The host receives a small JSON string whose activated field matches the argument.
        ActivityControlHost host = (ActivityControlHost) mActivity;
        host.execCallback(activated ? "{\"activated\" : true}"
                : "{\"activated\" : false}");
    }
    
    private void showDialog(String text, final String leftBtn,
            String rightBtn, com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogListener lisener)
    {
        // The dialog is created and added to fill the layout only the first time. Later calls just
        // update its text, button labels and listener, then show it.
        if (null == mDialog)
        {
            mDialog = new WhiteDialogViewWithShade(mActivity);
            mContentLayout.addView(mDialog, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT));
        }
        mDialog.getDialogView().setText(text);
        mDialog.getDialogView().setLeftButtonText(leftBtn);
        mDialog.getDialogView().setRightButtonText(rightBtn);
        mDialog.getDialogView().setListener(lisener);
        mDialog.setVisibility(View.VISIBLE);
    }
    
    private void hideDialog()
    {
        if (mDialog != null)
        {
            // Hiding only changes visibility and keeps the view for reuse by showDialog.
            mDialog.setVisibility(View.GONE);
        }
    }
    
    private boolean isDialogShowing()
    {
        // Visibility is the only test, so a dialog set to GONE by hideDialog counts as closed.
        if (mDialog != null
                && View.VISIBLE == mDialog.getVisibility())
        {
            return true;
        }
        return false;
    }
}
