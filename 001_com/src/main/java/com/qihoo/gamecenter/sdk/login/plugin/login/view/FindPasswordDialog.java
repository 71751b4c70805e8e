/*
 * Builds a 320dp-wide password-recovery panel as a RelativeLayout. It holds a bold title, two tip
 * lines with an icon, grey URL and email lines made clickable through spans, an acknowledge
 * button, and a close icon added straight to the panel. Content views stack through
 * RelativeLayout.BELOW rules that name ids taken from LayoutId ordinals. The acknowledge button
 * and the close icon both report action 2 to the DialogCallback. The spans open a browser or a
 * mail chooser, and show a toast when the start fails. showAdjusted saves the window's soft-input
 * mode and hide restores it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;

/**
 * The click handlers tell views apart by comparing them with the view fields, so the builders must
 * assign those fields before any click can arrive.
 */
public class FindPasswordDialog  extends RelativeLayout  implements DialogContract {
    private RelativeLayout contentLayout;
    private TextView httpView;
    private TextView emailView;
    private CustButton knowButton;
    private ImageView closeView;
    /**
     * Resolved once in the constructor and reused by every builder to load backgrounds, compound
     * icons and image states.
     */
    private DrawableLoader skinManager;

    private Activity activity;
    private DialogCallback callback;
    private String accountName;
    private Intent intent;
    /**
     * Written only by showAdjusted and read by hide, so a hide with no earlier showAdjusted sets
     * the window's mode to 0.
     */
    private int savedSoftInputMode  = 0;


    /**
     * One listener serves the close icon and the acknowledge button, and also has a branch for the
     * email view; it matches the clicked view by identity, not by id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (knowButton == v) {
                // This branch calls the callback with no null check, so a null callback would
                // throw here. Acknowledging and closing both send action code 2, so the caller
                // cannot tell them apart.
                callback.onAction(2, null);
            } else if (emailView == v) {
                // The support address from StringRes, after the mailto: prefix, becomes the SENDTO
                // target; createChooser lets the user pick a mail app under a titled prompt.
                Uri u = Uri.parse("mailto:" + StringRes.getString(StringKey.kefu_email));
                Intent in = new Intent(Intent.ACTION_SENDTO);
                in.setType("plain/text");
                in.setData(u);
                activity.startActivity(
                        Intent.createChooser(in,
                                StringRes.getString(StringKey.mail_choice_title)));
            } else if (closeView == v) {
                if (null != callback) {
                    callback.onAction(2, null);
                }
            }
        }

    };


    /**
     * The whole view tree is built before the constructor returns, so the panel can be added to a
     * parent right away.
     */
    public FindPasswordDialog(Activity activity, String accountName, Intent intent, DialogCallback callback) {
        super(activity);

        this.activity = activity;
        this.accountName = accountName;
        this.intent = intent;
        this.callback = callback;
        // Must be set before init runs, because init and every builder read skinManager.
        this.skinManager = DrawableLoader.getInstance(this.activity);
        this.init();
    }


    /**
     * The width is fixed at 320dp and the height wraps the content; gravity centres the children
     * inside the panel.
     */
    private void init() {
        this.setBackgroundDrawable(this.skinManager.getDrawable(-1073741793));
        LayoutParams params = new LayoutParams(RequestParams.dipToPx(this.activity, 320f), LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        this.setGravity(Gravity.CENTER);

        this.buildViews(this.activity);
    }

    private void buildViews(Context ctx) {
        // The margin is twice the 8dp conversion and is applied on all four sides of the content
        // container.
        int margin = RequestParams.dipToPx(ctx, 8f) * 2;

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = margin;
        params.bottomMargin = margin;

        this.contentLayout = new RelativeLayout(ctx);
        this.contentLayout.setLayoutParams(params);
        // The container is added before the close icon. The icon, added last in buildViews,
        // therefore draws above the content.
        this.addView(this.contentLayout);

        // Adding order only sets drawing order. Vertical position comes from the BELOW rules, each
        // naming the id set by the builder before it.
        this.contentLayout.addView(createTitleView(ctx));
        this.contentLayout.addView(createTipView1(ctx));
        this.contentLayout.addView(createHttpView(ctx));
        this.contentLayout.addView(createTipView2(ctx));
        this.contentLayout.addView(createEmailView(ctx));
        this.contentLayout.addView(createButtonBar(ctx));
        this.addView(createCloseView(ctx));
    }

    private View createCloseView(Context ctx) {

        // A 20x28dp box with 4dp padding on every side; FIT_XY stretches the drawable into the
        // remaining 12x20dp.
        LayoutParams params = new LayoutParams(RequestParams.dipToPx(ctx, 20f), RequestParams.dipToPx(ctx, 28f));

        params.addRule(RelativeLayout.ALIGN_LEFT, -1);
        params.leftMargin = RequestParams.dipToPx(ctx, 12f);
        params.topMargin = RequestParams.dipToPx(ctx, 16f);

        closeView = new ImageView(ctx);
        int padding = RequestParams.dipToPx(ctx, 4f);
        closeView.setPadding(padding, padding, padding, padding);
        closeView.setScaleType(ImageView.ScaleType.FIT_XY);
        closeView.setLayoutParams(params);
        closeView.setOnClickListener(clickListener);

        closeView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.skinManager.loadImageViewState(closeView,
                1073741871,
                1073741872,
                1073741872);

        return closeView;
    }

    private TextView createTitleView(Context ctx) {
        TextView titleView = new TextView(ctx);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is the value of RelativeLayout.TRUE, which turns the verb-only rule on.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.topMargin = RequestParams.dipToPx(ctx, 6f);
        params.bottomMargin = RequestParams.dipToPx(ctx, 18f);
        titleView.setLayoutParams(params);
        // createTipView1 places itself BELOW this id, so changing it means changing that rule too.
        titleView.setId(LayoutId.FIND_PWD_TITLE_ID.ordinal());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.contentSize);
        titleView.setTextColor(0xff333333);
        // Fake bold thickens the glyphs through the paint, so no bold typeface is needed.
        titleView.getPaint().setFakeBoldText(true);
        titleView.setText(StringRes.getString(
                StringRes.StringKey.findpwd_dlg_title));
        return titleView;
    }

    private TextView createTipView1(Context ctx) {
        TextView tipView1 = new TextView(ctx);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.bottomMargin = RequestParams.dipToPx(ctx, 14);
        params.addRule(RelativeLayout.BELOW, LayoutId.FIND_PWD_TITLE_ID.ordinal());
        tipView1.setLayoutParams(params);
        tipView1.setId(LayoutId.FIND_PWD_TIP_VIEW_ID.ordinal());
        tipView1.setTextColor(Color.BLACK);
        tipView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.contentSize);
        tipView1.setGravity(Gravity.CENTER_VERTICAL);
        // tipView2 passes the same icon id, so both tip lines share one leading marker.
        this.skinManager.setCompoundDrawables(tipView1,
                1073741838,
                0, 0, 0);
        tipView1.setText(StringRes.getString(
                StringRes.StringKey.find_pwd_tip_1));
        tipView1.setCompoundDrawablePadding(RequestParams.dipToPx(ctx, 6));
        return tipView1;
    }

    private TextView createHttpView(Context ctx) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, LayoutId.FIND_PWD_TIP_VIEW_ID.ordinal());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        // The 16dp left inset sets this line in from the tip line above it.
        params.leftMargin = RequestParams.dipToPx(ctx, 16f);
        params.bottomMargin = RequestParams.dipToPx(ctx, 20);

        httpView = new TextView(ctx);
        httpView.setLayoutParams(params);
        httpView.setId(LayoutId.FIND_PWD_HTTP_ID.ordinal());
        httpView.setTextColor(Color.parseColor("#666666"));
        httpView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.contentSize);

        // The text is wrapped in a SpannableString so setClickableSpan can attach a LinkSpan to
        // it; the span recognises this view by identity and opens a browser.
        SpannableString spannable = new SpannableString(
                StringRes.getString(StringRes.StringKey.find_pwd_url));
        RequestParams.setClickableSpan(httpView, spannable,
                new LinkSpan(Color.parseColor("#666666"), 1, -1),
                2, 10, 1, 11);
        return httpView;
    }

    private TextView createTipView2(Context ctx) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.bottomMargin = RequestParams.dipToPx(ctx, 14);
        // This rule chains below the URL line, and createEmailView in turn chains below this
        // view's id.
        params.addRule(RelativeLayout.BELOW, LayoutId.FIND_PWD_HTTP_ID.ordinal());

        TextView tipView2 = new TextView(ctx);
        tipView2.setId(LayoutId.FIND_PWD_TIP2_ID.ordinal());
        tipView2.setLayoutParams(params);
        tipView2.setTextColor(Color.BLACK);
        tipView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.contentSize);
        tipView2.setText(StringRes.getString(
                StringRes.StringKey.find_pwd_tip_2));
        this.skinManager.setCompoundDrawables(tipView2,
                1073741838,
                0, 0, 0);
        tipView2.setCompoundDrawablePadding(RequestParams.dipToPx(ctx, 6));
        return tipView2;
    }

    private TextView createEmailView(Context ctx) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, LayoutId.FIND_PWD_TIP2_ID.ordinal());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.bottomMargin = RequestParams.dipToPx(ctx, 20);
        params.leftMargin = RequestParams.dipToPx(ctx, 16f);

        emailView = new TextView(ctx);
        emailView.setLayoutParams(params);
        emailView.setId(LayoutId.E_MAIL_TO_TIP_ID.ordinal());
        emailView.setTextColor(Color.parseColor("#666666"));
        emailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.contentSize);

        // Uses the same span class as the URL line, and LinkSpan.onClick's identity test sends
        // taps on this view to the mail chooser.
        SpannableString spannable2 = new SpannableString(StringRes.getString(
                StringRes.StringKey.find_pwd_email));

        RequestParams.setClickableSpan(emailView, spannable2,
                new LinkSpan(Color.parseColor("#666666"), 1, 0),
                5, 18, 4, 18);
        return emailView;
    }

    private LinearLayout createButtonBar(Context ctx) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The button bar sits below the email line by id. It is the last link in the BELOW chain,
        // so the wrap-content height ends with it.
        params.addRule(RelativeLayout.BELOW, LayoutId.E_MAIL_TO_TIP_ID.ordinal());

        params.bottomMargin = RequestParams.dipToPx(ctx, 14);

        LinearLayout buttonBar = new LinearLayout(ctx);
        buttonBar.setLayoutParams(params);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER);

        knowButton = new CustButton(ctx);
        knowButton.setId(LayoutId.I_KNOW_VIEW_ID.ordinal());
        // The button fills the bar's width at 47dp, the same height as the login-dialog buttons.
        knowButton.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RequestParams.dipToPx(this.activity, 47f)));
        knowButton.setGravity(Gravity.CENTER);
        knowButton.setTextColor(Color.WHITE);
        knowButton.setText(StringRes.getString(StringKey.pay_iknow_btn));
        knowButton.initStyle();
        knowButton.initState();
        knowButton.setOnClickListener(clickListener);
        this.skinManager.loadViewBackgroundState(knowButton,
                -1073741787,
                -1073741786,
                -1073741786);
        buttonBar.addView(knowButton);
        return buttonBar;
    }

    /**
     * One span class serves both link lines. onClick picks the action by comparing the clicked
     * widget with httpView and emailView, so a span attached to any other view does nothing.
     */
    private class LinkSpan extends ClickSpan {

        private int textColor = Color.BLACK;

        public LinkSpan(int clr, int start, int end) {
            super(start, end);
            this.textColor = clr;
        }

        @Override
        public void onClick(View widget) {
            if (httpView == widget) {
                try {
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://account.example"));
                    // NEW_TASK is added to the view intent. Any exception from the start, such as
                    // ActivityNotFoundException when no browser exists, goes to the catch: a toast
                    // is shown and the error is logged instead of crashing.
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(in);
                } catch (Exception e) {
                    ToastUtil.showToast(activity,
                            StringRes.getString(
                                    StringKey.no_web_brower_tip));
                    Logger.error("FindPasswordDialog", "onClick error!", e);
                }
            } else if (emailView == widget) {
                try {
                    Uri u = Uri.parse("mailto:" +
                            StringRes.getString(StringKey.kefu_email));
                    Intent in = new Intent(Intent.ACTION_SENDTO);
                    in.setType("plain/text");
                    in.setData(u);
                    activity.startActivity(
                            Intent.createChooser(in,
                                    StringRes.getString(StringKey.mail_choice_title)));
                } catch (Exception e) {
                    // Without a mail app, the no-mail-client toast is shown instead, and the error
                    // is logged under the same tag.
                    ToastUtil.showToast(activity,
                            StringRes.getString(
                                    StringKey.no_mail_client_tip));
                    Logger.error("FindPasswordDialog", "onClick error!", e);
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(this.textColor);
            ds.setUnderlineText(false);
            ds.bgColor = 0;
        }
    }

    /**
     * Shows the panel, lets RequestParams adjust the soft input, then saves the window's mode and
     * forces the keyboard hidden.
     */
    public void showAdjusted() {
        this.setVisibility(View.VISIBLE);
        RequestParams.adjustSoftInput(this.activity);
        // The mode is read after adjustSoftInput, so hide restores whatever that call left in
        // place.
        savedSoftInputMode = this.activity.getWindow().getAttributes().softInputMode;
        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void hide() {
        this.setVisibility(View.GONE);
        // show() saves nothing, so a show followed by hide restores the last saved mode, or 0 if
        // showAdjusted never ran.
        this.activity.getWindow().setSoftInputMode(savedSoftInputMode);
    }

    @Override
    public void show() {
        this.setVisibility(View.VISIBLE);
    }
}
