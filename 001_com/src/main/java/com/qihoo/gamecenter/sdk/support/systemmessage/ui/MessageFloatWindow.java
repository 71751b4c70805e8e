/*
 * A single-line banner that shows a system message's text next to a fixed detail label on a
 * translucent dark background. A caller creates it, supplies the message with setMsg and registers
 * a MessageClickListener. A tap anywhere on the banner passes the current message to that
 * listener.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;

public class MessageFloatWindow extends LinearLayout {
    /**
     * Holds the message last given to setMsg and stays null until then, so a click before setMsg
     * reports a null message.
     */
    private SystemMessage message;
    private TextView messageText;
    private MessageClickListener listener;
    
    public interface MessageClickListener {
        
        void onMessageClick(Context context, SystemMessage message);
    }
    
    public MessageFloatWindow(Context context) {
        super(context);
        initViews();
    }
    
    /**
     * msg must be non-null because its content is read at once; the message is kept for clicks and
     * getMessage.
     */
    public void setMsg(SystemMessage msg) {
        message = msg;
        messageText.setText(msg.content);
    }
    
    public SystemMessage getMessage() {
        return message;
    }
    
    public void setListener(MessageClickListener listener) {
        this.listener = listener;
    }
    
    private void initViews() {
        Context context = getContext();
        
        // ARGB hex, so the 0x99 alpha makes the black background partly see-through.
        this.setBackgroundColor(Color.parseColor("#99000000"));
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setOrientation(HORIZONTAL);
        
        messageText = new TextView(context);
        // Zero width together with weight 1 makes the text take whatever width is left after the
        // detail label, minus its 14 dp and 65 dp margins.
        LayoutParams messageTextParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        messageTextParams.leftMargin = DisplayUtil.dipToPx(context, 14.0f);
        messageTextParams.rightMargin = DisplayUtil.dipToPx(context, 65.0f);
        messageTextParams.weight = 1;
        messageText.setLayoutParams(messageTextParams);
        // Long messages stay on one line and are cut with an ellipsis at the end instead of
        // pushing the detail label aside.
        messageText.setSingleLine(true);
        messageText.setEllipsize(TextUtils.TruncateAt.END);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageText.setTextColor(Color.parseColor("#ffffff"));
        messageText.setIncludeFontPadding(false);
        addView(messageText);
        
        TextView detailText = new TextView(context);
        LayoutParams detailTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        detailTextParams.rightMargin = DisplayUtil.dipToPx(context, 9.0f);
        detailText.setLayoutParams(detailTextParams);
        detailText.setTextColor(Color.parseColor("#ffffff"));
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        detailText.setIncludeFontPadding(false);
        detailText.setText("详情 >>");
        detailText.setSingleLine(true);
        addView(detailText);
        
        // The whole banner is the click target, not just the detail label; with no listener set a
        // tap does nothing.
        setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessageClick(getContext(), message);
                }
            }
        });
    }
}
