/*
 * Builds a one-key login panel as a vertical LinearLayout: a themed title, an optional close icon,
 * a large one-key button, a user-experience checkbox with license links, and an "other account"
 * link. The constructor reads the close-icon flag, builds every view (which fills the button
 * fields), then attaches one shared click listener. The other-account link and the close icon
 * report straight to the DialogCallback or the host activity. The one-key button checks the
 * network, then starts an up-line SMS registration whose JSON reply is turned into a parameter map
 * for loginCallback.onAction(2, ...). smsLoginClicked blocks a second request until the reply has
 * been handled, and setManualLoginProgress must be called before the one-key button is tapped,
 * because the SMS path calls show and dismiss on that progress object directly.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginCallbackCode;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.activitycontrol.LoginLayer;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.sms.RegisterResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.sms.UpLineSmsRegister;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements LoginDialog so a host can switch it with display, showDialog and hideDialog.
 */
public class OneKeyLoginDlg extends LinearLayout implements LoginDialog {

    /**
     * Created only when showCloseIcon is true, so it stays null otherwise and every use of it
     * checks for null or compares by reference.
     */
    private ImageView closeButton;
    private RelativeLayout oneKeyButton;
    private TextView otherAccountButton;
    private Intent intent;
    /**
     * Supplied from outside through setManualLoginProgress; it is shown when a one-key request
     * starts and dismissed when the reply arrives or the panel is hidden.
     */
    private ManualLoginProgress loginProgress;
    /**
     * Starts false and picks which first-line text createOneKeyButton puts on the one-key button.
     */
    private boolean noGameMode = false;
    private String accountName;
    private boolean showCloseIcon;
    private Activity activity;
    private DialogCallback loginCallback;

    private DrawableLoader themeManager;

    /**
     * argus must not be null, since its extras are read here and later in click handlers.
     * themeManager is set before initView because every builder loads drawables through it, and
     * initView runs before initListeners because the listeners attach to views that the builders
     * create.
     */
    public OneKeyLoginDlg(Activity activity,
                          String accountName,
                          Intent argus,
                          DialogCallback callback) {
        super(activity);
        this.activity = activity;
        this.accountName = accountName;
        this.intent = argus;
        this.loginCallback = callback;
        // Defaults to false, so no close icon is built unless the caller sets this extra.
        showCloseIcon = argus.getBooleanExtra("login_show_close_icon", false);

        themeManager = DrawableLoader.getInstance(this.activity);
        initView();
        initListeners();
    }

    /**
     * The other-account and one-key buttons always exist after initView; only the close icon may
     * be missing.
     */
    private void initListeners() {
        otherAccountButton.setOnClickListener(clickListener);
        if (closeButton != null) {
            closeButton.setOnClickListener(clickListener);
        }
        oneKeyButton.setOnClickListener(clickListener);
    }

    private void initView() {
        // The panel is 320dp wide with a wrapped height; that matches the 320dp width given to
        // both child sections in buildContent.
        setLayoutParams(new RelativeLayout.LayoutParams(RequestParams.dpToPx(activity, 320), LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        buildContent(activity);
    }

    /**
     * Stacks two fixed-size sections, 165dp and 62dp tall, so the panel ends up 227dp tall. The
     * first section holds a 118dp RelativeLayout with the title, optional close icon and one-key
     * button, then the license row below it.
     */
    private void buildContent(Context context) {
        // 主体1(标题, 一键登录按钮)布局
        LinearLayout body1Layout = new LinearLayout(context);
        body1Layout.setOrientation(LinearLayout.VERTICAL);
        body1Layout.setGravity(Gravity.CENTER_HORIZONTAL);
        themeManager.loadViewBackground(body1Layout, 0xc0000021);
        RelativeLayout passiveLayout = new RelativeLayout(context);
        // In a RelativeLayout, later children draw on top, so the close icon and the one-key
        // button are added after the title.
        passiveLayout.addView(createTitleView(context));
        if (showCloseIcon) {
            passiveLayout.addView(createCloseButton(context));
        }
        passiveLayout.addView(createOneKeyButton(context));
        body1Layout.addView(passiveLayout, RequestParams.dpToPx(activity, 320), RequestParams.dpToPx(activity, 118));

        //软件许可协议和加入用户体验计划
        LinearLayout licenseLayout = new LinearLayout(context);
        LayoutParams checkboxLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The 10dp top margin separates the license row from the 118dp button area above it.
        checkboxLayoutParam.topMargin = DisplayUtil.dpToPx(context, 10);
        checkboxLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;

        // The row reads left to right: checkbox with join text, a thin divider, then the license
        // text.
        licenseLayout.addView(createUserExperienceView());
        licenseLayout.addView(createDivider(context));
        licenseLayout.addView(createLicenseView(context));

        licenseLayout.setLayoutParams(checkboxLayoutParam);
        body1Layout.addView(licenseLayout);

        addView(body1Layout, RequestParams.dpToPx(activity, 320), RequestParams.dpToPx(activity, 165));

        // 主体2(【其它账号】超链接)布局
        RelativeLayout otherLayout = new RelativeLayout(context);
        themeManager.loadViewBackground(otherLayout, 0xc0000020);
        otherLayout.addView(createOtherAccountView(context));
        otherLayout.setGravity(Gravity.CENTER);
        addView(otherLayout, RequestParams.dpToPx(activity, 320), RequestParams.dpToPx(activity, 62));
    }

    /**
     * Assigns the otherAccountButton field as a side effect; initListeners depends on this having
     * run.
     */
    private View createOtherAccountView(Context context) {
        RelativeLayout.LayoutParams linkLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout otherLayout = new LinearLayout(context);
        otherLayout.setGravity(Gravity.CENTER);
        otherLayout.setLayoutParams(linkLP);

        otherAccountButton = new TextView(context);
        otherAccountButton.setIncludeFontPadding(false);
        otherAccountButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LINK);
        otherAccountButton.setText(StringRes.getString(StringKey.login_onekey_other_account));
        // Mid-grey link text on the themed background loaded for the second section.
        otherAccountButton.setTextColor(Color.parseColor("#666666"));
        otherAccountButton.setCompoundDrawablePadding(RequestParams.dpToPx(activity, 6));
        otherAccountButton.setGravity(Gravity.CENTER);
        themeManager.setCompoundDrawables(otherAccountButton, 0x40000023, 0, 0, 0);
        otherLayout.addView(otherAccountButton);
        return otherLayout;
    }

    /**
     * Returns a horizontal row with a 12x12dp checkbox and its caption. The checkbox starts from
     * the stored SdkConfig user-experience setting.
     */
    private LinearLayout createUserExperienceView() {
        LayoutParams baseCheckboxParam = new LayoutParams(RequestParams.dpToPx(activity, 12), RequestParams.dpToPx(activity, 12));
        LinearLayout checkLayout = new LinearLayout(activity);
        checkLayout.setOrientation(LinearLayout.HORIZONTAL);
        checkLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageCheckBox checkBox = new ImageCheckBox(activity);
        checkBox.setChecked(SdkConfig.isUserExperience(activity));
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the checkbox state as it is when the click handler runs and stores it, so
                // the stored setting follows what the user last saw.
                boolean isChecked = checkBox.isChecked();
                SdkConfig.setUserExperience(activity, isChecked);
                // Only a LoginLayer callback is asked to refresh its input dialog; other callback
                // types just get the stored setting changed.
                if (loginCallback != null && (loginCallback instanceof LoginLayer))
                    ((LoginLayer) loginCallback).refreshInputDialog();
            }
        });
        checkLayout.addView(checkBox, baseCheckboxParam);

        TextView licenseTxt = new TextView(activity);
        LayoutParams lp = new LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = RequestParams.dpToPx(activity, 4);

        licenseTxt.setText(StringRes.getString(StringKey.reg_user_experience_join));
        licenseTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
        licenseTxt.setGravity(Gravity.CENTER_VERTICAL);
        licenseTxt.setTextColor(Color.parseColor("#bababa"));
        licenseTxt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The screen_orientation extra, false when absent, is passed through so the
                // user-experience page can match the caller's orientation.
                RequestParams.showUserExperience(activity, intent.getBooleanExtra("screen_orientation", false));
            }
        });

        checkLayout.addView(licenseTxt, lp);

        LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_VERTICAL;
        checkLayout.setLayoutParams(llp);

        return checkLayout;
    }

    /**
     * Draws a 1x12dp grey bar with 5dp on each side as a separator between the two license texts.
     */
    private View createDivider(Context context) {
        ImageView divider = new ImageView(context);
        LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(
                RequestParams.dpToPx(context, 1f),
                RequestParams.dpToPx(context, 12f));
        dividerLayout.gravity = Gravity.CENTER_VERTICAL;
        int margin = RequestParams.dpToPx(context, 5f);
        dividerLayout.leftMargin = margin;
        dividerLayout.rightMargin = margin;
        divider.setLayoutParams(dividerLayout);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        divider.setImageDrawable(new ColorDrawable(0xFFBABABA));
        return divider;
    }


    private View createLicenseView(Context context) {
        LinearLayout.LayoutParams licenseLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        licenseLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        TextView licenseTxt = new TextView(context);
        licenseTxt.setText(StringRes.getString(StringKey.soft_license_tip));
        licenseTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
        // Kept to a single line so the license link does not wrap and push the row taller than the
        // 165dp section allows.
        licenseTxt.setSingleLine(true);
        licenseTxt.setTextColor(Color.parseColor("#bababa"));
        licenseTxt.setLayoutParams(licenseLayoutParams);
        licenseTxt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                RequestParams.showSoftLicense(activity, intent.getBooleanExtra("screen_orientation", false));
            }
        });
        return licenseTxt;
    }

    /**
     * Builds the 270x60dp button and sets the oneKeyButton field. It is centred and pinned to the
     * bottom of the 118dp area with a 5dp margin, so its top sits at 118 - 60 - 5 = 53dp. Inside
     * it, children are placed by left margins: finger icon, divider, then two text lines.
     */
    private View createOneKeyButton(Context context) {
        oneKeyButton = new RelativeLayout(context);
        int margin = RequestParams.dpToPx(activity, 5);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RequestParams.dpToPx(activity, 270),
                RequestParams.dpToPx(activity, 60));
        p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        p.bottomMargin = margin;

        oneKeyButton.setLayoutParams(p);
        themeManager.loadViewBackground(oneKeyButton, 0xc0000025);

        ImageView fingerView = new ImageView(context);
        // The 20dp-wide finger icon at 16dp from the left ends at 36dp.
        int fingerMarginLeft = RequestParams.dpToPx(activity, 16);
        int fingerMarginRight = fingerMarginLeft;
        RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(
                RequestParams.dpToPx(activity, 20),
                RequestParams.dpToPx(activity, 28));
        fingerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        fingerParams.leftMargin = fingerMarginLeft;
        fingerParams.rightMargin = fingerMarginRight;

        themeManager.loadImageView(fingerView, 0x40000022);
        oneKeyButton.addView(fingerView, fingerParams);

        ImageView dividerView = new ImageView(context);
        int dividerMarginRight = RequestParams.dpToPx(activity, 16);
        // 52dp = 16dp icon margin + 20dp icon width + 16dp gap, so the divider sits right after
        // the icon.
        int dividerMarginLeft = RequestParams.dpToPx(activity, 52);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                RequestParams.dpToPx(activity, 2), RequestParams.dpToPx(activity, 30));
        dividerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        dividerParams.leftMargin = dividerMarginLeft;
        dividerParams.rightMargin = dividerMarginRight;
        themeManager.loadViewBackground(dividerView, 0xc0000024);
        oneKeyButton.addView(dividerView, dividerParams);

        TextView firstTitleText = new TextView(context);
        firstTitleText.setIncludeFontPadding(false);
        firstTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
        // noGameMode chooses the first-line wording; with the field at false the regular title is
        // used.
        if (noGameMode) {
            firstTitleText.setText(StringRes.getString(StringKey.login_onekey_first_title_nogame));
        } else {
            firstTitleText.setText(StringRes.getString(StringKey.login_onekey_first_title));
        }
        firstTitleText.setTextColor(Color.WHITE);
        int firstTitleMarginTop = RequestParams.dpToPx(activity, 12);
        // 67dp = divider at 52dp + its 2dp width + a 13dp gap, so both text lines start just right
        // of the divider.
        int firstTitleMarginLeft = RequestParams.dpToPx(activity, 67);
        RelativeLayout.LayoutParams firstTitleMarginParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        firstTitleMarginParams.leftMargin = firstTitleMarginLeft;
        firstTitleMarginParams.topMargin = firstTitleMarginTop;
        oneKeyButton.addView(firstTitleText, firstTitleMarginParams);

        TextView secondTitleText = new TextView(context);
        secondTitleText.setIncludeFontPadding(false);
        secondTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
        secondTitleText.setText(StringRes.getString(StringKey.login_onekey_second_title));
        secondTitleText.setTextColor(Color.parseColor("#ffe1c6"));
        // The second line starts 33dp from the top, under the first line, which starts at 12dp,
        // inside the 60dp button.
        int secondTitleMarginTop = RequestParams.dpToPx(activity, 33);
        int secondTitleMarginLeft = RequestParams.dpToPx(activity, 67);
        RelativeLayout.LayoutParams secondTitleMarginParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        secondTitleMarginParams.leftMargin = secondTitleMarginLeft;
        secondTitleMarginParams.topMargin = secondTitleMarginTop;
        oneKeyButton.addView(secondTitleText, secondTitleMarginParams);

        return oneKeyButton;
    }

    /**
     * Sets the closeButton field. The 42x37dp box minus padding of 16+16 across and 13+12 down
     * leaves a 10x12dp area for the icon, so the touch target is much larger than the drawn image.
     */
    private View createCloseButton(Context context) {
        closeButton = new ImageView(context);

        int leftPadding = RequestParams.dpToPx(context, 16);
        int rightPadding = RequestParams.dpToPx(context, 16);
        int topPadding = RequestParams.dpToPx(context, 13);
        int bottomPadding = RequestParams.dpToPx(context, 12);

        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setPadding(
                leftPadding, topPadding,
                rightPadding, bottomPadding);
        RelativeLayout.LayoutParams rlps = new RelativeLayout.LayoutParams(
                RequestParams.dpToPx(activity, 42), RequestParams.dpToPx(activity, 37));
        closeButton.setLayoutParams(rlps);

        // Pinned to the top-right corner of the 118dp area with zero margins.
        rlps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rlps.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlps.topMargin = 0;
        rlps.rightMargin = 0;

        // Loads a normal image and pressed-state images for the icon through the theme loader.
        themeManager.loadImageViewState(closeButton, 0x40000009, 0x4000000a, 0x4000000a);

        return closeButton;
    }

    /**
     * A centred, fake-bold title with 12dp above and below, added first so the other children draw
     * over it.
     */
    private View createTitleView(Context context) {
        TextView titleTextView = new TextView(context);
        int titleMarginTop = RequestParams.dpToPx(activity, 12);
        int titleMarginBottom = RequestParams.dpToPx(activity, 12);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTextView.setLayoutParams(titleParams);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        titleParams.topMargin = titleMarginTop;
        titleParams.bottomMargin = titleMarginBottom;
        titleTextView.setTextColor(0xff333333);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setText(StringRes.getString(StringKey.onkeylogin_dlg_title));
        return titleTextView;
    }

    /**
     * As a field initializer, this runs before the constructor body, so it already exists when
     * initListeners assigns it. It tells the buttons apart by reference.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (v == otherAccountButton) {
                // Passes action 2 with no parameters, unlike the SMS reply path, which passes a
                // filled map with the same action code.
                loginCallback.onAction(2, null);
            } else if (v == closeButton) {
                // 关闭按钮：回调结果并结束 Activity
                ((ActivityControlHost) activity)
                        .execCallback(LoginCallbackCode.ResultCode.CANCELED);
                RequestParams.forCallback(loginCallback).onClose(activity);
                activity.finish();
            } else if (v == oneKeyButton) {
                doOneKeyLogin();
            }
        }
    };

    /**
     * Stops before any request when checkNetwork returns false; the network message and
     * accountName are handed to that check.
     */
    private void doOneKeyLogin() {
        Logger.d("OneKeyLoginDlg", "doOnekeyLogin Entry!");
        if (!RequestParams.checkNetwork(
                activity, StringRes.getString(StringKey.network_not_connected), accountName)) {
            Logger.d("OneKeyLoginDlg", "net work inavailable return");
            return;
        }
        doOneKeyLoginBySms(true);
    }

    /**
     * Set true when an SMS request starts and cleared only at the end of the reply handler, so
     * repeated taps during a request are ignored.
     */
    private boolean smsLoginClicked = false;

    public void setManualLoginProgress(ManualLoginProgress m) {
        loginProgress = m;
    }

    /**
     * The argus map is ignored; it hides the soft keyboard, shows the panel and records both the
     * manual-login and one-key display events.
     */
    public void display(Map argus) {
        RequestParams.hideInputMethod(activity);
        this.setVisibility(VISIBLE);
        QHStatDo.event("360sdk_login_manual_login_ui_show", null);
        QHStatDo.event("360sdk_login_onekey_login_ui_show", null);
    }

    /**
     * Also dismisses any running progress, so hiding the panel mid-request leaves no spinner on
     * screen.
     */
    @Override
    public void hideDialog() {
        this.setVisibility(View.GONE);
        if (loginProgress != null) {
            loginProgress.dismiss();
        }
    }

    /**
     * The only caller passes true, so the progress message is always shown when a request actually
     * starts.
     */
    private void doOneKeyLoginBySms(boolean isFirst) {
        if (smsLoginClicked) {
            Logger.d("OneKeyLoginDlg", "doOneKeyLoginBySms already clicked once!");
            return;
        }

        if (isFirst) {
            loginProgress.show("正在验证手机号...");
        }
        // Set after the progress is shown and before the request starts, so a second tap during
        // startRegister returns early.
        smsLoginClicked = true;

        RegisterResponseCallback callback = new RegisterResponseCallback() {
            @Override
            public void onResponse(Map paramMap) {
                // Dismissed before parsing, so the progress goes away even if the reply is
                // malformed.
                loginProgress.dismiss();
                try {
                    // The result entry must be a JSON string holding errno. A missing key or bad
                    // JSON jumps to the catch below, and no onAction call is made.
                    JSONObject object = new JSONObject((String) paramMap.get("result"));
                    int rtnVal = object.getInt("errno");

                    Logger.d("OneKeyLoginDlg", "reg result code: " + Integer.toString(rtnVal));

                    // Both 0 and 1037 lead to token login, but only 0 records the registration-end
                    // statistic. For example, errno 1037 skips the statistic and still forwards
                    // mobile and tmptoken.
                    switch (rtnVal) {
                        case 0:
                        case 1037: {
                            if (0 == rtnVal) {
                                InputValidator.statOnRegisterEnd(object.toString(), "up_line_sms");
                            }
                            String tmpToken = object.getString("tmptoken");
                            String mobile = object.getString("mobile");
                            RequestParams.hideInputMethod(activity);
                            // The keys give the token login its account (the phone number), its
                            // temporary token, login type "4", and flags that mark a local phone
                            // account and ask for the auto-login progress.
                            Map regArgus = new HashMap();
                            regArgus.put("token_login_account", mobile);
                            regArgus.put("token_login_token", tmpToken);
                            regArgus.put("login_type", "4");
                            regArgus.put("is_local_phone_account", "true");
                            regArgus.put("show_auto_login_progress", "true");

                            loginCallback.onAction(2, regArgus);
                            break;
                        }

                        // Any other errno, for example 5, sends an error map with the phone-check
                        // message, code "5" and one-key registration switched off, then logs a
                        // login-failed event.
                        default: {
                            Map argus = new HashMap();
                            argus.put("show_error_msg",
                                    StringRes.getString(StringKey.phone_check_failed));
                            argus.put("show_error_code",
                                    Integer.toString(rtnVal));
                            argus.put("show_one_key_reg", "false");
                            argus.put("server_code", "a");
                            loginCallback.onAction(2, argus);
                            Map statMap = new HashMap();
                            String statMsg = "";
                            try {
                                // optString falls back to an empty string when errmsg is absent,
                                // so the event still carries a message field.
                                statMsg = object.optString("errmsg", "");
                            } catch (Exception e) {
                            }
                            statMap.put("login_error_no", "" + rtnVal);
                            statMap.put("login_error_msg", statMsg);
                            statMap.put("login_account_type", "phone");
                            statMap.put("login_is_auto", "false");
                            QHStatDo.event("360sdk_login_failed", statMap);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logger.e("OneKeyLoginDlg", "onekey login res error!", e);
                }
                // Placed after the try/catch, so a new tap is allowed after any reply, whether it
                // succeeded, failed or threw while parsing.
                smsLoginClicked = false;
            }
        };

        // Only the reply reaches this class, through the callback above; smsLoginClicked stays
        // true until then.
        new UpLineSmsRegister().startRegister(activity, intent, callback);
    }

    /**
     * Unlike display, it only makes the panel visible and records no statistics.
     */
    @Override
    public void showDialog() {
        this.setVisibility(View.VISIBLE);
    }
}
