package com.zentero.qcoinpay.payview.mimaconfirm;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.PayActionHandler;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.json.models.CreateOrderInfo;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.customview.LoadingView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.payview.panel.PayPanelView;
import com.zentero.qcoinpay.payview.panel.ProductInfoView;
import com.zentero.qcoinpay.utils.PayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付主页：标题栏、商品信息与支付面板（methodPanel）；设置/找回密码等子页面叠在其上，
 * 加载时盖上遮罩。根视图是 FrameLayout，安全键盘也加在它上面。
 */
public class PayMainPage {

    private final QcoinActivity activity;
    public PayPanelView methodPanel;

    /**
     * Later children of a FrameLayout draw on top of earlier ones. Stacking order is therefore the
     * column first, then sub pages in the order added, with the loading overlay kept above all.
     */
    private final FrameLayout rootLayout;
    private final ProductInfoView productInfo;
    private final List<View> subPages = new ArrayList<View>();
    private LoadingView loadingView;

    public PayMainPage(QcoinActivity activity, CreateOrderInfo orderInfo, PayActionHandler handler) {
        this.activity = activity;
        rootLayout = new FrameLayout(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TitleBar titleBar = new TitleBar(activity, null);
        titleBar.setTitle(TextResources.getString(StringKey.app_title));
        titleBar.setId(PayUtils.nextSequence());
        titleBar.setLeftClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // 与返回键相同：由支付页面决定关闭子页面或退出
                PayMainPage.this.activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        column.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                PayUtils.dpToPx(activity, 48)));

        productInfo = new ProductInfoView(activity);
        column.addView(productInfo.createView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                PayUtils.dpToPx(activity, 45)));

        methodPanel = new PayPanelView(activity, null, handler);
        // Height 0 with weight 1 lets the panel fill everything below the 48dp title bar and the
        // 45dp product row.
        column.addView(methodPanel.getRootLayout(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public ViewGroup getContentView() {
        return rootLayout;
    }

    /**
     * 订单信息到了：显示商品并交给支付面板（随后由支付页面选择渠道）
     */
    public void setOrderModel(OrderModel order) {
        productInfo.bind(order);
        methodPanel.setPayInfo(order);
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = new LoadingView(activity);
            // A clickable overlay consumes touches, so the pages beneath cannot be tapped while
            // loading.
            loadingView.setClickable(true);
        }
        // The overlay is attached only once, so repeated calls just raise it to the top again.
        if (loadingView.getParent() == null) {
            rootLayout.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingView.bringToFront();
    }

    public void hideLoading() {
        if (loadingView != null && loadingView.getParent() != null) {
            rootLayout.removeView(loadingView);
        }
    }

    /**
     * Loading means the overlay is attached. An overlay object that has been created is not
     * enough.
     */
    public boolean isLoading() {
        return loadingView != null && loadingView.getParent() != null;
    }

    // 叠上一个子页面
    public void addPage(View page) {
        // Adding a page that is already shown moves it to the top. It is detached, removed from
        // the list and appended, so subPages never holds duplicates.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        subPages.remove(page);
        subPages.add(page);
        rootLayout.addView(page);
        // A page added while loading would otherwise cover the overlay.
        if (isLoading()) {
            loadingView.bringToFront();
        }
    }

    public boolean isSubPageShown() {
        return !subPages.isEmpty();
    }

    // 关闭最上面的子页面
    public void closeSubPage() {
        // Does nothing when no sub page is open. Pages close last-opened first.
        if (subPages.isEmpty()) {
            return;
        }
        View page = subPages.remove(subPages.size() - 1);
        rootLayout.removeView(page);
    }

    // 关闭全部子页面
    public void backToMain() {
        while (!subPages.isEmpty()) {
            closeSubPage();
        }
    }

    // 支付已完成（支付结果标志为已支付）
    public boolean isPayFinished() {
        // Only the exact string "Y" counts as paid.
        return "Y".equals(PayConfig.payStateFlag);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only the payment panel is told about the change. Product info and sub pages are left as
        // they are.
        methodPanel.onConfigurationChanged(newConfig);
    }
}
