/*
 * Builds the outgoing-message row: a time header, the avatar on the right, the name to its left,
 * and a RelativeLayout where the text and voice bubbles both align to the right edge. Send-state
 * views sit to the left of each bubble. Text is white on the right nine-patch, and the voice
 * animation uses the right compound-drawable slot (index 2). No mediaView is created, so
 * setMessage leaves rich-text rows unchanged, and isClickDisabled returning true clears the avatar
 * listener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.api.utils.AsyncImageView;
import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.ui.ViewHelper;
import com.taldelor.qihoo.view.MessageStateView;

public class ChatRightLayout extends ChatLayout {

    public ChatRightLayout(Context context, ResourceLoader resources, Chat chatList, RoomManager roomManager) {
        super(context, resources, chatList, roomManager);
    }

    /**
     * Runs from the ChatLayout constructor once resources and chat are set.
     */
    @Override
    protected void initViews() {
        super.initViews();

        /*
         * 创建 TimeStamp
         */

        timeView = new TextView(getContext());
        timeView.setId(ViewHelper.nextId());
        timeView.setGravity(Gravity.RIGHT);
        timeView.setTextColor(colorTextGray);
        timeView.setTextSize(14);
        // Replaces the RIGHT gravity set two lines up, so the timestamp is centered.
        timeView.setGravity(Gravity.CENTER);

        addView(timeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        /*
         * 创建 Avatar
         */

        avatarView = new AsyncImageView(context);
        avatarView.setId(ViewHelper.nextId());
        avatarView.setBitmap(resources.loadBitmap(getContext(), "default.png"));

        final RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(
                sizeTitleBar, sizeTitleBar);
        // -1 is RelativeLayout.TRUE, which pins the avatar to the parent's right edge.
        avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        avatarParams.addRule(RelativeLayout.BELOW, timeView.getId());
        avatarParams.rightMargin = DensityUtil.dp2px(10);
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
        // The name sits left of the avatar, mirroring the left-side row.
        nameParams.addRule(RelativeLayout.LEFT_OF, avatarView.getId());
        nameParams.addRule(RelativeLayout.BELOW, timeView.getId());
        nameParams.rightMargin = DensityUtil.dp2px(10);

        addView(nameView, nameParams);

        /*
         * 创建组装层：包含 Content, Voice
         */

        RelativeLayout layout = new RelativeLayout(getContext());

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.LEFT_OF, avatarView.getId());
        layoutParams.addRule(RelativeLayout.BELOW, nameView.getId());
        layoutParams.rightMargin = DensityUtil.dp2px(5);
        // The 40dp left margin keeps outgoing bubbles away from the left edge of the row.
        layoutParams.leftMargin = DensityUtil.dp2px(40);
        addView(layout, layoutParams);

        /*
         * 创建 Content
         */

        contentView = new TextView(getContext());
        // Ids on content and voice are required because the state views anchor to them with
        // LEFT_OF and ALIGN_BOTTOM.
        contentView.setId(ViewHelper.nextId());
        contentView.setHorizontallyScrolling(false);
        contentView.setVerticalScrollBarEnabled(false);
        contentView.setGravity(Gravity.CENTER_VERTICAL);

        // The same max width formula as the incoming row: chat width minus twice sizeTitleBar
        // minus 35dp.
        contentView.setMaxWidth(chat.getWidth() - ((sizeTitleBar) << 1) - DensityUtil.dp2px(35));

        contentView.setTextColor(Color.WHITE);

        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        /*
         * 创建 Voice
         */

        voiceView = new TextView(getContext());
        voiceView.setId(ViewHelper.nextId());
        voiceView.setHorizontallyScrolling(false);
        voiceView.setVerticalScrollBarEnabled(false);
        voiceView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        voiceView.setMaxWidth(chat.getWidth() - ((sizeTitleBar) << 1) - DensityUtil.dp2px(35));

        voiceView.setTextColor(Color.WHITE);
        voiceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        final RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Text and voice share the right edge and overlap in place; setMessage makes only one of
        // them visible at a time.
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(contentView, contentParams);

        final RelativeLayout.LayoutParams voiceParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        voiceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(voiceView, voiceParams);

        /*
         * Add message status view
         */
        stateView = new MessageStateView(getContext());
        stateView.setId(ViewHelper.nextId());
        final RelativeLayout.LayoutParams msvParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Puts the indicator between the parent's left edge and the text bubble, level with the
        // bubble's bottom. setMessage shows it only for states other than LOADING and SUCCESS.
        msvParams.addRule(RelativeLayout.LEFT_OF, contentView.getId());
        msvParams.addRule(RelativeLayout.ALIGN_BOTTOM, contentView.getId());
        msvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout.addView(stateView, msvParams);

        voiceStateView = new MessageStateView(getContext());
        voiceStateView.setId(ViewHelper.nextId());
        final RelativeLayout.LayoutParams msvvParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Anchored to the voice bubble in the same way, so voice messages get their own indicator.
        msvvParams.addRule(RelativeLayout.LEFT_OF, voiceView.getId());
        msvvParams.addRule(RelativeLayout.ALIGN_BOTTOM, voiceView.getId());
        msvvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout.addView(voiceStateView, msvvParams);

        reportView = new TextView(getContext());
        reportView.setText("举报");
        reportView.setTextColor(Color.WHITE);
        reportView.setSingleLine();

        resources.loadDrawable(getContext(), "bg_danmu.9.png");

        // Voice starts hidden until setMessage binds a voice message.
        voiceView.setVisibility(View.GONE);

        // The cast requires a NinePatchDrawable for this name. Padding is widened afterwards
        // because setting the background applies the nine-patch's own padding.
        NinePatchDrawable d = (NinePatchDrawable) resources.loadDrawable(context, "bg_chat_text_right.9.png");
        ViewHelper.setBackgroundCompat(getContext(), contentView, d);

        contentView.setPadding(contentView.getPaddingLeft() + DensityUtil.dp2px(5), contentView.getPaddingTop(),
                contentView.getPaddingRight() + DensityUtil.dp2px(5), contentView.getPaddingBottom());

        NinePatchDrawable vd = (NinePatchDrawable) resources.loadDrawable(context, "bg_chat_text_right.9.png");
        ViewHelper.setBackgroundCompat(getContext(), voiceView, vd);

        voiceView.setPadding(voiceView.getPaddingLeft() + DensityUtil.dp2px(5), voiceView.getPaddingTop(),
                voiceView.getPaddingRight() + DensityUtil.dp2px(5), voiceView.getPaddingBottom());

        // The slot (right, index 2) must match the index read in getVoiceAnimation.
        voiceView.setCompoundDrawablesWithIntrinsicBounds(null, null, createVoiceAnimation(), null);
    }

    /**
     * White frames suit the dark outgoing bubble. Three 300 ms frames loop, and a fresh drawable
     * starts on the _3 frame.
     */
    private AnimationDrawable createVoiceAnimation() {
        AnimationDrawable voiceAnimation = new AnimationDrawable();
        voiceAnimation.addFrame(resources.loadDrawable(getContext(), "chat_anim_voice_white_3.png"), 300);
        voiceAnimation.addFrame(resources.loadDrawable(getContext(), "chat_anim_voice_white_1.png"), 300);
        voiceAnimation.addFrame(resources.loadDrawable(getContext(), "chat_anim_voice_white_2.png"), 300);
        voiceAnimation.setOneShot(false);
        return voiceAnimation;
    }

    @Override
    protected AnimationDrawable getVoiceAnimation(TextView voiceView) {
        // Assumes the right slot still holds the AnimationDrawable installed by initViews or
        // refreshVoiceAnimation.
        return (AnimationDrawable) (voiceView.getCompoundDrawables()[2]);
    }

    @Override
    protected void refreshVoiceAnimation() {
        super.refreshVoiceAnimation();
        // Replacing the drawable brings an idle clip back to its first frame.
        voiceView.setCompoundDrawablesWithIntrinsicBounds(null, null, createVoiceAnimation(), null);
    }

    @Override
    protected boolean isClickDisabled() {
        // Outgoing rows disable avatar clicks, so setMessage sets the avatar listener to null.
        return true;
    }

}
