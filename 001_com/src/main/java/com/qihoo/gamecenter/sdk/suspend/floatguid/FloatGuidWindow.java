/*
 * Shows a full-screen translucent overlay that asks the user to turn on the floating window, then
 * either opens a system settings screen or explains the steps by hand. The constructor copies the
 * launching intent's extras into a GuideConfig and a rom string, and init() must then be called to
 * build both cards and report that the dialog was shown. Both cards are the same size and centred,
 * and only one is visible at a time: the main card starts visible and the step card starts GONE.
 * onClick sends a tracking message through MessageHelper for each button and then either finishes
 * the host activity or swaps the main card for the step card.
 */
package com.qihoo.gamecenter.sdk.suspend.floatguid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.suspend.request.model.GuideConfig;
import com.qihoo.gamecenter.sdk.suspend.resource.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.preference.FloatPreferences;
import com.qihoo.gamecenter.sdk.suspend.util.MessageHelper;

public class FloatGuidWindow extends FrameLayout implements View.OnClickListener {
    /**
     * Host activity that every child view is created with; clicks finish it, and it supplies the
     * package name sent with each tracking message.
     */
    Activity activity;
    Intent intent;
    FrameLayout mainPanel;
    FrameLayout stepPanel;
    /**
     * Stays null when the intent is null, so both content texts fall back to their built-in
     * strings and the open button always shows the step card.
     */
    GuideConfig guideConfig;
    /**
     * Passed unchanged to RomSettingsLauncher when the open button launches system settings; it
     * becomes null if the intent has no "key_rom" extra.
     */
    private String rom = "";
    public FloatGuidWindow(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        if (null != intent) {
            guideConfig = new GuideConfig();
            // A missing "g_uitype" extra gives 0, which makes the open button show the step card
            // instead of opening settings.
            guideConfig.setUiType(intent.getIntExtra("g_uitype",
                    0));
            guideConfig.setContent1(intent.getStringExtra("key_contt1"));
            guideConfig.setContent2(intent.getStringExtra("key_contt2"));
            rom = intent.getStringExtra("key_rom");
        }
    }

    /**
     * Sets up the overlay and must run once after construction, before the view is shown; calling
     * it again would add a second pair of cards.
     */
    public void init() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // ARGB colour with alpha 0x40 (64 of 255, about 25%) over black, dimming the game behind
        // the cards.
        setBackgroundColor(0x40000000);
        setId(ViewIds.gRootView);
        buildMainPanel();
        // Built after the main card, so it is the later child of this FrameLayout and draws on
        // top; it stays GONE until showStepPanel runs.
        buildStepPanel();
        // Records the display once per init call, and the guide-shown preference is stored
        // straight after it.
        MessageHelper.showMessage("360FloatSdk_guid_dialog_showed", activity.getPackageName(),
                activity);
        FloatPreferences.setGuidShowed(mContext, true);

    }

    /**
     * Builds the visible card: a vertical column of title (38dp), content (73dp) and button row
     * (52dp), which is 163dp inside the 195dp card. An image is drawn over the column. Returns
     * without adding anything when activity is null, so mainPanel stays null.
     */
    private void buildMainPanel() {
        if (null == activity) {
            return;
        }
        mainPanel = new FrameLayout(activity);
        // Card size is fixed in dp and converted to pixels for the current screen density, so it
        // keeps the same physical size on every device.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dip2px(activity, 310.0f),
                DisplayUtil.dip2px(activity, 195.0f));
        params.gravity = Gravity.CENTER;
        mainPanel.setLayoutParams(params);
        mainPanel.setBackgroundDrawable(DrawableManager.getInstance(activity).getDrawable(
                201326681));
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // title
        {
            LinearLayout titlePanel = new LinearLayout(activity);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 38.0f), Gravity.CENTER);
            titlePanel.setPadding(0, DisplayUtil.dip2px(activity, 20.0f), 0, 0);
            titlePanel.setLayoutParams(titleParams);
            TextView title = new TextView(activity);
            title.setTextColor(Color.parseColor("#333333"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 15.0f));
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            title.setGravity(Gravity.CENTER);
            title.setText("\u8bf7\u5f00\u542f\u60ac\u6d6e\u7a97");
            titlePanel.addView(title);
            container.addView(titlePanel);
        }
        // content text
        {
            LinearLayout contentPanel = new LinearLayout(activity);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 73.0f), Gravity.CENTER);
            contentPanel.setPadding(DisplayUtil.dip2px(activity, 19.0f), DisplayUtil.dip2px(activity, 4.0f), DisplayUtil.dip2px(activity, 19.0f), DisplayUtil.dip2px(activity, 6.0f));
            contentPanel.setLayoutParams(contentParams);
            TextView content = new TextView(activity);
            content.setTextColor(Color.parseColor("#999999"));
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 12.0f));
            // Limits the text to three lines and cuts anything longer with an ellipsis at the end,
            // so a long server text cannot push the buttons out of the 73dp panel.
            content.setMaxLines(3);
            content.setEllipsize(TruncateAt.END);
            content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // Uses the guide text from the intent only when it is non-empty; otherwise it shows
            // the built-in default.
            if (null != guideConfig && !TextUtils.isEmpty(guideConfig.getGuideContent())) {
                content.setText(guideConfig.getGuideContent());
            } else {
                content.setText("\u6d77\u91cf\u793c\u5305\u4ee3\u91d1\u5238\u5728\u7b49\u5f85\uff0c\u8be6\u60c5\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00\uff1a\u663e\u793a\u3010\u60ac\u6d6e\u7a97\u3011");
            }
            contentPanel.addView(content);
            container.addView(contentPanel);
        }
        // cancel and open buttons
        {
            LinearLayout operationPanel = new LinearLayout(activity);
            operationPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 52.0f), Gravity.CENTER));
            // The 25dp bottom padding lifts the buttons off the card's lower edge, and the 12dp
            // side padding leaves 286dp of width on a 310dp card.
            operationPanel.setPadding(DisplayUtil.dip2px(activity, 12.0f), 0, DisplayUtil.dip2px(activity, 12.0f), DisplayUtil.dip2px(activity, 25.0f));
            operationPanel.setOrientation(LinearLayout.HORIZONTAL);

            Button gLeftBtn = new Button(activity);
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            // Both buttons are MATCH_PARENT with weight 1, so LinearLayout splits the row evenly:
            // 286dp less two times 286dp leaves -286dp, and each button gets 286 - 143 = 143dp.
            leftParams.weight = 1.0f;
            gLeftBtn.setLayoutParams(leftParams);
            gLeftBtn.setId(ViewIds.gLeftBtn);
            gLeftBtn.setTextColor(Color.parseColor("#666666"));
            gLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 13.0f));
            gLeftBtn.setText("\u53d6\u6d88");
            gLeftBtn.setOnClickListener(this);
            // The middle resource id is the pressed-state background; the outer two give the
            // normal look.
            DrawableManager.getInstance(activity).setStateBackground(gLeftBtn,
                    201326669, 201326670,
                    201326669);

            Button gRightBtn = new Button(activity);
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            rightParams.weight = 1.0f;
            gRightBtn.setLayoutParams(rightParams);
            gRightBtn.setId(ViewIds.gRightBtn);
            gRightBtn.setTextColor(Color.parseColor("#666666"));
            gRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 13.0f));
            gRightBtn.setText("\u9a6c\u4e0a\u5f00\u542f");
            gRightBtn.setOnClickListener(this);
            DrawableManager.getInstance(activity).setStateBackground(gRightBtn,
                    201326671, 201326672,
                    201326671);
            operationPanel.addView(gLeftBtn);
            operationPanel.addView(gRightBtn);
            container.addView(operationPanel);
        }
        // indicator image
        {
            ImageView indicationView = new ImageView(activity);
            FrameLayout.LayoutParams indicationParams = new FrameLayout.LayoutParams(DisplayUtil.dip2px(activity, 35.0f), DisplayUtil.dip2px(activity, 18.0f), Gravity.TOP | Gravity.RIGHT);
            // Offsets are measured from the card's top-right corner. 112dp is just past the 38dp
            // title plus the 73dp content (111dp), so the image sits at the top of the button row,
            // over the right-hand button.
            indicationParams.topMargin = DisplayUtil.dip2px(activity, 112.0f);
            indicationParams.rightMargin = DisplayUtil.dip2px(activity, 30.0f);
            indicationView.setLayoutParams(indicationParams);
            indicationView.setImageDrawable(DrawableManager.getInstance(activity).getDrawable(
                    67108988));
            //add notify indication
            mainPanel.addView(container);
            mainPanel.addView(indicationView);
        }
        addView(mainPanel);
    }

    /**
     * Builds the second card with the same size, background and row heights as the main card, but
     * with a single full-width button. Returns without building when activity is null, so
     * stepPanel stays null.
     */
    private void buildStepPanel() {
        if (null == activity) {
            return;
        }
        stepPanel = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dip2px(activity, 310.0f),
                DisplayUtil.dip2px(activity, 195.0f));
        params.gravity = Gravity.CENTER;
        stepPanel.setLayoutParams(params);
        // Hidden from the start so that only the main card is visible until the open button is
        // tapped.
        stepPanel.setVisibility(View.GONE);
        stepPanel.setBackgroundDrawable(DrawableManager.getInstance(activity).getDrawable(
                201326681));
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // step title
        {
            LinearLayout titlePanel = new LinearLayout(activity);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 38.0f), Gravity.CENTER);
            titlePanel.setPadding(0, DisplayUtil.dip2px(activity, 20.0f), 0, 0);
            titlePanel.setLayoutParams(titleParams);
            TextView title = new TextView(activity);
            title.setTextColor(Color.parseColor("#333333"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 15.0f));
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            title.setGravity(Gravity.CENTER);
            title.setText("\u5f00\u542f\u6b65\u9aa4");
            titlePanel.addView(title);
            container.addView(titlePanel);
        }
        {
            LinearLayout contentPanel = new LinearLayout(activity);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 73.0f), Gravity.CENTER);
            contentPanel.setPadding(DisplayUtil.dip2px(activity, 19.0f), DisplayUtil.dip2px(activity, 4.0f), DisplayUtil.dip2px(activity, 19.0f), DisplayUtil.dip2px(activity, 6.0f));
            contentPanel.setLayoutParams(contentParams);
            TextView content = new TextView(activity);
            content.setTextColor(Color.parseColor("#999999"));
            content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 12.0f));
            content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            content.setMaxLines(3);
            content.setEllipsize(TruncateAt.END);
            // Falls back to the built-in steps text when there is no config or its step text is
            // empty.
            if (null != guideConfig && !TextUtils.isEmpty(guideConfig.getStepContent())) {
                content.setText(guideConfig.getStepContent());
            } else {
                content.setText("\u70b9\u51fb\u624b\u673a\u7684\u8bbe\u7f6e\uff0c\u9009\u62e9\u5176\u5b83\u5e94\u7528\u7ba1\u7406\uff0c\u627e\u5230\u5f53\u524d\u6e38\u620f\uff0c\u70b9\u51fb\u6743\u9650\u7ba1\u7406\u6253\u5f00\uff1a\u663e\u793a\u60ac\u6d6e\u7a97");
            }
            contentPanel.addView(content);
            container.addView(contentPanel);
        }
        {
            // Uses the default horizontal orientation; the single MATCH_PARENT button fills the
            // space inside the 12dp side padding.
            LinearLayout operationPanel = new LinearLayout(activity);
            LinearLayout.LayoutParams operationParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 52.0f), Gravity.CENTER);
            operationPanel.setPadding(DisplayUtil.dip2px(activity, 12.0f), 0, DisplayUtil.dip2px(activity, 12.0f), DisplayUtil.dip2px(activity, 25.0f));
            operationPanel.setLayoutParams(operationParams);
            Button gRightBtn = new Button(activity);
            gRightBtn.setId(ViewIds.gStepBtn);
            gRightBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER));
            gRightBtn.setTextColor(Color.parseColor("#666666"));
            gRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 13.0f));
            gRightBtn.setText("\u6211\u77e5\u9053\u4e86");
            gRightBtn.setOnClickListener(this);
            DrawableManager.getInstance(activity).setStateBackground(gRightBtn,
                    201326673, 201326674,
                    201326673);
            operationPanel.addView(gRightBtn);
            container.addView(operationPanel);
        }
        stepPanel.addView(container);
        addView(stepPanel);
    }

    @Override
    public void onClick(View view) {
        // Only the three buttons register this listener, so it is called only for gLeftBtn,
        // gRightBtn or gStepBtn.
        if (view.getId() == ViewIds.gRootView) {
            finishActivity();
        } else if (view.getId() == ViewIds.gLeftBtn) {
            MessageHelper.showMessage("360FloatSdk_guid_dialog_click_cancel_" + UserSession.getSessionTag(),
                    activity.getPackageName(), activity);
            finishActivity();
        } else if (view.getId() == ViewIds.gRightBtn) {
            MessageHelper.showMessage("360FloatSdk_guid_dialog_click_open",
                    activity.getPackageName(), activity);
            // UI type 1 jumps straight to the system settings for this package and closes the
            // guide. Any other value, including a missing config, keeps the activity open and
            // shows the manual steps.
            if (null != guideConfig && guideConfig.getUiType() == 1) {
                RomSettingsLauncher.openSettings(activity, activity.getPackageName(), rom);
                finishActivity();
            } else {
                showStepPanel();
            }
        } else if (view.getId() == ViewIds.gStepBtn) {
            MessageHelper.showMessage("360FloatSdk_guid_dialog_step_clicked",
                    activity.getPackageName(), activity);
            finishActivity();
        }
    }

    /**
     * Swaps the cards in place without finishing the activity, so the same overlay now shows the
     * steps. Returns silently if either card was never built because activity was null.
     */
    private void showStepPanel() {
        if (null == mainPanel || null == stepPanel) {
            return;
        }
        mainPanel.setVisibility(View.GONE);
        stepPanel.setVisibility(View.VISIBLE);
        MessageHelper.showMessage("360FloatSdk_guid_dialog_step_show",
                activity.getPackageName(), activity);
    }

    /**
     * Skips when the activity is null or already finishing, so a second tap during shutdown does
     * not call finish() again.
     */
    private void finishActivity() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.finish();
    }
}
