/*
 * Shows a customer service layout in a host activity after the same login and network checks as
 * the other launchers; if either check fails, the activity shows a toast and finishes. run passes
 * whether the current orientation is landscape to setScreenOrientation, paints the window white,
 * and reflectively installs a CustomerServiceControl through the activity's setActivityControl
 * method. On create, the control builds the layout with setupLayout and attachLayout. It forwards
 * resume, pause and destroy to the layout's web view. It also handles activity results: picture
 * picks under codes 8193 and 8194 are resolved to file paths and sent to the layout, and code 1
 * answers the layout's pending upload callback.
 */
package com.qihoo.gamecenter.sdk.support.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.cservice.CServiceMainLayout;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomerServiceLauncher implements PluginDispatcher.ActivityRunnable {

    /**
     * Built in setupLayout during onCreateControl; callbacks that can run without it check for
     * null.
     */
    private CServiceMainLayout serviceLayout;

    private Activity activity;

    private Intent intent;

    @Override
    public void run(ActivityControl control, Intent activityIntent) {
        this.intent = activityIntent;
        this.activity = (Activity) control;

        if (TextUtils.isEmpty(UserSession.getAccessToken())) {
            ToastUtil.show(activity, "请登录后使用此功能", Toast.LENGTH_SHORT, Gravity.BOTTOM);
            activity.finish();
            return;
        }

        if (!ConnectionTools.isNetworkAvailable(activity)) {
            ToastUtil
                    .show(activity, StringResolver
                            .getString(StringResolver.StringKey.network_not_connected),
                            Toast.LENGTH_SHORT, Gravity.BOTTOM);
            activity.finish();
            return;
        }
        // Computed from the current configuration, so a landscape activity passes true and a
        // portrait one passes false.
        boolean isLand = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        SupportUtils.setScreenOrientation(isLand, activity);
        ColorDrawable cd = new ColorDrawable(Color.WHITE);
        activity.getWindow().setBackgroundDrawable(cd);
        try {
            // getDeclaredMethod searches only the runtime class's own declarations, not inherited
            // ones; reflection failures are logged and run returns normally.
            Method set = control.getClass().getDeclaredMethod("setActivityControl", ActivityControl.class);
            set.invoke(activity, new CustomerServiceControl(control));
        } catch (SecurityException e) {
            SupportLogger.error("CustomerService", e.toString());
        } catch (NoSuchMethodException e) {
            SupportLogger.error("CustomerService", e.toString());
        } catch (IllegalArgumentException e) {
            SupportLogger.error("CustomerService", e.toString());
        } catch (IllegalAccessException e) {
            SupportLogger.error("CustomerService", e.toString());
        } catch (InvocationTargetException e) {
            SupportLogger.error("CustomerService", e.toString());
        }
    }

    private class CustomerServiceControl extends BaseActivityControl {

        public CustomerServiceControl(ActivityControl activityControl) {
            super(activityControl);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            setupLayout();
        }

        @Override
        public void onBackPressedControl() {
            SupportLogger.debug("CustomerService", "onBackPressedControl");
            if (null != serviceLayout) {
                // When goBack reports that it did not handle the press, the activity is closed.
                if (!serviceLayout.goBack()) {
                    activity.finish();
                }
            }
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            if (null != serviceLayout) {
                serviceLayout.resumeWebView();
            }
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent intent) {
            super.onActivityResultControl(requestCode, resultCode, intent);
            // A successful result with data for code 8193 or 8194 is resolved to a file path
            // through the media store; request code 1 skips this lookup.
            if (resultCode == Activity.RESULT_OK &&
                    null != intent && (requestCode == 8193 || requestCode == 8194)) {
                // 取得所选文件的路径
                Uri selectedImage = intent.getData();
                // Queries only the media DATA column of the returned Uri and reads the first row
                // as the picture path.
                String[] filePathColumn = {
                    MediaStore.Images.Media.DATA
                };
                Cursor cursor = activity.getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                // The row must be positioned before getString; the cursor is closed once the path
                // is read.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                // Codes 8193 and 8194 route the chosen picture to a chat message or to feedback.
                if (requestCode == 8193) {
                    serviceLayout.sendMessage(picturePath);
                } else if (requestCode == 8194) {
                    serviceLayout.sendFeedback(picturePath);
                }
            }
            // Independent of the block above; code 1 matches setFileChooserActivityCode(1) in
            // setupLayout, and the pending upload callback gets the picked Uri, or null without an
            // intent, then is cleared.
            if (1 == requestCode && serviceLayout != null) {
                ValueCallback<Uri> valueCallback = serviceLayout.getUploadMsg();
                if (null == valueCallback) {
                    return;
                }
                valueCallback.onReceiveValue(null == intent ? null : intent
                        .getData());
                serviceLayout.setUploadMsg(null);
            }
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
            if (null != serviceLayout) {
                serviceLayout.pauseWebView();
            }
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            if (null != serviceLayout) {
                serviceLayout.destroyWebView();
            }
        }
    }

    /**
     * Builds the layout from the launching intent and registers request code 1 for its file
     * chooser before attaching it.
     */
    private void setupLayout() {
        serviceLayout = new CServiceMainLayout(activity, intent);
        serviceLayout.setFileChooserActivityCode(1);
        attachLayout();
    }

    /**
     * Fills the activity's content area with the layout at full width and height.
     */
    private void attachLayout() {
        activity.setContentView(serviceLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
