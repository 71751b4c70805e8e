/*
 * Builds a translucent full-screen overlay that asks the user to set a payment password, then
 * loads charge information to decide whether to show a promotion tip and an ad image. setup()
 * builds the view tree first: a title bar, a hidden loading row, a tip, a button, and a bottom
 * area holding the error text and a hidden ad image. It then starts a ChargeInfoTask, whose
 * callback stores the result in orderInfo and passes it to bindOrderInfo. The ad image is cached
 * in the activity's cache directory and downloaded on an AsyncTask when it is absent. showAd and
 * the ad click both recheck the first ad's time window against the server time. Button and ad
 * clicks share clickListener, which tells them apart by view ids 4097 and 4098.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.pay.dialog.PasswordForgetDialog;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.util.DateParser;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.ChargeInfoTask;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.text.ParseException;

public class QihooSetPayPwdWindow extends FrameLayout {
    /**
     * Reference frame proportions: in portrait the frame keeps a 640:990 width-to-height ratio,
     * and in landscape its height is width*640/990 unless the screen height caps it.
     */
    private static int designWidth = 640;
    private static int designHeight = 990;
    private static int designAltWidth = 520;

    private Activity mActivity;
    private Intent mIntent;

    /**
     * Starts GONE, and showAd makes it visible only when the first ad is inside its time window
     * and its image file exists.
     */
    private AdImageView adView;
    LinearLayout loadingLayout;
    /**
     * Set by the request callback before bindOrderInfo runs, and read by isAdValid from showAd and
     * from the ad click handler.
     */
    ChargeInfoTask.ChargeInfoResult orderInfo;

    /**
     * Cache file path for the first ad's image, set in bindOrderInfo; showAd shows nothing while
     * it is null.
     */
    private String adImagePath;
    /**
     * Despite its name, it shows the promotion tip text returned by the server, not request
     * errors.
     */
    private TextView errorTextView;

    public QihooSetPayPwdWindow(Activity act, Intent intent) {
        super(act);
        mActivity = act;
        mIntent = intent;
    }

    /**
     * buildLayout must run before loadData, because the request callback writes into
     * loadingLayout, errorTextView and adView, which buildLayout creates.
     */
    public void setup() {
        buildLayout();
        loadData();
    }


    @SuppressWarnings("deprecation")
    public void buildLayout() {
        // ARGB with alpha 0x40, so black at about 25% opacity dims whatever lies behind the
        // overlay.
        setBackgroundColor(0x40000000);
        FrameLayout fl = new FrameLayout(mActivity);
        fl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // createFrame has to run before createCloseButton, because it sets mFrameWidth and
        // mFrameHeight, which createCloseButton uses to place the button on the frame's corner.
        fl.addView(createFrame(mActivity));
        fl.addView(createCloseButton(mActivity));

        // Sizes come from getWidth and getHeight, so the result depends on the size this view
        // already has when buildLayout is called; a landscape view puts the frame container in a
        // ScrollView.
        if (getWidth() > getHeight()) {
            ScrollView sv = new ScrollView(mActivity);
            sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            sv.addView(fl);
            addView(sv);
        } else {
            addView(fl);
        }
    }

    /**
     * Frame size in pixels, written only by createFrame and read by createCloseButton.
     */
    int mFrameWidth;
    int mFrameHeight;

    @SuppressWarnings("deprecation")
    private View createFrame(Activity act) {
        int width = getWidth();
        int height = getHeight();
        PayLogger.log("QihooSetPayPwdWindow", "width = ", width, " height = ", height);
        int marginLR = DisplayUtil.dip2px(act, 10f);
        // Portrait example, assuming 10 dp is 30 px on a 720x1280 view: width 720-60=660, height
        // 660*990/640=1020, below the cap 1280-120=1160, so 660x1020 is kept.
        if (height > width) {
            mFrameWidth = width - marginLR - marginLR;
            // Multiplying before dividing keeps precision in integer math; the result is truncated
            // toward zero.
            mFrameHeight = mFrameWidth * designHeight / designWidth;

            // The frame must leave at least 40 dp of vertical space; when it does not, the height
            // is capped and the width recomputed from the same 640:990 ratio.
            if (mFrameHeight > height - DisplayUtil.dip2px(act, 40f)) {
                PayLogger.log("QihooSetPayPwdWindow", "mFrameHeight > maxH");
                mFrameHeight = height - DisplayUtil.dip2px(act, 40f);
                mFrameWidth = (int) (mFrameHeight * ((float) designWidth / designHeight));
            }
        } else {

            // Landscape example with the same density on 1280x720: width 1220, height
            // 1220*640/990=788, above the cap 600, so the height becomes 600 and the width
            // 600*990/520=1142.
            mFrameWidth = width - marginLR - marginLR;
            mFrameHeight = mFrameWidth * designWidth / designHeight;

            if (mFrameHeight > height - DisplayUtil.dip2px(act, 40f)) {
                PayLogger.log("QihooSetPayPwdWindow", "mFrameHeight > maxH");
                mFrameHeight = height - DisplayUtil.dip2px(act, 40f);


                // The capped landscape width uses the 990:520 ratio instead of the ratio that
                // produced the uncapped height.
                mFrameWidth = (int) (mFrameHeight * ((float) designHeight / designAltWidth));
            }
        }

        LinearLayout panel = new LinearLayout(act);
        LayoutParams panelLayoutParams = new LayoutParams(mFrameWidth, mFrameHeight);
        // Half of the spare height goes above the panel, which centers it vertically; with the
        // portrait example that is (1280-1020)/2=130.
        panelLayoutParams.topMargin = (height - mFrameHeight) / 2;
        panelLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setLayoutParams(panelLayoutParams);
        // Children stack vertically in this order: title bar, loading row (GONE until
        // requestOrderInfo shows it), then the content.
        panel.addView(createTitleBar(act));
        panel.addView(createLoadingView(act));
        panel.addView(createContent(act));
        PayResources.getInstance(act).setBackground(panel, -1073741648);


        // In landscape the panel itself also goes into a ScrollView, so a frame taller than the
        // visible area can still be scrolled.
        if (height < width) {
            ScrollView sv = new ScrollView(act);
            sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            sv.addView(panel);
            return sv;
        } else {
            return panel;
        }
    }

    private View createContent(Activity act) {

        LinearLayout content = new LinearLayout(act);
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        content.setOrientation(LinearLayout.VERTICAL);
        //提示语信息
        content.addView(createTipView(act));
        //设置密码按钮
        content.addView(createSetPwdButton(act));
        //底部区域
        content.addView(createBottomArea(act));
        return content;

    }

    private View createTipView(Activity act) {
        LinearLayout tipview = new LinearLayout(act);
        // The tip block has a fixed 165 dp height, which holds the 90 dp icon, its 15 and 14 dp
        // margins, and the tip text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(act, 165f));
        layoutParams.topMargin = DisplayUtil.dip2px(act, 10f);

        tipview.setLayoutParams(layoutParams);
        tipview.setOrientation(LinearLayout.VERTICAL);
        tipview.setBackgroundColor(Color.WHITE);
        ImageView imageView = new ImageView(act);
        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(act, 90f), DisplayUtil.dip2px(act, 90f));

        frameLayoutParams.topMargin = DisplayUtil.dip2px(act, 15f);
        frameLayoutParams.bottomMargin = DisplayUtil.dip2px(act, 14f);
        frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(frameLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        PayResources.getInstance(act).setBackground((View) imageView, 1073741934);
        tipview.addView(imageView);
        TextView tip = new TextView(act);
        LinearLayout.LayoutParams tipLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipLayoutParams.leftMargin = DisplayUtil.dip2px(act, 10f);
        tipLayoutParams.rightMargin = DisplayUtil.dip2px(act, 10f);
        tip.setLayoutParams(tipLayoutParams);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(mActivity, 13));
        tip.setTextColor(0xff666666);
        tip.setText("请客官先设置一个手机支付密码吧，每次消耗360币时将验证该密码，花钱更放心");
        tipview.addView(tip);
        return tipview;
    }

    private View createSetPwdButton(Activity act) {

        Button setPwdBt = new Button(act);
        // The button is 45 dp tall with 10 dp side margins and a 25 dp gap below the tip block.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mActivity, 45f));
        layoutParams.setMargins(DisplayUtil.dip2px(mActivity, 10f), DisplayUtil.dip2px(mActivity, 25f), DisplayUtil.dip2px(mActivity, 10f), 0);
        setPwdBt.setLayoutParams(layoutParams);
        PayResources.getInstance(act)
                .setStateBackground(setPwdBt,
                        -1073741735,
                        -1073741734,
                        -1073741735);
        // Shares clickListener with the ad view, so the id set below is the only thing that routes
        // this click.
        setPwdBt.setOnClickListener(clickListener);
        setPwdBt.setTextColor(Color.WHITE);
        setPwdBt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(mActivity, 14));
        setPwdBt.setText("设置手机支付密码");

        // 4097 must stay equal to the value tested in clickListener, or tapping the button does
        // nothing.
        setPwdBt.setId(4097);
        return setPwdBt;

    }

    private View createBottomArea(Activity act) {
        LinearLayout bottomLayout = new LinearLayout(act);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 makes the bottom area take whatever height the tip and button leave, and BOTTOM
        // gravity pins the tip text and ad to its lower edge.
        layoutParams.weight = 1f;
        layoutParams.bottomMargin = DisplayUtil.dip2px(act, 10f);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setLayoutParams(layoutParams);
        bottomLayout.setGravity(Gravity.BOTTOM);
        errorTextView = new TextView(act);
        errorTextView.setTextColor(0xFFFF6C00);
        // Fixed 16 dp height for one line of tip text; bindOrderInfo switches it between INVISIBLE
        // and VISIBLE, so its space is kept either way.
        errorTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(act, 16f)));
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(mActivity, 13.3f));

        bottomLayout.addView(errorTextView);
        adView = new AdImageView(mActivity);
        adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // 4098 must match the id checked in clickListener for ad clicks.
        adView.setId(4098);
        adView.setVisibility(View.GONE);
        adView.setOnClickListener(clickListener);
        bottomLayout.addView(adView);
        return bottomLayout;

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == 4097) {
                PasswordForgetDialog dg = new PasswordForgetDialog(mActivity);
                // Whatever action code the dialog reports, the callback finishes the hosting
                // activity, which closes this window.
                dg.setActionListener(new PayActionListener() {

                    @Override
                    public void onAction(int actionCode, View v,
                                         Object... args) {
                        if (PayPasswordSettings.getPwdSwitch() == 1) {

                        }
                        mActivity.finish();


                    }

                });

                dg.show(false);
            } else if (v.getId() == 4098) {
                // Validity is checked again at click time; a true result implies orderInfo is
                // non-null and has at least one ad item, since otherwise the start and end times
                // stay 0, so indexing [0] below is covered.
                if (isAdValid()) {
                    QHStatDo.event("360sdk_wallet_qihoobi_click", null);
                    // The title is trimmed, so a null, empty or whitespace-only title opens
                    // nothing.
                    String thisAdBbsTitle = orderInfo.getAdItems()[0].getBbsTitle() == null ? null : orderInfo.getAdItems()[0].getBbsTitle().trim();
                    if (thisAdBbsTitle != null && !thisAdBbsTitle.equals("")) {
                        BBSHelper.openBbs(mActivity, new Intent(), thisAdBbsTitle, "huodong");
                    }
                }
            }
        }
    };


    private View createTitleBar(Activity act) {
        android.widget.LinearLayout titleLayout = new LinearLayout(act);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(act, 45f)));
        PayResources.getInstance(act).setBackground(titleLayout, -1073741629);

        ImageView backBtn = new ImageView(act);
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(DisplayUtil.dip2px(act, 12f), DisplayUtil.dip2px(act, 20f));
        layoutParams.leftMargin = DisplayUtil.dip2px(act, 15f);
        layoutParams.gravity = Gravity.CENTER | Gravity.LEFT;
        backBtn.setLayoutParams(layoutParams);
        backBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        // The back arrow shares closeListener with the corner close button, so both simply finish
        // the activity.
        backBtn.setOnClickListener(closeListener);
        PayResources.getInstance(act).setStateBackground((View) backBtn, 1073741905, 1073741906, 1073741906);
        titleLayout.addView(backBtn);
        TextView tvTitle = new TextView(act);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        titleLayoutParams.rightMargin = DisplayUtil.dip2px(act, 35f);
        titleLayoutParams.gravity = Gravity.CENTER;
        tvTitle.setLayoutParams(titleLayoutParams);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(mActivity, 16));
        tvTitle.setTextColor(0xff333333);
        tvTitle.setText("360币充值");
        titleLayout.addView(tvTitle);
        return titleLayout;
    }

    private View createLoadingView(Activity act) {
        // The layout is kept in a field so showLoading and hideLoading can toggle it later; it
        // starts GONE.
        loadingLayout = new LinearLayout(act);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        loadingLayout.setLayoutParams(lp);

        // Uses the View's own mContext, which is the activity passed to the constructor.
        LinearLayout.LayoutParams textlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 35f));
        textlp.gravity = Gravity.CENTER;
        TextView loadingText = new TextView(mContext);
        loadingText.setLayoutParams(textlp);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setText(StringResolver.getString(StringResolver.StringKey.loading_tip));
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(mContext, 14f));
        loadingText.setTextColor(0xff4b4b47);
        loadingLayout.addView(loadingText);

        loadingLayout.setVisibility(View.GONE);
        return loadingLayout;
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    View.OnClickListener closeListener = new View.OnClickListener() {
        public void onClick(View v) {
            SuspendLogger.log("QihooSetPayPwdWindow", "closeBtn is clicked.Viewid:" + v.getId());
            mActivity.finish();
        }
    };


    @SuppressWarnings("deprecation")
    private View createCloseButton(Activity act) {
        ImageView close = new ImageView(act);
        int width = DisplayUtil.dip2px(act, 41f);
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        PayLogger.log("QihooSetPayPwdWindow", " width = ", screenWidth, " height = ", screenHeight);
        // Puts the button's center on the frame's top edge; with the portrait example and 41 dp as
        // 123 px, marginT is 130-61=69.
        int marginT = (screenHeight - mFrameHeight) / 2 - width / 2;
        if (marginT < 0) marginT = 0;
        // Shifts the button a quarter of its width past the frame's right edge; in the portrait
        // example (720-660)/2-30 = 0. Negative values are clamped to 0 so the button stays on
        // screen.
        int marginR = (screenWidth - mFrameWidth) / 2 - width / 4;
        if (marginR < 0) marginR = 0;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.topMargin = marginT;
        layoutParams.rightMargin = marginR;
        close.setLayoutParams(layoutParams);
        PayResources.getInstance(act).setStateBackground((View) close,
                1073741887,
                1073741888,
                1073741888);

        close.setOnClickListener(closeListener);
        return close;
    }

    public void loadData() {
        requestOrderInfo(mActivity);
    }

    public void bindOrderInfo(ChargeInfoTask.ChargeInfoResult result) {
        // The tip is shown only when the server time is inside the promotion window and tipFlag is
        // "1". With a valid window and another flag, visibility is left unchanged; a null result
        // hides it.
        if (isPromotionValid(result)) {
            if (result.getTipFlag() != null && result.getTipFlag().equals("1")) {
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(result.getTipText());
            }
        } else {
            errorTextView.setVisibility(View.INVISIBLE);
        }

        // Only the first ad item is used, here and in isAdValid.
        if (result != null) {
            ChargeInfoTask.ChargeAdItem[] adItems = result.getAdItems();
            if (adItems != null && adItems.length > 0) {

                String adImageUrl = adItems[0].getImageUrl();
                if (adImageUrl != null) {
                    // 广告图片按地址编码后缓存在缓存目录
                    adImagePath = mActivity.getCacheDir() + "/" + PasswordEncoder.encode(adImageUrl);
                    File picFile = new File(adImagePath);

                    // A cached file is reused without downloading again; showAd still applies the
                    // time check against orderInfo, which the callback has already set to this
                    // result.
                    if (picFile.exists()) {
                        showAd();
                    } else {
                        downloadAdImage(adItems[0].getImageUrl(), adImagePath, result);
                    }
                }
            }
        }
    }

    private void showAd() {
        if (isAdValid()) {
            if (adImagePath != null) {
                File picFile = new File(adImagePath);
                // The file is checked again because a download that wrote nothing leaves no file,
                // and the ad then stays hidden.
                if (picFile.exists()) {
                    QHStatDo.event("360sdk_wallet_show_ad", null);
                    BitmapDrawable bd = new BitmapDrawable();
                    Drawable d = bd.createFromPath(adImagePath);
                    adView.setImageDrawable(d);
                    adView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void downloadAdImage(String imageUrl, String path, final ChargeInfoTask.ChargeInfoResult result) {
        // An empty URL starts no download, so the ad stays GONE.
        if (!TextUtils.isEmpty(imageUrl)) {
            PayLogger.log("QihooSetPayPwdWindow", "ad picture Path: ", path);
            final HttpExecutor executor = HttpExecutor.newInstance(mActivity);
            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    // Parameters arrive in execute order: index 0 is the URL and index 1 is the
                    // save path.
                    String url = DisplayUtil.getArrayItem(0, params);
                    String savePath = DisplayUtil.getArrayItem(1, params);
                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
                        return "Url or savePath is null";
                    }
                    return executor.downloadToFile(url, savePath);
                }

                @Override
                protected void onPostExecute(String result) {
                    PayLogger.log("QihooSetPayPwdWindow", "result:" + result);
                    // Whatever the download returned, showAd runs only while the activity is
                    // alive; showAd then decides from the file and the time window.
                    if (null == mActivity
                            || mActivity.isFinishing()) {
                        return;
                    }
                    showAd();
                }
            }.execute(imageUrl, path);
        }
    }

    private boolean isPromotionValid(ChargeInfoTask.ChargeInfoResult result) {
        if (result == null) {
            return false;
        }
        // All three times go through parseTime, which gives 0 for missing or unparseable values.
        long serverTime = parseTime(result.getServerTime());
        long promotionStartTime = parseTime(result.getActivityStart());
        long promotionEndTime = parseTime(result.getActivityEnd());
        // A missing start or end disables the promotion.
        if (promotionStartTime == 0 || promotionEndTime == 0) {
            return false;
        }
        // Half-open window: with start 10:00 and end 12:00, server time 12:00 is outside. A
        // missing server time becomes 0 and falls before any start after 1970.
        return serverTime >= promotionStartTime && serverTime < promotionEndTime;
    }


    private boolean isAdValid() {
        if (orderInfo == null) {
            return false;
        }
        long serverTime = parseTime(orderInfo.getServerTime());
        long adStartTime = 0;
        long adEndTime = 0;

        ChargeInfoTask.ChargeAdItem[] adItems = orderInfo.getAdItems();
        if (null != adItems && adItems.length > 0) {
            adStartTime = parseTime(adItems[0].getStartTime());
            adEndTime = parseTime(adItems[0].getEndTime());
        }
        if (adStartTime == 0 || adEndTime == 0) {
            return false;
        }
        // Same half-open rule as isPromotionValid, applied to the first ad item's start and end
        // times.
        return serverTime >= adStartTime && serverTime < adEndTime;
    }

    // 时间为空或解析失败时返回 0
    private long parseTime(String time) {
        long result = 0;
        if (!TextUtils.isEmpty(time)) {
            try {
                result = DateParser.parse(time).getTime();
            } catch (ParseException e) {
                // The parse failure is only printed; callers treat the resulting 0 as missing.
                e.printStackTrace();
            }
        }
        return result;
    }

    private void requestOrderInfo(Activity act) {
        // The loading row stays visible until the callback runs for a live activity; if the
        // activity has finished by then, nothing is updated.
        showLoading();
        new ChargeInfoTask(act, new HttpAsyncTask.ResultCallback<ChargeInfoTask.ChargeInfoResult>() {

            @Override
            public void onComplete(int localErrCode, String localErrMsg,
                                   ChargeInfoTask.ChargeInfoResult result) {
                PayLogger.log("QihooSetPayPwdWindow", "localErrCode = ", localErrCode, " localErrMsg = ", localErrMsg);
                if (mActivity == null || mActivity.isFinishing()) {
                    PayLogger.log("QihooSetPayPwdWindow", (mActivity == null || mActivity.isFinishing()), "mContainer == null   or  has finished.");
                    return;
                }
                hideLoading();
                // Stored before bindOrderInfo because showAd reads orderInfo through isAdValid; a
                // null result is stored too and makes every later ad check return false.
                orderInfo = result;
                bindOrderInfo(result);
            }

        }).execute(UserSession.getQid(), UserSession.getToken(), "2");
    }
}
