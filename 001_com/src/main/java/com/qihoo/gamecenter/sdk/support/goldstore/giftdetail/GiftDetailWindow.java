/*
 * Shows one gold-store gift's details in a view tree built entirely in code, fetches the data
 * asynchronously, and lets the user copy highlighted values or exchange the gift for gold coins.
 * The constructor only stores the gift id and mode. load() must run first: it builds the view tree
 * and then calls refresh(), which fills the header, info rows, text blocks, exchange buttons and a
 * spacer, and starts the icon download. Four overlapping state views (error, progress, scroll
 * content, message) share one frame, and the show methods leave only one of them visible. A shared
 * click listener sends back and cancel to finishing the host activity, retry to refresh() and
 * confirm to exchange(), whose success calls loadDetail() to rebuild the changing blocks.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.giftdetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.ExchangeRequest;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.ExchangeRequest2;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardShare;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class GiftDetailWindow extends FrameLayout {
    /**
     * Host activity cast from the constructor's context. Back and cancel finish it, and it is the
     * context passed to the detail request, the exchange request, the toast and the clipboard
     * copy.
     */
    private Activity activity;
    private Button cancelButton;
    private View contentScroll;
    private Button exchangeButton;
    private LinearLayout errorLayout;
    private String giftId;
    /**
     * giftKey holds the detail's type. giftTitle, giftKey and iconUrl stay null until a fetch
     * succeeds, and exchange() sends them with giftId. The exchange button only exists after a
     * successful fetch, so they are set before it can be pressed.
     */
    private String giftKey;
    private String giftTitle;
    private String iconUrl;
    private ImageView iconView;
    private TextView tipsText;
    private LinearLayout tipsLayout;
    private View titleBar;
    private TextView titleView;
    private TextView goldView;
    private LinearLayout infoLayout;
    private ProgressView progressView;
    private TextView retryView;
    /**
     * Set by the constructor. In this class it only chooses the title bar text: 兑换详情 (exchange
     * details) versus 礼品详情 (gift details).
     */
    private boolean exchangeMode = false;
    /**
     * Drawable decoded from the last downloaded icon, released by recycleIcon(). It stays null
     * while the skin's default icon is shown.
     */
    private BitmapDrawable iconDrawable = null;
    /**
     * Dispatches by comparing the clicked view's identity with the stored fields, so each field
     * must hold the exact view the listener was attached to. buildExchangeButtons reassigns the
     * two button fields every time it runs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // titleBar is the inner group of back arrow plus title text, not the whole bar, so
            // only that area finishes the activity.
            if (GiftDetailWindow.this.titleBar == v) {
                GiftDetailWindow.this.activity.finish();
            } else if (GiftDetailWindow.this.retryView == v) {
                GiftDetailWindow.this.refresh();
            } else if (GiftDetailWindow.this.exchangeButton == v) {
                GiftDetailWindow.this.exchange();
            } else if (GiftDetailWindow.this.cancelButton == v) {
                GiftDetailWindow.this.activity.finish();
            }
        }
    };
    /**
     * Vertical layout inside the scroll view. Its children, in order, are the header, the info
     * list, then the blocks appended per fetch: intro, usage, exchange row and spacer.
     */
    private LinearLayout contentLayout;
    /**
     * References to the per-fetch blocks, kept so loadDetail() can remove them before appending
     * new ones. Each is null until its block has been built once.
     */
    private View introView = null;
    private View usageView = null;
    private View exchangeRow = null;
    private View spacerView = null;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. isBuy only sets
     * exchangeMode, and no views exist until load() is called.
     */
    public GiftDetailWindow(Context context, String giftId, boolean isBuy) {
        super(context);
        this.giftId = giftId;
        this.exchangeMode = isBuy;
        this.activity = (Activity) context;
    }

    /**
     * The order matters: refresh() uses the view fields that buildLayout() creates, so calling it
     * first would hit null references.
     */
    public void load() {
        buildLayout(getContext());
        refresh();
    }

    /**
     * Only the bitmap from a downloaded icon is recycled; the skin default set in buildHeader is
     * never touched. Because the field is cleared, a second call does nothing, and the isRecycled
     * check skips a bitmap that was already recycled.
     */
    public void recycleIcon() {
        if (this.iconDrawable != null) {
            Bitmap bitmap = this.iconDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            this.iconDrawable = null;
        }
    }

    private void buildLayout(Context context) {
        // 1073741824 is 0x40000000 as an ARGB color: black at alpha 64 of 255. It shows in the
        // margins around the inset card.
        setBackgroundColor(1073741824);
        LinearLayout ll = new LinearLayout(context);
        // -1 is MATCH_PARENT. The card fills the frame minus 10dp on the left and right and 20dp
        // on the top and bottom; orientation 1 is vertical.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
        flp.rightMargin = DisplayUtil.dip2px(context, 10.0f);
        flp.bottomMargin = DisplayUtil.dip2px(context, 20.0f);
        flp.leftMargin = DisplayUtil.dip2px(context, 10.0f);
        flp.topMargin = DisplayUtil.dip2px(context, 20.0f);
        ll.setLayoutParams(flp);
        ll.setOrientation(1);
        SkinManager.getInstance(context).loadBackground(ll, 12583078);
        // The title bar goes on top and the content frame below it.
        ll.addView(buildTitleBar(context));
        ll.addView(buildContent(context));
        addView(ll);
    }

    // Reloads the detail after an exchange, replacing the previously added blocks.
    private void loadDetail() {
        // Unlike refresh(), this shows no loading state and ignores a null or failed result, so
        // the current content stays as it is. The content view is already visible, which is why
        // showContent() is not called.
        GiftDetailTasks.fetchGiftDetailAsync(this.activity, this.giftId, new GiftDetailTasks.GiftDetailCallback() {
            @Override
            public void onResult(GiftDetailTasks.GiftDetail detailInfo) {
                if (null != detailInfo && detailInfo.isSuccess()) {
                    GiftDetailWindow.this.giftTitle = detailInfo.getName();
                    GiftDetailWindow.this.iconUrl = detailInfo.getIcon();
                    GiftDetailWindow.this.giftKey = detailInfo.getType();
                    GiftDetailWindow.this.titleView.setText(GiftDetailWindow.this.giftTitle);
                    GiftDetailWindow.this.goldView.setText(String.valueOf(detailInfo.getCost()) + "金币");
                    // Rows from the previous fetch are cleared first; otherwise showInfoItems
                    // would append a second copy. If the new list is empty, the cleared list keeps
                    // its current visibility, because showInfoItems only changes visibility when
                    // it adds rows.
                    GiftDetailWindow.this.infoLayout.removeAllViews();
                    GiftDetailWindow.this.showInfoItems(GiftDetailWindow.this.mContext, detailInfo.getItems());
                    // Removing every stored block and re-adding them keeps the order intro, usage,
                    // exchange row, spacer. A field may still point at a block removed on an
                    // earlier pass; removing a view that is not a child leaves the layout
                    // unchanged.
                    if (GiftDetailWindow.this.introView != null) {
                        GiftDetailWindow.this.contentLayout.removeView(GiftDetailWindow.this.introView);
                    }
                    if (GiftDetailWindow.this.usageView != null) {
                        GiftDetailWindow.this.contentLayout.removeView(GiftDetailWindow.this.usageView);
                    }
                    if (GiftDetailWindow.this.exchangeRow != null) {
                        GiftDetailWindow.this.contentLayout.removeView(GiftDetailWindow.this.exchangeRow);
                    }
                    if (GiftDetailWindow.this.spacerView != null) {
                        GiftDetailWindow.this.contentLayout.removeView(GiftDetailWindow.this.spacerView);
                    }
                    String intro = detailInfo.getIntro();
                    if (!TextUtils.isEmpty(intro)) {
                        GiftDetailWindow.this.introView = GiftDetailWindow.this.buildTextBlock(GiftDetailWindow.this.activity, "礼品介绍：", intro);
                        GiftDetailWindow.this.contentLayout.addView(GiftDetailWindow.this.introView);
                    }
                    String usage = detailInfo.getHowToUse();
                    if (!TextUtils.isEmpty(usage)) {
                        GiftDetailWindow.this.usageView = GiftDetailWindow.this.buildTextBlock(GiftDetailWindow.this.activity, "使用说明：", usage);
                        GiftDetailWindow.this.contentLayout.addView(GiftDetailWindow.this.usageView);
                    }
                    // When the detail reports an order, no exchange row is added, so the confirm
                    // and cancel buttons are absent.
                    if (!detailInfo.hasOrder()) {
                        GiftDetailWindow.this.exchangeRow = GiftDetailWindow.this.buildExchangeButtons(GiftDetailWindow.this.activity);
                        GiftDetailWindow.this.contentLayout.addView(GiftDetailWindow.this.exchangeRow);
                    }
                    // The spacer is always added last, giving 18dp of space below the final block.
                    GiftDetailWindow.this.spacerView = GiftDetailWindow.this.buildSpacer(GiftDetailWindow.this.activity);
                    GiftDetailWindow.this.contentLayout.addView(GiftDetailWindow.this.spacerView);
                    String iconUrl = detailInfo.getIcon();
                    if (!TextUtils.isEmpty(iconUrl)) {
                        // The download is asynchronous. The callback reads the local file path
                        // from the "path" key of the result JSON and decodes that file.
                        ImageDownloadHelper.downloadImageAsync(GiftDetailWindow.this.mContext, false, iconUrl, new ImageDownloadHelper.JsonCallback() {
                            @Override
                            public void onResult(JSONObject result) {
                                try {
                                    if (result != null) {
                                        String path = result.optString("path");
                                        if (!TextUtils.isEmpty(path)) {
                                            // createFromPath returns null when decoding fails,
                                            // which clears the image. A failed cast or any other
                                            // throwable is caught and only printed, leaving the
                                            // current icon in place.
                                            GiftDetailWindow.this.iconDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(path);
                                            GiftDetailWindow.this.iconView.setImageDrawable(GiftDetailWindow.this.iconDrawable);
                                        }
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs for the first load and for the retry link. After showing the progress view it maps the
     * result: null gives the error view, a failure flagged need-login gives the message 需要重新登录~
     * (log in again), any other failure gives the error view, and success fills the content and
     * shows it.
     */
    private void refresh() {
        showLoading();
        GiftDetailTasks.fetchGiftDetailAsync(this.activity, this.giftId, new GiftDetailTasks.GiftDetailCallback() {
            @Override
            public void onResult(GiftDetailTasks.GiftDetail detailInfo) {
                if (null == detailInfo) {
                    GiftDetailWindow.this.showError();
                } else if (!detailInfo.isSuccess()) {
                    if (detailInfo.isNeedLogin()) {
                        GiftDetailWindow.this.showMessage("需要重新登录~");
                    } else {
                        GiftDetailWindow.this.showError();
                    }
                } else {
                    GiftDetailWindow.this.giftTitle = detailInfo.getName();
                    GiftDetailWindow.this.iconUrl = detailInfo.getIcon();
                    GiftDetailWindow.this.giftKey = detailInfo.getType();
                    GiftDetailWindow.this.titleView.setText(GiftDetailWindow.this.giftTitle);
                    // The cost is shown as the number followed by 金币 (gold coins); a cost of 200
                    // gives "200金币".
                    GiftDetailWindow.this.goldView.setText(String.valueOf(detailInfo.getCost()) + "金币");
                    // Rows and blocks are appended without removing earlier ones. This holds
                    // because refresh() adds them only on success, and the retry link that calls
                    // it again is visible only after a failed fetch, when nothing was added.
                    GiftDetailWindow.this.showInfoItems(GiftDetailWindow.this.mContext, detailInfo.getItems());
                    String intro = detailInfo.getIntro();
                    if (!TextUtils.isEmpty(intro)) {
                        GiftDetailWindow.this.introView = GiftDetailWindow.this.buildTextBlock(GiftDetailWindow.this.activity, "礼品介绍：", intro);
                        GiftDetailWindow.this.contentLayout.addView(GiftDetailWindow.this.introView);
                    }
                    String usage = detailInfo.getHowToUse();
                    if (!TextUtils.isEmpty(usage)) {
                        GiftDetailWindow.this.usageView = GiftDetailWindow.this.buildTextBlock(GiftDetailWindow.this.activity, "使用说明：", usage);
                        GiftDetailWindow.this.contentLayout.addView(GiftDetailWindow.this.usageView);
                    }
                    if (!detailInfo.hasOrder()) {
                        GiftDetailWindow.this.exchangeRow = GiftDetailWindow.this.buildExchangeButtons(GiftDetailWindow.this.activity);
                        GiftDetailWindow.this.contentLayout.addView(GiftDetailWindow.this.exchangeRow);
                    }
                    GiftDetailWindow.this.spacerView = GiftDetailWindow.this.buildSpacer(GiftDetailWindow.this.activity);
                    GiftDetailWindow.this.contentLayout.addView(GiftDetailWindow.this.spacerView);
                    String iconUrl = detailInfo.getIcon();
                    if (!TextUtils.isEmpty(iconUrl)) {
                        ImageDownloadHelper.downloadImageAsync(GiftDetailWindow.this.mContext, false, iconUrl, new ImageDownloadHelper.JsonCallback() {
                            @Override
                            public void onResult(JSONObject result) {
                                try {
                                    if (result != null) {
                                        String path = result.optString("path");
                                        if (!TextUtils.isEmpty(path)) {
                                            GiftDetailWindow.this.iconDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(path);
                                            GiftDetailWindow.this.iconView.setImageDrawable(GiftDetailWindow.this.iconDrawable);
                                        }
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Content is shown right after the views are added. The icon may arrive later
                    // and replace the default image in place.
                    GiftDetailWindow.this.showContent();
                }
            }
        });
    }

    /**
     * The bar is 47dp high and horizontal, with children centered vertically (gravity 16 is
     * CENTER_VERTICAL). Only the inner back group is stored as titleBar and given the click
     * listener.
     */
    private View buildTitleBar(Context context) {
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dip2px(context, 47.0f)));
        ll.setOrientation(0);
        ll.setGravity(16);
        SkinManager.getInstance(context).loadBackground(ll, 12583096);
        LinearLayout backLayout = new LinearLayout(context);
        backLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
        ImageView backView = new ImageView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 9.5f), DisplayUtil.dip2px(context, 17.5f));
        llp.gravity = 16;
        llp.leftMargin = DisplayUtil.dip2px(context, 12.0f);
        llp.rightMargin = DisplayUtil.dip2px(context, 12.0f);
        backView.setLayoutParams(llp);
        backView.setScaleType(ImageView.ScaleType.FIT_XY);
        SkinManager.getInstance(context).loadImage(backView, 4194487);
        backLayout.addView(backView);
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-2, -2);
        tlp.gravity = 16;
        tv.setLayoutParams(tlp);
        tv.setSingleLine(true);
        tv.setIncludeFontPadding(false);
        // The size is in dip (unit 1), using the value DisplayUtil.scaleTextSize returns for 18.
        tv.setTextSize(1, DisplayUtil.scaleTextSize(context, 18.0f));
        // -10066330 is 0xFF666666, an opaque mid gray. The -13421773 used elsewhere is 0xFF333333,
        // a darker gray.
        tv.setTextColor(-10066330);
        tv.setText(this.exchangeMode ? "兑换详情" : "礼品详情");
        backLayout.addView(tv);
        this.titleBar = backLayout;
        this.titleBar.setOnClickListener(this.clickListener);
        ll.addView(backLayout);
        return ll;
    }

    /**
     * Later children draw above earlier ones, so the scroll content stacks above the progress
     * view. The show methods hide all but one of these four views.
     */
    private View buildContent(Context context) {
        FrameLayout fl = new FrameLayout(context);
        fl.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        fl.addView(buildErrorView(context));
        fl.addView(buildProgressView(context));
        fl.addView(buildScrollView(context));
        fl.addView(buildEmptyView(context));
        return fl;
    }

    /**
     * The error view is centered (gravity 17) on a #e0e0e0 background. It holds the message
     * 网络异常，等会儿再试吧 (network error, try later) and an underlined retry link wired to the shared
     * listener. It starts GONE (visibility 8).
     */
    private View buildErrorView(Context context) {
        this.errorLayout = new LinearLayout(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
        this.errorLayout.setLayoutParams(flp);
        this.errorLayout.setOrientation(1);
        this.errorLayout.setGravity(17);
        this.errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        tv.setTextColor(-13421773);
        tv.setTextSize(1, DisplayUtil.scaleTextSize(context, 15.0f));
        tv.setText("网络异常，等会儿再试吧");
        this.errorLayout.addView(tv);
        this.retryView = new TextView(context);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-2, -2);
        tlp.topMargin = DisplayUtil.dip2px(context, 10.0f);
        this.retryView.setLayoutParams(tlp);
        this.retryView.setTextColor(-13421773);
        this.retryView.setTextSize(1, DisplayUtil.scaleTextSize(context, 12.0f));
        // Html.fromHtml turns the u tag into an underline span on 点击此处刷新 (tap here to refresh).
        this.retryView.setText(Html.fromHtml("<u>点击此处刷新</u>"));
        this.retryView.setOnClickListener(this.clickListener);
        this.errorLayout.addView(this.retryView);
        this.errorLayout.setVisibility(8);
        return this.errorLayout;
    }

    private View buildProgressView(Context context) {
        this.progressView = new ProgressView(context);
        FrameLayout.LayoutParams dxflp = new FrameLayout.LayoutParams(-1, -1);
        this.progressView.setLayoutParams(dxflp);
        // Color.argb(80, 40, 40, 40) is a translucent dark gray over the views beneath. The view
        // starts hidden.
        this.progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        this.progressView.setViewTips(StringResolver.get(StringResolver.StringKey.loading_tip));
        this.progressView.hide();
        return this.progressView;
    }

    /**
     * The message view used by showMessage(), which sets its text per call. It starts GONE.
     */
    private View buildEmptyView(Context context) {
        this.tipsLayout = new LinearLayout(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
        this.tipsLayout.setLayoutParams(flp);
        this.tipsLayout.setOrientation(1);
        this.tipsLayout.setGravity(17);
        this.tipsText = new TextView(context);
        this.tipsText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.tipsText.setTextColor(-13421773);
        this.tipsText.setTextSize(1, DisplayUtil.scaleTextSize(context, 15.0f));
        this.tipsLayout.addView(this.tipsText);
        this.tipsLayout.setVisibility(8);
        return this.tipsLayout;
    }

    /**
     * ScrollView is a FrameLayout, so its single child takes FrameLayout params. The child wraps
     * its height so it can grow taller than the screen and scroll; it has 9dp margins on the left,
     * right and top.
     */
    private View buildScrollView(Context context) {
        ScrollView sv = new ScrollView(context);
        sv.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        LinearLayout ll = new LinearLayout(context);
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(-1, -2);
        int leftpadding = DisplayUtil.dip2px(context, 9.0f);
        llp.rightMargin = leftpadding;
        llp.leftMargin = leftpadding;
        llp.topMargin = leftpadding;
        ll.setLayoutParams(llp);
        ll.setOrientation(1);
        sv.addView(ll);
        // Header and info list are the permanent children. Everything after them is appended by
        // the fetch callbacks, which is why contentLayout is kept.
        View headerView = buildHeader(context);
        ll.addView(headerView);
        View contentView = buildInfoLayout(context);
        ll.addView(contentView);
        this.contentLayout = ll;
        this.contentScroll = sv;
        return sv;
    }

    /**
     * The header row is 90dp high. It holds the default skin icon at 60x60dp; a title with weight
     * 1 that takes the width left between icon and cost, at most two lines ending in an ellipsis;
     * and the cost text in red (-1171938 is 0xFFEE1E1E).
     */
    private View buildHeader(Context context) {
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dip2px(context, 90.0f)));
        ll.setOrientation(0);
        ll.setGravity(16);
        SkinManager.getInstance(context).loadBackground(ll, 12583084);
        this.iconView = new ImageView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 60.0f), DisplayUtil.dip2px(context, 60.0f));
        llp.leftMargin = DisplayUtil.dip2px(context, 12.0f);
        this.iconView.setLayoutParams(llp);
        this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        SkinManager.getInstance(context).loadImage(this.iconView, 4194469);
        ll.addView(this.iconView);
        this.titleView = new TextView(context);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(0, -2);
        tlp.weight = 1.0f;
        tlp.leftMargin = DisplayUtil.dip2px(context, 9.0f);
        this.titleView.setLayoutParams(tlp);
        this.titleView.setTextSize(1, DisplayUtil.scaleTextSize(context, 18.0f));
        this.titleView.setTextColor(-13421773);
        this.titleView.setMaxLines(2);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        ll.addView(this.titleView);
        this.goldView = new TextView(context);
        LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(-2, -2);
        nlp.rightMargin = DisplayUtil.dip2px(context, 12.0f);
        this.goldView.setLayoutParams(nlp);
        this.goldView.setTextSize(1, DisplayUtil.scaleTextSize(context, 15.0f));
        this.goldView.setTextColor(-1171938);
        ll.addView(this.goldView);
        return ll;
    }

    private View buildInfoLayout(Context context) {
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(-1, -2);
        int padding = DisplayUtil.dip2px(context, 9.0f);
        flp.topMargin = padding;
        ll.setLayoutParams(flp);
        ll.setOrientation(1);
        SkinManager.getInstance(context).loadBackground(ll, 12583084);
        this.infoLayout = ll;
        // Starts GONE so it takes no space until showInfoItems adds rows.
        this.infoLayout.setVisibility(8);
        return ll;
    }

    /**
     * Each item adds a row followed by a divider, so three items give six children with a divider
     * last. A null or empty list adds nothing and leaves visibility unchanged.
     */
    private void showInfoItems(Context context, ArrayList<GiftDetailTasks.GiftDetail.GiftDetailItem> items) {
        if (null != items && items.size() > 0) {
            Iterator<GiftDetailTasks.GiftDetail.GiftDetailItem> it = items.iterator();
            while (it.hasNext()) {
                GiftDetailTasks.GiftDetail.GiftDetailItem item = it.next();
                View infoRow = buildInfoRow(context, item.label, item.value, item.highlighted);
                this.infoLayout.addView(infoRow);
                View divider = buildDivider(context);
                this.infoLayout.addView(divider);
            }
            this.infoLayout.setVisibility(0);
        }
    }

    /**
     * The row is 40dp high: a gray label, then the value with weight 1 filling the rest. When
     * highlight is set, a 75x30dp 复制 (copy) button follows. value is final so the click handler
     * can copy it.
     */
    private View buildInfoRow(Context context, String key, final String value, boolean highlight) {
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dip2px(context, 40.0f)));
        ll.setGravity(16);
        ll.setOrientation(0);
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams klp = new LinearLayout.LayoutParams(-2, -2);
        klp.leftMargin = DisplayUtil.dip2px(context, 12.0f);
        tv.setLayoutParams(klp);
        tv.setTextSize(1, DisplayUtil.scaleTextSize(context, 15.0f));
        tv.setTextColor(-10066330);
        tv.setText(key);
        ll.addView(tv);
        TextView vtv = new TextView(context);
        vtv.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        vtv.setTextSize(1, DisplayUtil.scaleTextSize(context, 15.0f));
        vtv.setTextColor(-13421773);
        vtv.setText(value);
        ll.addView(vtv);
        if (highlight) {
            Button button = new Button(context);
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 75.0f), DisplayUtil.dip2px(context, 30.0f));
            blp.rightMargin = DisplayUtil.dip2px(context, 12.0f);
            button.setLayoutParams(blp);
            button.setGravity(17);
            button.setTextSize(1, DisplayUtil.scaleTextSize(context, 15.0f));
            button.setTextColor(-1);
            button.setText("复制");
            ll.addView(button);
            SkinManager.getInstance(context).setStateBackground(button, 12583085, 12583086, 12583086);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast 已复制到剪切板 (copied to clipboard) appears only when copyText reports
                    // success; a failed copy shows nothing.
                    if (ClipboardShare.copyText(GiftDetailWindow.this.activity, value)) {
                        ToastUtil.show(GiftDetailWindow.this.activity, "已复制到剪切板");
                    }
                }
            });
        }
        return ll;
    }

    private View buildDivider(Context context) {
        ImageView divider = new ImageView(context);
        // A height of 1 here is one pixel, not one dip.
        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        SkinManager.getInstance(context).loadImage(divider, 4194474);
        return divider;
    }

    /**
     * A card with a 9dp top margin holding a label such as 礼品介绍： (gift intro) or 使用说明： (usage
     * notes) beside the detail text in one horizontal row.
     */
    private View buildTextBlock(Context context, String title, String detail) {
        FrameLayout fl = new FrameLayout(context);
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(-1, -2);
        flp.topMargin = DisplayUtil.dip2px(context, 9.0f);
        fl.setLayoutParams(flp);
        SkinManager.getInstance(context).loadBackground(fl, 12583084);
        LinearLayout ll = new LinearLayout(context);
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(-2, -2);
        llp.gravity = 16;
        ll.setLayoutParams(llp);
        ll.setOrientation(0);
        TextView titleTv = new TextView(context);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-2, -2);
        tlp.leftMargin = DisplayUtil.dip2px(context, 12.0f);
        titleTv.setLayoutParams(tlp);
        titleTv.setTextSize(1, 15.0f);
        titleTv.setTextColor(-10066330);
        titleTv.setText(title);
        ll.addView(titleTv);
        TextView detailTv = new TextView(context);
        detailTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        detailTv.setTextSize(1, DisplayUtil.scaleTextSize(context, 15.0f));
        detailTv.setTextColor(-13421773);
        detailTv.setText(detail);
        ll.addView(detailTv);
        fl.addView(ll);
        return fl;
    }

    private View buildExchangeButtons(Context context) {
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, -2);
        llp.topMargin = DisplayUtil.dip2px(context, 15.0f);
        ll.setLayoutParams(llp);
        ll.setOrientation(0);
        Button button = new Button(context);
        // Width 0 with weight 0.5 on each button splits the row equally, after the 10dp gap before
        // the second button.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, DisplayUtil.dip2px(context, 45.0f), 0.5f));
        button.setGravity(17);
        button.setTextSize(1, DisplayUtil.scaleTextSize(context, 16.0f));
        button.setTextColor(-1);
        button.setText("确认兑换");
        ll.addView(button);
        SkinManager.getInstance(context).setStateBackground(button, 12583085, 12583086, 12583086);
        Button button2 = new Button(context);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(0, DisplayUtil.dip2px(context, 45.0f), 0.5f);
        blp.leftMargin = DisplayUtil.dip2px(context, 10.0f);
        button2.setLayoutParams(blp);
        button2.setGravity(17);
        button2.setTextSize(1, DisplayUtil.scaleTextSize(context, 16.0f));
        button2.setTextColor(-10066330);
        button2.setText("取消兑换");
        ll.addView(button2);
        SkinManager.getInstance(context).setStateBackground(button2, 12583097, 12583098, 12583098);
        // Overwritten on every call so that the shared listener matches the buttons in the current
        // row. The labels are 确认兑换 (confirm exchange) and 取消兑换 (cancel exchange).
        this.exchangeButton = button;
        this.cancelButton = button2;
        this.exchangeButton.setOnClickListener(this.clickListener);
        this.cancelButton.setOnClickListener(this.clickListener);
        return ll;
    }

    private View buildSpacer(Context context) {
        View view = new View(context);
        // An empty 18dp view that acts as bottom padding for the scroll content.
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dip2px(context, 18.0f)));
        return view;
    }

    /**
     * Each state method hides three of the four state views and shows one; visibility 0 is VISIBLE
     * and 8 is GONE.
     */
    private void showError() {
        this.errorLayout.setVisibility(0);
        this.contentScroll.setVisibility(8);
        this.progressView.hide();
        this.tipsLayout.setVisibility(8);
    }

    private void showContent() {
        this.errorLayout.setVisibility(8);
        this.contentScroll.setVisibility(0);
        this.progressView.hide();
        this.tipsLayout.setVisibility(8);
    }

    private void showLoading() {
        this.errorLayout.setVisibility(8);
        this.contentScroll.setVisibility(8);
        this.progressView.show();
        this.tipsLayout.setVisibility(8);
    }

    /**
     * Shows the text view alone, with the given text. refresh() uses it for the need-login case.
     */
    private void showMessage(String message) {
        this.errorLayout.setVisibility(8);
        this.contentScroll.setVisibility(8);
        this.progressView.hide();
        this.tipsLayout.setVisibility(0);
        this.tipsText.setText(message);
    }

    private void exchange() {
        // Sends giftId with the title, key and icon URL from the last successful fetch.
        ExchangeRequest2 rq = ExchangeRequest2.create(this.giftId, this.giftTitle, this.giftKey, this.iconUrl);
        ExchangeRequest.exchange(this.activity, rq, new ExchangeRequest.ExchangeCallback() {
            @Override
            public void onResult(ExchangeRequest.ExchangeResult result) {
                // The progress view is hidden on every result. The detail is reloaded only when
                // the result is non-null and resultErrno is 0; any other result changes nothing in
                // this view.
                GiftDetailWindow.this.progressView.hide();
                if (result != null && 0 == result.resultErrno) {
                    GiftDetailWindow.this.loadDetail();
                }
            }

            @Override
            public void onStart() {
                // Shows 正在兑换…… (exchanging) while the content stays visible.
                GiftDetailWindow.this.progressView.showWithTips("正在兑换……");
                // The scroll content was added after the progress view and is visible during an
                // exchange, so without this it would cover the progress view.
                GiftDetailWindow.this.progressView.bringToFront();
            }
        });
    }
}
