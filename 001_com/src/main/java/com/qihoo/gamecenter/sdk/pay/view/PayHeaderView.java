/*
 * Builds a 45dip title bar with a back button on the left, a bold title centred in the bar, and a
 * menu button on the right that starts hidden. Callers wire the buttons through setBackBtn and
 * setMenuBtn. Each shows its button, stores the listener that the click handler forwards to, and
 * can swap the icon drawables. When the service badge feature is enabled, a small badge sits in
 * the menu's top-right corner. refreshNewBadge, first run through a post after construction, shows
 * or hides the badge from SystemMessageManager's new-customer-service flag, and a menu click hides
 * it again.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.support.config.SupportChecker;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

/**
 * The resources helper, the tag and dipToPx used below are not declared here, so they are
 * inherited from APayWidget or its ancestors.
 */
public class PayHeaderView extends APayWidget {
    private Context context;
    // views
    private RelativeLayout backContainer;
    private ImageView backIcon;

    private TextView titleView;

    private RelativeLayout menuContainer;
    private ImageView menuIcon;

    /**
     * Created only when the service badge feature is enabled at construction time; otherwise it
     * stays null and updateNewBadge returns without doing anything.
     */
    private TextView newBadge;

    // listeners
    private ViewClickListener menuListener;
    /**
     * Both listeners stay null until setBackBtn or setMenuBtn is called. The click handlers read
     * them at click time and skip the call while they are null, so clicks before wiring do
     * nothing.
     */
    private ViewClickListener backListener;

    /**
     * initViews builds the whole tree from inside the constructor and reads the context field for
     * every dip conversion, so that field must be assigned first.
     */
    public PayHeaderView(Context context, Intent intent) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // root view
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 45f)));
        setBackgroundColor(0xff383736);
        // back button
        RelativeLayout.LayoutParams backContainerParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 42), LayoutParams.MATCH_PARENT);
        // MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so this call and the other
        // addRule calls below just switch the rule on.
        backContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.MATCH_PARENT);
        backContainer = new RelativeLayout(context);
        backContainer.setLayoutParams(backContainerParams);

        // back icon
        RelativeLayout.LayoutParams backIconParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 12), DisplayUtil.dip2px(context, 20));
        backIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, LayoutParams.MATCH_PARENT);
        backIcon = new ImageView(context);
        backIcon.setLayoutParams(backIconParams);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        resources.setStateDrawable((View) backIcon,
                1073741875,
                1073741876,
                1073741876);
        backContainer.addView(backIcon);
        // The listener field is looked up on each click rather than captured here, so a later
        // setBackBtn call takes effect without rebuilding the view.
        backContainer
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (backListener != null) {
                            backListener.onClicked(v);
                        }
                    }
                });

        addView(backContainer);

        // page title
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, LayoutParams.MATCH_PARENT);
        DisplayUtil.dip2px(context, 18);

        titleView = new TextView(context);
        titleView.setLayoutParams(titleViewParams);
        titleView.setGravity(Gravity.CENTER);
        titleView
                .setTextColor(Color.WHITE);
        // The size is given directly in dip.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        addView(titleView);

        // menu button
        RelativeLayout.LayoutParams menuContainerParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 52), LayoutParams.MATCH_PARENT);
        menuContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);
        menuContainer = new RelativeLayout(context);
        menuContainer.setLayoutParams(menuContainerParams);
        // Stays hidden until showMenuButton or setMenuBtn is called; hideMenuButton sets it back
        // to GONE.
        menuContainer.setVisibility(View.GONE);

        menuContainer
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Hides the badge before forwarding the click. Because forced is false,
                        // the badge view is kept in the container, so a later refreshNewBadge can
                        // show it again.
                        removeNewBadge(false);
                        if (menuListener != null) {
                            menuListener.onClicked(v);
                        }
                    }
                });
        addView(menuContainer);

        RelativeLayout.LayoutParams menuIconParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 22), DisplayUtil.dip2px(context, 18));
        menuIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, LayoutParams.MATCH_PARENT);
        menuIcon = new ImageView(context);
        menuIcon.setLayoutParams(menuIconParams);
        menuIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        resources.setStateDrawable((View) menuIcon,
                1073741877,
                1073741878,
                1073741878);

        menuContainer.addView(menuIcon);

        // new badge in the right corner of the customer menu
        if (SupportChecker.isServiceBadgeEnabled(context)) {
            int d2Size = DisplayUtil.dip2px(context, 18);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                    d2Size, d2Size);
            badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);
            badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.MATCH_PARENT);

            badgeParams.topMargin = DisplayUtil.dip2px(context, 2);
            badgeParams.rightMargin = DisplayUtil.dip2px(context, 2);
            newBadge = new TextView(context);
            newBadge.setGravity(Gravity.CENTER);
            newBadge.setTextColor(Color.WHITE);
            newBadge.setLayoutParams(badgeParams);
            newBadge.setVisibility(View.GONE);
            // Placeholder text: updateNewBadge clears it to an empty string whenever it makes the
            // badge visible.
            newBadge.setText("3");
            newBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    dipToPx(8));
            resources.setBackground(newBadge,
                    1073741896);
            menuContainer.addView(newBadge);

            // Deferred through the view's message queue rather than called inline, so the first
            // badge refresh runs after the constructor has finished.
            this.post(new Runnable() {

                public void run() {
                    refreshNewBadge();
                }
            });
        }
    }

    /**
     * Null or empty text hides the badge. Any other text only makes it visible, with its text
     * cleared; the given text is never displayed. isShown is also false while an ancestor such as
     * the menu container is GONE, so in that case the badge is set visible again.
     */
    public final void updateNewBadge(String text) {
        if (null != newBadge) {
            if (TextUtils.isEmpty(text)) {
                removeNewBadge(false);
            } else {
                if (!newBadge.isShown()) {
                    newBadge.setText("");
                    newBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public final void dismissNewBadge() {
        removeNewBadge(false);
    }

    /**
     * With forced false, the badge is hidden but kept, even when the menu is GONE. With forced
     * true, it is removed from the menu container and cannot come back. When newBadge is null, the
     * else branch passes null to removeView.
     */
    private final void removeNewBadge(boolean forced) {
        if (null != newBadge && !forced) {
            newBadge.setVisibility(View.GONE);
        } else {
            menuContainer.removeView(newBadge);
        }
    }

    /**
     * Maps the manager's boolean to updateNewBadge input: true becomes "new", which shows the
     * badge, and false becomes "", which hides it. The flag is read once for the log line and once
     * more for the decision.
     */
    public void refreshNewBadge() {
        PayLogger.log(tag, "ishasNewService:" + SystemMessageManager.getInstance(context).getNewCustomerService());
        if (SystemMessageManager.getInstance(context).getNewCustomerService()) {
            updateNewBadge("new");
        } else {
            updateNewBadge("");
        }
    }

    /**
     * Click listener of the header buttons.
     */
    public interface ViewClickListener {
        void onClicked(View view);
    }

    public void setTitleTxt(String title) {
        titleView.setText(title);
    }

    public void setBackBtnLabel(String title) {
    }

    public void showBackButton() {
        backContainer.setVisibility(View.VISIBLE);
    }

    public void showMenuButton() {
        menuContainer.setVisibility(View.VISIBLE);
    }

    public void hideMenuButton() {
        menuContainer.setVisibility(View.GONE);
    }

    /**
     * Missing icon ids fall back to the first one. One id a gives (a, a, a), two ids a, b give (a,
     * b, a), and three ids a, b, c give (a, b, c). With no ids, the icons set in initViews are
     * kept.
     */
    public void setMenuBtn(ViewClickListener clickListener, int... id) {
        showMenuButton();
        this.menuListener = clickListener;
        int length = id.length;
        if ((null != menuIcon) && (null != id) && (length > 0)) {
            resources.setStateDrawable((View) menuIcon, id[0],
                    id[(length >= 2) ? 1 : 0], id[(length >= 3) ? 2 : 0]);
        }
    }

    /**
     * Mirrors setMenuBtn for the back button, with the same fallback for missing ids. Only the
     * listener and the icon change; the click handler itself was installed in initViews.
     */
    public void setBackBtn(ViewClickListener clickListener, int... id) {
        showBackButton();
        this.backListener = clickListener;
        int length = id.length;
        if ((null != backIcon) && (null != id) && (length > 0)) {
            resources.setStateDrawable((View) backIcon, id[0],
                    id[(length >= 2) ? 1 : 0], id[(length >= 3) ? 2 : 0]);
        }
    }

}
