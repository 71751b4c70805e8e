/*
 * Builds a profile card for one user entirely in code and fills it from a per-user cache or a
 * server request. bind starts the icon loader, covers the card with a loading overlay and calls
 * loadUserInfo. loadUserInfo either uses a cached entry at once or sends UserInfoRequest; on reply
 * it caches the parsed result and ignores it for display if bind has since moved to another user.
 * bindUserInfo writes the fields, chooses which optional rows show and queues the recent-game
 * icons, and hideLoading then reveals the card or hides the whole view. Loaded icons come back
 * from BitmapLoader as message 10 on AvatarHandler, which sets each bitmap and makes its icon
 * visible.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.component.LoadingProgressView;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.ImageItem;
import com.qihoo.gamecenter.sdk.social.plugin.resource.DrawableLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserInfoView extends RelativeLayout {

    private Context mContext;

    /**
     * Passed to UserInfoRequest.send on each cache miss.
     */
    private Intent launchIntent;

    /**
     * userId is the user currently bound, and a reply is applied only while it still matches.
     * nickname comes from the caller and is shown even when no info loads.
     */
    private String userId, nickname;

    private android.widget.TextView nicknameView;

    private android.widget.TextView genderView;

    private android.widget.TextView areaView;

    private android.widget.TextView ageView;

    private android.widget.TextView constellationView;

    private android.widget.TextView signatureView;

    private LoadingProgressView loadingView;

    /**
     * Game icon slots filled in list order, index 0 to 3; each stays GONE until its bitmap
     * arrives.
     */
    private ImageView recentGameIcon1, recentGameIcon2, recentGameIcon3, recentGameIcon4;

    /**
     * Set by bindUserInfo; hideLoading shows the card when true and hides the whole view when
     * false.
     */
    private boolean hasUserInfo = false;

    /**
     * Created by startImageLoader and set back to null by recycle, so one loader serves every bind
     * in between.
     */
    private BitmapLoader imageLoader = null;

    private int recentGameCount = 0;

    private ArrayList loadedBitmaps;

    /**
     * Cache of parsed user info keyed by user id. When it is null, every bind sends a request.
     */
    private FriendListEvents.ItemActionListener userInfoCache = null;

    /**
     * The whole view tree is built at once, holding placeholder text until bind supplies real
     * data.
     */
    public UserInfoView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    /**
     * The loader is started first because bindUserInfo queues icons on it. showLoading must come
     * before loadUserInfo because a cache hit calls hideLoading synchronously, and hideLoading
     * dismisses loadingView.
     */
    public void bind(Intent intent, String userId, String nickname,
            FriendListEvents.ItemActionListener cache) {
        startImageLoader();
        this.launchIntent = intent;
        this.userId = userId;
        this.nickname = nickname;
        this.userInfoCache = cache;
        showLoading();
        loadUserInfo();
    }

    private void showLoading() {
        setVisibility(View.VISIBLE);
        // A new overlay is created and added on each call, and hideLoading dismisses the one
        // stored here. Its background has alpha 0, so it is fully transparent.
        loadingView = new LoadingProgressView(mContext, "default");
        loadingView.setLoadingText("正在加载...");
        loadingView.setBackgroundColor(Color.argb(0, 40, 40, 40));

        // 不显示，等数据加载完毕后再显示
        View frame = findViewById(FRAME_MAIN_LAYOUT);
        // INVISIBLE rather than GONE keeps the frame's space in the layout.
        frame.setVisibility(View.INVISIBLE);

        addView(loadingView);
    }

    /**
     * Runs after bindUserInfo, so hasUserInfo reflects the latest result. When no info was parsed,
     * the whole view becomes GONE, not just the frame.
     */
    private void hideLoading() {
        View frame = findViewById(FRAME_MAIN_LAYOUT);
        View root = this;
        root.setBackgroundColor(Color.parseColor("#f2f2f2"));
        loadingView.dismiss();
        if (hasUserInfo) {
            frame.setVisibility(View.VISIBLE);
        } else {
            root.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the loader and drops its queued work, then recycles the bitmaps held in loadedBitmaps
     * and clears the list, so a second call finds nothing to recycle. Because imageLoader becomes
     * null, the next bind creates a new loader.
     */
    public void recycle() {
        if (imageLoader != null) {
            imageLoader.quit();
            imageLoader.cancelPending();
            imageLoader = null;
        }
        if (loadedBitmaps != null) {
            for (int i = 0; i < loadedBitmaps.size(); i++) {
                Bitmap bitmap = (Bitmap) loadedBitmaps.get(i);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            loadedBitmaps.clear();
        }
    }

    /**
     * Icon cache directory under the app cache dir, given to the loader before it starts.
     */
    public String getCachePath() {
        return new File(getContext().getCacheDir(), FriendListConstants.CACHE_PATH).getPath();
    }

    /** 启动下载 */
    private void startImageLoader() {
        // A running loader is reused, so repeated binds do not start more loaders.
        if (imageLoader != null) {
            return;
        }
        // 创建加载器
        imageLoader = new BitmapLoader(mContext);
        // 设置加载监听器
        imageLoader.setListener(new BitmapLoader.BitmapLoadListener() {

            // Failures are ignored, so the matching icon simply stays GONE.
            @Override
            public void onFailed(ImageItem imgItem) {
            }

            @Override
            public void onLoaded(ImageItem imgItem) {
                // The item is handed to the handler as message 10, so the ImageView is updated on
                // the handler's thread rather than wherever the loader calls back.
                Message msg = handler.obtainMessage();
                msg.obj = imgItem;
                msg.what = 10;
                msg.sendToTarget();
            }
        });
        imageLoader.setCachePath(getCachePath());
        imageLoader.start();
    }

    private void initViews() {
        DrawableLoader.getInstance(mContext);

        // 背景
        LinearLayout.LayoutParams rootLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, FriendsUtils.dpToPx(mContext, 158));
        // The card is full width and 158dp tall, with a white 285x142dp frame centred on the grey
        // background.
        this.setLayoutParams(rootLayoutParam);
        this.setBackgroundColor(Color.parseColor("#F2F2F2"));

        // 主容器
        RelativeLayout separateLayout = new RelativeLayout(mContext);
        separateLayout.setId(FRAME_MAIN_LAYOUT);
        separateLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams separateLayoutParam = new RelativeLayout.LayoutParams(
                FriendsUtils.dpToPx(mContext, 285), FriendsUtils.dpToPx(mContext, 142));
        separateLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        separateLayout.setLayoutParams(separateLayoutParam);

        // 第一行，昵称显示
        LinearLayout firstRowLayout = new LinearLayout(mContext);
        firstRowLayout.setId(NICKNAME_ROW_ID);
        RelativeLayout.LayoutParams firstRowLayoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        firstRowLayoutParam.leftMargin = FriendsUtils.dpToPx(mContext, 18);
        firstRowLayoutParam.topMargin = FriendsUtils.dpToPx(mContext, 12);
        firstRowLayout.setLayoutParams(firstRowLayoutParam);
        firstRowLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 昵称项
        nicknameView = new TextView(mContext);
        nicknameView.setId(NICKNAME_ViewID);
        LinearLayout.LayoutParams nicknameViewParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nicknameView.setLayoutParams(nicknameViewParam);
        // Placeholder text. bindUserInfo always overwrites the nickname, and it overwrites each
        // value field when info exists.
        nicknameView.setText("示例昵称");
        nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.TITLE_SIZE);
        nicknameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nicknameView.setTextColor(Color.parseColor("#7d7d7d"));

        firstRowLayout.addView(nicknameView);

        // 第二行，性别、地区
        LinearLayout secondRowLayout = new LinearLayout(mContext);
        secondRowLayout.setId(GENDER_ROW_ID);
        RelativeLayout.LayoutParams secondRowLayoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Every row after the first is anchored BELOW the nickname row, not below the previous
        // row. Their vertical spacing comes only from the top margins: 0, 20, 40 and 65dp.
        secondRowLayoutParam.addRule(RelativeLayout.BELOW, NICKNAME_ROW_ID);
        secondRowLayoutParam.leftMargin = FriendsUtils.dpToPx(mContext, 18);
        secondRowLayout.setLayoutParams(secondRowLayoutParam);
        secondRowLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 性别标签
        android.widget.TextView genderTextView = new android.widget.TextView(mContext);
        genderTextView.setId(GENDER_LabelViewID);
        LinearLayout.LayoutParams genderTextViewParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        genderTextView.setLayoutParams(genderTextViewParam);
        genderTextView.setText("性别：");
        genderTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.CONTENT_SIZE);
        genderTextView.setTextColor(Color.parseColor("#c7c7c7"));
        secondRowLayout.addView(genderTextView);

        // 性别项
        genderView = new TextView(mContext);
        genderView.setId(GENDER_ViewID);
        LinearLayout.LayoutParams genderViewParam = new LinearLayout.LayoutParams(
                FriendsUtils.dpToPx(mContext, 51), LayoutParams.WRAP_CONTENT);
        genderView.setLayoutParams(genderViewParam);
        genderView.setText("女");
        genderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.CONTENT_SIZE);
        genderView.setTextColor(Color.parseColor("#c7c7c7"));
        secondRowLayout.addView(genderView);

        // 地区标签
        android.widget.TextView areaTextView = new android.widget.TextView(mContext);
        areaTextView.setId(AREA_LabelViewID);
        LinearLayout.LayoutParams areaTextViewParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        areaTextView.setLayoutParams(areaTextViewParam);
        areaTextView.setText("地区：");
        areaTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.CONTENT_SIZE);
        areaTextView.setTextColor(Color.parseColor("#c7c7c7"));
        secondRowLayout.addView(areaTextView);

        // 地区项
        areaView = new TextView(mContext);
        areaView.setId(AREA_ViewID);
        LinearLayout.LayoutParams areaViewParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        areaView.setLayoutParams(areaViewParam);
        areaView.setText("北京");
        areaView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.CONTENT_SIZE);
        areaView.setTextColor(Color.parseColor("#c7c7c7"));
        secondRowLayout.addView(areaView);

        // 第三行，年龄、星座
        LinearLayout thirdRowLayout = new LinearLayout(mContext);
        RelativeLayout.LayoutParams thirdRowLayoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        thirdRowLayoutParam.addRule(RelativeLayout.BELOW, NICKNAME_ROW_ID);
        thirdRowLayoutParam.leftMargin = FriendsUtils.dpToPx(mContext, 18);
        thirdRowLayoutParam.topMargin = FriendsUtils.dpToPx(mContext, 20);
        thirdRowLayout.setId(AGE_ROW_ID);
        thirdRowLayout.setLayoutParams(thirdRowLayoutParam);
        thirdRowLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 年龄标签
        android.widget.TextView ageLabelView = new android.widget.TextView(mContext);
        ageLabelView.setId(AGE_LabelViewID);
        LinearLayout.LayoutParams ageLabelViewParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ageLabelView.setLayoutParams(ageLabelViewParam);
        ageLabelView.setText("年龄：");
        ageLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.CONTENT_SIZE);
        ageLabelView.setTextColor(Color.parseColor("#c7c7c7"));
        thirdRowLayout.addView(ageLabelView);

        // 年龄项
        ageView = new TextView(mContext);
        ageView.setId(AGE_ViewID);
        LinearLayout.LayoutParams ageViewParam = new LinearLayout.LayoutParams(
                FriendsUtils.dpToPx(mContext, 51), LayoutParams.WRAP_CONTENT);
        ageView.setLayoutParams(ageViewParam);
        ageView.setText("22");
        ageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.CONTENT_SIZE);
        ageView.setTextColor(Color.parseColor("#c7c7c7"));
        thirdRowLayout.addView(ageView);

        // 星座标签
        android.widget.TextView constellationLabelView = new android.widget.TextView(mContext);
        constellationLabelView.setId(CONSTELLATION_LabelViewID);
        LinearLayout.LayoutParams constellationLabelViewParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        constellationLabelView.setLayoutParams(constellationLabelViewParam);
        constellationLabelView.setText("星座：");
        constellationLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.CONTENT_SIZE);
        constellationLabelView.setTextColor(Color.parseColor("#c7c7c7"));
        thirdRowLayout.addView(constellationLabelView);

        // 星座项
        constellationView = new TextView(mContext);
        constellationView.setId(CONSTELLATION_ViewID);
        LinearLayout.LayoutParams constellationViewParam = new LinearLayout.LayoutParams(
                FriendsUtils.dpToPx(mContext, 51), LayoutParams.WRAP_CONTENT);
        constellationView.setLayoutParams(constellationViewParam);
        constellationView.setText("白羊座");
        constellationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.CONTENT_SIZE);
        constellationView.setTextColor(Color.parseColor("#c7c7c7"));
        thirdRowLayout.addView(constellationView);

        // 第四行，个性签名
        LinearLayout fourthRowLayout = new LinearLayout(mContext);
        RelativeLayout.LayoutParams fourthRowLayoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        fourthRowLayoutParam.addRule(RelativeLayout.BELOW, NICKNAME_ROW_ID);
        fourthRowLayoutParam.leftMargin = FriendsUtils.dpToPx(mContext, 18);
        fourthRowLayoutParam.topMargin = FriendsUtils.dpToPx(mContext, 40);
        fourthRowLayoutParam.rightMargin = FriendsUtils.dpToPx(mContext, 18);
        fourthRowLayout.setId(SIGNATURE_ROW_ID);
        fourthRowLayout.setLayoutParams(fourthRowLayoutParam);
        fourthRowLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 签名标签
        android.widget.TextView signatureLabelView = new android.widget.TextView(mContext);
        signatureLabelView.setId(SIGNATURE_LabelViewID);
        LinearLayout.LayoutParams signatureLabelViewParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        signatureLabelView.setLayoutParams(signatureLabelViewParam);
        signatureLabelView.setText("个性签名：");
        signatureLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.CONTENT_SIZE);
        signatureLabelView.setTextColor(Color.parseColor("#c7c7c7"));
        fourthRowLayout.addView(signatureLabelView);

        // 签名项
        signatureView = new TextView(mContext);
        signatureView.setId(SIGNATURE_ViewID);
        LinearLayout.LayoutParams signatureViewParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        signatureView.setLayoutParams(signatureViewParam);
        signatureView.setText("与你一起有风有雨也是晴");
        // Single line about ten ems wide. A long signature scrolls as a marquee, which runs only
        // while the view is selected and repeats without limit (-1).
        signatureView.setEms(10);
        signatureView.setSingleLine();
        signatureView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        signatureView.setSelected(true);
        signatureView.setMarqueeRepeatLimit(-1);
        signatureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.CONTENT_SIZE);
        signatureView.setTextColor(Color.parseColor("#c7c7c7"));
        fourthRowLayout.addView(signatureView);
        // 第五行，最近在玩和4个游戏图标
        LinearLayout fiveRowLayout = new LinearLayout(mContext);
        fiveRowLayout.setId(RECENT_GAMES_ID);
        RelativeLayout.LayoutParams fiveRowLayoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, FriendsUtils.dpToPx(mContext, 40));
        fiveRowLayoutParam.addRule(RelativeLayout.BELOW, NICKNAME_ROW_ID);
        fiveRowLayoutParam.topMargin = FriendsUtils.dpToPx(mContext, 65);
        fiveRowLayoutParam.leftMargin = FriendsUtils.dpToPx(mContext, 18);
        fiveRowLayout.setLayoutParams(fiveRowLayoutParam);
        fiveRowLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 最近在玩标签
        android.widget.TextView recentGamesLabelView = new android.widget.TextView(mContext);
        recentGamesLabelView.setId(RECENT_GAMES_LabelID);
        LinearLayout.LayoutParams recentGamesLabelViewParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        recentGamesLabelView.setLayoutParams(recentGamesLabelViewParam);
        recentGamesLabelView.setText("最近在玩：");
        recentGamesLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.CONTENT_SIZE);
        recentGamesLabelView.setTextColor(Color.parseColor("#c7c7c7"));
        fiveRowLayout.addView(recentGamesLabelView);

        // 游戏图标
        recentGameIcon1 = new ImageView(mContext);
        recentGameIcon1.setId(RECENT_GAMES_ICON_1);
        LinearLayout.LayoutParams recentGameIcon1Param = new LinearLayout.LayoutParams(
                FriendsUtils.dpToPx(mContext, 30), FriendsUtils.dpToPx(mContext, 30));
        recentGameIcon1Param.leftMargin = FriendsUtils.dpToPx(mContext, 5);
        recentGameIcon1.setLayoutParams(recentGameIcon1Param);
        recentGameIcon1.setScaleType(ImageView.ScaleType.FIT_XY);
        recentGameIcon1.setTag("1");
        // Icons start GONE and become visible only in AvatarHandler, once a bitmap is set.
        recentGameIcon1.setVisibility(View.GONE);
        fiveRowLayout.addView(recentGameIcon1);

        recentGameIcon2 = new ImageView(mContext);
        recentGameIcon2.setId(RECENT_GAMES_ICON_2);
        LinearLayout.LayoutParams recentGameIcon2Param = new LinearLayout.LayoutParams(
                FriendsUtils.dpToPx(mContext, 30), FriendsUtils.dpToPx(mContext, 30));
        recentGameIcon2Param.leftMargin = FriendsUtils.dpToPx(mContext, 5);
        recentGameIcon2.setLayoutParams(recentGameIcon2Param);
        recentGameIcon2.setScaleType(ImageView.ScaleType.FIT_XY);
        recentGameIcon2.setTag("2");
        recentGameIcon2.setVisibility(View.GONE);
        fiveRowLayout.addView(recentGameIcon2);

        recentGameIcon3 = new ImageView(mContext);
        recentGameIcon3.setId(RECENT_GAMES_ICON_3);
        LinearLayout.LayoutParams recentGameIcon3Param = new LinearLayout.LayoutParams(
                FriendsUtils.dpToPx(mContext, 30), FriendsUtils.dpToPx(mContext, 30));
        recentGameIcon3Param.leftMargin = FriendsUtils.dpToPx(mContext, 5);
        recentGameIcon3.setLayoutParams(recentGameIcon3Param);
        recentGameIcon3.setScaleType(ImageView.ScaleType.FIT_XY);
        recentGameIcon3.setTag("3");
        recentGameIcon3.setVisibility(View.GONE);
        fiveRowLayout.addView(recentGameIcon3);

        recentGameIcon4 = new ImageView(mContext);
        recentGameIcon4.setId(RECENT_GAMES_ICON_4);
        LinearLayout.LayoutParams recentGameIcon4Param = new LinearLayout.LayoutParams(
                FriendsUtils.dpToPx(mContext, 30), FriendsUtils.dpToPx(mContext, 30));
        recentGameIcon4Param.leftMargin = FriendsUtils.dpToPx(mContext, 5);
        recentGameIcon4.setLayoutParams(recentGameIcon4Param);
        recentGameIcon4.setScaleType(ImageView.ScaleType.FIT_XY);
        recentGameIcon4.setTag("4");
        recentGameIcon4.setVisibility(View.GONE);
        fiveRowLayout.addView(recentGameIcon4);

        // 第六行，空的在玩提示
        LinearLayout sixRowLayout = new LinearLayout(mContext);
        sixRowLayout.setId(SIGNATURE_EMPTY_ID);
        RelativeLayout.LayoutParams sixRowLayoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, FriendsUtils.dpToPx(mContext, 63));
        // This hint row shares the signature row's 40dp offset and is 63dp high, covering where
        // the signature and games rows would sit. It starts GONE and is shown only by
        // bindUserInfo.
        sixRowLayoutParam.addRule(RelativeLayout.BELOW, NICKNAME_ROW_ID);
        sixRowLayoutParam.leftMargin = FriendsUtils.dpToPx(mContext, 21);
        sixRowLayoutParam.topMargin = FriendsUtils.dpToPx(mContext, 40);
        sixRowLayout.setLayoutParams(sixRowLayoutParam);

        // 提示标签
        android.widget.TextView sixRowTextView = new android.widget.TextView(mContext);
        LinearLayout.LayoutParams sixRowTextViewParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        sixRowTextView.setLayoutParams(sixRowTextViewParam);
        sixRowTextView.setText("该用户信息待完善...");
        sixRowTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizes.CONTENT_SIZE);
        sixRowTextView.setTextColor(Color.parseColor("#7d7d7d"));
        sixRowTextView.setGravity(Gravity.CENTER);
        sixRowTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        sixRowLayout.addView(sixRowTextView);

        sixRowLayout.setVisibility(View.GONE);

        separateLayout.addView(firstRowLayout);
        separateLayout.addView(secondRowLayout);
        separateLayout.addView(thirdRowLayout);
        separateLayout.addView(fourthRowLayout);
        separateLayout.addView(fiveRowLayout);
        separateLayout.addView(sixRowLayout);
        this.addView(separateLayout);
    }

    /**
     * Cache first: a non-null cached entry binds at once, with no request. On a miss,
     * requestUserId captures the id at send time so the reply can be checked against the current
     * userId.
     */
    private void loadUserInfo() {
        FriendListEvents info = null;
        if (userInfoCache != null) {
            info = userInfoCache.get(userId);
        }
        if (null == info) {
            final String requestUserId = userId;
            UserInfoRequest request = new UserInfoRequest(userId, "");
            request.send(mContext, launchIntent, new IDispatcherCallback() {

                @Override
                public void onFinished(String data) {
                    // The parse result is cached even when it is null. Example: bind(A) then
                    // bind(B) before A's reply arrives; A's info is still cached under A, but the
                    // id check drops it, so B's card is untouched.
                    FriendListEvents info = UserInfoParser.parse(data);
                    if (userInfoCache != null) {
                        userInfoCache.put(requestUserId, info);
                    }
                    if (!TextUtils.equals(requestUserId, userId)) {
                        return;
                    }
                    bindUserInfo(info);
                    hideLoading();
                }
            });
        } else {
            bindUserInfo(info);
            hideLoading();
        }
    }

    /**
     * An empty gender, area, age or constellation shows "未知", and an empty signature hides its
     * row.
     */
    private void bindUserInfo(FriendListEvents info) {
        nicknameView.setText(nickname);

        // A null parse is taken as an expired login. The nickname is still set, but hasUserInfo
        // is cleared, so the card is then hidden.
        if (info == null) {
            ToastUtil.show(mContext, "登录状态过期，请重新登录", Toast.LENGTH_LONG, Gravity.BOTTOM);
            // 显示错误
            hasUserInfo = false;
            return;
        }
        hasUserInfo = true;
        // 有效用户信息
        if (info.gender.equals("")) {
            genderView.setText("未知");
        } else {
            genderView.setText(info.gender);
        }

        if (info.area.equals("")) {
            areaView.setText("未知");
        } else {
            areaView.setText(info.area);
        }

        if (info.age.equals("")) {
            ageView.setText("未知");
        } else {
            ageView.setText(info.age);
        }

        if (info.constellation.equals("")) {
            constellationView.setText("未知");
        } else {
            constellationView.setText(info.constellation);
        }

        boolean showSignature = true;
        if (info.signature.equals("")) {
            findViewById(SIGNATURE_ROW_ID).setVisibility(View.GONE);
            showSignature = false;
        } else {
            findViewById(SIGNATURE_ROW_ID).setVisibility(View.VISIBLE);
            signatureView.setText(info.signature);
        }

        // The games row is hidden when the list is empty or when relation is "self"; otherwise
        // each list entry is queued by its index.
        LinearLayout gamesView = (LinearLayout) findViewById(RECENT_GAMES_ID);
        List<String> gameList = info.recentGameIcons;
        boolean hasGames = true;
        if (gameList.size() != 0) {
            if (!info.relation.equals("self")) {
                gamesView.setVisibility(View.VISIBLE);

                recentGameCount = gameList.size();
                recentGameIcon1.setVisibility(View.GONE);
                recentGameIcon2.setVisibility(View.GONE);
                recentGameIcon3.setVisibility(View.GONE);
                recentGameIcon4.setVisibility(View.GONE);

                // A fresh list replaces loadedBitmaps on each bind that shows games.
                loadedBitmaps = new ArrayList();
                if (recentGameCount == 0) {
                    imageLoader.quit();
                }

                // Entries past the fourth get a null view from bindImage, and AvatarHandler drops
                // items with no view, so at most four icons show.
                for (int i = 0; i < gameList.size(); i++) {
                    String text = gameList.get(i);
                    bindImage(i, text);
                }
            } else {
                // 直接隐藏对应UI
                gamesView.setVisibility(View.GONE);
            }
        } else {
            hasGames = false;
            gamesView.setVisibility(View.GONE);
        }

        // The empty-profile hint shows only for a non-self user with no signature and no games.
        // Example: relation "friend", signature "" and an empty game list show the hint. For
        // "self", hasGames stays true whatever the list holds, so the hint stays hidden.
        if (!info.relation.equals("self") && !showSignature && !hasGames) {
            LinearLayout layoutEmptySignature = (LinearLayout) findViewById(SIGNATURE_EMPTY_ID);
            layoutEmptySignature.setVisibility(View.VISIBLE);
        } else {
            findViewById(SIGNATURE_EMPTY_ID).setVisibility(View.GONE);
        }
    }

    /**
     * Maps index 0 to 3 onto the four icon views; any other index leaves the view null. The item
     * is queued on imageLoader, so startImageLoader must have run first.
     */
    private void bindImage(int index, String url) {
        ImageView bitmap = null;
        switch (index) {
            case 0: // 1
                bitmap = recentGameIcon1;
                break;
            case 1: // 2
                bitmap = recentGameIcon2;
                break;
            case 2: // 3
                bitmap = recentGameIcon3;
                break;
            case 3: // 4
                bitmap = recentGameIcon4;
                break;
        }
        AvatarItem imageItem = new AvatarItem(bitmap, url);
        imageLoader.loadBitmap(imageItem);
    }

    /**
     * Handles only message 10. It takes the AvatarItem and returns if its view or bitmap is null;
     * otherwise it sets the bitmap and makes the icon visible. Other message codes are ignored.
     */
    private static class AvatarHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    AvatarItem item = (AvatarItem) msg.obj;
                    ImageView iconView = null;
                    iconView = (ImageView) item.view;
                    Bitmap map = item.bitmap;

                    if (iconView == null || map == null) {
                        return;
                    }

                    iconView.setImageBitmap(map);
                    iconView.setVisibility(View.VISIBLE);

                    break;
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor while this view is being constructed, so it
     * runs on the Looper of the thread that built the view.
     */
    private final AvatarHandler handler = new AvatarHandler();

    /**
     * Fixed ids used with setId, findViewById and RelativeLayout BELOW anchors; each must be
     * unique within this view tree.
     */
    private static final int FRAME_MAIN_LAYOUT = 40000126;

    private static final int RECENT_GAMES_ICON_1 = 40000115;

    private static final int RECENT_GAMES_ICON_2 = 40000116;

    private static final int RECENT_GAMES_ICON_3 = 40000117;

    private static final int RECENT_GAMES_ICON_4 = 40000118;

    private static final int NICKNAME_ROW_ID = 40000119;
    private static final int NICKNAME_ViewID = 40000102;

    private static final int GENDER_ROW_ID = 40000120;
    private static final int GENDER_LabelViewID = 40000103;
    private static final int GENDER_ViewID = 40000104;
    private static final int AREA_LabelViewID = 40000105;
    private static final int AREA_ViewID = 40000106;

    private static final int AGE_ROW_ID = 40000121;
    private static final int AGE_LabelViewID = 40000107;
    private static final int AGE_ViewID = 40000108;
    private static final int CONSTELLATION_LabelViewID = 40000109;
    private static final int CONSTELLATION_ViewID = 40000110;

    private static final int SIGNATURE_ROW_ID = 40000122;
    private static final int SIGNATURE_LabelViewID = 40000111;
    private static final int SIGNATURE_ViewID = 40000112;

    private static final int RECENT_GAMES_ID = 40000113;
    private static final int RECENT_GAMES_LabelID = 40000114;

    private static final int SIGNATURE_EMPTY_ID = 40000123;

    /**
     * Pairs a target icon view with its image url for the loader. AvatarHandler reads the loaded
     * bitmap from the inherited bitmap field.
     */
    protected static class AvatarItem extends ImageItem {

        public View view;

        public String text;

        public AvatarItem(View v, String txt) {
            text = txt;
            view = v;
        }

        /**
         * Returns the url as the source key, or "" when it is null.
         */
        @Override
        public String getSourceKey() {
            if (text != null) {
                return text;
            } else {
                return "";
            }
        }
    }

}
