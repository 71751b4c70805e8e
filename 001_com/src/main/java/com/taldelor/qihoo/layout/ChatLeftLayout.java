/*
 * Builds the incoming-message row: a time header on top, the avatar on the left, the name to its
 * right, and below them a vertical column holding media, text and voice bubbles. All three bubbles
 * use the left nine-patch background. The voice animation sits in the left compound-drawable slot,
 * which getVoiceAnimation reads and refreshVoiceAnimation replaces. No state views are created, so
 * setMessage's null checks skip them, and avatar clicks stay enabled.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.api.utils.AsyncImageView;
import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.ui.ViewHelper;
import com.taldelor.qihoo.view.MediaView;

public class ChatLeftLayout extends ChatLayout {

    public ChatLeftLayout(Context context, ResourceLoader resources, Chat chatList, RoomManager roomManager) {
        super(context, resources, chatList, roomManager);
    }

    /**
     * Runs from the ChatLayout constructor, after resources and chat are assigned but before this
     * class's constructor body.
     */
    @Override
    protected void initViews() {
        super.initViews();
        /*
         * 创建 TimeStamp
         */

        timeView = new TextView(getContext());
        // Generated ids let the RelativeLayout rules below reference this view with BELOW and
        // RIGHT_OF.
        timeView.setId(ViewHelper.nextId());
        timeView.setGravity(Gravity.RIGHT);
        timeView.setTextColor(colorTextGray);
        timeView.setTextSize(14);
        // This later call replaces the RIGHT gravity set above, so the timestamp is centered.
        timeView.setGravity(Gravity.CENTER);
        addView(timeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        /*
         * 创建 Avatar
         */

        avatarView = new AsyncImageView(getContext());
        avatarView.setId(ViewHelper.nextId());
        avatarView.setBitmap(resources.loadBitmap(getContext(), "default.png"));

        final RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(
                sizeTitleBar, sizeTitleBar);
        // The -1 anchor is RelativeLayout.TRUE, which is how boolean rules like ALIGN_PARENT_LEFT
        // are switched on.
        avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        avatarParams.addRule(RelativeLayout.BELOW, timeView.getId());
        avatarParams.leftMargin = DensityUtil.dp2px(10);
        avatarParams.topMargin = DensityUtil.dp2px(5);
        addView(avatarView, avatarParams);

        /*
         * 创建 Name
         */

        nameView = new TextView(getContext());
        nameView.setId(ViewHelper.nextId());
        nameView.setGravity(Gravity.TOP | Gravity.RIGHT);
        nameView.setTextColor(colorTextGray);
        nameView.setTextSize(14);

        final RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.RIGHT_OF, avatarView.getId());
        nameParams.addRule(RelativeLayout.BELOW, timeView.getId());
        nameParams.leftMargin = DensityUtil.dp2px(10);
        addView(nameView, nameParams);

        /*
         * 创建组装层：包含 Content, Voice
         */

        LinearLayout layout = new LinearLayout(getContext());
        // Children stack top to bottom in insertion order: media, then text, then voice.
        layout.setOrientation(LinearLayout.VERTICAL);

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The column sits below the name and right of the avatar; the 30dp right margin keeps
        // bubbles off the far edge.
        layoutParams.addRule(RelativeLayout.BELOW, nameView.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, avatarView.getId());
        layoutParams.leftMargin = DensityUtil.dp2px(5);
        layoutParams.rightMargin = DensityUtil.dp2px(30);
        addView(layout, layoutParams);

        /*
         * 创建 Content
         */

        contentView = new TextView(getContext());
        contentView.setHorizontallyScrolling(false);
        contentView.setVerticalScrollBarEnabled(false);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setTextColor(colorTextDark);
        // Max width is chat width minus two avatar sizes minus 35dp. For example, 1080 - 2*120 -
        // 105 (35dp at density 3) = 735 px.
        contentView.setMaxWidth(chat.getWidth() - ((sizeTitleBar) << 1) - DensityUtil.dp2px(35));

        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        /*
         * 创建 Voice
         */

        voiceView = new TextView(getContext());
        // Voice starts hidden; setMessage switches visibility per message type.
        voiceView.setVisibility(View.GONE);
        voiceView.setHorizontallyScrolling(false);
        voiceView.setVerticalScrollBarEnabled(false);
        voiceView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        voiceView.setTextColor(colorTextGray);
        voiceView.setMaxWidth(chat.getWidth() - ((sizeTitleBar) << 1) - DensityUtil.dp2px(35));

        voiceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        mediaView = new MediaView(getContext());
        mediaView.setBackgroundColor(Color.WHITE);
        final RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mediaParams.leftMargin = DensityUtil.dp2px(5);
        mediaParams.bottomMargin = DensityUtil.dp2px(5);
        layout.addView(mediaView, mediaParams);
        layout.addView(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(voiceView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The cast requires loadDrawable to return a NinePatchDrawable for this name. Each bubble
        // gets its own loadDrawable call instead of sharing one instance.
        NinePatchDrawable d = (NinePatchDrawable) resources.loadDrawable(context, "bg_chat_text_left.9.png");
        ViewHelper.setBackgroundCompat(getContext(), contentView, d);

        // Padding is adjusted after the background is set, because setting a nine-patch background
        // applies the drawable's own padding. The extra 5dp is added on top of that.
        contentView.setPadding(contentView.getPaddingLeft() + DensityUtil.dp2px(5), contentView.getPaddingTop(),
                contentView.getPaddingRight() + DensityUtil.dp2px(5), contentView.getPaddingBottom());

        NinePatchDrawable md = (NinePatchDrawable) resources.loadDrawable(context, "bg_chat_text_left.9.png");
        ViewHelper.setBackgroundCompat(getContext(), mediaView, md);

        mediaView.setPadding(mediaView.getPaddingLeft() + DensityUtil.dp2px(5), mediaView.getPaddingTop(),
                mediaView.getPaddingRight() + DensityUtil.dp2px(5), mediaView.getPaddingBottom() + DensityUtil.dp2px(5));

        NinePatchDrawable vd = (NinePatchDrawable) resources.loadDrawable(context, "bg_chat_text_left.9.png");
        ViewHelper.setBackgroundCompat(getContext(), voiceView, vd);

        voiceView.setPadding(voiceView.getPaddingLeft() + DensityUtil.dp2px(5), voiceView.getPaddingTop(),
                voiceView.getPaddingRight() + DensityUtil.dp2px(5), voiceView.getPaddingBottom());

        // The slot (left, index 0) must match the index read in getVoiceAnimation.
        voiceView.setCompoundDrawablesWithIntrinsicBounds(createVoiceAnimation(), null, null, null);
    }

    /**
     * Three 300 ms frames loop for a 900 ms cycle. A fresh drawable that is not started shows its
     * first frame, chat_anim_voice_3.
     */
    private AnimationDrawable createVoiceAnimation() {
        AnimationDrawable voiceAnimation = new AnimationDrawable();
        voiceAnimation.addFrame(resources.loadDrawable(getContext(), "chat_anim_voice_3.png"), 300);
        voiceAnimation.addFrame(resources.loadDrawable(getContext(), "chat_anim_voice_1.png"), 300);
        voiceAnimation.addFrame(resources.loadDrawable(getContext(), "chat_anim_voice_2.png"), 300);
        voiceAnimation.setOneShot(false);
        return voiceAnimation;
    }

    @Override
    protected AnimationDrawable getVoiceAnimation(TextView voiceView) {
        // Assumes the left slot still holds the AnimationDrawable installed by initViews or
        // refreshVoiceAnimation.
        return (AnimationDrawable) (voiceView.getCompoundDrawables()[0]);
    }

    @Override
    protected void refreshVoiceAnimation() {
        super.refreshVoiceAnimation();
        // Installs a new drawable instead of only stopping the old one, so an idle clip goes back
        // to the first frame rather than the frame where it stopped.
        voiceView.setCompoundDrawablesWithIntrinsicBounds(createVoiceAnimation(), null, null, null);
    }

    @Override
    protected boolean isClickDisabled() {
        return false;
    }
}
