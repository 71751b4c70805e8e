/*
 * Supplies a fixed-amount header for the shared pay container and keeps its amounts in line with
 * the container's state. updateFixHeader() pushes the pay amount, recharge flag, coupon and
 * balance settings into the header. It is called when the header reports a balance change, when a
 * coupon or the pay type changes, and once with a forced update when the header is built. The
 * container's balance and checked-state queries are answered from the header, with false and 0
 * before it exists.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.PayFixHeader;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PayFixContainer extends APayContainer {

    private PayFixHeader fixHeader;

    public PayFixContainer(Activity activity, Intent intent,
                           Handler callback, ArrayList couponInfoList, PayTypeView view) {
        super(activity, intent, callback, couponInfoList, view);
    }

    @Override
    protected View createPayHeader(int appLabelPadding) {

        LinearLayout.LayoutParams layoutparam = createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT);
        layoutparam.bottomMargin = appLabelPadding;
        // The header is rebuilt and the field replaced on each call; every later update goes to
        // the newest header.
        fixHeader = new PayFixHeader(this.activity, this.payIntent, this.activity);
        fixHeader.setLayoutMode(this.screenType);
        fixHeader.setLayoutParams(layoutparam);
        fixHeader.setOnGoldsChangedListener(
                new PayFixHeader.GoldsChangedListener() {

                    @Override
                    public void onChanged() {
                        // The coupon display is refreshed before the header amounts are
                        // recalculated, so the update uses the current coupon values.
                        refreshCouponDisplay();
                        if (fixHeader != null) {
                            PayLogger.log("PayFixContainer", "PayFixHeader.OnGoldsChangedListener changed");
                            updateFixHeader(false);
                        }
                    }
                }
        );

        // The initial balance shown is getExtraAmount() only when the loaded pay types include the
        // bank code that buildVerticalLayout() checks; otherwise it is 0. The balance then starts
        // unchecked.
        if (buildVerticalLayout())
            fixHeader.set360Golds(getExtraAmount());
        else
            fixHeader.set360Golds(0);

        fixHeader.set360GoldsCheck(false);
        updateFixHeader(true);

        return fixHeader;
    }

    @Override
    public void setOnBtnClickListener(PayActionListener listener) {

        super.setOnBtnClickListener(listener);
        // Dereferences fixHeader without a check, so createPayHeader() must have run before a
        // listener is set.
        fixHeader.setDataCallback(listener);
    }

    @Override
    public void setOnClickVouchersListener(OnClickListener listener) {
        // A missing header or a null listener is silently ignored.
        if (this.fixHeader == null || listener == null) {
            return;
        }

        this.fixHeader.setOnClickVouchersListener(listener);
    }

    @Override
    protected void refreshCouponState(String couponAmount2) {
        PayLogger.log("PayFixContainer", "onCouponChanged");
        updateFixHeader(false);
    }

    @Override
    public void onPayTypeChanged() {
        PayLogger.log("PayFixContainer", "payTypeChange");
        updateFixHeader(false);
    }

    /**
     * isForceUpdate is true only on the first update from createPayHeader(); every other caller
     * passes false.
     */
    protected void updateFixHeader(boolean isForceUpdate) {
        if (fixHeader != null) {
            getPayType();
            long amount = 0;
            // An empty coupon amount counts as 0; otherwise the String is parsed, so "500" becomes
            // 500.
            if (!TextUtils.isEmpty(couponAmount)) {
                amount = DisplayUtil.parseLong(couponAmount);
            }
            PayLogger.log("PayFixContainer",
                    "updateFixHeader[amount=" + getPayAmount() + ",recharge="
                            + isRecharge() + ",coupon_status=" + couponState + ", CouponAmount=" + amount + ", isHide360Golds=" + isForceUpdate);
            fixHeader
                    .updateAmounts(getPayAmount(), !isRecharge(),
                            isCouponEnabled(), isQcoinEnabled(),
                            couponState, amount, isForceUpdate);
        }
    }

    @Override
    protected boolean isQcoinPassed() {
        if (fixHeader == null) {
            return false;
        } else {
            return fixHeader.isChecked();
        }
    }

    @Override
    protected long getQcoinBalance() {
        if (fixHeader == null) {
            return 0;
        } else {
            return fixHeader.getBalance();
        }
    }

    // true when the available pay types include the 360bi channel
    protected boolean buildVerticalLayout() {

        // The pay types are reloaded on every call; a null list counts as no match. Null entries
        // are skipped, the bank code is compared without regard to case, and the loop stops at the
        // first match.
        List datas = PayTypeLoader.loadPayTypes(activity, this.payIntent);
        if (datas == null)
            return false;

        PayType data = null;
        boolean isHaveInfoFlow = false;
        for (Iterator localIterator = datas.iterator(); localIterator.hasNext(); ) {
            data = (PayType) localIterator.next();

            if ((data == null) || !"360bi".equalsIgnoreCase(data.getBankCode()))
                continue;

            isHaveInfoFlow = true;
            break;
        }

        return isHaveInfoFlow;
    }
}
