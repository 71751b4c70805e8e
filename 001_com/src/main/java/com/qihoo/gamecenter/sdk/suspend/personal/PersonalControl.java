/*
 * Runs a personal-center panel inside an activity that is driven through an ActivityControl. It
 * builds the layout, sizes the panel the first time the window gains focus, loads the user's
 * profile and benefit list over the network, and fills a header of shortcut entries to match.
 * onCreateControl sets the content and finds the views, then a background thread starts the image
 * cache and returns to the UI thread to call loadData and register two broadcast receivers;
 * onDestroyControl undoes both. The load callback stores the result in personalData and sets the
 * loggedIn and dataLoaded flags, which the click listeners and receivers read later. Each entry
 * click records a statistic and builds a JSON payload, which openContainer wraps and
 * startComponent launches as an explicit activity intent.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountCache;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.drawable.DrawableFactory;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.suspend.core.FloatManager;
import com.qihoo.gamecenter.sdk.suspend.core.SuspendService;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconHelper;
import com.qihoo.gamecenter.sdk.suspend.image.ImageCacheManager;
import com.qihoo.gamecenter.sdk.suspend.image.ImageLoader;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.ActivityPersonalLayout;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalHeadLayout;
import com.qihoo.gamecenter.sdk.suspend.request.FloatAdCallback;
import com.qihoo.gamecenter.sdk.suspend.request.PersonalInfoTask;
import com.qihoo.gamecenter.sdk.suspend.request.model.ModuleItem;
import com.qihoo.gamecenter.sdk.suspend.request.model.PersonalInfo;
import com.qihoo.gamecenter.sdk.suspend.request.model.UserInfo2;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.util.MessageHelper;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;
import com.qihoo.gamecenter.sdk.support.qinjia.QinJiaController;
import com.zentero.qcoinpay.QcoinUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalControl extends BaseActivityControl {

    /**
     * The same object as the ActivityControl given to the constructor, cast to Activity, so the
     * control passed in must also be an Activity or the constructor throws ClassCastException.
     */
    private final Activity activity;

    /**
     * Set on the first focus change, so adjustLayout runs once, at a point when the root layout
     * has real width and height.
     */
    private boolean layoutDone = false;
    private View panelLayout;
    private View headLayout;
    private View headerView;
    private ListView listView;
    /**
     * Panel size in pixels, written by adjustLayout and then reused there to size the header,
     * loading, error and empty views.
     */
    int contentWidth;
    int contentHeight;

    String packageName;
    /**
     * Assigned only when a load returns code 0, so it stays null until the first successful load
     * and keeps the last good result after a failed reload; findItemById and entryListener read
     * it.
     */
    PersonalInfo personalData;

    /**
     * Read in onCreateControl and refreshed by loginReceiver before each reload it triggers, so
     * loadProfile always sends the latest token.
     */
    String loginToken = "";
    /**
     * True only while the last successful load carried a user with a non-empty qid; a failed load
     * sets it back to false.
     */
    boolean loggedIn = false;

    ActivityPersonalLayout personalLayout;
    View loadingView;
    View errorView;
    View refreshView;
    ProgressBar progressBar;
    /**
     * Becomes true after the first successful load; until then loginListener ignores clicks.
     */
    boolean dataLoaded = false;
    View backView;
    View emptyView;

    PersonalCenterHelper adapter;
    /**
     * Created lazily by the first loadData call and reused for every later reload (refresh button,
     * login and bind broadcasts), so one callback serves all of them.
     */
    PersonalInfoTask personalLoader;

    public PersonalControl(ActivityControl activityControl) {
        super(activityControl);
        this.activity = (Activity) activityControl;
    }

    private View headerContainer;
    private View headerClickView;

    private ImageView avatarView;
    private TextView nameView;
    private TextView bindPhoneView;

    private View loginPromptView;
    private View loginView;

    private View activityEntry;
    private ImageView activityIcon;
    private TextView activityLabel;

    private View messageEntry;
    private View messageDot;

    private View paySaleEntry;
    private View serviceDot;
    private View giftDot;
    private View paySaleDot;

    private View giftEntry;

    private View welfareEntry;
    private ImageView websiteIcon;
    private TextView websiteLabel;

    private ImageView welfareIcon;
    private TextView welfareLabel;

    private View shopEntry;
    private ImageView strategyIcon;
    private TextView strategyLabel;

    private ImageView vmallIcon;
    private TextView vmallLabel;

    private View serviceEntry;
    private ImageView friendsIcon;
    private TextView friendsLabel;
    private TextView bottomText;

    @Override
    public void onCreateControl(Bundle savedInstanceState) {
        super.onCreateControl(savedInstanceState);

        FloatManager.getInstance().refreshFloatMenu();
        QinJiaController.pauseSdk();
        this.activity.getWindow().setBackgroundDrawable(null);
        personalLayout = new ActivityPersonalLayout(this.activity);
        if (null == personalLayout) {
            return;
        }

        // setContentView must come before initViews, because every findViewById in initViews
        // searches this layout.
        this.activity.setContentView(personalLayout);
        packageName = this.activity.getPackageName();
        loginToken = AccountInfo.getLoginToken();
        initViews();

        // ImageCacheManager.init runs off the main thread; everything that touches views or
        // registers receivers is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageCacheManager.init(activity.getApplicationContext());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // the panel closed before this ran: nothing to load or register on it
                        if (activity.isDestroyed()) {
                            return;
                        }
                        // The first load starts only after the image cache is ready, because
                        // showLoggedIn hands the avatar to ImageLoader.
                        loadData();
                        ReceiverRegistrar.register(activity, loginReceiver);
                        // bind 事件注册
                        IntentFilter intentfilter = new IntentFilter(activity.getPackageName() + "mg_is_caller");
                        activity.registerReceiver(bindReceiver, intentfilter);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroyControl() {
        // Frees the loader's bitmaps and shuts it down before the receivers go, so no image work
        // keeps using the finished activity.
        if (null != ImageLoader.getInstance(activity.getApplicationContext())) {
            ImageLoader.getInstance(activity.getApplicationContext()).recycleBitmaps();
            ImageLoader.getInstance(activity.getApplicationContext()).shutdown();
        }
        // Both receivers are unregistered here, which pairs with the registration in the startup
        // runnable.
        ReceiverRegistrar.unregister(activity, loginReceiver);
        ReceiverRegistrar.unregister(activity, bindReceiver);
        super.onDestroyControl();
    }

    @Override
    public void onWindowFocusChangedControl(boolean hasFocus) {
        super.onWindowFocusChangedControl(hasFocus);
        // Runs on the first focus change only; showContent reveals the panel after it has been
        // sized, so it is never seen at its unscaled size.
        if (!layoutDone) {
            adjustLayout();
            personalLayout.showContent();
        }
        layoutDone = true;
    }

    // Sizes the panel to a 66:94 ratio that fits the window
    private void adjustLayout() {
        int width = personalLayout.getWidth();
        int height = personalLayout.getHeight();

        // Starts from the shorter side, so the panel width never exceeds either dimension before
        // the height check.
        contentWidth = width > height ? height : width;
        contentHeight = contentWidth * 94 / 66;

        // -1 marks a margin as not computed; the checks below leave the existing margin untouched
        // in that case.
        int marginLeft = -1;
        int marginRight = -1;
        // Only when the 94:66 height would leave less than 40dp of vertical room is the height
        // capped and the width derived back from it, which then needs horizontal margins to center
        // it.
        if (contentHeight > height - DisplayUtil.dipToPx(activity.getApplicationContext(), 40)) {
            contentHeight = height - DisplayUtil.dipToPx(activity.getApplicationContext(), 40);
            contentWidth = 66 * contentHeight / 94;

            if (contentWidth > width) {
                contentWidth = width;
            }

            marginLeft = (width - contentWidth) / 2;
            marginRight = (width - contentWidth) / 2;

            if (marginRight < 0) {
                marginLeft += marginRight;
                marginRight = 0;
            }
        }

        FrameLayout.LayoutParams params = (LayoutParams) panelLayout.getLayoutParams();
        if (null == params) {
            params = new FrameLayout.LayoutParams(contentWidth, contentHeight);
        } else {
            params.width = contentWidth;
            params.height = contentHeight;
        }

        // Top margin centers the panel vertically; it can be negative only if contentHeight
        // exceeds the window height.
        int margin = (height - contentHeight) / 2;
        params.topMargin = margin;

        if (marginLeft > 0) {
            params.leftMargin = marginLeft;
        }

        if (marginRight >= 0) {
            params.rightMargin = marginRight;
        }

        panelLayout.setLayoutParams(params);

        AbsListView.LayoutParams listHeadParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // The display mode picks the header's share of the panel height: 155/190 for mode 1,
        // 145/190 for mode 2, 121/190 otherwise; with contentHeight 960 that is 783, 733 or 611
        // px.
        int barHeight = FloatIconHelper.getDisplayMode(activity);

        int headHeight = 121 * contentHeight / 190;
        if (barHeight == 1) {
            headHeight = 155 * contentHeight / 190;
        } else if (barHeight == 2) {
            headHeight = 145 * contentHeight / 190;
        }

        if (null == listHeadParams) {
            // Width -1 is MATCH_PARENT, so the header fills the list width and only its height
            // follows the panel.
            listHeadParams = new AbsListView.LayoutParams(-1, headHeight, Gravity.CENTER_VERTICAL);
        } else {
            listHeadParams.width = -1;
            listHeadParams.height = headHeight;
        }
        headerView.setLayoutParams(listHeadParams);

        FrameLayout.LayoutParams loadingParams = (LayoutParams) loadingView.getLayoutParams();
        if (null == loadingParams) {
            loadingParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // Loading and error views sit 3dp under the header, so they show in the list area and
        // leave the header visible.
        loadingParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        loadingParams.topMargin = headHeight + DisplayUtil.dipToPx(activity.getApplicationContext(), 3);
        loadingView.setLayoutParams(loadingParams);

        FrameLayout.LayoutParams errorParams = (LayoutParams) errorView.getLayoutParams();
        if (null == errorParams) {
            errorParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        errorParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        errorParams.topMargin = headHeight + DisplayUtil.dipToPx(activity.getApplicationContext(), 3);
        errorView.setLayoutParams(errorParams);

        // The name may use the header container width minus 41dp; the limit is set only when that
        // result is positive, as on a container that has not been laid out it would not be.
        int width2 = headerContainer.getWidth() - DisplayUtil.dipToPx(activity, 41);
        if (width2 > 0) {
            nameView.setMaxWidth(width2);
        }

        FrameLayout.LayoutParams emptyParams = (LayoutParams) emptyView.getLayoutParams();
        if (null != emptyParams) {
            // Puts the empty-benefits view at the middle of the space under the header, lifted by
            // 20dp; with contentHeight 960 and header 611 that is 785 minus 20dp. Nothing is set
            // when the view has no layout params yet.
            emptyParams.topMargin = (headHeight + contentHeight) / 2 - DisplayUtil.dipToPx(activity, 20);
        }
    }

    /**
     * Looks up every view once and attaches the fixed listeners. The header is a separate
     * PersonalHeadLayout added as a list header, so its children are found through headLayout,
     * while the status views live in panelLayout.
     */
    private void initViews() {
        panelLayout = personalLayout.findViewById(ViewIds.frameLayout1);
        headLayout = new PersonalHeadLayout(activity);
        headerView = headLayout.findViewById(ViewIds.headLayout);
        headerClickView = headerView.findViewById(ViewIds.headTopLayout);
        loadingView = panelLayout.findViewById(ViewIds.loadingLayout);
        errorView = panelLayout.findViewById(ViewIds.reloadingLayout);
        refreshView = panelLayout.findViewById(ViewIds.reloadClick);
        progressBar = ((ProgressBar) panelLayout.findViewById(ViewIds.loadingBar));
        backView = panelLayout.findViewById(ViewIds.closeLayout);
        emptyView = panelLayout.findViewById(ViewIds.emptyViewOfBenefits);

        listView = ((ListView) panelLayout.findViewById(ViewIds.listView1));
        if (null != listView) {
            // The header must be added before setAdapter below, so it is in place when the adapter
            // is attached.
            listView.addHeaderView(headLayout);
        }

        headerContainer = headLayout.findViewById(ViewIds.uLayout);
        avatarView = (ImageView) headLayout.findViewById(ViewIds.headImgView);
        nameView = (TextView) headLayout.findViewById(ViewIds.unameTv);
        bindPhoneView = (TextView) headLayout.findViewById(ViewIds.tipsTv);

        loginPromptView = headLayout.findViewById(ViewIds.nologinFrame);
        loginView = headLayout.findViewById(ViewIds.fuliLoginLayout);

        activityIcon = (ImageView) headLayout.findViewById(ViewIds.bbsImg);
        activityLabel = (TextView) headLayout.findViewById(ViewIds.bbsTv);

        welfareIcon = (ImageView) headLayout.findViewById(ViewIds.giftImg);
        welfareLabel = (TextView) headLayout.findViewById(ViewIds.giftTv);

        websiteIcon = (ImageView) headLayout.findViewById(ViewIds.friendsImg);
        websiteLabel = (TextView) headLayout.findViewById(ViewIds.friendsTv);

        strategyIcon = (ImageView) headLayout.findViewById(ViewIds.paySaleImg);
        strategyLabel = (TextView) headLayout.findViewById(ViewIds.paySaleTv);

        vmallIcon = (ImageView) headLayout.findViewById(ViewIds.goldImg);
        vmallLabel = (TextView) headLayout.findViewById(ViewIds.goldTv);

        friendsIcon = (ImageView) headLayout.findViewById(ViewIds.serviceImg);
        friendsLabel = (TextView) headLayout.findViewById(ViewIds.serviceTv);

        activityEntry = headLayout.findViewById(ViewIds.bbsLayout);
        giftEntry = headLayout.findViewById(ViewIds.giftLayout);
        welfareEntry = headLayout.findViewById(ViewIds.friendsLayout);
        paySaleEntry = headLayout.findViewById(ViewIds.paySaleLayout);
        shopEntry = headLayout.findViewById(ViewIds.goldLayout);
        serviceEntry = headLayout.findViewById(ViewIds.serviceLayout);
        bottomText = (TextView) headLayout.findViewById(ViewIds.fuliTv);

        serviceDot = headLayout.findViewById(ViewIds.serviceRedPointView);
        paySaleDot = headLayout.findViewById(ViewIds.paySalePointView);
        giftDot = headLayout.findViewById(ViewIds.giftRedPointView);
        messageEntry = headLayout.findViewById(ViewIds.msgtLayout);
        messageDot = headLayout.findViewById(ViewIds.msgtRedpoint);

        // Both the header top area and the benefits login button share loginListener, which tells
        // them apart by view id for its statistics.
        loginView.setOnClickListener(loginListener);
        headerClickView.setOnClickListener(loginListener);

        refreshView.setOnClickListener(refreshListener);
        backView.setOnClickListener(backListener);

        // The adapter starts with no items; showLoggedIn and bindPersonalInfo fill it from the
        // loaded benefits.
        adapter = new PersonalCenterHelper(activity, packageName, "");
        if (null != adapter && null != listView) {
            listView.setAdapter(adapter);
        }

    }

    /**
     * Module slots 3, 4 and 5 drive the icons in the friendsLayout, goldLayout and bbsLayout
     * entries, the same fixed slots findItemById returns for those entry ids. A list of fewer than
     * six modules leaves the defaults set by showLoggedIn.
     */
    private void bindItemIcons(PersonalInfo info) {
        if (null == info) {
            return;
        }

        ArrayList<ModuleItem> modules = info.getModules();

        if (null != modules && modules.size() >= 6) {
            bindShortcut(modules, 3, websiteIcon, websiteLabel);
            bindShortcut(modules, 4, vmallIcon, vmallLabel);
            bindShortcut(modules, 5, activityIcon, activityLabel);
        }
    }

    /**
     * Picks an icon and label for one slot from its module key, compared without case, and records
     * a matching "show" statistic. A key that matches no branch leaves the default icon. Index,
     * size and null checks repeat bindItemIcons's checks so this stays safe on its own.
     */
    private void bindShortcut(ArrayList<ModuleItem> list, int index, ImageView image, TextView text) {
        if (index < 0 || null == image || null == text) {
            return;
        }

        if (null == list || list.size() < 6 || index > 5) {
            return;
        }

        ModuleItem item = list.get(index);
        if (null == item) {
            return;
        }

        String key = item.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // compareToIgnoreCase returns 0 only when the strings match apart from case, so "Activity"
        // and "ACTIVITY" both select this branch.
        if (0 == "activity".compareToIgnoreCase(key)) {
            image.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108929));

            text.setText("");
            MessageHelper.showMessage("360FloatSdk_show_activities", packageName, activity.getApplicationContext());
            SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_show_activities");
        } else if (0 == "officialsite".compareToIgnoreCase(key)) {
            image.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67109011));
            text.setText("");
            MessageHelper.showMessage("360FloatSdk_show_official_website", packageName, activity.getApplicationContext());
            SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_show_official_website");
        } else if (0 == "strategy".compareToIgnoreCase(key)) {
            image.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67109008));

            text.setText("");
            MessageHelper.showMessage("360FloatSdk_show_strategy", packageName, activity.getApplicationContext());
            SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_show_strategy");
        } else if (0 == "".compareToIgnoreCase(key)) {
            image.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108932));

            text.setText("");
            MessageHelper.showMessage("360FloatSdk_show_bbs", packageName, activity.getApplicationContext());
            SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_show_bbs");
        } else if (0 == "friend".compareToIgnoreCase(key)) {

            // The friend slot first gets the friends icon; when the loaded data says it is not a
            // rank, the icon is replaced with the share variant and a share statistic is recorded
            // instead. personalData is the same info being bound, because the load callback
            // assigns it just before bindPersonalInfo.
            image.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108954));

            text.setText("");

            if (null != personalData && !personalData.isRank()) {
                image.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108993));
                text.setText("");
                MessageHelper.showMessage("360FloatSdk_show_share", packageName, activity.getApplicationContext());
                SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_show_share");
            } else {
                MessageHelper.showMessage("360FloatSdk_show_friends", packageName, activity.getApplicationContext());
                SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_show_friends");
            }
        } else if (0 == "vmall".compareToIgnoreCase(key)) {
            image.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108965));

            text.setText("");
            MessageHelper.showMessage("360FloatSdk_show_gold", packageName, activity.getApplicationContext());
            SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_show_gold");
        }
    }

    /**
     * Applies the logged-in look. The default logged-in icons are set first and bindItemIcons runs
     * after them, so the per-module icons override the defaults for slots 3 to 5; reversing the
     * order would lose them.
     */
    private void showLoggedIn(PersonalInfo info) {
        loginPromptView.setVisibility(View.GONE);

        activityIcon.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108932));

        welfareIcon.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108961));

        websiteIcon.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108929));

        strategyIcon.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108978));

        vmallIcon.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108965));

        friendsIcon.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108990));

        messageEntry.setVisibility(View.VISIBLE);
        MessageHelper.showMessage("360FloatSdk_show_msg", packageName, activity.getApplicationContext());
        MessageHelper.showMessage("360FloatSdk_show_paysale", packageName, activity.getApplicationContext());
        MessageHelper.showMessage("360FloatSdk_show_gift", packageName, activity.getApplicationContext());
        MessageHelper.showMessage("360FloatSdk_show_service", packageName, activity.getApplicationContext());

        bindItemIcons(info);
        // Entry listeners are attached only on this path, so entries react to clicks only once a
        // load has shown the user logged in.
        activityEntry.setOnClickListener(this.entryListener);
        giftEntry.setOnClickListener(this.entryListener);
        welfareEntry.setOnClickListener(this.entryListener);
        messageEntry.setOnClickListener(this.entryListener);
        serviceEntry.setOnClickListener(this.entryListener);
        paySaleEntry.setOnClickListener(this.entryListener);
        giftEntry.setOnClickListener(this.entryListener);
        shopEntry.setOnClickListener(this.entryListener);
        paySaleEntry.setOnClickListener(this.entryListener);

        bottomText.setText("");

        // In lite mode the pay-sale label is cleared and, below, the phone line is hidden.
        if (UserSession.isLiteMode()) {
            strategyLabel.setText("");
        }

        // Never null on this path, since bindPersonalInfo calls this only when getUser() has a
        // non-empty qid; the check still guards direct calls.
        UserInfo2 myuser = info.getUser();

        if (null != myuser) {
            ImageLoader.getInstance(activity.getApplicationContext()).display(myuser.getAvatarLarge(), avatarView, true);
            avatarView.setOnClickListener(avatarListener);
            // Falls back to the session user name when the profile has no nickname.
            nameView.setText(TextUtils.isEmpty(myuser.getNick()) ? UserSession.getUserName() : myuser.getNick());

            if (UserSession.isLiteMode()) {
                bindPhoneView.setVisibility(View.GONE);
            } else {
                bindPhoneView.setVisibility(View.VISIBLE);

                // With no mobile on record, the line becomes a bind prompt and opens the bind flow
                // on click; otherwise it shows the number and is made non-clickable.
                if (TextUtils.isEmpty(myuser.getMobile())) {
                    bindPhoneView.setText("您还未绑定手机（点击绑定）");
                    bindPhoneView.setOnClickListener(bindPhoneListener);
                } else {
                    bindPhoneView.setClickable(false);
                    bindPhoneView.setText("" + myuser.getMobile());
                }
            }
        }

        // When the wallet flag is on, only the pay-sale dot is shown and the message, service and
        // gift flags are not checked; otherwise each of those three dots follows its own flag.
        // Dots are only ever shown here and only hidden in entryListener.
        if (SuspendService.getInstance((android.content.Context) activity).isWalletEnabled()) {
            paySaleDot.setVisibility(View.VISIBLE);
        } else {
            if (SuspendService.getInstance((android.content.Context) activity).isFloatMsgEnabled()) {
                messageDot.setVisibility(View.VISIBLE);
            }

            if (SuspendService.getInstance((android.content.Context) activity).isServiceEnabled()) {
                serviceDot.setVisibility(View.VISIBLE);
            }

            if (SuspendService.getInstance((android.content.Context) activity).isGiftEnabled()) {
                giftDot.setVisibility(View.VISIBLE);
            }

        }

        // Sets the benefits unconditionally; bindPersonalInfo sets them again only when the list
        // is non-empty.
        adapter.setItems(info.getBenefits());
    }

    // 未登录情况下
    private void showLoginPrompt() {
        loginPromptView.setVisibility(View.VISIBLE);

        activityIcon.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108933));
        welfareIcon.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108962));

        websiteIcon.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108930));

        strategyIcon.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108979));

        vmallIcon.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108966));

        friendsIcon.setBackgroundDrawable(DrawableFactory.getDrawable(activity, "", 67108991));

        nameView.setText("");

        bindPhoneView.setClickable(false);
        bindPhoneView.setText("登录后享受更多私人定制的服务");
    }

    /**
     * Without a network it only shows a toast and returns, so no loading view appears and the
     * current content stays. Otherwise it shows the loading view and asks the task for the profile
     * with the current package name and login token.
     */
    public void loadData() {
        if (!RequestParams.isNetworkAvailable((Context) activity)) {
            ToastUtil.showToastWithGravity(activity.getApplicationContext(), "网络状态不佳，请稍后再试~", Gravity.BOTTOM);
            return;
        }
        showLoading();

        if (null == personalLoader) {
            personalLoader = new PersonalInfoTask(activity, new FloatAdCallback() {
                @Override
                public void onResult(PersonalInfo personal) {
                    hideStatusViews();

                    // A null result or any non-zero code counts as failure: the error view with
                    // its reload button is shown and personalData keeps its previous value.
                    if (null == personal || personal.getCode() != 0) {
                        loggedIn = false;
                        showError();

                    } else {
                        personalData = personal;
                        bindPersonalInfo(personal);
                    }
                }
            });
        }
        personalLoader.loadProfile(packageName, loginToken);
    }

    /**
     * Shows the reload view in place of loading and hides the empty view, so the two messages
     * never overlap.
     */
    private void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        if (null != emptyView) {
            emptyView.setVisibility(View.GONE);
        }
        ToastUtil.showToastWithGravity(activity.getApplicationContext(), "", Gravity.BOTTOM);
    }

    public void showLoading() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if (null != emptyView) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the empty view alone; bindPersonalInfo decides whether it shows after a load.
     */
    public void hideStatusViews() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * A non-empty user qid selects the logged-in header, anything else the login prompt, and each
     * path records its own statistic.
     */
    private void bindPersonalInfo(PersonalInfo personal) {
        if (null != personal.getUser() && !TextUtils.isEmpty(personal.getUser().getQid())) {
            loggedIn = true;
            showLoggedIn(personal);
            MessageHelper.showMessage("360FloatSdk_logined_personal", packageName, activity.getApplicationContext());
        } else {
            loggedIn = false;
            showLoginPrompt();
            MessageHelper.showMessage("360FloatSdk_unlogined_personal", packageName, activity.getApplicationContext());
        }

        // Set on both paths, so the login click works only after the first successful load, even
        // when that load showed the user logged out.
        dataLoaded = true;

        // Only a non-empty benefit list replaces the adapter's items; an empty or missing list
        // shows the empty view and leaves the earlier items in the adapter.
        if (null != personal.getBenefits() && personal.getBenefits().size() > 0) {
            if (null != adapter) {
                adapter.setItems(personal.getBenefits());
            }
        } else {
            if (null != emptyView) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the status views first; loadData then shows loading again, or leaves them
            // hidden if there is no network.
            hideStatusViews();
            loadData();
        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            close();
        }
    };

    View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when data has loaded and shows a logged-out user, so clicks during loading
            // or while logged in do nothing.
            if (dataLoaded && !loggedIn) {
                if (v.getId() == ViewIds.headTopLayout) {
                    MessageHelper.showMessage("360FloatSdk_profile_login_click", packageName, activity.getApplicationContext());
                } else if (v.getId() == ViewIds.fuliLoginLayout) {
                    MessageHelper.showMessage("360FloatSdk_fuli_login_click", packageName, activity.getApplicationContext());
                }
                login();
            }
        }
    };

    /**
     * Asks the dispatcher to run the login function from inside the SDK. The callback only records
     * a success or failure statistic; it does not reload the panel, which loginReceiver does when
     * a login broadcast arrives.
     */
    public void login() {
        Intent params = new Intent();
        params.putExtra("function_code", ProtocolConfigs.FUNC_CODE_LOGIN);
        params.putExtra("screen_orientation", false);
        params.putExtra("is_in_sdk_call", true);
        RequestParams.dispatch(activity, params, new IDispatcherCallback() {
            @Override
            public void onFinished(String jsonString) {
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    // A missing errno reads as -1, so it counts as a failed login; text that is
                    // not valid JSON throws and is swallowed, recording nothing.
                    int code = obj.optInt("errno", -1);

                    if (code == 0) {
                        MessageHelper.showMessage("360FloatSdk_personal_login_succeed", packageName, activity.getApplicationContext());
                    } else {
                        MessageHelper.showMessage("360FloatSdk_personal_login_failed", packageName, activity.getApplicationContext());
                    }
                } catch (Throwable localThrowable) {
                }
            }
        });
    }

    public void close() {
        activity.finish();
    }

    /**
     * Refreshes the token first so a triggered loadData sends the new one. It reloads when a
     * successful login arrives while the panel shows a logged-out user, or when a failure arrives
     * while logged in and the token is now empty; a success while already logged in changes
     * nothing.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }

            boolean success = intent.getBooleanExtra("login_success", false);
            SuspendLogger.log("PersonalActivity", "mLoginReceiver  has received  broadcast." + "isSucc=" + success);
            loginToken = AccountInfo.getLoginToken();

            if (success && !loggedIn) {
                loadData();
            } else if (loggedIn && !success && TextUtils.isEmpty(loginToken)) {
                loadData();
            }
        }
    };

    /**
     * Listens for the bind flow's result; only bind_state 1700 reloads the profile so the phone
     * line updates, while 0, 1500, 1600 and any other value do nothing. A missing extras bundle
     * throws inside the try and is only printed.
     */
    protected BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            try {
                Bundle extras = arg1.getExtras();
                String pc_error_code = extras.getString("pc_error_code");
                String uc_error_code = extras.getString("uc_error_code");
                String error_msg = extras.getString("error_msg");
                int bind_state = extras.getInt("bind_state");

                switch (bind_state) {
                    case 0:
                        break;
                    case 1500:
                        break;
                    case 1600:
                        break;
                    case 1700:
                        loadData();
                        break;
                }

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };
    /**
     * Starts the phone-binding flow, passing the package tag "mg_is_caller" so the result comes
     * back through bindReceiver. It needs a network and a cached bind-phone array of at least two
     * entries, or it returns without doing anything.
     */
    protected View.OnClickListener bindPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!RequestParams.isNetworkAvailable((Context) activity)) {
                    ToastUtil.showToastWithGravity(activity, "网络环境不通，请检查后重试", Gravity.BOTTOM);
                    return;
                }
                String bindPhoneTip = "绑定手机号可以找到更多好友，还能用于找回密码哦~";
                String phone1 = null;
                String phone2 = null;
                String bindPhone = "";
                String[] bindPhones = AccountCache.getBindPhones();

                if (null == bindPhones || bindPhones.length < 2) {
                    return;
                }

                // Each entry drops its first two characters and is used only when longer than two,
                // so "xx138" gives "138" while "xx" or an empty entry leaves the value null. Entry
                // 0 goes to phone2 and entry 1 to phone1, and phone2 is passed first.
                if (!TextUtils.isEmpty(bindPhones[0]) && bindPhones[0].length() > 2) {
                    phone2 = bindPhones[0].substring(2);
                }

                if (!TextUtils.isEmpty(bindPhones[1]) && bindPhones[1].length() > 2) {
                    phone1 = bindPhones[1].substring(2);
                }

                QcoinUtil.bindPhoneNunmber(activity, AccountInfo.getAuthToken(), phone2, phone1, "mg_is_caller", bindPhoneTip, bindPhone,
                        null);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };

    /**
     * Opens the user's profile page in the container activity of the host package, with function
     * code 2049 and a fixed page address.
     */
    View.OnClickListener avatarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                JSONObject json = new JSONObject();
                json.put("function_code", 2049);
                json.put("url", "http://relation.gamehub.example/9/user/me");

                openContainer(json.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Gift, message, service and pay-sale entries are handled by view id; every other entry is
     * routed by its module's key, with the same keys bindShortcut uses to pick icons. The module
     * is looked up before branching, and a failed network check returns before any statistic is
     * recorded.
     */
    View.OnClickListener entryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!RequestParams.isNetworkAvailable((Context) activity)) {
                ToastUtil.showToastWithGravity(activity, "网络环境不通，请检查后重试", Gravity.BOTTOM);
                return;
            }

            ModuleItem module = findItemById(v.getId());
            try {
                if (v.getId() == ViewIds.giftLayout) {
                    MessageHelper.showMessage("360FloatSdk_click_gift", packageName, activity.getApplicationContext());

                    JSONObject json = new JSONObject();
                    json.put("function_code", 2049);
                    json.put("url", "http://next.gamehub.example/6/tui/minegamegift?pname=" + packageName);
                    openContainer(json.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");

                    // The red dot is cleared and its "no new" broadcast sent only when the dot was
                    // showing, so repeat clicks send nothing.
                    if (giftDot.getVisibility() == View.VISIBLE) {
                        giftDot.setVisibility(View.GONE);
                        isValidPicName("action_no_new_mygift_message");
                    }

                } else if (v.getId() == ViewIds.msgtLayout) {

                    MessageHelper.showMessage("360FloatSdk_click_msg", packageName, activity.getApplicationContext());

                    if (messageDot.getVisibility() == View.VISIBLE) {
                        messageDot.setVisibility(View.GONE);
                        isValidPicName("action_no_new_system_message");
                    }

                    JSONObject json = new JSONObject();
                    json.put("function_code", 2059);
                    // The message page still opens when no "float_msg" module exists, just without
                    // url, app_name and sms in its payload.
                    if (null != module) {
                        json.put("url", module.getValue() + "");
                        json.put("app_name", module.getAppName() + "");
                        json.put("sms", module.getSms() + "");
                    }

                    openContainer(json.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                } else if (v.getId() == ViewIds.serviceLayout) {
                    MessageHelper.showMessage("360FloatSdk_click_service", packageName, activity.getApplicationContext());

                    // The service entry needs its module, because it launches the module's own
                    // package and activity rather than the host's container.
                    if (null == module) {
                        return;
                    }

                    if (serviceDot.getVisibility() == View.VISIBLE) {
                        serviceDot.setVisibility(View.GONE);
                        isValidPicName("action_no_new_service_message");
                    }

                    JSONObject json = new JSONObject();
                    json.put("function_code", 2057);
                    json.put("url", module.getValue() + "");
                    json.put("app_name", module.getAppName() + "");
                    json.put("sms", module.getSms() + "");

                    openContainer(json.toString(), module.getPackName(), module.getActivityName());

                } else if (v.getId() == ViewIds.paySaleLayout) {
                    MessageHelper.showMessage("360FloatSdk_click_paysale", packageName, activity.getApplicationContext());

                    // position tells the page whether a red dot was showing: "1" when this click
                    // cleared it, "0" otherwise. Function code 1031 is used in lite mode and 1030
                    // otherwise.
                    String dotshow = "0"; // 红点0否1是等于阅读过
                    if (paySaleDot.getVisibility() == View.VISIBLE) {
                        paySaleDot.setVisibility(View.GONE);
                        isValidPicName("action_no_new_paysale_message");
                        dotshow = "1";
                    }
                    JSONObject json = new JSONObject();

                    int fncodevalue = UserSession.isLiteMode() ? 1031 : 1030;
                    json.put("function_code", fncodevalue);
                    json.put("url", "");
                    json.put("app_name", "");
                    json.put("sms", "");
                    json.put("position", dotshow);

                    openContainer(json.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                } else {

                    // Slots 3 to 5 come from findItemById; with fewer than six modules the module
                    // is null and the click is ignored.
                    if (null == module) {
                        return;
                    }
                    String key = module.getKey();

                    if (TextUtils.isEmpty(key)) {
                        return;
                    }

                    if (0 == "activity".compareToIgnoreCase(key)) {
                        MessageHelper.showMessage("360FloatSdk_click_activities", packageName, activity.getApplicationContext());

                        SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_click_activities");

                        JSONObject json = new JSONObject();
                        json.put("function_code", 2049);
                        json.put("url", module.getValue());
                        openContainer(json.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    } else if (0 == "officialsite".compareToIgnoreCase(key)) {
                        MessageHelper.showMessage("360FloatSdk_click_official_website", packageName, activity.getApplicationContext());

                        SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_click_official_website");

                        JSONObject json = new JSONObject();
                        json.put("function_code", 2049);
                        json.put("url", module.getValue());
                        openContainer(json.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    } else if (0 == "strategy".compareToIgnoreCase(key)) {
                        MessageHelper.showMessage("360FloatSdk_click_strategy", packageName, activity.getApplicationContext());

                        SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_click_strategy");

                        JSONObject json = new JSONObject();
                        json.put("function_code", 2049);
                        json.put("url", module.getValue());
                        openContainer(json.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    } else if (0 == "".compareToIgnoreCase(key)) {
                        MessageHelper.showMessage("360FloatSdk_click_bbs", packageName, activity.getApplicationContext());

                        SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_click_bbs");

                        if (null == module) {
                            return;
                        }
                        JSONObject json = new JSONObject();
                        json.put("function_code", 2049);
                        json.put("url", module.getValue() + "");
                        json.put("app_name", module.getAppName() + "");
                        json.put("sms", module.getSms() + "");

                        openContainer(json.toString(), module.getPackName(), module.getActivityName());
                    } else if (0 == "friend".compareToIgnoreCase(key)) {
                        // Both friend paths launch in personalData's package, so a missing package
                        // name ignores the click. A rank opens function 527 with the module value
                        // as topnid; otherwise the share page opens with function 2069 and
                        // share_slot "1".
                        if (null == personalData || TextUtils.isEmpty(personalData.getPackName())) {
                            return;
                        }

                        if (personalData.isRank()) {
                            MessageHelper.showMessage("360FloatSdk_click_friends", packageName, activity.getApplicationContext());
                            SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_click_friends");

                            String pkgname = personalData.getPackName();
                            JSONObject json = new JSONObject();
                            json.put("function_code", 527);
                            json.put("url", "");
                            json.put("app_name", "");
                            json.put("sms", "");

                            if (null != module) {
                                json.put("topnid", module.getValue());
                            }
                            openContainer(json.toString(), pkgname, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                        } else {
                            MessageHelper.showMessage("360FloatSdk_click_share", packageName, activity.getApplicationContext());
                            SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_click_share");

                            String apackgename = personalData.getPackName();
                            JSONObject json = new JSONObject();
                            json.put("function_code", 2069);
                            json.put("url", "");
                            json.put("app_name", "");
                            json.put("sms", "");
                            json.put("share_slot", "1");
                            openContainer(json.toString(), apackgename, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                        }

                    } else if (0 == "vmall".compareToIgnoreCase(key)) {
                        MessageHelper.showMessage("360FloatSdk_click_gold", packageName, activity.getApplicationContext());

                        SuspendLogger.log("PersonalActivity", "[stat]360FloatSdk_click_gold");

                        JSONObject json = new JSONObject();
                        json.put("function_code", 2049);
                        json.put("url", module.getValue());
                        openContainer(json.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the module behind an entry id: three ids map to fixed slots 3, 4 and 5, while the
     * message and service ids are matched by key. Any list shorter than six returns null, even for
     * key lookups, and ids with no mapping return null.
     */
    private ModuleItem findItemById(int id) {

        ArrayList<ModuleItem> modules = personalData.getModules();

        if (null == modules || modules.size() < 6) {
            return null;
        }

        // Three entries use fixed module slots, the rest are looked up by key
        if (id == ViewIds.friendsLayout) {
            return modules.get(3);
        }

        if (id == ViewIds.goldLayout) {
            return modules.get(4);
        }

        if (id == ViewIds.bbsLayout) {
            return modules.get(5);
        }

        String type = "";

        if (id == ViewIds.bbsLayout) {
            type = "";
        } else if (id == ViewIds.msgtLayout) {
            type = "float_msg";
        } else if (id == ViewIds.serviceLayout) {
            type = "service";
        } else if (id == ViewIds.friendsLayout) {
            type = "friend";
        } else if (id == ViewIds.goldLayout) {
            type = "float_shop";
        }

        if (!TextUtils.isEmpty(type)) {
            ArrayList<ModuleItem> moduleList = personalData.getModules();

            if (null == moduleList) {
                return null;
            }

            ModuleItem item = null;

            // Returns the first key that matches without case; for example, with "SERVICE" at
            // index 6 and "service" at index 8, the service entry gets index 6.
            for (int i = 0; i < moduleList.size(); i++) {
                item = moduleList.get(i);

                String key = item.getKey();
                if (type.equalsIgnoreCase(key)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Sends the given action name as a broadcast carrying this package name; entryListener calls
     * it right after hiding a red dot.
     */
    private void isValidPicName(String name) {
        Intent intent = new Intent(name);
        intent.putExtra("packagename", packageName);
        activity.sendBroadcast(intent);
    }

    /**
     * Wraps the page parameters as {"screen_orientation": landscape, "params": parsed object},
     * where orientation 2 is Configuration.ORIENTATION_LANDSCAPE; empty params become an empty
     * string. pkg is used both as the package extra and as the component package.
     */
    public void openContainer(String params, String pkg, String classname) {
        JSONObject myjson = null;
        try {
            myjson = new JSONObject();
            myjson.put("screen_orientation", (activity.getResources().getConfiguration().orientation == 2));
            myjson.put("params", TextUtils.isEmpty(params) ? "" : new JSONObject(params));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        SuspendLogger.log("PersonalActivity", "JSON:[" + myjson.toString() + "]");
        // Launch failures, such as no matching activity, are printed and not rethrown, so a click
        // never crashes the panel.
        try {
            startComponent(pkg, pkg, classname, myjson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Does nothing if either package name or the activity name is empty. Otherwise it starts an
     * explicit component with the JSON in "params" and the package in "pkg_name".
     */
    public void startComponent(String packgename, String compentPackage, String activityName, String paramJson) {
        if (TextUtils.isEmpty(packgename) || TextUtils.isEmpty(compentPackage) || TextUtils.isEmpty(activityName)) {
            return;
        }

        SuspendLogger.log("PersonalActivity", "packgename:[" + packgename + "] .activityName:[" + activityName + "] . paramJson:[" + paramJson + "]");
        Intent containerIntent = new Intent();
        containerIntent.putExtra("params", paramJson);
        containerIntent.putExtra("pkg_name", packgename);
        containerIntent.setComponent(new ComponentName(compentPackage, activityName));
        activity.startActivity(containerIntent);
    }
}
