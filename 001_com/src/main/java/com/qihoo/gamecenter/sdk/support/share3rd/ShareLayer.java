/*
 * Runs a sharing screen inside a plugin-hosted activity. run() sets up the window, checks the
 * share parameters from the intent and hands them to ShareLogic, then installs an inner
 * ActivityControl that builds the ShareView when the activity is created. Each button in the view
 * shows progress, reports a click event and starts one ShareLogic call, and that call's callback
 * turns the response into an errno and ends through finishWithCode. The caller gets a JSON string
 * through execCallback just before the activity finishes, while the back and close paths pass null
 * instead. The finished flag is set on destroy and makes late share callbacks return without
 * touching the view.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.ShareLogic;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.ShareResponse;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.ShareStatus;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import org.json.JSONObject;

public class ShareLayer implements PluginDispatcher.ActivityRunnable {

    /**
     * The launching intent, kept because onCreateControl reads it again for the background extra
     * and passes it to ShareView.
     */
    private Intent intent;
    /**
     * The host control cast to Activity, so run() needs a control that is an Activity;
     * execCallback and setActivityControl also need it to be an ActivityControlHost.
     */
    private Activity activity;
    /**
     * Stays null until onCreateControl runs, and finishWithResult uses that null to finish at once
     * without waiting for hideMenu.
     */
    private ShareView shareView = null;
    private ShareLogic shareManager = null; // 对接各平台分享功能的管理类
    /**
     * Set only in onDestroyControl, and checked by every click handler and share callback so
     * nothing runs against a destroyed screen.
     */
    private boolean finished = false; // 是否销毁

    @Override
    public void run(final ActivityControl control, Intent intent) {

        SupportLogger.info("ShareLayer", "run Entry!");

        this.intent = intent;
        activity = (Activity)control;
        // The orientation flag defaults to true when the extra is absent, but getExtras() must be
        // non-null here or run() throws.
        SupportUtils.setScreenOrientation(this.intent.getExtras()
                .getBoolean("screen_orientation", true), activity);
        // Window features must be requested before any content is set, which is why this happens
        // in run() and setContentView waits for onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.requestWindowFeature(Window.FEATURE_PROGRESS);

        // Created before prepareShare, which calls startShare on it, and before the control, which
        // hands it to ShareView.
        shareManager = new ShareLogic();
        prepareShare();

        // From here the host routes lifecycle calls to ShareActivityControl; if this throws, the
        // failure is only logged and the share view is never built.
        try {
            ((ActivityControlHost) control).setActivityControl(new ShareActivityControl(control));
        } catch (Throwable e) {
            SupportLogger.error("ShareLayer", "", e);
        }
    }

    /** 根据输入参数设置分享相关内容 */
    private void prepareShare() {
        // 读取参数
        String title = null;
        String desc = null;
        String path = null;
        String iconPath = null;
        String url = null;
        if (null != intent) {
            title = intent.getStringExtra("share_title");
            desc = intent.getStringExtra("share_desc");
            path = intent.getStringExtra("share_pic");
            iconPath = intent.getStringExtra("share_icon");
            url = intent.getStringExtra("share_url");

            // 检查分享标题长度
            if (!TextUtils.isEmpty(title) && title.length() > 512) {
                showToast("\u5206\u4eabtitle\u957f\u5ea6\u4e0d\u5408\u6cd5");
                postFinish(-1); // 参数异常，退出界面
            }

            // 检查分享内容长度
            if (!TextUtils.isEmpty(desc) && desc.length() > 1024) {
                showToast("\u5206\u4eabdesc\u957f\u5ea6\u4e0d\u5408\u6cd5");
                postFinish(-1); // 参数异常，退出界面
            }

            // 检查分享图片格式
            if (!TextUtils.isEmpty(path)) {
                // A picture that fails validation is dropped by nulling path, so the share goes on
                // without it, and the reason from validateImage is appended to the toast.
                ShareImageCheck check = validateImage(path);
                if (!check.succeeded) {
                    showToast("\u6307\u5b9a\u7684\u5206\u4eab\u56fe\u7247" + check.message);
                    path = null;
                }
            }

            // 检查分享图标格式
            if (!TextUtils.isEmpty(iconPath)) {
                // Unlike the picture, an icon that fails validation keeps its path and is still
                // passed to startShare.
                ShareImageCheck check = validateImage(iconPath);
                if (!check.succeeded) {
                    showToast("\u6307\u5b9a\u7684\u5206\u4eab\u56fe\u6807" + check.message);
                }
            }
        }

        // The share_slot extra becomes the default channel argument and share_id becomes the slot
        // argument.
        String defaultChannel = intent.getStringExtra("share_slot");
        String slot = intent.getStringExtra("share_id");
        shareManager.startShare(activity, url, title, desc, path, iconPath, defaultChannel, slot);

        // 检查微信相关错误
        ShareStatus status = shareManager.getWeixinError(activity);
        // The Weixin status is only toasted when it reports an error and also carries a non-empty
        // message.
        if (status.hasError && !TextUtils.isEmpty(status.message)) {
            ToastUtil.show(activity, status.message);
        }
    }

    /**
     * 校验分享图片或者图标
     */
    private ShareImageCheck validateImage(String path) {
        // Starts as success, so an empty path passes. The checks then run in order: format,
        // existence, length, dimension. The first failure sets its message and skips the rest; for
        // example, a missing .png fails on existence and its length is never checked.
        ShareImageCheck check = new ShareImageCheck();
        check.succeeded = true;
        if (!TextUtils.isEmpty(path)) {
            if (!ImageFiles.isSupportedFormat(path)) {
                check.succeeded = false;
                check.message = "\u6587\u4ef6\u540d\u79f0\u4e0d\u5408\u6cd5\uff0c\u4ec5\u652f\u6301jpg\u3001png\u3001gif\u683c\u5f0f";
            } else {
                if (!ImageFiles.exists(path)) {
                    check.succeeded = false;
                    check.message = "\u6587\u4ef6\u4e0d\u5b58\u5728";
                } else {
                    if (!ImageFiles.isValidLength(path)) {
                        check.succeeded = false;
                        check.message = "\u6587\u4ef6\u957f\u5ea6\u4e0d\u5408\u6cd5\uff0c\u4e0d\u8981\u8d85\u8fc75M";
                    } else {
                        if (!ImageFiles.isValidDimension(path)) {
                            check.succeeded = false;
                            check.message = "\u5c3a\u5bf8\u4e0d\u5408\u6cd5\uff0c\u4e0d\u8981\u8d85\u8fc71280x720";
                        }
                    }
                }
            }
        }
        return check;
    }

    /** 分享完毕，退出Activity，Handler调用 */
    private void postFinish(final int err) {
        // The Handler binds to the calling thread's looper, so the finish runs on a later message,
        // after the current callback has finished. In onCreateControl this means setContentView
        // happens first and the finish then goes through hideMenu.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finishWithCode(err);
            }
        });
    }

    private void finishWithCode(int err) {
        // Errno meanings for buildResultJson: 1 means shared, 0 means handled but not shared, and
        // anything else means failed.
        finishWithResult(buildResultJson(err));
    }

    /** 结束分享流程，退出界面 */
    private void finishWithResult(final String result) {

        SupportLogger.info("ShareLayer", "destroy on res: ", result);
        // With no view yet, the callback fires and the activity finishes right away, since there
        // is no menu to hide.
        if (null == shareView) {
            ((ActivityControlHost) this.activity).execCallback(result);
            this.activity.finish();
            return;
        }

        shareView.hideProgress();
        // With a view, progress is cleared and the callback and finish wait for hideMenu to report
        // onHideEnd.
        shareView.hideMenu(new ShareView.HideCallback() {
            @Override
            public void onHideEnd() {
                ((ActivityControlHost) activity).execCallback(result);
                activity.finish();
            }
        });
    }

    /** 生成返回给游戏的json文本 */
    private String buildResultJson(int result) {
        // For example, err -1 yields errno -1, the current share_way, errmsg "failed" and shared
        // false. If building the JSON throws, null is returned and the caller receives null, as on
        // close.
        try {
            JSONObject res = new JSONObject();
            res.put("errno", result);
            res.put("share_way", shareManager.getShareChannel());
            if (1 == result) {
                res.put("errmsg", "shared");
                res.put("shared", true);
            } else if (0 == result) {
                res.put("errmsg", "ok");
                res.put("shared", false);
            } else {
                res.put("errmsg", "failed");
                res.put("shared", false);
            }
            return res.toString();
        } catch (Throwable e) {
            SupportLogger.error("ShareLayer", "gen result error!", e);
            e.printStackTrace();
        }
        return null;
    }

    private void showToast(final String txt) {
        // Marshals the toast onto the UI thread, because share callbacks and prepareShare both
        // call this.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ToastUtil.showWithDuration(activity, txt, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Result holder for validateImage, where message is set only when succeeded is false.
     */
    private static class ShareImageCheck {
        boolean succeeded = false;
        String message = null;
    }

    /**
     * Gets the host's lifecycle calls and ShareView's button events, and shares the outer fields
     * with ShareLayer.
     */
    private class ShareActivityControl extends BaseActivityControl implements ShareView.ShareListener {

        public ShareActivityControl(ActivityControl control) {
            super(control);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            SupportLogger.info("ShareLayer", "onCreateControl Entry");

            // 未指定背景图时去掉窗口背景
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }

            shareView = new ShareView(activity, intent, shareManager, this);
            // When ShareView shows no share button, a toast and a -1 finish are queued, but the
            // view is still set so the deferred finish can hide its menu.
            if (!shareView.hasVisibleButtons()) {
                // 分享组件暂不可用
                showToast("\u5206\u4eab\u7ec4\u4ef6\u6682\u4e0d\u53ef\u7528");
                postFinish(-1); // 分享组件不可用，退出页面
            }
            activity.setContentView(shareView);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onBackPressedControl() {
            // Back hides the menu first. If a share is still in progress when the hide ends,
            // nothing finishes, and that share's callback stays responsible for ending the screen.
            shareView.hideMenu(new ShareView.HideCallback() {
                @Override
                public void onHideEnd() {
                    if (shareView.isProgressShowing()) return;
                    ((ActivityControlHost) activity).execCallback(null);
                    activity.finish();
                }
            });
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            // Runs on every resume, including the return from an external share app, so ShareLogic
            // can schedule its timeout each time.
            shareManager.scheduleTimeout(activity);
        }

        @Override
        public void onMomentsClick() {
            // Ignores clicks once the screen is destroyed or finishing.
            if (finished || activity.isFinishing()) return;

            // Progress stays visible until the callback hides it, and the back handler uses it to
            // tell that a share is pending.
            shareView.showProgress("\u5904\u7406\u4e2d\u2026\u2026");
            shareManager.reportEvent("360sdk_social_share_click", "weixin_timeline", "0", null);
            shareManager.shareToTimeline(activity, new ShareLogic.ShareCallback() {

                @Override
                public void onResult(ShareResponse response) {
                    if (finished || activity.isFinishing()) return;
                    shareView.hideProgress();

                    // A null response counts as a failure and finishes with errno -1.
                    if (null == response) {
                        finishWithCode(-1);
                        return;
                    }
                    if (!TextUtils.isEmpty(response.message)) {
                        showToast(response.message);
                    }
                    // The response message is toasted first, then success maps to 1 (shared true)
                    // and anything else to -1.
                    finishWithCode(response.isSuccess() ? 1 : -1);
                }
            });
        }

        @Override
        public void onWechatClick() {
            if (finished || activity.isFinishing()) return;

            shareView.showProgress("\u5904\u7406\u4e2d\u2026\u2026");
            shareManager.reportEvent("360sdk_social_share_click", "weixin_friends", "0", null);
            shareManager.shareToFriends(activity, new ShareLogic.ShareCallback() {

                @Override
                public void onResult(ShareResponse response) {
                    if (finished || activity.isFinishing()) return;
                    shareView.hideProgress();

                    if (null == response) {
                        finishWithCode(-1);
                        return;
                    }

                    if (!TextUtils.isEmpty(response.message)) {
                        showToast(response.message);
                    }
                    finishWithCode(response.isSuccess() ? 1 : -1);
                }
            });
        }

        @Override
        public void onWeiboClick() {
            if (finished || activity.isFinishing()) return;
            shareView.showProgress("\u5904\u7406\u4e2d\u2026\u2026");
            shareManager.reportEvent("360sdk_social_share_click", "sina_weibo", "0", null);
            shareManager.shareToSinaWeibo(activity, new ShareLogic.ShareCallback() {

                @Override
                public void onResult(ShareResponse response) {
                    if (finished || activity.isFinishing()) return;
                    shareView.hideProgress();

                    if (null == response) {
                        finishWithCode(-1);
                        return;
                    }
                    if (!TextUtils.isEmpty(response.message)) {
                        showToast(response.message);
                    }
                    finishWithCode(response.isSuccess() ? 1 : -1);
                }
            });
        }

        @Override
        public void onSmsClick() {
            if (finished || activity.isFinishing()) return;

            shareView.showProgress("\u5904\u7406\u4e2d\u2026\u2026");
            shareManager.reportEvent("360sdk_social_share_click", "sms", "0", null);
            shareManager.shareBySms(activity, new ShareLogic.ShareCallback() {

                @Override
                public void onResult(ShareResponse response) {
                    if (finished || activity.isFinishing()) return;
                    shareView.hideProgress();

                    if (null == response) {
                        finishWithCode(-1);
                        return;
                    }

                    if (!TextUtils.isEmpty(response.message)) {
                        showToast(response.message);
                    }
                    // Because of this mapping, a successful SMS share also reports errno 0 with
                    // shared false.
                    finishWithCode(response.isFailed() ? -1 : 0); // 只有失败返回-1，其他返回0
                }
            });
        }

        @Override
        public void onCopyLinkClick() {
            if (finished || activity.isFinishing()) return;

            shareView.showProgress("\u5904\u7406\u4e2d\u2026\u2026");
            shareManager.reportEvent("360sdk_social_share_click", "clipboard", "0", null);
            shareManager.copyToClipboard(activity, new ShareLogic.ShareCallback() {

                @Override
                public void onResult(ShareResponse response) {
                    if (finished || activity.isFinishing()) return;
                    shareView.hideProgress();

                    if (null == response) {
                        finishWithCode(-1);
                        return;
                    }

                    if (!TextUtils.isEmpty(response.message)) {
                        showToast(response.message);
                    }
                    // Same mapping as SMS, so a successful copy reports errno 0.
                    finishWithCode(response.isFailed() ? -1 : 0);
                }
            });
        }

        @Override
        public void onCloseClick() {
            // Skips buildResultJson, so the caller gets a null result, as with back.
            finishWithResult(null);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();

            // Drops the Weixin singleton and its registration before marking finished, so a later
            // screen creates a new instance.
            WeixinSharer.release();
            finished = true;
        }
    }
}
