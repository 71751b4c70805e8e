/*
 * Builds a full-screen panel in code that shows a page-error message, a refresh action and two
 * toggles for Wi-Fi and mobile data. The constructor assembles a scrolling vertical layout of
 * image, message, divider, refresh row and toggle row, then calls refreshSwitchStates to match the
 * toggles to the device. The wifiOn and dataOn flags hold the last known radio state. The click
 * listeners read these flags to pick which way to switch, then flip them and swap the button
 * background. Tapping refresh notifies the listener registered through setOnRefreshWebview and
 * then hides the panel.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableFactory;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

public class NotOpenView extends LinearLayout {

    private TextView refreshButton = null;
    private TextView wifiButton = null;
    private TextView dataButton = null;
    /**
     * wifiOn and dataOn are package-private mirrors of the radio state; refreshSwitchStates sets
     * them from the device, toggleWifi and toggleData flip them, and the listeners read them to
     * choose the direction of the next switch.
     */
    boolean wifiOn = false;
    boolean dataOn = false;
    private Context context = null;
    private OnRefreshListener refreshListener = null;
    /**
     * The three listeners are created at field initialization, before the constructor body runs,
     * so they already exist when the buttons are wired up.
     */
    private RefreshClickListener refreshClickListener = new RefreshClickListener();
    private WifiClickListener wifiClickListener = new WifiClickListener();
    private DataClickListener dataClickListener = new DataClickListener();

    /**
     * Callback for the refresh button; it runs before the panel hides itself.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private class RefreshClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A null listener is allowed; the panel still hides.
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
            // The host sees the panel still visible while onRefresh runs; nothing in this class
            // makes it visible again afterwards.
            NotOpenView.this.setVisibility(View.GONE);
        }
    }

    private class WifiClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The request asks for the opposite of wifiOn, and its result is not checked;
            // toggleWifi below runs regardless, unlike the data path.
            ConnectionTools.toggleWifi(context, !wifiOn);
            // wifiOn still holds the old state here, so the message names the action being
            // requested. For example, with wifiOn true the request is false, the turn_off text is
            // formatted into wait_for_wifi_opt, and toggleWifi then sets wifiOn false.
            String optString = wifiOn ? StringResolver.getString(StringResolver.StringKey.turn_off) : StringResolver.getString(StringResolver.StringKey.turn_on);
            ToastUtil.show(context, String.format(StringResolver.getString(StringResolver.StringKey.wait_for_wifi_opt), optString), Toast.LENGTH_SHORT, Gravity.BOTTOM);
            // Flips the flag and background to the requested state without waiting for the system;
            // a later refreshSwitchStates call resets both from the real state.
            toggleWifi();
        }
    }

    private class DataClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // In airplane mode only a toast is shown; neither the request nor dataOn changes.
            if (ConnectionTools.isAirplaneModeOn(context)) {
                ToastUtil.show(context, StringResolver.getString(StringResolver.StringKey.flight_mode_forbid_data), Toast.LENGTH_SHORT, Gravity.BOTTOM);
            } else {
                // setGprsEnabled reports whether the request went through; the toast below is
                // shown either way.
                boolean bool = ConnectionTools.setGprsEnabled(context, !dataOn);
                String optString = dataOn ? StringResolver.getString(StringResolver.StringKey.turn_off) : StringResolver.getString(StringResolver.StringKey.turn_on);
                ToastUtil.show(context, String.format(StringResolver.getString(StringResolver.StringKey.wait_for_data_connect), optString), Toast.LENGTH_SHORT, Gravity.BOTTOM);

                // Only a true result flips dataOn and the background, so a rejected request leaves
                // the button showing the old state.
                if (bool) {
                    toggleData();
                }
            }
        }
    }

    /**
     * Builds the view tree top to bottom, with every size converted from dp through
     * DisplayUtil.dpToPx; the order of the addView calls is the on-screen order.
     */
    public NotOpenView(Context ctx) {
        super(ctx);

        this.context = ctx;
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 1 is LinearLayout.VERTICAL, so children stack top to bottom.
        this.setOrientation(1);


        ScrollView rl = new ScrollView(this.context);
        rl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rl.setBackgroundColor(-1);
        // A clickable ScrollView consumes touches on empty areas, so they do not reach views
        // behind the panel.
        rl.setClickable(true);
        // fillViewport stretches the inner layout to the visible height even when its content is
        // shorter, so its MATCH_PARENT height takes effect.
        rl.setFillViewport(true);
        this.addView(rl);

        LinearLayout innerLayout = new LinearLayout(this.context);
        innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        innerLayout.setOrientation(1);
        rl.addView(innerLayout);


        // The 158 by 85 dp image is centered across the width because gravity in a vertical
        // LinearLayout's params positions the child horizontally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 158), DisplayUtil.dpToPx(context, 85));
        lp.gravity = Gravity.CENTER;
        lp.topMargin = DisplayUtil.dpToPx(context, 20);
        lp.bottomMargin = DisplayUtil.dpToPx(context, 30);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(lp);
        imageView.setImageDrawable(DrawableFactory.getDrawable(context, "", 1073741826));
        innerLayout.addView(imageView);


        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setText(StringResolver.getString(StringResolver.StringKey.web_page_error));
        textView.setTextColor(-10658467);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        innerLayout.addView(textView);


        // lp is reassigned to a fresh object for each block; views already added keep the params
        // instance they were given.
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = DisplayUtil.dpToPx(context, 25);
        lp.topMargin = DisplayUtil.dpToPx(context, 25);
        lp.rightMargin = DisplayUtil.dpToPx(context, 0);
        lp.leftMargin = DisplayUtil.dpToPx(context, 0);
        ImageView imageView_horizLine = new ImageView(context);
        imageView_horizLine.setLayoutParams(lp);
        // FIT_XY stretches the divider drawable to the full row width.
        imageView_horizLine.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView_horizLine.setImageDrawable(DrawableFactory.getDrawable(context, "", 1073741827));
        innerLayout.addView(imageView_horizLine);


        // A horizontal row (the LinearLayout default) that centers the hint text followed by the
        // refresh link.
        LinearLayout mll = new LinearLayout(this.context);
        mll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mll.setGravity(Gravity.CENTER);
        innerLayout.addView(mll);

        TextView textView_mll = new TextView(context);
        textView_mll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView_mll.setText(StringResolver.getString(StringResolver.StringKey.restart_then_refresh));
        textView_mll.setTextColor(-5131855);
        textView_mll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mll.addView(textView_mll);

        refreshButton = new TextView(context);
        refreshButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refreshButton.setGravity(Gravity.CENTER_VERTICAL);
        refreshButton.setText(StringResolver.getString(StringResolver.StringKey.refresh));
        refreshButton.setTextColor(-7546334);
        refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        refreshButton.setOnClickListener(refreshClickListener);
        // The drawable sits to the left of the refresh text, sized by its intrinsic bounds.
        refreshButton.setCompoundDrawablesWithIntrinsicBounds(DrawableFactory.getDrawable(context, "", 1073741828), null, null, null);
        mll.addView(refreshButton);

        // A centered horizontal row holding two vertical columns, one per toggle, each a button
        // above a caption label.
        LinearLayout ll = new LinearLayout(this.context);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DisplayUtil.dpToPx(context, 20);
        ll.setLayoutParams(lp);
        ll.setGravity(Gravity.CENTER);
        innerLayout.addView(ll);


        LinearLayout childll = new LinearLayout(this.context);
        childll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        childll.setOrientation(1);
        ll.addView(childll);


        // 86 by 76 dp with 5 dp margins on every side.
        lp = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 86), DisplayUtil.dpToPx(context, 76));
        lp.setMargins(DisplayUtil.dpToPx(context, 5), DisplayUtil.dpToPx(context, 5), DisplayUtil.dpToPx(context, 5), DisplayUtil.dpToPx(context, 5));

        wifiButton = new TextView(context);
        wifiButton.setLayoutParams(lp);
        wifiButton.setGravity(Gravity.CENTER);
        wifiButton.setOnClickListener(wifiClickListener);
        // Initial background only; refreshSwitchStates at the end of the constructor replaces it
        // with one that matches the device state.
        wifiButton.setBackgroundDrawable(DrawableFactory.getDrawable(context, "", 1073741830));
        childll.addView(wifiButton);

        TextView textview = new TextView(context);
        textview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textview.setGravity(Gravity.CENTER);
        textview.setPadding(DisplayUtil.dpToPx(context, 22), 0, 0, 0);
        textview.setText("");
        textview.setTextColor(-10658467);
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        childll.addView(textview);


        childll = new LinearLayout(this.context);
        childll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        childll.setOrientation(1);
        ll.addView(childll);


        LinearLayout.LayoutParams dataLp = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 86), DisplayUtil.dpToPx(context, 76));
        dataLp.setMargins(DisplayUtil.dpToPx(context, 5), DisplayUtil.dpToPx(context, 5), DisplayUtil.dpToPx(context, 5), DisplayUtil.dpToPx(context, 5));

        dataButton = new TextView(context);
        // the data button shares the wifi button's layout params; dataLp is never applied
        dataButton.setLayoutParams(lp);
        dataButton.setOnClickListener(dataClickListener);
        // A placeholder background that refreshSwitchStates overwrites before the constructor
        // returns.
        dataButton.setBackgroundDrawable(DrawableFactory.getDrawable(context, "", 1073741824));
        childll.addView(dataButton);

        textview = new TextView(context);
        textview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textview.setGravity(Gravity.CENTER);
        textview.setPadding(DisplayUtil.dpToPx(context, 22), 0, 0, 0);
        textview.setText("");
        textview.setTextColor(-10658467);
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        childll.addView(textview);

        // This call must come after both buttons exist, because it sets their backgrounds.
        refreshSwitchStates();
    }

    /**
     * Reads the real Wi-Fi and data state from ConnectionTools and sets both flags and backgrounds
     * to match. It overrides any change the toggle listeners made in advance, and being public it
     * can be called again at any time to resync.
     */
    public void refreshSwitchStates() {
        if (ConnectionTools.isWifiEnabled2(context)) {
            wifiButton.setBackgroundDrawable(DrawableFactory.getDrawable(context, "", 1073741830));
            wifiOn = true;
        } else {
            wifiButton.setBackgroundDrawable(DrawableFactory.getDrawable(context, "", 1073741829));
            wifiOn = false;
        }
        if (ConnectionTools.isGprsEnabled(context)) {
            dataButton.setBackgroundDrawable(DrawableFactory.getDrawable(context, "", 1073741825));
            dataOn = true;
        } else {
            dataButton.setBackgroundDrawable(DrawableFactory.getDrawable(context, "", 1073741824));
            dataOn = false;
        }
    }

    /**
     * Inverts wifiOn and applies the background for the new value; it does not touch the radio,
     * which WifiClickListener has already asked to switch.
     */
    private void toggleWifi() {
        wifiOn = !wifiOn;
        if (wifiOn)
            wifiButton.setBackgroundDrawable(DrawableFactory.getDrawable(context, "", 1073741830));
        else
            wifiButton.setBackgroundDrawable(DrawableFactory.getDrawable(context, "", 1073741829));
    }

    /**
     * Data counterpart of toggleWifi; it is called only after setGprsEnabled returns true.
     */
    private void toggleData() {
        dataOn = !dataOn;
        if (dataOn)
            dataButton.setBackgroundDrawable(DrawableFactory.getDrawable(context, "", 1073741825));
        else
            dataButton.setBackgroundDrawable(DrawableFactory.getDrawable(context, "", 1073741824));
    }

    /**
     * Replaces any previous listener; with null, a refresh click only hides the panel.
     */
    public void setOnRefreshWebview(OnRefreshListener l) {
        this.refreshListener = l;
    }
}
