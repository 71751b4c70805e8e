/*
 * Bottom-anchored menu of payment management entries over a translucent backdrop, hidden until
 * show is called. The constructor fills the menu from getMenuItems, whose entries depend on the
 * user session, the password setting and service support, with a cancel entry last. Each row
 * carries its MenuItem as its tag; one shared click handler hides the overlay, handles the
 * customer-service badge and reports the item type and badge value to the OnItemClickListener.
 * show refreshes the badge from SystemMessageManager before making the overlay visible.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.config.SupportChecker;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付管理弹出菜单
 */
public class PopupMenuView extends LinearLayout {
    private Intent intent;
    private PayResources resourceHelper;
    private LinearLayout menuContainer;
    /**
     * Created only when a service row exists; its tag holds 0 or 1 and is passed to the click
     * listener as badgeCount.
     */
    private TextView serviceBadge;
    private Context context;
    private OnItemClickListener itemClickListener;
    private OnCloseListener closeListener;
    /**
     * One handler serves all rows and tells them apart by their tag.
     */
    private ItemClickHandler clickHandler = new ItemClickHandler();
    /**
     * When true, rows are 45 dp tall instead of 50 dp.
     */
    private boolean compact = false;

    /**
     * Used only through the public constructor, which assigns the fields before building views.
     */
    private PopupMenuView(Context context) {
        super(context);
    }

    /**
     * Fields are assigned before initViews because populateMenu and createItemView read
     * resourceHelper, compact and context.
     */
    public PopupMenuView(Context context, Intent intent, boolean compact) {
        this(context);
        this.intent = intent;
        this.context = context;
        this.resourceHelper = PayResources.getInstance(context);
        this.compact = compact;
        initViews();
    }

    /**
     * The overlay itself is clickable, so a tap on the backdrop hides the menu; the menu container
     * is clickable too, so taps on it stop there and do not reach the backdrop.
     */
    private void initViews() {
        setClickable(true);
        // Bottom gravity places the menu at the bottom of the overlay.
        this.setGravity(Gravity.BOTTOM);
        this.setBackgroundColor(0x40000000);
        setVisibility(GONE);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenuView.this.hide();
            }
        });

        // menu view
        menuContainer = new LinearLayout(mContext);
        menuContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        menuContainer.setOrientation(LinearLayout.VERTICAL);
        menuContainer.setGravity(Gravity.CENTER);
        menuContainer.setBackgroundColor(0xfff4f4f4);
        menuContainer.setClickable(true);
        addView(menuContainer);
        populateMenu();
    }

    /**
     * Each row is a grey container with a 1 px gap on one side, through which the grey shows as a
     * divider around the label: on top for the cancel row, at the bottom for the others.
     */
    private View createItemView(MenuItem item) {
        RelativeLayout container = new RelativeLayout(mContext);
        container.setBackgroundColor(0xffCCCCCC);
        container.setOnClickListener(clickHandler);
        container.setTag(item);
        if (item.type.equalsIgnoreCase("cancel")) {
            container.setPadding(0, 1, 0, 0);
        } else {
            container.setPadding(0, 0, 0, 1);
        }
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        TextView label = new TextView(mContext);
        label.setText(item.getLabel());
        label.setLayoutParams(containerLayoutParams);
        label.setTextColor(0xff333333);
        resourceHelper.setPressedBackground(label, 0xfff8f8f8, 0xFFCCCCCC, 0xFFCCCCCC);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        label.setGravity(Gravity.CENTER);
        container.addView(label);
        // Only the service row gets the 18 dp badge, right-aligned 15 dp from the edge; it starts
        // hidden with tag 0.
        if ("service".equalsIgnoreCase(item.getType())) {
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(mContext, 18),
                    DisplayUtil.dipToPx(mContext, 18));
            badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            badgeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            badgeParams.rightMargin = DisplayUtil.dipToPx(mContext, 15);
            serviceBadge = new TextView(mContext);
            serviceBadge.setLayoutParams(badgeParams);
            serviceBadge.setGravity(Gravity.CENTER);
            serviceBadge.setTextColor(Color.WHITE);
            serviceBadge.setVisibility(GONE);
            serviceBadge.setTag(0);
            serviceBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            resourceHelper.setViewBackground(serviceBadge, 1073741896);
            container.addView(serviceBadge);
        }
        return container;
    }

    /**
     * Rebuilds the rows from getMenuItems; a null or empty list leaves the container untouched,
     * and null entries are skipped.
     */
    private void populateMenu() {
        List<MenuItem> entries = getMenuItems();
        if (entries ==null || entries.isEmpty()) {
            return;
        }
        menuContainer.removeAllViews();
        int itemHeight = 50;
        if(compact){
            itemHeight = 45;
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(mContext, itemHeight));

        LayoutParams cancelParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(mContext, itemHeight));
        // Only the cancel row uses these params, whose 10 dp top margin sets it apart from the
        // entries above.
        cancelParams.topMargin = DisplayUtil.dipToPx(mContext, 10);
        for (MenuItem item : entries) {
            if(item == null){
                continue;
            }
            LayoutParams  tmpParams = params;

            if (item.type.equalsIgnoreCase("cancel")) {
                tmpParams = cancelParams;
            }
            menuContainer.addView(createItemView(item),tmpParams);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /**
     * The close listener runs before the view is hidden, on every hide, including those caused by
     * item clicks.
     */
    public void hide() {
        if (closeListener != null) {
            closeListener.onClose();
        }

        setVisibility(GONE);
    }

    /**
     * Refreshes the badge first so it reflects the current message state when the overlay appears.
     */
    public void show() {
        refreshServiceBadge();
        setVisibility(VISIBLE);
    }


    /**
     * Builds entries in display order: bank and record always, phone and paypwd only for
     * non-limited users (paypwd also needs a set password), service when enabled for this context,
     * and cancel last. A limited user without service support gets bank, record, cancel.
     */
    public List<MenuItem> getMenuItems() {
        List<MenuItem> list = new ArrayList<MenuItem>();
        list.add(new MenuItem("bank", StringResolver.getString(StringResolver.StringKey.manage_bind_bank_card)));
        if (!UserSession.isLimitedUser()) {
            list.add(new MenuItem("phone", StringResolver.getString(StringResolver.StringKey.manage_bind_phone_num)));

            if (PayPasswordSettings.isPwdSet()) {
                list.add(new MenuItem("paypwd", "手机支付密码"));
            }
        }
        list.add(new MenuItem("record", "交易记录"));

        if (SupportChecker.isServiceEnabled(context)) {
            list.add(new MenuItem("service", "客户服务"));
        }
        list.add(new MenuItem("cancel", "取消"));
        return list;
    }

    /**
     * Shows the badge and sets its tag to 1 when a new customer-service message is flagged;
     * otherwise it only hides the badge, so a tag once set to 1 stays 1 for this view.
     */
    private void refreshServiceBadge() {
        // the badge only exists when the service item is shown
        if (serviceBadge == null) {
            return;
        }
        SystemMessageManager msgManager = SystemMessageManager.getInstance(mContext);
        if (msgManager.getNewCustomerService()) {
            serviceBadge.setTag(1);
            serviceBadge.setText("");
            serviceBadge.setVisibility(VISIBLE);
        } else {
            serviceBadge.setVisibility(GONE);
        }
    }

    /**
     * Item点击
     */
    private class ItemClickHandler implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Hides first, so onClose fires before onItemClick.
            hide();
            MenuItem item = (MenuItem) v.getTag();
            if (itemClickListener != null) {
                String type = null;
                if (item != null) {
                    type = item.getType();
                    // Opening customer service clears the new-message state three ways: the badge
                    // is hidden, a broadcast carrying this package name is sent, and the manager's
                    // flag is reset.
                    if (type.equalsIgnoreCase("service")) {
                        serviceBadge.setVisibility(GONE);
                        Intent intent = new Intent("action_no_new_service_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                        SystemMessageManager.getInstance(mContext).setNewCustomerService(false);
                    }
                }
                // badgeCount is the badge tag: 0 when there is no service row or no new message
                // was seen, otherwise 1; hiding the badge above does not change the tag, so this
                // click still reports 1.
                int badgeCount = 0;
                if (serviceBadge != null) {
                    badgeCount = (Integer) serviceBadge.getTag();
                }
                // type is null only when the clicked view carries no MenuItem tag.
                itemClickListener.onItemClick(type, badgeCount);
            }
        }
    }

    /**
     * Item点击
     */
    public interface OnItemClickListener {
        public void onItemClick(String type, int badgeCount);
    }

    /**
     * 关闭
     */
    public interface OnCloseListener {
        public void onClose();
    }

    /**
     * type is the key reported to the listener ("bank", "phone", "paypwd", "record", "service" or
     * "cancel"); label is the text shown on the row.
     */
    public static class MenuItem {
        private String type;
        private String label;

        public MenuItem(String type, String label) {
            this.type = type;
            this.label = label;
        }

        public String getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }
    }
}
