/*
 * Renders one chat message row. setMessage fills in the sender's name and avatar, then shows a
 * text, voice or rich-media body. Subclasses build the actual views in initViews, which the main
 * constructor calls, and supply the voice animation drawable. Sender details come from InfoStore's
 * stored profile for type-0 messages and otherwise from decoded JSON extra data, falling back to
 * the sender id with an empty avatar. Voice rows ask the AudioPlayer singleton for its current
 * item and compare that item's name with the clip path to decide whether the animation runs.
 */
package com.taldelor.qihoo.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.net.http.NameValuePair2;
import com.taldelor.api.net.model.MessageType;
import com.taldelor.api.utils.AsyncImageView;
import com.taldelor.api.utils.DensityUtil;
import com.taldelor.api.utils.FileUtil;
import com.taldelor.api.utils.Logger;
import com.taldelor.api.utils.StringUtil;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.MessageState;
import com.taldelor.qihoo.model.UserProfile;
import com.taldelor.qihoo.net.AudioPlayer;
import com.taldelor.qihoo.net.InfoStore;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.ui.SmileyParser;
import com.taldelor.qihoo.view.MediaView;
import com.taldelor.qihoo.view.MessageStateView;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class ChatLayout extends RelativeLayout implements ChatStyle {
    /**
     * Each row has its own InfoStore, which setMessage uses to look up the sender's stored
     * profile.
     */
    private InfoStore messageResolver = new InfoStore();

    protected Chat chat;
    protected ResourceLoader resources;
    protected Context context;
    protected TextView nameView;
    protected AsyncImageView avatarView;
    protected TextView contentView;
    protected TextView timeView;
    protected ChatMessage message;
    protected TextView reportView;
    protected TextView voiceView;
    protected MessageStateView stateView;
    protected MessageStateView voiceStateView;
    protected MediaView mediaView;
    /**
     * Passed to loadInfo when resolving the sender's profile.
     */
    RoomManager config;

    public ChatLayout(Context context, ResourceLoader resources, Chat chat, RoomManager roomManager) {
        super(context);
        this.context = context;
        this.resources = resources;
        this.chat = chat;
        this.config = roomManager;

        // Gives each row 5dp of space at the bottom.
        setPadding(0, 0, 0, DensityUtil.dp2px(5));
        // Must stay after the field assignments, because subclass initViews reads resources and
        // chat.getWidth().
        initViews();
    }

    /**
     * Neither XML constructor calls initViews, so the view fields stay null and setMessage cannot
     * be used on rows built this way.
     */
    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Hook where subclasses create and assign the view fields; the base version creates nothing.
     */
    protected void initViews() {
    }

    /**
     * Binds a message to this row. lv starts at -1 and changes only when the extra JSON carries
     * "level". userName, avatar and lv are handed to the avatar click listener at the end.
     */
    public void setMessage(ChatMessage msg) {
        int lv = -1;
        String avatar = null;
        this.message = msg;

        // 检测本地信息还有没有保存
        UserProfile profile = messageResolver.loadInfo(msg.getSender(), false, config);

        String userName = null;

        // Uses the stored profile only for type-0 messages; a blank nickname falls back to the
        // qid.
        if (msg.getType() == 0 && profile != null) {
            userName = profile.getNickname();
            if (StringUtil.isBlank(userName)) {
                userName = profile.getQid();
            }
            nameView.setText(userName);
            avatar = profile.getAvatar();

            avatarView.setUrl(avatar);
            // The cache file name is the md5 hex of the avatar URL, so the same URL always maps to
            // the same file in the image dir.
            avatarView.setPath(FileUtil.getImageDir() + "/" + AppConfig.md5Hex(avatar));
            avatarView.load();
        } else {
            try {
                // With no extra data, the row shows the raw sender id and loads an empty avatar.
                if (msg.getExtraData() == null) {
                    nameView.setText(userName = msg.getSender());
                    avatar = "";
                    avatarView.setUrl("");
                    avatarView.setPath("");
                    avatarView.load();
                } else {
                    String ex = StringUtil.decode(msg.getExtraData());
                    JSONObject exJson = new JSONObject(ex);
                    // Only code 1 reads nickname, level and avatar. If the nickname is blank, the
                    // sender id is displayed, but the blank userName is still what the click
                    // listener receives.
                    int code = exJson.getInt("code");
                    if (code == 1) {
                        userName = exJson.getString("nickname");
                        if (StringUtil.isBlank(userName)) {
                            nameView.setText(msg.getSender());
                        } else {
                            nameView.setText(userName);
                        }

                        if (exJson.has("level")) {
                            lv = exJson.getInt("level");
                        }

                        avatar = exJson.getString("avatar");
                        avatarView.setUrl(avatar);
                        avatarView.setPath(FileUtil.getImageDir() + "/" + AppConfig.md5Hex(avatar));
                        avatarView.load();

                    } else {
                        nameView.setText(userName = msg.getSender());
                        avatar = "";
                        avatarView.setUrl("");
                        avatarView.setPath("");

                        avatarView.load();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                nameView.setText(userName = msg.getSender());
                avatar = "";
                avatarView.setUrl("");
                avatarView.setPath("");
                avatarView.load();
            }
        }

        // Only a level of exactly 0 turns the name red; the default -1 and all other levels stay
        // gray.
        if (lv == 0) {
            nameView.setTextColor(Color.RED);
        } else {
            nameView.setTextColor(colorTextGray);
        }

        if (msg.getMsgType() == MessageType.EMT_MIX_TEXT) {
            voiceView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            if (mediaView != null) {
                mediaView.setVisibility(GONE);
            }
            if (voiceStateView != null) {
                voiceStateView.setVisibility(GONE);
            }
            if (stateView != null) {
                // The state indicator is hidden for LOADING and SUCCESS and shown for every other
                // state.
                if (msg.getState() == MessageState.LOADING || msg.getState() == MessageState.SUCCESS) {
                    stateView.setVisibility(GONE);
                } else {
                    stateView.setVisibility(View.VISIBLE);
                }
            }
            // 处理emoji
            contentView.setText(SmileyParser.parseSmileys(context, msg.getTextContent()));

        } else if (msg.getMsgType() == MessageType.EMT_MIX_VOICEFILE_EX) {
            voiceView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            if (stateView != null) {
                stateView.setVisibility(GONE);
            }
            if (voiceStateView != null) {
                if (msg.getState() == MessageState.LOADING || msg.getState() == MessageState.SUCCESS) {
                    voiceStateView.setVisibility(GONE);
                } else {
                    voiceStateView.setVisibility(View.VISIBLE);
                }
            }
            if (mediaView != null) {
                mediaView.setVisibility(GONE);
            }

            // Display duration
            int duration = (int) Math.ceil(msg.getDuration() / 1000F);
            // Duration is rounded up to whole seconds, so 1500 ms becomes ceil(1.5) = 2 and shows
            // as 2'.
            voiceView.setText(duration + "'");

            // Bubble width grows linearly: 50dp plus maxWidth times seconds/60. For example, with
            // chat width 1000 px and sizeTitleBar 100, maxWidth is 600, so a 30 s clip adds 300
            // px. Clips over 60 s add more than maxWidth.
            final float maxWidth = chat.getWidth() - sizeTitleBar * 4;
            voiceView.setWidth((int) (DensityUtil.dp2px(50) + maxWidth * (duration / 60f)));

            String url = msg.getVoiceUrl();
            String path = null;
            // Without a remote URL, the local voice path serves as both url and path; otherwise
            // the path is the md5-named file in the uv dir.
            if (url == null) {
                url = path = msg.getVoicePath();
            } else {
                path = FileUtil.getUvDir() + "/" + AppConfig.md5Hex(url);
            }

            final NameValuePair2 p = AudioPlayer.getInstance().getCurrentItem();
            if (p != null) {
                Logger.writeLog("", "path " + path + ", current " + p.getName() + "  " + p.getValue());
            } else {
                Logger.writeLog("", "path " + path);
            }

            AnimationDrawable animationDrawable = getVoiceAnimation(voiceView);
            // Matching the player's current item name against this path keeps the animation
            // running when a playing clip's row is bound again. Any other row gets a stopped,
            // freshly replaced drawable. This relies on the subclass getVoiceAnimation returning
            // non-null.
            if (p != null && p.getName().equals(path)) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
                refreshVoiceAnimation();
            }

            final String url2 = url;
            final String path2 = path;
            voiceView.setOnClickListener(new FileOpenClickListener(this, url2, path2));

        } else {
            // Rich text is shown only when the subclass created a mediaView. Other message types
            // change no visibility here.
            if (mediaView != null && msg.getMsgType() == MessageType.EMT_MIX_RICH_TEXT) {
                voiceView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                mediaView.setVisibility(View.VISIBLE);

                mediaView.showMedia(msg);
            }
        }
        final String userName2 = userName;
        final String avatar2 = avatar;
        final int lv2 = lv;

        // Clearing the listener makes sure a reused row does not keep a listener from an earlier
        // binding.
        if (isClickDisabled()) {
            avatarView.setOnClickListener(null);
        } else {
            avatarView.setOnClickListener(new MessageClickListener(this, msg, userName2, avatar2, lv2));

        }
    }

    /**
     * Both times are in seconds: the gap is compared with 300 and the value is multiplied by 1000
     * for formatting. With pre = 1000, current 1301 shows the header, while 1300 hides it.
     */
    public void updateTime(long current, long pre) {
        if (current - pre > 5 * 60) {
            timeView.setText(appendDate(current * 1000));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Compares only the day-of-month numbers of now and the message. A difference of 0, 1 or 2
     * picks the today, yesterday or day-before label. Any other difference, such as now on the 1st
     * and the message on the 31st (-30), uses "MM-dd HH:mm".
     */
    @SuppressLint("SimpleDateFormat")
    private String appendDate(long timestamp) {
        String displaytime = null;

        SimpleDateFormat sf = new SimpleDateFormat("dd");
        int nowtime = Integer.parseInt(sf.format(new java.util.Date(System.currentTimeMillis())));
        int msgtime = Integer.parseInt(sf.format(new java.util.Date(timestamp)));

        int delta = nowtime - msgtime;

        switch (delta) {
        case 0:
            displaytime = "今天 " + AppConfig.formatTime(timestamp);
            break;
        case 1:
            displaytime = "昨天 " + AppConfig.formatTime(timestamp);
            break;
        case 2:
            displaytime = "前天 " + AppConfig.formatTime(timestamp);
            break;
        default:
            sf = new SimpleDateFormat("MM-dd HH:mm");
            displaytime = sf.format(new java.util.Date(timestamp));
            break;

        }

        return displaytime;
    }

    /**
     * The base version returns null; subclasses return the drawable they placed on voiceView.
     */
    protected AnimationDrawable getVoiceAnimation(TextView voiceView) {
        return null;
    }

    /**
     * Hook for subclasses to replace the voice drawable so that a stopped clip shows its first
     * frame again.
     */
    protected void refreshVoiceAnimation() {

    }

    protected boolean isClickDisabled() {
        return false;
    }

    // Stops the clip if it is the one playing, otherwise plays it.
    void toggleVoice(String path) {
        NameValuePair2 current = AudioPlayer.getInstance().getCurrentItem();
        if (current != null && current.getName().equals(path)) {
            AudioPlayer.getInstance().stopPlaying();
            AudioPlayer.getInstance().clearQueue();
            getVoiceAnimation(voiceView).stop();
            refreshVoiceAnimation();
            return;
        }
        // Any other clip is stopped and the queue cleared before the new one starts. A null path
        // only resets the animation.
        AudioPlayer.getInstance().stopPlaying();
        AudioPlayer.getInstance().clearQueue();
        AnimationDrawable animationDrawable = getVoiceAnimation(voiceView);
        if (path == null) {
            animationDrawable.stop();
            refreshVoiceAnimation();
            return;
        }
        animationDrawable.start();
        // The path is passed as both arguments. It is the same path that setMessage and the check
        // above compare with the current item's name.
        AudioPlayer.getInstance().play(path, path);
    }
}
