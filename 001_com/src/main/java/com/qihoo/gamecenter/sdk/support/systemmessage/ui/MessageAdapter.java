/*
 * Shows a list of system messages as rows built entirely in code, with at most one row expanded at
 * a time. The adapter keeps two pieces of state: the selected message id and a set of ids read
 * while it is alive. getView merges that set and SystemMessageManager's stored read state into
 * each message's read flag, then styles the row as expanded or collapsed. Tapping a row toggles
 * the selection and reports a newly read message through MessageActionListener. The action link
 * under an expanded row sends either its detail URL or its share data to the same listener.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    
    /**
     * Callbacks fired from row and action-link clicks. onMessageRead fires only the first time a
     * tap reads a message that was neither in the read set nor flagged read.
     */
    public interface MessageActionListener {
        public void onMessageRead(String id);
        public void onDetailClick(String url);
        public void onShareClick(String shareId, String slot);
    }

    private Context context;
    
    /**
     * Raw list whose elements are cast to SystemMessage in getView and markAllAsRead, so any other
     * element type fails with ClassCastException when its row is drawn.
     */
    private List messages = new ArrayList();
    /**
     * Id of the expanded row, or null when none is expanded; each row's id is compared to it with
     * equals.
     */
    private String selectedId;
    /**
     * Ids read while this adapter is alive; getView copies membership into each message's read
     * flag.
     */
    private HashSet readIds = new HashSet();
  
    private MessageActionListener listener;
      
    public MessageAdapter(Context context, MessageActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do so before the list shows the new
     * rows.
     */
    public void addMessages(List msgs) {
        messages.addAll(msgs);
    }

    /**
     * Leaves selectedId and readIds unchanged and does not refresh the list.
     */
    public void clear() {
        messages.clear();
    }

    /**
     * Selecting a message also counts it as read, but no onMessageRead callback fires and the list
     * is not refreshed; passing null adds null to the HashSet.
     */
    public void setSelectedId(String id) {
        this.selectedId = id;
        readIds.add(selectedId);
    }
    
    public String getSelectedId() {
        return selectedId;
    }    
    
    /**
     * Only adds ids to readIds; each message's read flag turns true later, when getView draws its
     * row. For example, with three messages of which one is read, two ids are added and the redraw
     * then greys all three titles.
     */
    public void markAllAsRead() {
        for (Object mObj : messages) {
            SystemMessage sMsg = (SystemMessage) mObj;
            if (!sMsg.read) {
                readIds.add(sMsg.id);
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Returns the adapter's own set, so the caller sees ids added afterwards.
     */
    public HashSet getReadIds() {
        return readIds;
    }
    
    @Override
    public int getCount() {
        return messages.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across addMessages or clear.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // Recycled rows keep the styling of their previous message, which is why both branches
        // below set visibility, colors and background every time.
        if (null == view) {
            holder = new ViewHolder();
            view = createItemView(context);
            holder.bindViews(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String msgId = ((SystemMessage) messages.get(position)).id;
        // The read flag is only ever raised, never reset. The in-memory set is checked first, so
        // the manager is queried only for ids not yet in it.
        if (readIds.contains(msgId)) {
            ((SystemMessage) messages.get(position)).read = true;
        } else if (SystemMessageManager.getInstance(context).isMsgReaded(msgId)) {
            ((SystemMessage) messages.get(position)).read = true;
        }
        boolean read = ((SystemMessage) messages.get(position)).read;
        
        // The selected row gets highlight colors, a visible hint and, when available, the action
        // link.
        if (msgId.equals(selectedId)) {
            holder.titleView.setTextColor(0xFFEA6400);
            holder.timeView.setTextColor(0xFFFF6C00);
            holder.hintView.setVisibility(View.VISIBLE);
            
            // A detail URL takes precedence over a share_id extra; when both are empty the link is
            // hidden.
            if (!TextUtils.isEmpty(((SystemMessage) messages.get(position)).detailUrl)) {
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(Html.fromHtml("<u>查看详情</u>"));
            } else if (!TextUtils.isEmpty(((SystemMessage) messages.get(position)).getExtra("share_id"))){
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(Html.fromHtml("<u>立即分享</u>"));
            } else {
                holder.actionView.setVisibility(View.GONE);
            }
            holder.hintView.setText(((SystemMessage) messages.get(position)).hint);

            // Alpha 0x19 gives a faint translucent tint behind the expanded row.
            holder.containerView.setBackgroundColor(0x19FF6C00);
        } else {
            holder.timeView.setTextColor(0xFFCCCCCC);
            // Collapsed rows show read state only through the title color: lighter for read,
            // darker for unread.
            if (read) {
                holder.titleView.setTextColor(0xFF999999);
            } else {
                holder.titleView.setTextColor(0xFF333333);
            }
            holder.hintView.setVisibility(View.GONE);

            holder.actionView.setVisibility(View.GONE);
            
            // Fully transparent color clears any tint left on a recycled row.
            holder.containerView.setBackgroundColor(0x00000000);
        }

        holder.titleView.setText(((SystemMessage) messages.get(position)).title);
        holder.timeView.setText(((SystemMessage) messages.get(position)).time);
        
        // A new listener is attached on every bind and captures this position. It follows the same
        // detail-before-share order as the label chosen above.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View view) {
                SystemMessage msg = (SystemMessage) messages.get(position);
                if (!TextUtils.isEmpty(msg.detailUrl)) {
                    if (null != listener) {
                        listener.onDetailClick(msg.detailUrl);
                    }
                    // The stat event is logged even when no listener is set.
                    QHStatDo.event(context, "360sdk_system_message_detail_button_click", null);
                } else if (!TextUtils.isEmpty(msg.getExtra("share_id"))){
                    if (null != listener) {
                        String shareId = msg.getExtra("share_id");
                        String slot    = msg.getExtra("slot");
                        listener.onShareClick(shareId, slot);
                    }   
                    QHStatDo.event(context, "360sdk_system_message_share_button_click", null);
                }
            }
        });

        // A tap on the selected row collapses it; a tap on any other row selects it, so at most
        // one row is expanded.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMessage msg  = (SystemMessage) messages.get(position);
                // Becomes true only when the message was in neither readIds nor its own read flag.
                // Example: the first tap on an unread message fires onMessageRead once, and a
                // second tap only collapses the row.
                boolean isReaded   = false;
                 
                if (!TextUtils.isEmpty(selectedId) && selectedId.equals(msgId)) {
                    selectedId = null;
                } else {
                    selectedId = msgId;
                    
                    if (!readIds.contains(msgId) && !msg.read) {
                        isReaded = true;
                        readIds.add(msgId);
                    }
                    
                    if (!TextUtils.isEmpty(msg.detailUrl)) {
                        // The "show" stat event is logged only on expanding, matching which link
                        // getView will display.
                        QHStatDo.event(context, "360sdk_system_message_detail_button_show", null);
                    } else if (!TextUtils.isEmpty(msg.getExtra("share_id"))) {
                        QHStatDo.event(context, "360sdk_system_message_share_button_show", null);
                    }                
                    
                }                

                // Redraws first so the new selection and title color appear before the listener
                // runs.
                notifyDataSetChanged();
                
                if (isReaded && listener != null) {
                    listener.onMessageRead(msgId);
                }
            }
        });

        return view;
    }

    /**
     * Caches a row's child views so recycled rows skip the lookups.
     */
    private class ViewHolder {
        public TextView     titleView;
        public TextView     hintView;
        public TextView     timeView;
        public LinearLayout containerView;
        public TextView     actionView;

        public void bindViews(View view) {
            // These ids must match the ones set in createItemView, or the lookups return null.
            titleView = (TextView) view.findViewById(1000001);
            hintView = (TextView) view.findViewById(1000002);
            timeView = (TextView) view.findViewById(1000003);
            containerView = (LinearLayout) view.findViewById(1000004);
            actionView = (TextView) view.findViewById(1000005);
        }
    }
    
    /**
     * Builds one row: a vertical container holding a header (title and time), the hint text, the
     * action link and a divider.
     */
    private View createItemView(Context context) {
        LinearLayout containerView = new LinearLayout(context);
        containerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        containerView.setOrientation(LinearLayout.VERTICAL);
        containerView.setId(1000004);
        containerView.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        
        int padding = DisplayUtil.dipToPx(context, 15);
        // Bottom padding is zero so the divider sits at the row's bottom edge.
        containerView.setPadding(padding, padding, padding, 0);
        
        LinearLayout headleLayout = new LinearLayout(context);
        LinearLayout.LayoutParams headlineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headlineParams.bottomMargin = DisplayUtil.dipToPx(context, 10.5f);
        headleLayout.setLayoutParams(headlineParams );
        headleLayout.setOrientation(LinearLayout.HORIZONTAL);
        {
            TextView titleView = new TextView(context);
            titleView.setId(1000001);
            
            // Zero width with weight 1 lets the title take all space the time view leaves, and the
            // end ellipsis cuts long titles.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    DisplayUtil.dipToPx(context, 0),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleParams.weight = 1;
            titleParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            titleView.setLayoutParams(titleParams);
            titleView.setIncludeFontPadding(false);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
                    DisplayUtil.spToPx(this.context, 16));
            titleView.setTextColor(0xFF333333);
            headleLayout.addView(titleView);
            
            TextView timeView = new TextView(context);
            timeView.setId(1000003);
            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            timeParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            timeParams.rightMargin = DisplayUtil.dipToPx(context, 10);
            timeView.setLayoutParams(timeParams);
            timeView.setIncludeFontPadding(false);
            timeView.setSingleLine();
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
                    DisplayUtil.spToPx(this.context, 12));
            timeView.setTextColor(0xFFCCCCCC);
            headleLayout.addView(timeView);
        }
        containerView.addView(headleLayout);
        {            
            LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            
            TextView hintView = new TextView(context);
            hintView.setId(1000002);
            hintView.setLayoutParams(hintParams );
            hintView.setIncludeFontPadding(false);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
                    DisplayUtil.spToPx(this.context, 14));
            hintView.setTextColor(0xFFFF6C00);
            containerView.addView(hintView);
        }
        {
            TextView actionBtn = new TextView(context);
            actionBtn.setId(1000005);
            // Gives the link one translucent grey background among three state drawables; the
            // other two are transparent.
            SkinManager.getInstance(context).setStateBackgroundDrawables(actionBtn, 
                    new ColorDrawable(0), 
                    new ColorDrawable(0x19999999),
                    new ColorDrawable(0));
            LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            actionParams.gravity = Gravity.RIGHT;
            actionParams.rightMargin = DisplayUtil.dipToPx(context, 14);
            actionBtn.setLayoutParams(actionParams);
            
            int actionPaddingH = DisplayUtil.dipToPx(context, 10);
            int actionPaddingV = DisplayUtil.dipToPx(context, 3);
            actionBtn.setPadding(actionPaddingH, actionPaddingV, 
                    actionPaddingH, actionPaddingV);
            actionBtn.setTextColor(0xFFFF6C00);  
            actionBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
                    DisplayUtil.spToPx(context, 12));
            // Placeholder label; getView sets the real label and visibility on every bind.
            actionBtn.setText(Html.fromHtml("<u>查看详情</u>"));
            containerView.addView(actionBtn);
        }

        {
            ImageView splitLine = new ImageView(context);
            LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            splitParams.topMargin = DisplayUtil.dipToPx(context, 4.5f);
            splitLine.setLayoutParams(splitParams);
            splitLine.setScaleType(ImageView.ScaleType.FIT_XY);
            // FIT_XY stretches the single-color drawable across the full width.
            splitLine.setImageDrawable(new ColorDrawable(0xFFE6E6E6));
            containerView.addView(splitLine);
        }
        return containerView;
    }
}
