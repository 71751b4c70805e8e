/*
 * Builds the mobile payment password screen and hands the real management screen off to
 * QcoinUtil.gotoMobilePwdManage. The constructor lays out an empty vertical root and at once calls
 * requestPwdInfo, which shows a loading dialog and runs QueryRiskLimitTask with the user id and
 * token from the intent. Its callback writes the password switch, limit and allowed amounts into
 * fields, PayPasswordSettings and preferences, then calls updateState. updateState registers
 * SetResultReceiver for the package name plus "mg_is_caller" before launching the management
 * screen, and draws a set-password row when no password is stored. The receiver applies the result
 * broadcast and then unregisters, so it lives only from launch to the first result.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.dialog.PasswordForgetDialog;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.QueryRiskLimitTask;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.qihoo.stat.QHStatDo;
import com.zentero.qcoinpay.QcoinUtil;

import java.util.ArrayList;
import java.util.List;

public class PayPwdManageView extends LinearLayout {

    private Activity activity;
    private LinearLayout rootLayout;

    private boolean pwdSwitch;  //密码开关
    private boolean pwdLimitSwitch; //密码限额开关
    /**
     * Holds 200 until the query result or updateState replaces it; the callback stores the query
     * amount divided by 100 here.
     */
    private long pwdLimit  =200L ;  //密码限额
    /**
     * Holds only the positive amounts from the query, each divided by 100, and is null when the
     * server sends none.
     */
    private List limitList; //设置的密码限额列表
    private LinearLayout pwdLayout;
    private Intent intent;
    private PayActionListener btnClickListener;  //按钮的点击事件
    private PayResources resHelper;
    private QueryRiskLimitTask requestTask;
    private String phoneOne; //手机号1
    private String phoneTwo; //手机号2
    /**
     * Non-null only while registered, which lets registerReceiver skip a second registration and
     * unregisterReceiver skip an unregistered one.
     */
    private SetResultReceiver receiver;

    /**
     * Reached only through this(context) so the public constructor can set fields before building
     * the view.
     */
    private PayPwdManageView(Context context) {
        super(context);
    }


    /**
     * 构造方法
     * @param context
     * @param intent 传参intent
     */
    public PayPwdManageView(Context context, Intent intent) {
        this(context);
        // The context must be an Activity, or the cast throws ClassCastException.
        this.activity = (Activity) context;
        this.intent = intent;
        resHelper = PayResources.getInstance(context);
        // Must come after the intent is assigned, because initView calls requestPwdInfo, which
        // reads user id and token from it.
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(Color.parseColor("#f5f7f4"));
        rootLayout = new LinearLayout(activity);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(rootLayout);
        PayLogger.debug("PayPwdManageView", "是否设置密码" + PayPasswordSettings.getPwdSwitch());
        // Starts the network query during construction; everything beyond the empty root is drawn
        // later in updateState.
        requestPwdInfo();
        if (DisplayUtil.isStatEnabled(activity)) {
            QHStatDo.event("360sdk_account_manage_mobile_password", null);
        }
    }


    /**
     * 更新UI
     */
    public void updateState(boolean isSetLimit, long lime) {
        // Logs the field from the last query, while the branch below decides on the stored
        // PayPasswordSettings value instead.
        PayLogger.debug("PayPwdManageView", "是否设置密码 mIsSetPwd:" + pwdSwitch);
        this.pwdLimitSwitch = isSetLimit;
        // Integer division drops the remainder, e.g. 20050 becomes 200.
        this.pwdLimit = lime/100;
        //判断手机号是否为空
        String[] phoneArr = UserSession.getPhoneNumbers();
        if(!TextUtils.isEmpty(phoneArr[0])){
            // Drops the first two characters of the stored number; when an entry is empty the
            // field keeps its earlier value.
            phoneOne = phoneArr[0].substring(2);
        }
        if(!TextUtils.isEmpty(phoneArr[1])){
            phoneTwo = phoneArr[1].substring(2);
        }
        //判断是否设置了支付密码，显示有不同的UI
        if (PayPasswordSettings.getPwdSwitch() == 1) { //已经设置
            // Registration comes before the launch so a result broadcast sent back quickly is not
            // missed.
            registerReceiver("mg_is_caller");
            QcoinUtil.gotoMobilePwdManage(activity, UserSession.getAuthToken(), phoneOne,phoneTwo, true, "mg_is_caller");
        } else {//未设置
            registerReceiver("mg_is_caller");
            QcoinUtil.gotoMobilePwdManage(activity, UserSession.getAuthToken(), phoneOne,phoneTwo, false, "mg_is_caller");
            // addSetPwdEntry clears rootLayout first, so repeated updateState calls do not stack
            // duplicate rows.
            addSetPwdEntry();//增加设置密码入口

        }

    }


    /**
     * The action is the package name joined directly to the suffix, e.g. "com.example.app" gives
     * "com.example.appmg_is_caller". On API 33 and later the receiver is registered as not
     * exported. If registration throws, receiver is reset to null so a later call tries again.
     */
    private void registerReceiver(String action) {
        if (receiver == null) {
            try {
                IntentFilter intentFilter = new IntentFilter(activity.getPackageName() + action);
                receiver = new SetResultReceiver();
                if (Build.VERSION.SDK_INT >= 33) {
                    activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(receiver, intentFilter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                receiver = null;
            }
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            try {
                // receiver is cleared only after a successful unregister, so a failed attempt
                // leaves it set.
                activity.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replaces the root's content with a grey hint text over a 50dp clickable row that has the
     * title on the left and ">" on the right.
     */
    private void addSetPwdEntry() {
        rootLayout.removeAllViews();
        pwdLayout = new LinearLayout(activity);
        pwdLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pwdLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams pwdLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 50f));
        pwdLayoutParams.topMargin = DisplayUtil.dip2px(mContext, 10f);
        pwdLayoutParams.leftMargin = DisplayUtil.dip2px(mContext, 25f);
        pwdLayoutParams.rightMargin = DisplayUtil.dip2px(mContext, 25f);
        final RelativeLayout setPasswordLayout = new RelativeLayout(activity);
        setPasswordLayout.setLayoutParams(pwdLayoutParams);
        setPasswordLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Clicking opens PasswordForgetDialog. Any action it reports reruns updateState with the
        // cached settings, which launches the management screen again and redraws the row while no
        // password is stored.
        setPasswordLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击跳转到设置密码UI
                PasswordForgetDialog forgetPwdDialog = new PasswordForgetDialog(activity);
                forgetPwdDialog.setActionListener(new PayActionListener() {
                    @Override
                    public void onAction(int stateCode, View rootView, Object... args) {
                        // getLimit is passed as stored and then divided by 100 inside updateState.
                        updateState(PayPasswordSettings.isLimitSwitchOn(), PayPasswordSettings.getLimit());
                    }
                });
                forgetPwdDialog.show(false);
                if (DisplayUtil.isStatEnabled(activity)) {
                    QHStatDo.event("360sdk_account_manage_set_mobile_password_click", null);
                }
            }
        });
        resHelper.setStateBackground(setPasswordLayout, -1073741680, -1073741679, -1073741680);
        TextView hintText = new TextView(activity);
        hintText.setPadding(DisplayUtil.dip2px(mContext, 25f), DisplayUtil.dip2px(mContext, 16f), DisplayUtil.dip2px(mContext, 25f), 0);
        hintText.setTextColor(Color.parseColor("#666666"));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.scaleTextSize(activity, 14f));
        hintText.setText("用于手机支付的6位数字密码，在使用银行卡和 360 币支付时需要验证，提升支付安全性");
        pwdLayout.addView(hintText);
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleViewParams.leftMargin = DisplayUtil.dip2px(mContext, 15f);
        TextView rightTitleView = new TextView(activity);
        rightTitleView.setText("设置手机支付密码");
        rightTitleView.setTextColor(Color.BLACK);
        rightTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.scaleTextSize(mContext, 16f));
        setPasswordLayout.addView(rightTitleView, titleViewParams);
        // 右箭头
        RelativeLayout.LayoutParams rightArrayViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightArrayViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightArrayViewParams.rightMargin = DisplayUtil.dip2px(mContext, 15f);
        TextView rightArrayView = new TextView(activity);
        rightArrayView.setText(">");
        rightArrayView.setTextColor(Color.BLACK);
        rightArrayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.scaleTextSize(mContext, 16f));
        setPasswordLayout.addView(rightArrayView, rightArrayViewParams);
        pwdLayout.addView(setPasswordLayout);
        rootLayout.addView(this.pwdLayout);
    }

    /**
     * 设置事件的监听
     */
    public void setOnBtnClickListener(PayActionListener l) {
        this.btnClickListener = l;
    }


    /**
     * 获取目前密码的状态
     */
    public void requestPwdInfo() {
        // Hidden only at the end of handleResult, which runs on both the success and the failure
        // path.
        LoadingDialog.INSTANCE.show(activity, "数据加载,请稍候...");
        String userId = intent.getStringExtra("qihoo_user_id");
        String token = intent.getStringExtra("access_token");
        requestTask = new QueryRiskLimitTask(activity, new HttpAsyncTask.ResultCallback() {

            public void handleResult(int statusCode, String msg, QueryRiskLimitTask.RiskLimitResult o) {
                // Status 0 with a result counts as reaching the server; if isSuccess is false, the
                // fields keep their old values and updateState still runs with no toast.
                if (statusCode == 0 && o != null) {
                    //网络请求成功
                    if (o != null && o.isSuccess()) {
                        // The server amount is divided by 100, e.g. 50000 becomes 500.
                        pwdLimit = o.getPinAmount()/100;
                        pwdLimitSwitch = o.isLimitSwitchOn();
                        pwdSwitch = o.isMobilePwdSet();
                        long[] limits = o.getValidAmounts();
                        // Zero and negative entries are skipped, so limitList can end up empty but
                        // not null when the array has only such entries.
                        if (limits != null && limits.length != 0) {
                            limitList = new ArrayList<Long>() ;
                            for (int i = 0; i < limits.length; i++) {
                                if (limits[i] > 0) {
                                    limitList.add(limits[i] / 100);
                                }
                            }
                        } else {
                            limitList = null;
                        }

                        // The settings cache keeps the raw, undivided amount, cast to int.
                        PayPasswordSettings.setLimit((int)o.getPinAmount());
                        PayPasswordSettings.setLimitSwitch(pwdLimitSwitch);
                        PayPasswordSettings.setPwdSwitch(pwdSwitch == true ?1: 0);

                        //存蓄起来
                        PreferenceUtil.putBoolean(mContext, "pay_pwd_limit_switch", pwdLimitSwitch);
                        PreferenceUtil.putLong(mContext, "pay_pwd_limit", o.getPinAmount());
                        PreferenceUtil.putInt(mContext, "pay_pwd_switch", pwdSwitch == true ?1: 0);
                    }
                } else {
                    // After the toast, updateState still runs with the previous field values (200
                    // and false on a first load).
                    ToastUtil.showAt(mContext, "信息获取失败", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                }
                // Runs on every path, so the management screen is launched even when the query
                // failed.
                updateState(pwdLimitSwitch, pwdLimit);
                requestTask = null;
                LoadingDialog.INSTANCE.hide();

            }

            @Override
            public void onComplete(int arg0, String arg1, Object arg2) {
                // Adapts the untyped callback by casting the result; any other object type throws
                // ClassCastException.
                this.handleResult(arg0, arg1, (QueryRiskLimitTask.RiskLimitResult) arg2);
            }
        });
        // The third argument is the currently stored password switch as a decimal string.
        requestTask.execute(new String[]{userId, token, PayPasswordSettings.getPwdSwitch() + ""});
    }


    /**
     * 手机支付密码界面操作结果回调接收器
     */
    private class SetResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // getExtras is dereferenced directly, so the broadcast must carry extras.
            String pc_error_code = bundle.getString("pc_error_code");
            String uc_error_code = bundle.getString("uc_error_code");
            String error_msg = bundle.getString("error_msg");
            PayLogger.info("PayPwdManageView", "SetResultReceiver mPCErrorCode " + pc_error_code);
            PayLogger.info("PayPwdManageView", "SetResultReceiver mUCErrorCode " + uc_error_code);
            PayLogger.info("PayPwdManageView", "SetResultReceiver mErrorMsg " + error_msg);
            // Error "1008" opens ContainerActivity with action_code 4009911 and SINGLE_TOP,
            // unregisters, and skips the man_state handling.
            if ("1008".equals(pc_error_code)) {
                Intent gotoLoginIntent = new Intent();
                gotoLoginIntent.putExtra("action_code", 4009911);
                gotoLoginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                gotoLoginIntent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                activity.startActivity(gotoLoginIntent);
                unregisterReceiver();
                return;
            }


            // getInt returns 0 when the key is absent, so a missing state counts as no operation.
            int man_state = bundle.getInt("man_state");
            // 700：设置密码成功，开启密码；800：关闭密码；0：无操作
            if (man_state == 0) {
                //什么都不做
            } else  if(man_state == 700) {
                // The in-memory setting and the preference are both updated so later reads and
                // later launches agree.
                PayPasswordSettings.setPwdSwitch(1);
                PreferenceUtil.putInt(context, "pay_pwd_switch", 1);
                if(DisplayUtil.isStatEnabled(context)){
                    QHStatDo.event("360sdk_set_mobile_password_success", null);
                }
            } else if(man_state == 800) {
                PayPasswordSettings.setPwdSwitch(0);
                PreferenceUtil.putInt(context, "pay_pwd_switch", 0);
                }else {
                // Any state other than 0, 700 or 800 only shows a toast and leaves the stored
                // switch unchanged.
                ToastUtil.show(activity, "未知情况");
            }
            // Unregisters after every handled result, so each registration serves one broadcast;
            // the next updateState registers again.
            unregisterReceiver();
        }
    }
}
