/*
 * Dropdown menu of payment management entries laid over the screen with a transparent backdrop and
 * placed under an anchor view when shown. The constructor builds a 200 dp wide menu from
 * getMenuItems, with 45 dp rows and 1 dp dividers between them. showAnchoredTo turns the anchor's
 * position into a top margin for the menu and makes the overlay visible; a tap on the backdrop or
 * on a row hides it again. Row clicks report the item type to the LegacyOnItemClickListener
 * through the shared click handler.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付管理下拉菜单
 */
public class PopupMenuViewold extends LinearLayout {
    private PayResources resourceHelper;
    private Context context;
    private PopupMenuViewold.LegacyOnItemClickListener itemClickListener;
    private PopupMenuViewold.LegacyOnCloseListener closeListener;
    private PopupMenuViewold.LegacyItemClickHandler clickHandler = new PopupMenuViewold.LegacyItemClickHandler();

    private PopupMenuViewold(Context context) {
        super(context);
    }

    private LinearLayout menuContainer;
    private Intent intent;
    /**
     * No code in this class assigns it, so it stays null and every click reports badgeCount 0.
     */
    private TextView serviceBadge;

    public PopupMenuViewold(Context context, Intent intent) {
        this(context);
        this.intent = intent;
        this.context = context;
        this.resourceHelper = PayResources.getInstance(context);
        initViews();
    }

    /**
     * Top-left gravity lets the top margin set in showAt decide where the menu sits; the
     * transparent backdrop still catches taps and hides the menu.
     */
    private void initViews() {
        setClickable(true);
        setGravity(Gravity.TOP | Gravity.LEFT);
        setBackgroundColor(0x00000000);
        setVisibility(GONE);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // menu view
        menuContainer = new LinearLayout(mContext);
        menuContainer.setLayoutParams(new LayoutParams(DisplayUtil.dipToPx(context, 200), LayoutParams.WRAP_CONTENT));
        menuContainer.setOrientation(LinearLayout.VERTICAL);
        menuContainer.setGravity(Gravity.CENTER);
        resourceHelper.setViewBackground(menuContainer, -1073741682);
        addView(menuContainer);
        populateMenu();
    }

    /**
     * All rows share one LayoutParams that centers the label; pressing a row tints it with
     * 0x1A000000.
     */
    private View createItemView(PopupMenuViewold.LegacyMenuItem item, RelativeLayout.LayoutParams containerLayoutParams) {
        RelativeLayout itemView = new RelativeLayout(mContext);
        itemView.setOnClickListener(clickHandler);
        itemView.setTag(item);
        resourceHelper.setPressedBackground(itemView, 0, 0x1A000000,0x1A000000);
        TextView labelView = new TextView(mContext);
        labelView.setText(item.getLabel());
        labelView.setLayoutParams(containerLayoutParams);
        labelView.setTextColor(0xff333333);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        labelView.setGravity(Gravity.CENTER);
        itemView.addView(labelView);
        return itemView;
    }

    private void populateMenu() {
        List<PopupMenuViewold.LegacyMenuItem> entries = getMenuItems();
        if (entries ==null ||entries.isEmpty()) {
            return;
        }
        menuContainer.removeAllViews();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(mContext, 45));
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        for (PopupMenuViewold.LegacyMenuItem item : entries) {
            if(item == null){
                continue;
            }
            menuContainer.addView(createItemView(item, containerParams), params);
            // A divider follows every row except "bank"; since bank is last in getMenuItems,
            // dividers fall between rows with none trailing. The comparison is case-sensitive.
            if(!item.type.equals("bank")){
                menuContainer.addView(createDivider());
            }
        }
    }

    private View createDivider(){
        ImageView line = new ImageView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(mContext, 1));
        line.setLayoutParams(params);
        resourceHelper.setViewBackground(line, 1073741965);
        return line;
    }

    public void setOnItemClickListener(PopupMenuViewold.LegacyOnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnCloseListener(PopupMenuViewold.LegacyOnCloseListener listener) {
        closeListener = listener;
    }

    public void hide() {
        if (closeListener != null) {
            closeListener.onClose();
        }
        setVisibility(GONE);
    }

    /**
     * Without an anchor the position stays (0, 0). With one, y becomes the anchor's window y minus
     * this overlay's screen y plus the anchor height: an anchor at y 200 with height 40 over an
     * overlay at y 50 gives 190, the anchor's bottom edge.
     */
    public void showAnchoredTo(View view) {
        int[] pos = new int[]{0, 0};
        if (view != null) {
            pos = DisplayUtil.getLocationInWindow(view);
            int[] selfPos = DisplayUtil.getLocationOnScreen(this);
            pos[1] = pos[1] - selfPos[1] + view.getHeight();
        }

        showAt(pos);
    }

    /**
     * Arrays shorter than two elements are ignored, and only the y value is used. The menu's top
     * margin becomes location[1] minus 4 dp, so it overlaps the anchor slightly: 190 at a density
     * of 2 gives 182.
     */
    public void showAt(int[] location) {
        if (location.length < 2) {
            return;
        }

        LayoutParams containerLayoutParams = (LayoutParams) menuContainer.getLayoutParams();
        containerLayoutParams.rightMargin = DisplayUtil.dipToPx(context, 6);
        containerLayoutParams.topMargin = location[1] - DisplayUtil.dipToPx(mContext, 4);
        menuContainer.setLayoutParams(containerLayoutParams);

        setVisibility(VISIBLE);
    }

    /**
     * Display order: record, then phone and paypwd for non-limited users (paypwd only when a
     * password is set), and bank last.
     */
    public java.util.List<PopupMenuViewold.LegacyMenuItem> getMenuItems() {
        List<PopupMenuViewold.LegacyMenuItem> list = new ArrayList<LegacyMenuItem>();

        // 交易记录
        list.add(new PopupMenuViewold.LegacyMenuItem("record", "交易记录"));

        if(!UserSession.isLimitedUser()){
            list.add(new LegacyMenuItem("phone", StringResolver.getString(StringResolver.StringKey.manage_bind_phone_num)));

            if(PayPasswordSettings.isPwdSet()){
                list.add(new LegacyMenuItem("paypwd", "手机支付密码管理"));
            }
        }

        list.add(new LegacyMenuItem("bank", StringResolver.getString(StringResolver.StringKey.manage_bind_bank_card)));

        return list;
    }

    /**
     * Item点击
     */
    private class LegacyItemClickHandler implements OnClickListener {
        /**
         * Hides first, so onClose fires before onItemClick, then reports the tagged type.
         */
        @Override
        public void onClick(View v) {
            hide();
            PopupMenuViewold.LegacyMenuItem item = (PopupMenuViewold.LegacyMenuItem) v.getTag();
            if (itemClickListener != null) {
                String type = null;
                if (item != null) {
                    type = item.getType();
                    // No entry built by getMenuItems has the type "service", so the default items
                    // never reach this branch.
                    if (type.equalsIgnoreCase("service")) {
                        serviceBadge.setVisibility(GONE);
                        Intent intent = new Intent("action_no_new_service_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                        SystemMessageManager.getInstance(mContext).setNewCustomerService(false);
                    }
                }
                int badgeCount = 0;
                if (serviceBadge != null) {
                    badgeCount = (Integer) serviceBadge.getTag();
                }
                itemClickListener.onItemClick(type, badgeCount);
            }
        }
    }

    /**
     * Item点击
     */
    public interface LegacyOnItemClickListener {
        public void onItemClick(String type, int badgeCount);
    }

    /**
     * 关闭
     */
    public interface LegacyOnCloseListener {
        public void onClose();
    }

    /**
     * type is the key passed to the listener; label is the text shown on the row.
     */
    public static class LegacyMenuItem {
        private String type;
        private String label;

        public LegacyMenuItem(String type, String label) {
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
