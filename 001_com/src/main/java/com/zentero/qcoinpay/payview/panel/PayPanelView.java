/*
 * Builds the payment panel's root layout and fills it for the chosen channel. For "MOBILE_QCOIN",
 * setChannel shows the order in a QcoinPayView and picks a numeric state from the balance, amount
 * and password flags. It then wraps that view in a fresh scroll view. A version label is pinned
 * bottom-right and re-added after every rebuild and configuration change. setPayInfo must run
 * before setChannel, because the state checks read payInfo.
 */
package com.zentero.qcoinpay.payview.panel;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.callback.PayActionHandler;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.utils.CoinConstants;
import com.zentero.qcoinpay.utils.PayUtils;

public class PayPanelView {

    private Activity activity;

    private RelativeLayout rootLayout;
    private TextView versionText;

    private RelativeLayout.LayoutParams versionParams;

    private PayActionHandler callback;

    public String currentChannel;

    private OrderModel payInfo;

    public QcoinPayView channelView;

    private CustomScrollView scrollView;

    /**
     * The payInfo argument is not kept here; the order comes only through setPayInfo.
     */
    public PayPanelView(Activity activity, OrderModel payInfo, PayActionHandler callback) {
        this.activity = activity;
        this.callback = callback;
        this.init();
    }

    public void init() {
        rootLayout = new RelativeLayout(activity);
        channelView = new QcoinPayView(activity, callback);
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public void setPayInfo(OrderModel payInfo) {
        this.payInfo = payInfo;
    }

    public boolean isAmountEnough() {
        // Both strings are parsed as floats, so "5.00" against a balance of "5" counts as enough.
        // A non-numeric or null string throws instead of returning.
        if (Float.parseFloat(payInfo.recAmount) <= Float.parseFloat(payInfo.balance)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAmountZero() {
        // Uses exact float equality, so "0.00" counts as zero and "0.001" does not.
        if (Float.parseFloat(payInfo.balance) == 0f) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isNoPasswordChannel() {
        // True only when neither flag is exactly "Y"; null, "N" or any other value counts as not
        // set.
        if (!"Y".equals(payInfo.hasPayPwd) && !"Y".equals(payInfo.hasMobilePwd)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSetPasswordEnabled() {
        return "Y".equals(payInfo.hasPayPwd);
    }

    public boolean isQcoinPasswordEnabled() {
        return "Y".equals(payInfo.hasMobilePwd);
    }

    /**
     * 切换支付渠道，并重建渠道界面
     *
     * @param Channel 渠道名
     */
    public void setChannel(String Channel) {
        // 如果已经选中当前渠道
        if (currentChannel != null && currentChannel.equals(Channel))
            return;

        // Calling again with the same channel returns earlier without rebuilding, so a newer
        // payInfo is not redrawn unless the channel changes.
        currentChannel = Channel;
        rootLayout.removeAllViews();

        RelativeLayout.LayoutParams channelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only this channel name builds content; any other name leaves the root holding just the
        // version label.
        if (Channel.equals("MOBILE_QCOIN")) {
            channelView.showOrder(payInfo);
            // Example: balance "10", amount "12", hasPayPwd "Y" gives state 4 (not enough). With
            // no password flags, setPwdType "2" gives 3 and anything else gives 2. Enough balance
            // with the mobile flag gives 1, and without it gives 0.
            if (isAmountZero()) {
                // 如果余额为0
                channelView.setState(4);
            } else {
                if (isNoPasswordChannel()) {
                    // 未设置任何支付密码
                    if ("2".equals(payInfo.setPwdType)) {
                        channelView.setState(3);
                    } else {
                        channelView.setState(2);
                    }
                } else {
                    if (isAmountEnough()) {
                        if (isQcoinPasswordEnabled()) {
                            // 设置了手机支付密码
                            channelView.setState(1);
                        } else {
                            // 未设置手机支付密码
                            channelView.setState(0);
                        }
                    } else {
                        // 设置了密码，但是余额不足
                        channelView.setState(4);
                    }
                }
            }
            // The old scroll view is emptied so channelView's root is detached before it goes into
            // the new one, since an Android view can have only one parent.
            if (scrollView != null) scrollView.removeAllViews();
            scrollView = new CustomScrollView(activity);
            ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollView.addView(channelView.getRootLayout(), scrollParams);
            rootLayout.addView(scrollView, channelParams);
            channelView.setScrollView(scrollView);
        }
        // Comes after removeAllViews, so the version label is added back on top of the rebuilt
        // content.
        updateVersionText(PayUtils.getOrientedConfiguration(activity));
    }

    private void updateVersionText(Configuration config) {
        // The label is created once with a generated id; later calls take it out and re-add it
        // with new layout params.
        if (versionText == null) {
            versionText = new TextView(activity);
            int bottonBarId = PayUtils.nextSequence();
            versionText.setId(bottonBarId);
            versionText.setSingleLine();
            versionText.setTextColor(0xFF333333);
            versionText.setTextSize(10);
            versionText.setText(TextResources.getText(TextResources.StringKey.version_start) + CoinConstants.version);
        } else {
            rootLayout.removeView(versionText);
        }
        int marginRight = PayUtils.dpToPx(activity, 15);
        // The right margin is 15 dp in portrait and widens to 25 dp in landscape.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            marginRight = PayUtils.dpToPx(activity, 25);
        }
        versionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        versionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        versionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        versionParams.rightMargin = marginRight;
        rootLayout.addView(versionText, versionParams);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        updateVersionText(newConfig);
    }

}
