/*
 * Shows a customer-service icon labelled "客服", with a small badge that appears when
 * SystemMessageManager reports new customer-service content. refreshState asks the manager and
 * maps the answer to 1 or 0 for updateBadge. updateBadge fades the badge in or out and shifts the
 * icon column through updateServiceLayout. Any task held in the task field is cancelled on refresh
 * and when the view is detached.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import android.os.AsyncTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

/**
 * 客服功能
 */
public class PayCServiceIndicator extends APayWidget {
    private TextView badgeView;
    private View iconView;

    private AsyncTask task;

    private LinearLayout serviceLayout;

    public PayCServiceIndicator(Context context) {
        super(context);

        setGravity(Gravity.CENTER_VERTICAL);

        // Three state drawables, where only the middle one is a visible translucent light gray and
        // the other two are fully transparent.
        resources.setStateBackground(this, new ColorDrawable(0), new ColorDrawable(0x7FF0F0F0), new ColorDrawable(0));
        int padding = DisplayUtil.dip2px(context, 2);
        // Integer arithmetic: if 2dp comes to 5px, each side gets 5 * 3 / 2 = 7px.
        setPadding(padding * 3/2, 0, padding * 3/2, padding * 3/2);

        buildViews();
    }

    /**
     * The badge is added before the icon column and starts hidden (GONE). Both children use
     * RelativeLayout parameters.
     */
    private void buildViews() {
        RelativeLayout.LayoutParams badgeParam = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(getContext(), 20), DisplayUtil.dip2px(getContext(), 15));
        badgeParam.bottomMargin = DisplayUtil.dip2px(getContext(), 6);

        badgeView = new TextView(getContext());
        badgeView.setLayoutParams(badgeParam);
        badgeView.setPadding(0, 0, 0, 2);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setVisibility(View.GONE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 10));
        resources.setBackgroundRes(badgeView, 0x4000005D);
        addView(badgeView);

        RelativeLayout.LayoutParams messageParam = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(getContext(), 21), DisplayUtil.dip2px(getContext(), 21));
        messageParam.topMargin = DisplayUtil.dip2px(getContext(), 3);

        serviceLayout = new LinearLayout(getContext());
        serviceLayout.setOrientation(LinearLayout.VERTICAL);
        serviceLayout.setGravity(Gravity.CENTER_VERTICAL);

        iconView = new View(getContext());
        iconView.setLayoutParams(messageParam);

        TextView serviceTxt = new TextView(getContext());
        serviceTxt.setGravity(Gravity.CENTER_HORIZONTAL);
        serviceTxt.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dip2px(getContext(), 
                21), LayoutParams.WRAP_CONTENT));
        serviceTxt.setText("客服");
        serviceTxt.setTextColor(0xFF999999);
        serviceTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 9));

        resources.setBackgroundRes(iconView, 0x4000005E);

        serviceLayout.addView(iconView);
        serviceLayout.addView(serviceTxt);

        addView(serviceLayout);
    }

    /**
     * Moves the icon column 16dp right while the badge is shown and back to 0 when it is not,
     * keeping a 1dp top margin. It does nothing if buildViews has not created the column.
     */
    private void updateServiceLayout(boolean hasMessage) {
        RelativeLayout.LayoutParams serviceParam = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(getContext(), 21), LayoutParams.WRAP_CONTENT);
        serviceParam.topMargin = DisplayUtil.dip2px(getContext(), 1);
        serviceParam.leftMargin = hasMessage ? DisplayUtil.dip2px(getContext(), 16) : 0;
        if (serviceLayout != null) {
            updateViewLayout(serviceLayout, serviceParam);
        }

    }

    /**
     * Any count of zero or less hides the badge and any positive count shows it. The animation
     * runs only when visibility actually changes, so repeated calls with the same state do not
     * replay it.
     */
    private void updateBadge(int um) {
        if (badgeView == null) {
            return;
        }

        if (um <= 0) {
            if (badgeView.getVisibility() == VISIBLE) {
                // 250ms fade from fully opaque to transparent before the badge is set to GONE.
                AnimationSet animationSet = new AnimationSet(true);
                // create an animation
                AlphaAnimation alphaAnimation0 = new AlphaAnimation(1.0f, 0.0f);
                animationSet.addAnimation(alphaAnimation0);
                animationSet.setDuration(250);
                badgeView.startAnimation(animationSet);
                badgeView.setVisibility(GONE);
            }
            updateServiceLayout(false);
        } else {
            if (badgeView.getVisibility() != VISIBLE) {
                AnimationSet animationSet = new AnimationSet(true);
                // create an animation
                AlphaAnimation alphaAnimation0 = new AlphaAnimation(0.5f, 1.0f);
                animationSet.addAnimation(alphaAnimation0);
                ScaleAnimation scaleAnimation0 = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                animationSet.addAnimation(scaleAnimation0);
                animationSet.setDuration(250);

                // The badge is made visible before the animation starts so the animation has
                // something to draw.
                badgeView.setVisibility(VISIBLE);
                badgeView.startAnimation(animationSet);
            }
            // The badge text is set empty, so the badge works as a marker and shows no count.
            badgeView.setText("");
            updateServiceLayout(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public void refreshState(Activity act, final Intent data) {
        // The manager's boolean is mapped to 1 or 0 because updateBadge branches on a count.
        if (SystemMessageManager.getInstance(act).getNewCustomerService()) {
            updateBadge(1);
        } else {
            updateBadge(0);
        }
        if (task != null) {
            task.cancel(true);
        }
    }
}
