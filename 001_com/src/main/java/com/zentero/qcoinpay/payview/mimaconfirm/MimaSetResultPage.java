package com.zentero.qcoinpay.payview.mimaconfirm;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.qcoinpay.TitledPayPage;
import com.zentero.qcoinpay.callback.MimaSetResultCallback;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * 手机支付密码设置完成的结果页，确认后结束流程
 */
public class MimaSetResultPage extends TitledPayPage {

    private final MimaSetResultCallback controller;
    /**
     * Kept so scrollToTop can reach the current scroll view. It is replaced on every layout pass.
     */
    private CustomScrollView scrollView;

    public MimaSetResultPage(Activity activity, MimaSetResultCallback controller) {
        super(activity);
        this.controller = controller;
        initViews();
    }

    @Override
    protected TitleBar createTitleBar() {
        TitleBar bar = new TitleBar(activity, null);
        bar.setTitle(TextResources.getString(StringKey.set_mobile_pwd));
        bar.setId(PayUtils.nextSequence());
        bar.setLeftClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                controller.goBack();
            }
        });
        return bar;
    }

    @Override
    public void layoutContent(RelativeLayout content, Configuration config) {
        scrollView = new CustomScrollView(activity);
        LinearLayout column = FormViews.column(activity);
        scrollView.addView(column);
        content.addView(scrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        TextView result = FormViews.label(activity, TextResources.getString(StringKey.set_mobile_pwd_succ));
        // The label spans the full row width, so centring its gravity centres the text on the
        // page.
        result.setGravity(Gravity.CENTER);
        FormViews.addRow(column, result, 0);

        TextView ok = FormViews.button(activity, TextResources.getString(StringKey.confirm));
        ok.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The confirm button and onConfirm both end the flow through handleExit, while the
                // title bar's back button uses goBack.
                controller.handleExit();
            }
        });
        FormViews.addRow(column, ok, 45);
    }

    @Override
    protected void onConfirm() {
        controller.handleExit();
    }

    /**
     * Does nothing before the first layout. It jumps without animation, unlike scrollToRange.
     */
    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }
}
