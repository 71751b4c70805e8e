/*
 * Shows a single centred placeholder text in scaled 16sp type for the account recharge page.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

public class RechargeContentView extends LinearLayout {

    private Intent intent;
    private Activity activity;
    /**
     * Reached only via this(activity) so fields are set before initView, which needs activity.
     */
    private RechargeContentView(Context context) {
        super(context);
    }

    public RechargeContentView(Activity activity, Intent intent) {
        this(activity);
        this.activity = activity;
        this.intent = intent;
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        TextView rechargeTxt = new TextView(activity);
        rechargeTxt.setText("这里是账户充值页面");
        rechargeTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.scaleTextSize(activity, 16f));
        addView(rechargeTxt);
    }
}
