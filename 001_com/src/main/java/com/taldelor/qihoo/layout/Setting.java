/*
 * Builds the settings panel: a titled banner followed by two rows. Each row pairs a label with a
 * checkbox drawn as an image toggle, and a line image follows it. The voice toggle mirrors the
 * store's vibrate flag and the danmu toggle mirrors its sound flag. syncToggles copies both flags
 * from settingsStore whenever the panel is shown or refreshed. User changes go to
 * SettingCheckListener and SettingSwitchListener, and touches on the panel first clear the room
 * layout's titles.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.ui.ViewHelper;

public class Setting extends LinearLayout implements ChatStyle,PanelListener {

	/**
	 * Shared text colour for both row labels.
	 */
	private static int textColor = Color.BLACK;
	private CheckBox voiceToggle;
	private CheckBox danmuToggle;
	private ResourceLoader drawableLoader = new ResourceLoader();
	RoomManager settingsStore;
	/**
	 * Static drawable that both checkboxes use as their button drawable. It replaces the default
	 * check mark, so only the background images show the state.
	 */
	private static ColorDrawable toggleDrawable = new ColorDrawable(android.R.color.transparent);
	private TempTitle tempTitle;
	private ChatRoomLayout chatRoom;
	
	public Setting(Context context,TempTitle tempTitle,RoomManager settingsStore,ChatRoomLayout chatRoom) {
		super(context);
		this.chatRoom = chatRoom;
		this.tempTitle = tempTitle;
		this.settingsStore = settingsStore;
		// Title adds itself to chatRoom's title list in its constructor, so chatRoom must be
		// non-null here.
		Title banner = new Title(getContext(),this.tempTitle,this.settingsStore,this.chatRoom);
		banner.setTitle("设置");
		// -1 and -2 mean MATCH_PARENT and WRAP_CONTENT. Children are added in this order: banner,
		// voice row, line, danmu row, line.
		addView(banner,-1,-2);
		
		RelativeLayout layout = new RelativeLayout(getContext());
		addView(layout,-1,-2);
		ImageView line = new ImageView(getContext());
		Drawable lineDrawable = drawableLoader.loadDrawable(getContext(), "line.png");
		ViewHelper.setBackgroundCompat(getContext(), line, lineDrawable);
		addView(line,-1,-2);
		
		voiceToggle = new CheckBox(getContext());
		voiceToggle.setId(ViewHelper.nextId());
		Drawable enable = drawableLoader.loadSelectedDrawable(getContext(), "toggle_enable.png", "toggle_disable.png");
		ViewHelper.setBackgroundCompat(getContext(), voiceToggle, enable);
		voiceToggle.setButtonDrawable(toggleDrawable);
		voiceToggle.setOnCheckedChangeListener(new SettingCheckListener(this));
		// The toggle is sizeAvatar wide and sizeSmallIcon tall, pinned to the row's right edge.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeAvatar, sizeSmallIcon);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_BOTTOM,voiceToggle.getId());
		params.addRule(RelativeLayout.ALIGN_TOP,voiceToggle.getId());
		layout.addView(voiceToggle,params);
		
		TextView voiceText = new TextView(getContext());
		voiceText.setId(ViewHelper.nextId());
		voiceText.setText("语音自动播放");
		voiceText.setTypeface(Typeface.SANS_SERIF);
		voiceText.setGravity(Gravity.CENTER_VERTICAL);
		voiceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		voiceText.setTextColor(textColor);
		RelativeLayout.LayoutParams tvp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		tvp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		// The label fills the width to the left of the toggle, so long text wraps instead of
		// running under it.
		tvp.addRule(RelativeLayout.LEFT_OF,voiceToggle.getId());
		layout.addView(voiceText,tvp);
		// Row padding is 20dp on the left and 10dp on the other sides, converted to pixels for the
		// current screen density.
		layout.setPadding(DensityUtil.dp2px(20),DensityUtil.dp2px(10), DensityUtil.dp2px(10),DensityUtil.dp2px(10));
		
		RelativeLayout danmuLayout = new RelativeLayout(getContext());
		addView(danmuLayout,-1,-2);
		ImageView line2 = new ImageView(getContext());
		ViewHelper.setBackgroundCompat(getContext(), line2, drawableLoader.loadDrawable(getContext(), "line.png"));
		addView(line2,-1,-2);
		
		danmuToggle = new CheckBox(getContext());
		danmuToggle.setId(ViewHelper.nextId());
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(sizeAvatar, sizeSmallIcon);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		params2.addRule(RelativeLayout.ALIGN_BOTTOM,danmuToggle.getId());
		params2.addRule(RelativeLayout.ALIGN_TOP,danmuToggle.getId());
		// Same size and right-edge placement as the voice toggle.
		danmuLayout.addView(danmuToggle,params2);
		danmuToggle.setButtonDrawable(toggleDrawable);
		ViewHelper.setBackgroundCompat(getContext(), danmuToggle, drawableLoader.loadSelectedDrawable(getContext(), "toggle_enable.png", "toggle_disable.png"));
		danmuToggle.setOnCheckedChangeListener(new SettingSwitchListener(this));
		
		TextView danmuText = new TextView(getContext());
		danmuText.setId(ViewHelper.nextId());
		danmuText.setText("新消息弹幕显示");
		danmuText.setTypeface(Typeface.SANS_SERIF);
		danmuText.setGravity(Gravity.CENTER_VERTICAL);
		danmuText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		danmuText.setTextColor(textColor);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Unlike the voice label, this one gets no ALIGN_PARENT_LEFT rule; RelativeLayout places
		// it at the left by default.
		params4.addRule(RelativeLayout.LEFT_OF, danmuToggle.getId());
		danmuLayout.addView(danmuText,params4);
		danmuLayout.setPadding(DensityUtil.dp2px(20),DensityUtil.dp2px(10), DensityUtil.dp2px(10),DensityUtil.dp2px(10));
	}

	/**
	 * Copies both flags from settingsStore into the checkboxes. setChecked notifies each
	 * checkbox's listener when its state actually changes, so a sync can fire SettingCheckListener
	 * or SettingSwitchListener.
	 */
	public void syncToggles() {
		voiceToggle.setChecked(settingsStore.getVibrateEnabled());
		danmuToggle.setChecked(settingsStore.getSoundEnabled());
	}

	@Override
	public void onShow() {
		syncToggles();
	}

	@Override
	public void onEvent(final ChatMessage payload,int type) {
	}

	@Override
	public void onRefresh() {
		syncToggles();
	}

	/**
	 * Hiding and resetting leave the toggles unchanged; only show and refresh sync them again.
	 */
	@Override
	public void onHide() {
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clears the room layout's titles before normal touch handling; the super result decides
		// whether the touch is consumed.
		chatRoom.clearTitles();
		return super.onTouchEvent(event);
	}

	@Override
	public void onReset() {
		
	}

}
