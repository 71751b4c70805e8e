/*
 * Builds a full-screen gift-list overlay inside a host Activity and switches it between four
 * states: loading, list, message and network error. show() sizes and adds the views from the
 * window's current width and height, then starts the first fetch. Pages of 10 items come from
 * GiftListTasks.fetchAsync, with loadedCount as the offset. Later pages are requested by the list
 * footer, by the scroll listener when scrolling stops near the end, and by checkLoadMore, which is
 * posted after each full page. The redeem bar at the bottom appears only when the server returned
 * a non-empty more-URL; that URL is kept in nextCursor.
 */
package com.qihoo.gamecenter.sdk.support.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.support.component.ListLoadingFooterView;
import com.qihoo.gamecenter.sdk.support.component.PayDialog;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.suspend.core.SuspendService;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalCenterHelper;
import com.qihoo.gamecenter.sdk.suspend.util.MessageHelper;

import java.util.ArrayList;
import java.util.HashSet;

public class GiftListWindow extends FrameLayout {

    private Activity activity;
    private ListView listView;
    private GiftListAdapter adapter;
    private ImageView closeButton;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView refreshText;
    private ProgressView progressView;
    private FrameLayout redeemBar;
    private TextView usageButton;
    private String usageContent;
    /**
     * Guards reportShowMore so its show statistic is sent at most once for this window instance,
     * however often the redeem bar becomes visible.
     */
    private boolean statReported = false;

    private String packageName;

    /**
     * Pixel size of the central panel, computed in buildContentLayout. buildCloseButton and
     * buildRedeemBar read it, so both must run after buildContentLayout.
     */
    private int contentWidth;
    private int contentHeight;

    private ListLoadingFooterView footerView;
    private View bottomSpacer;
    private ImageView newBadge;
    /**
     * Holds the more-URL from the last successful first-page result. When it is empty or null,
     * showList and showMessage keep the redeem bar hidden, and the bar's click opens the container
     * page with it.
     */
    private String nextCursor;
    /**
     * Set from the server only when a page returns exactly 10 items; any shorter or empty page
     * forces it to false. Once false, the footer is removed and loadNextPage returns at once.
     */
    private boolean hasMore = false;
    private boolean loadingNextPage = false;
    /**
     * Running total of items received across pages, passed as the offset of the next fetch. A page
     * of 10 moves it from 0 to 10, so the next request starts at 10.
     */
    private int loadedCount = 0;
    private HashSet excludedIds;

    /**
     * The first matching state row wins: enabled and not pressed gives light gray, pressed gives
     * darker gray, disabled gives the same darker gray.
     */
    private final ColorStateList grayTextColors = new ColorStateList(new int[][] {
            new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed },
            new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed },
            new int[] { -android.R.attr.state_enabled }
    }, new int[] {
            0xFF999999,
            0xFF666666,
            0xFF666666
    });

    /**
     * Same state layout as grayTextColors, but the resting color is white. It is used for the
     * redeem bar text.
     */
    private final ColorStateList whiteTextColors = new ColorStateList(new int[][] {
            new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed },
            new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed },
            new int[] { -android.R.attr.state_enabled }
    }, new int[] {
            0xFFFFFFFF,
            0xFF666666,
            0xFF666666
    });

    /**
     * Shared by the close button and the refresh link. Closing finishes the host Activity, and
     * refresh reruns the first-page load with its loading state.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == closeButton) {
                activity.finish();
            }
            else if (view == refreshText) {
                loadFirstPage();
            }
        }
    };

    /**
     * The context is cast to Activity, so a non-Activity context throws here. The null check only
     * covers a null context, in which case packageName stays null for the statistics calls.
     */
    public GiftListWindow(Context context) {
        super(context);
        activity = (Activity) context;
        if (activity != null) {
            packageName = activity.getPackageName();
        }
    }

    /**
     * Layout sizes are read from getWidth and getHeight at this moment, so the window must already
     * be measured; at zero size every computed dimension collapses.
     */
    public void show() {
        buildViews(getContext());
        loadFirstPage();
    }

    /**
     * isShown is false when the progress view or any ancestor is not visible, so this reports true
     * both after hide() and while the whole window is off screen.
     */
    public boolean isProgressHidden() {
        return !progressView.isShown();
    }

    /**
     * Order matters. The content layout sets contentWidth and contentHeight before the close
     * button and redeem bar read them, and in a FrameLayout later children draw on top. The
     * progress overlay covers the content, and the redeem bar sits above everything.
     */
    private void buildViews(Context context) {
        setBackgroundColor(0x40000000);

        addView(buildContentLayout(context));
        addView(buildCloseButton(context));
        addView(buildProgressView(context));

        View bar = buildRedeemBar(context);
        if (bar != null) {
            addView(bar);
        }
    }

    /**
     * Builds the bottom bar with an icon, text and a corner badge. It sits 8 px above the panel's
     * bottom edge and is 10 px narrower than the panel. It returns null only for a null context,
     * in which case redeemBar stays unset.
     */
    private View buildRedeemBar(Context context) {
        if (context == null) {
            return null;
        }

        // Distance from the window bottom to the panel bottom, because the panel is vertically
        // centered. For example, h = 1920 and contentHeight = 1577 give offset 171 and a bottom
        // margin of 179 px.
        int offset = (getHeight() - contentHeight) / 2;
        int barOffset = 8;

        redeemBar = new FrameLayout(context);
        FrameLayout.LayoutParams params = new LayoutParams(contentWidth - 10,
                DisplayUtil.dip2px(context, 50f));
        params.bottomMargin = offset + barOffset;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        redeemBar.setLayoutParams(params);
        redeemBar.setBackgroundColor(0x40000000);

        FrameLayout redeemBarLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        redeemBarLayout.setLayoutParams(params2);

        redeemBar.addView(redeemBarLayout);

        LinearLayout redeemBarContentLayout = new LinearLayout(context);
        redeemBarContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.topMargin = DisplayUtil.dip2px(context, 3f);
        params3.bottomMargin = DisplayUtil.dip2px(context, 3f);
        redeemBarContentLayout.setLayoutParams(params3);
        redeemBarLayout.addView(redeemBarContentLayout);

        ImageView redeemImage = new ImageView(context);
        redeemImage.setScaleType(ScaleType.FIT_XY);
        int imgKey = 0x4000064;
        SkinManager.getInstance(context).setStateImage(redeemImage, imgKey, imgKey, imgKey);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 23f), DisplayUtil.dip2px(context, 23f));
        imgParams.gravity = Gravity.CENTER_VERTICAL;
        imgParams.leftMargin = DisplayUtil.dip2px(context, 20f);
        imgParams.rightMargin = DisplayUtil.dip2px(context, 5f);
        redeemImage.setLayoutParams(imgParams);
        redeemBarContentLayout.addView(redeemImage);

        TextView redeemText = new TextView(context);
        redeemText.setText("\u9886\u53d6\u66f4\u591a >>");
        redeemText.setTextColor(whiteTextColors);
        redeemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 16));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        redeemText.setLayoutParams(textParams);
        redeemBarContentLayout.addView(redeemText);

        newBadge = new ImageView(context);
        newBadge.setScaleType(ScaleType.FIT_XY);
        SkinManager.getInstance(context).loadImage(newBadge, 0x4000060);
        FrameLayout.LayoutParams imgParams2 = new LayoutParams(DisplayUtil.dip2px(context, 23f), DisplayUtil.dip2px(context, 11f));
        newBadge.setLayoutParams(imgParams2);
        redeemBarLayout.addView(newBadge);

        // Clicks are taken on the inner centered layout, not on the full-width bar, so only the
        // icon, text and badge area responds.
        redeemBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity == null) {
                    return;
                }

                // Without a network the click only shows a toast; nothing is opened, reported or
                // closed.
                if (!RequestParams.isNetworkConnected(activity)) {
                    ToastUtil.showToast(activity, "\u7f51\u7edc\u73af\u5883\u4e0d\u901a\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5", Gravity.BOTTOM);
                    return;
                }

                // The statistic name is built before the badge is hidden. Hiding first would mean
                // the "_new" suffix could never be added.
                PersonalCenterHelper.openContainerPage(nextCursor, context);
                String stat = "360FloatSdk_click_mygifts_more";
                if (newBadge != null && newBadge.getVisibility() == View.VISIBLE) {
                    stat += "_new";
                }
                MessageHelper.showMessage(stat, packageName, activity.getApplicationContext());
                SupportLogger.info("GiftListWindow", "[stat]" + stat);

                if (newBadge != null) {
                    newBadge.setVisibility(View.GONE);
                }
                // This local shadows the field and takes the package name from the click's
                // context, not the one cached in the constructor.
                String packageName = context.getPackageName();
                Intent intentConfirm = new Intent("action_no_new_mygift_message_more");
                intentConfirm.putExtra("packagename", packageName);
                // Sends the broadcast with the package name as an extra, then finishes the
                // Activity, so the overlay closes after handing off to the container page.
                activity.sendBroadcast(intentConfirm);

                if (activity instanceof Activity) {
                    activity.finish();
                }
            }
        });

        // The badge's starting visibility comes from the suspend service setting. The click
        // handler above later hides it for the rest of this window's life.
        if (SuspendService.getInstance(activity).isMyGiftMoreEnabled()) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.GONE);
        }
        return redeemBar;
    }

    /**
     * Computes the panel size from the window size with a fixed 640:990 width-to-height ratio,
     * leaving 10 dp on each side. Height is capped at window height minus 40 dp.
     */
    private View buildContentLayout(Context context) {
        int w = getWidth();
        int h = getHeight();
        SupportLogger.info("GiftListWindow", "new width = ", w, " height = ", h);
        int gap = DisplayUtil.dip2px(context, 10f);
        contentWidth = w - gap - gap;
        // Example at density 3 with a 1080x1920 window: gap 30, width 1020, height 1020*990/640 =
        // 1577 (integer division). This is under the cap of 1920-120 = 1800, so the size stays.
        contentHeight = contentWidth * 990 / 640;
        int maxHeight = h - DisplayUtil.dip2px(context, 40f);
        if (contentHeight > maxHeight) {
            contentHeight = maxHeight;
            // When capped, the width is recomputed with the inverse ratio 640/990. Example with a
            // 1920x1080 window: height 2877 exceeds the cap of 960, so height becomes 960 and
            // width becomes (int)(960*0.64646465) = 620.
            contentWidth = (int) (contentHeight * 0.64646465F);
        }

        LinearLayout contentLayout = new LinearLayout(context);
        FrameLayout.LayoutParams params = new LayoutParams(contentWidth, contentHeight);
        // The top margin centers the panel vertically. buildRedeemBar and buildCloseButton repeat
        // the same (h - contentHeight) / 2 so they line up with the panel edges.
        int offset = (h - contentHeight) / 2;
        params.topMargin = offset;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(params);

        contentLayout.addView(buildHeader(context));

        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        container.setOrientation(LinearLayout.VERTICAL);
        int bgColor = 12583099;
        SkinManager.getInstance(context).loadBackground(container, bgColor);
        container.addView(buildListContainer(context));

        contentLayout.addView(container);

        return contentLayout;
    }

    private View buildHeader(Context context) {
        RelativeLayout header = new RelativeLayout(context);
        header.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dip2px(context, 45f)));
        int headerBgColor = 12583100;
        SkinManager.getInstance(context).loadBackground(header, headerBgColor);

        // "usage" text
        TextView usagePrompt = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.topMargin = DisplayUtil.dip2px(context, 5f);
        params.leftMargin = DisplayUtil.dip2px(context, 10f);
        usagePrompt.setLayoutParams(params);
        usagePrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14));
        usagePrompt.setTextColor(grayTextColors);
        usagePrompt.setText("\u4f7f\u7528\u65b9\u6cd5");
        // Reached only while the list is shown, because every other state hides usageButton. By
        // then usageContent has been set by a successful first page.
        usagePrompt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity == null) {
                    return;
                }

                // show the usage dialog
                showUsageDialog();
                MessageHelper.showMessage("360FloatSdk_click_mygifts_usenote", packageName, activity.getApplicationContext());
                SupportLogger.info("GiftListWindow", "[stat]" + "360FloatSdk_click_mygifts_usenote");
            }
        });
        // Kept so each state method can show or hide the usage prompt together with the list.
        usageButton = usagePrompt;
        header.addView(usagePrompt);

        // title "my gift"
        TextView title = new TextView(context);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        title.setLayoutParams(params2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 16));
        title.setTextColor(0xFF333333);
        title.setText("\u6211\u7684\u793c\u5305");
        header.addView(title);

        return header;
    }

    /**
     * The container takes the remaining height through weight 1. Its three children are stacked in
     * one FrameLayout: the message view, the error view and the list. The show* methods keep at
     * most one of them visible.
     */
    private View buildListContainer(Context context) {
        FrameLayout container = new FrameLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.topMargin = DisplayUtil.dip2px(context, 10f);
        params.weight = 1;
        container.setLayoutParams(params);

        initListView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(-1, -1);
        listView.setLayoutParams(params2);

        container.addView(buildErrorView(context));
        container.addView(buildEmptyView(context));
        container.addView(listView);

        return container;
    }

    private void initListView(Context context) {
        listView = new ListView(context);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The footer's load-more callback feeds the same loadNextPage as the scroll listener, so
        // its hasMore and loadingNextPage guards apply to both.
        footerView = new ListLoadingFooterView(context, -1, DisplayUtil.dip2px(context, 40f));
        footerView.setCallback(new ListLoadingFooterView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        listView.addFooterView(footerView);

        // Only created here. showList attaches it when the redeem bar is visible, so the last rows
        // can scroll clear of the 50 dp bar that overlaps the list bottom.
        bottomSpacer = new View(context);
        bottomSpacer.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtil.dip2px(context, 50f)));

        adapter = new GiftListAdapter(context);
        listView.setAdapter(adapter);
        // onScroll only arms the trigger; the fetch starts when scrolling settles to idle, not on
        // every scroll frame.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean loadMoreArmed = false;
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == state) {
                    if (loadMoreArmed) {
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstPos, int currentItemCount, int totalItemCount) {
                // The trigger is armed when fewer than 5 rows remain past the visible ones.
                // Example: total 20, first visible 8, 8 visible gives 20 < 21, so it is armed.
                // Total 30 with the same view gives 30 < 21, which is false, so it stays disarmed.
                if (totalItemCount < firstPos + currentItemCount + 5) {
                    loadMoreArmed = true;
                } else {
                    loadMoreArmed = false;
                }
            }
        });
        // The list starts hidden; showList is the only method that makes it visible.
        listView.setVisibility(View.GONE);
    }

    /**
     * Places the close button on the panel's top-right corner, half above the panel's top edge and
     * a quarter of its size outside the right edge. Each margin is clamped at 0.
     */
    private View buildCloseButton(Context context) {
        closeButton = new ImageView(context);
        int closeSize = DisplayUtil.dip2px(context, 41f);
        int w = getWidth();
        int h = getHeight();
        // Example at density 3 with a 1080x1920 window: closeSize 123 and panel top 171 give top =
        // 171 - 61 = 110, and right = (1080-1020)/2 - 30 = 0.
        int top = (h - contentHeight) / 2 - closeSize / 2;
        if (top < 0 ) {
            top = 0;
        }
        int right = (w - contentWidth) / 2 - closeSize / 4;
        if (right < 0) {
            right = 0;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(closeSize, closeSize);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.topMargin = top;
        params.rightMargin = right;
        closeButton.setLayoutParams(params);
        int closeBdKey = 0x4000BD;
        SkinManager.getInstance(context).setStateImage(closeButton, closeBdKey, closeBdKey + 1, closeBdKey + 1);
        closeButton.setOnClickListener(clickListener);

        return closeButton;
    }

    /**
     * Holds an image and a message label. showMessage fills the label, which covers the need-login
     * and no-gifts results.
     */
    private View buildErrorView(Context context) {
        errorLayout = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        errorLayout.setLayoutParams(params);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);

        ImageView emptyImage = new ImageView(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 90f),
                DisplayUtil.dip2px(context, 90f));
        params2.bottomMargin = DisplayUtil.dip2px(context, 10f);
        emptyImage.setLayoutParams(params2);
        emptyImage.setScaleType(ScaleType.FIT_XY);
        int emptyBdKey = 0x4000A0;
        SkinManager.getInstance(context).loadImage(emptyImage, emptyBdKey);
        errorLayout.addView(emptyImage);

        TextView label = new TextView(context);
        label.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        label.setTextColor(0xFF333333);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 15));

        // The field name does not match use: this label belongs to errorLayout and receives the
        // text from showMessage.
        emptyText = label;
        errorLayout.addView(emptyText);

        errorLayout.setVisibility(View.GONE);

        return errorLayout;
    }

    /**
     * Shown by showError when the fetch returns null or fails without needing login. Its
     * underlined refresh link goes through clickListener to loadFirstPage.
     */
    private View buildEmptyView(Context context) {
        emptyLayout = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        emptyLayout.setLayoutParams(params);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER);
        emptyLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));

        TextView label = new TextView(context);
        label.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        label.setTextColor(0xFF333333);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tipSize);
        label.setText("\u7f51\u7edc\u5f02\u5e38\uff0c\u7b49\u4f1a\u513f\u518d\u8bd5\u5427");
        emptyLayout.addView(label);

        refreshText = new TextView(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.topMargin = RequestParams.dipToPx(context, 10);
        refreshText.setLayoutParams(params2);
        refreshText.setTextColor(0xFF333333);
        refreshText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.linkSize);
        refreshText.setText(Html.fromHtml("<u>\u70b9\u51fb\u6b64\u5904\u5237\u65b0</u>"));
        refreshText.setOnClickListener(clickListener);

        emptyLayout.addView(refreshText);
        emptyLayout.setVisibility(View.GONE);

        return emptyLayout;
    }

    /**
     * Starts hidden. showLoading is the only method that shows it, and every other state method
     * hides it.
     */
    private View buildProgressView(Context context) {
        progressView = new ProgressView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        progressView.setLayoutParams(params);
        progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        progressView.setViewTips(StringResolver.getString(StringResolver.StringKey.loading_tip));
        progressView.hide();

        return progressView;
    }

    /**
     * Switches to the message state. Only callers that pass addRedeemBar = true, and only with a
     * non-empty nextCursor, show the redeem bar; the need-login path passes false.
     */
    private void showMessage(String msg, boolean addRedeemBar) {
        listView.setVisibility(View.GONE);
        usageButton.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        emptyText.setText(msg);
        progressView.hide();
        // Visibility is read back right after being set, so the statistic fires exactly when the
        // bar is actually visible.
        redeemBar.setVisibility(
                addRedeemBar && !TextUtils.isEmpty(nextCursor) ? View.VISIBLE : View.GONE
        );
        if (redeemBar.getVisibility() == View.VISIBLE) {
            reportShowMore();
        }
    }

    /**
     * Appends "_new" when the badge is visible at the time of the first report. Later calls do
     * nothing because of statReported.
     */
    private void reportShowMore() {
        if (!statReported) {
            statReported = true;
            String floatStatText = "360FloatSdk_show_mygifts_more";
            if (newBadge.getVisibility() == View.VISIBLE) {
                floatStatText += "_new";
            }
            MessageHelper.showMessage(floatStatText, packageName, activity.getApplicationContext());
            SupportLogger.info("GiftListWindow", "[stat]" + floatStatText);
        }
    }

    /**
     * Network-failure state. The redeem bar is always hidden here, even if nextCursor was set by
     * an earlier success.
     */
    private void showError() {
        listView.setVisibility(View.GONE);
        usageButton.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        progressView.hide();
        redeemBar.setVisibility(View.GONE);
    }

    /**
     * Each state method sets all of the list, usage prompt, both placeholder views, the progress
     * view and the redeem bar, so the result does not depend on the previous state.
     */
    private void showList() {
        listView.setVisibility(View.VISIBLE);
        usageButton.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        progressView.hide();
        // nextCursor is null until a successful first page, which keeps the bar hidden before
        // then.
        redeemBar.setVisibility(!TextUtils.isEmpty(nextCursor) ? View.VISIBLE : View.GONE);
        if (redeemBar.getVisibility() == View.VISIBLE) {
            reportShowMore();
            // The spacer is removed before it is added, so calling showList again never attaches
            // it twice. If the bar is hidden, it is just removed.
            listView.removeFooterView(bottomSpacer);
            listView.addFooterView(bottomSpacer);
        } else {
            listView.removeFooterView(bottomSpacer);
        }
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        usageButton.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        progressView.show();
        redeemBar.setVisibility(View.GONE);
    }

    /**
     * Opens a modal dialog titled with the usage label and shows usageContent from the last
     * successful first page.
     */
    private void showUsageDialog() {
        if (activity == null) {
            return;
        }

        PayDialog dialog = new PayDialog(activity);
        dialog.initialize(0);
        dialog.setBackgroundRes(-1073741788);
        dialog.setTitle("\u4f7f\u7528\u65b9\u6cd5");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.setContent(usageContent, params);
        dialog.setButtonTextColor("\u77e5\u9053\u4e86", 0xFFFB6A00);
        dialog.show();
    }

    /**
     * Runs on show() and on refresh. It requests up to 10 items starting at loadedCount, so a
     * refresh after earlier pages asks from that offset, not from zero.
     */
    private void loadFirstPage() {
        showLoading();

        // The callback handles four cases in order: a null result, a failed result with
        // need-login, any other failure, and success. Success then splits on whether any items
        // came back.
        GiftListTasks.fetchAsync(getContext(), loadedCount, 10, excludedIds, new GiftListTasks.GiftListCallback() {
            @Override
            public void onResult(GiftListTasks.GiftListResult data) {
                if (null == data) {
                    showError();
                    return;
                }

                if (!data.isSuccess()) {
                    if (data.isNeedLogin()) {
                        showMessage("\u9700\u8981\u91cd\u65b0\u767b\u5f55~", false);
                        return;
                    } else {
                        showError();
                        return;
                    }
                }

                // The cursor is stored before the state method runs, because both showList and
                // showMessage read it to decide on the redeem bar.
                nextCursor = data.getMoreUrl();
                ArrayList items = data.getGifts();
                if (null != items && items.size() > 0) {
                    int s = items.size();
                    loadedCount += s;
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    showList();

                    // A short first page, for example 7 items, ends paging regardless of the
                    // server's flag. Only a full page of 10 trusts isHasMore.
                    if (s != 10) {
                        hasMore = false;
                    } else {
                        hasMore = data.isHasMore();
                    }

                    if (!hasMore) {
                        listView.removeFooterView(footerView);
                    } else {
                        // Posting defers the check until after the current message, so the list
                        // has a chance to lay out the new rows before getLastVisiblePosition is
                        // read.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                checkLoadMore();
                            }
                        });
                    }

                    // Only set on a successful, non-empty page, which is also the only case that
                    // shows the usage prompt.
                    usageContent = data.getUsage();

                } else {
                    // Success with no items shows the no-gifts message and lets the redeem bar
                    // appear when a more-URL exists.
                    showMessage("\u8be5\u6e38\u620f\u5c1a\u672a\u9886\u53d6\u4efb\u4f55\u793c\u5305~", true);
                }
            }
        });
    }

    /**
     * Called from the footer callback, the scroll listener and checkLoadMore. A call made while a
     * next-page fetch is still running is ignored.
     */
    private void loadNextPage() {
        // loadingNextPage is set before the fetch and cleared as the first step of its callback,
        // so the guard covers exactly the time one request is in flight.
        if (!hasMore || loadingNextPage) {
            return;
        }

        // With no network, no request is made and hasMore is unchanged. The footer's failed state
        // is shown, and a later call can try again.
        if (!ConnectionTools.isNetworkAvailable(mContext)) {
            footerView.showLoadFailed();
            return;
        }

        footerView.showLoading();
        loadingNextPage = true;
        GiftListTasks.fetchAsync(getContext(), loadedCount, 10, excludedIds, new GiftListTasks.GiftListCallback() {
            @Override
            public void onResult(GiftListTasks.GiftListResult data) {
                // Cleared before any other check, so every result, including null or failure,
                // allows the next call.
                loadingNextPage = false;
                // On failure hasMore stays as it was and the footer stays attached, so the footer
                // or a later scroll can retry at the same offset.
                if (null == data || !data.isSuccess()) {
                    footerView.showLoadFailed();
                    return;
                }

                ArrayList items = data.getGifts();
                int s = 0;
                if (null != items && items.size() > 0) {
                    s = items.size();
                    loadedCount += s;
                    adapter.addItems(items);
                    adapter.notifyDataSetChanged();
                    // Same page-size rule as the first page. Example: loadedCount 10 plus a page
                    // of 4 gives 14, and paging stops.
                    if (s != 10) {
                        hasMore = false;
                    } else {
                        hasMore = data.isHasMore();
                    }
                    if (hasMore) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                checkLoadMore();
                            }
                        });
                    }
                } else {
                    // An empty page also ends paging, which removes the footer below.
                    hasMore = false;
                }

                if (!hasMore) {
                    listView.removeFooterView(footerView);
                }
            }
        });
    }

    /**
     * Loads more when the last visible position is within 5 of the end. getCount includes footer
     * rows, so the footer and spacer count toward the total.
     */
    private void checkLoadMore() {
        int lastVPos = listView.getLastVisiblePosition();
        int total = listView.getCount();
        SupportLogger.info("GiftListWindow", "load data lastVPos = ", lastVPos, " total = ", total);
        // Example: 10 items plus the footer give total 11. A last visible position of 6 gives 12
        // >= 11, so the next page is requested. A last visible position of 4 gives 10, which is
        // less than 11, so nothing happens.
        if (lastVPos + 1 + 5 >= total) {
            loadNextPage();
        }
    }

}
