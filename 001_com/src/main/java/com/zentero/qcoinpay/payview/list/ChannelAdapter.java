/*
 * Supplies one list row per string. Each row shows the text, plus an icon on the right whose
 * background marks whether that row is selected. setSelectedIndex stores the index and redraws the
 * rows, and getView compares each position with it. Rows are built in code once and reused through
 * a holder kept in the view tag.
 */
package com.zentero.qcoinpay.payview.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.resource.ResourceLoader;
import com.zentero.qcoinpay.utils.PayUtils;

public class ChannelAdapter extends BaseAdapter {

    /**
     * Starts at 0, so the first row shows as selected until setSelectedIndex is called; no range
     * check is made.
     */
    private int selectedIndex;
    private Activity context;
    private ResourceLoader resources;
    private String[] items;

    public ChannelAdapter(Activity context, String[] items) {
        this.context = context;
        this.items = items;
        resources = ResourceLoader.getInstance(this.context);
    }

    @Override
    public int getCount() {
        // A null array yields zero rows, so getView is then never asked for an item.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        // Redrawing the list is what makes the icon backgrounds follow the new selection.
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View itemView;
        // A new row is built only when there is no recycled view. It uses 10 dp padding, and the
        // text keeps a right margin equal to the 18.5 dp icon size so long text stops before the
        // right-aligned icon.
        if (convertView == null) {
            // 如果convertView为空，则初始化一个holder
            RelativeLayout layout = new RelativeLayout(this.context);
            int globalPad = PayUtils.dpToPx(this.context, 10);
            layout.setPadding(globalPad, globalPad, globalPad, globalPad);
            int iconSize = PayUtils.dpToPx(this.context, 18.5f);
            TextView mAppName = new TextView(this.context);
            mAppName.setTextColor(0xFF333333);
            mAppName.setSingleLine();
            mAppName.setTextSize(14);
            RelativeLayout.LayoutParams mParamsName = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mParamsName.rightMargin = iconSize;
            mParamsName.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layout.addView(mAppName, mParamsName);
            ImageView mAppIcon = new ImageView(this.context);
            mAppIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams mParamsIcon = new RelativeLayout.LayoutParams(iconSize, iconSize);
            mParamsIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            mParamsIcon.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layout.addView(mAppIcon, mParamsIcon);

            itemView = layout;

            holder = new ViewHolder();
            holder.label = mAppName;
            holder.icon = mAppIcon;
            // Storing the holder in the tag lets recycled rows reach their label and icon without
            // rebuilding them.
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        }

        // Both branches set a background every time, because a recycled row may still show the
        // state of the position it last displayed.
        if (position == selectedIndex) {
            resources.setBackgroundRes(holder.icon, 1073741838);
        } else {
            resources.setBackgroundRes(holder.icon, 1073741837);
        }
        holder.label.setText(items[position]);

        return itemView;
    }

    // ViewHolder 方式，优化listView的速度
    private class ViewHolder {
        public ImageView icon;
        public TextView label;
    }

}
