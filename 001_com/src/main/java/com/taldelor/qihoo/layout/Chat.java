/*
 * Builds a chat screen entirely in code: a message list above an input bar that switches between a
 * text mode (record, face and send buttons around an edit field) and a hold-to-talk voice mode.
 * The constructor registers the view with its ChatRoomLayout, lays out every child and starts in
 * text mode. setMsgList supplies the shared message list and creates the adapter; until it runs,
 * messages and adapter are null, so sendText and scrollToLatest depend on it having been called.
 * The static helpers take a Chat and work on its package-visible fields, and each listener created
 * in the constructor receives Chat.this.
 */
package com.taldelor.qihoo.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.api.message.ChatTarget;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.TextMessage;
import com.taldelor.api.net.model.MessageType;
import com.taldelor.api.utils.AsyncImageView;
import com.taldelor.api.utils.DensityUtil;
import com.taldelor.api.utils.StringUtil;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.adapter.ChatListAdapter;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.SessionInfo;
import com.taldelor.qihoo.model.UserProfile;
import com.taldelor.qihoo.net.AudioPlayer;
import com.taldelor.qihoo.net.InfoStore;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.ui.ViewHelper;
import com.taldelor.qihoo.view.UVMeter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The unqualified sizeButton, colorTextGray and colorTextDark are not declared here and come
 * through the ChatStyle interface.
 */
public class Chat extends LinearLayout implements ChatStyle{
	RelativeLayout bodyLayout;
	LinearLayout rootLayout;
	ChatRoomLayout roomLayout;
	/**
	 * Raw list set by setMsgList and shared with the adapter and the load-more listener; sendText
	 * appends the sent message to it.
	 */
	List messages;
	Title titleBar;
	RelativeLayout inputBar;
	RelativeLayout volumeLayout;
	ListView messageList;
	TextView holdToTalkView;
	/**
	 * Set outside this class; removeTip takes it off rootLayout and nulls it.
	 */
	AsyncImageView tipView;
	ImageButton recordButton;
	ImageButton keyButton;
	ImageButton faceButton;
	TextView sendButton;
	RoomManager messenger;
	EditText inputField;
	/**
	 * Loads images by asset file name; the same loader is passed to every ChatListAdapter.
	 */
	ResourceLoader drawables = new ResourceLoader();
	/**
	 * Null until setTarget runs; sendText uses it as the recipient of each new TextMessage.
	 */
	ChatTarget target;
	ChatListAdapter adapter;
	
	/**
	 * Receives the profile built in addMessage before the private chat is entered.
	 */
	private InfoStore history = new InfoStore();
	
	/**
	 * The view adds itself to the room layout's chat list first, then builds rootLayout, then
	 * bodyLayout and the input bar, then the list and the bar's children.
	 */
	public Chat(Context context, RoomManager messenger,ChatRoomLayout chatRoomLayout,Title title) {
		super(context);
		titleBar = title;
		roomLayout = chatRoomLayout;
		this.messenger = messenger;
		chatRoomLayout.getChatsList().add(this);
		ViewHelper.setBackgroundCompat(getContext(), Chat.this, drawables.loadDrawable(Chat.this.getContext(), "bg_chat_layout.9.png"));

		rootLayout = new LinearLayout(Chat.this.getContext());
		rootLayout.setOrientation(VERTICAL);
		Chat.this.addView(rootLayout,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		bodyLayout = new RelativeLayout(Chat.this.getContext());
		rootLayout.addView(bodyLayout,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		//input bar
		inputBar = new RelativeLayout(Chat.this.getContext());
		// RelativeLayout rules refer to siblings by id, so every view used as an anchor gets one
		// from ViewHelper.nextId.
		inputBar.setId(ViewHelper.nextId());
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; as the second argument to addRule, -1 is
		// RelativeLayout.TRUE.
		RelativeLayout.LayoutParams xParams = new RelativeLayout.LayoutParams(-1,-2);
		xParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
		bodyLayout.addView(inputBar,xParams);
		inputBar.setPadding(DensityUtil.dp2px(5.0F), DensityUtil.dp2px(5.0F), DensityUtil.dp2px(5.0F), DensityUtil.dp2px(5.0F));
		
		// INVISIBLE rather than GONE, so this full-size child still takes part in measure and
		// layout while drawing nothing.
		View xView = new ChatSizeView(Chat.this,Chat.this.getContext());
		Chat.this.addView(xView,-1,-1);
		xView.setVisibility(INVISIBLE);
		//messages
		messageList = new ListView(Chat.this.getContext());
		messageList.setId(ViewHelper.nextId());
		// Null divider and zero height remove the row separators; the transparent cache hint and
		// selector keep the list background visible while scrolling and on touch.
		messageList.setDivider(null);
		messageList.setDividerHeight(0);
		messageList.setScrollingCacheEnabled(false);
		messageList.setCacheColorHint(Color.TRANSPARENT);
		messageList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		p3.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
		// Pinned between the top of bodyLayout and the input bar, so the bar never covers the last
		// rows.
		p3.addRule(RelativeLayout.ABOVE,inputBar.getId());
		bodyLayout.addView(messageList,p3);
		messageList.setOnTouchListener(new ChatTouchListener(Chat.this));
		messageList.setOnItemLongClickListener(new ChatItemLongClickListener(Chat.this));

		ViewHelper.setBackgroundCompat(Chat.this.getContext(), messageList, drawables.loadDrawable(Chat.this.getContext(), "bg_chat_list.9.png"));
		
		//- bottom row -//
		//- record button -//
		recordButton = new ImageButton(Chat.this.getContext());
		recordButton.setId(ViewHelper.nextId());
		// recordButton and keyButton share the same slot at the left; showInputMode and
		// showVoiceMode keep exactly one of them visible.
		RelativeLayout.LayoutParams p42 = new RelativeLayout.LayoutParams(sizeButton,sizeButton);
		p42.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
		p42.addRule(RelativeLayout.CENTER_VERTICAL,-1);
		inputBar.addView(recordButton,p42);
		recordButton.setImageDrawable(null);
		ViewHelper.setBackgroundCompat(Chat.this.getContext(), recordButton, drawables.loadPressedDrawable(Chat.this.getContext(), "btn_rec_selected.png", "btn_rec_normal.png"));

		keyButton = new ImageButton(Chat.this.getContext());
		keyButton.setId(ViewHelper.nextId());
		RelativeLayout.LayoutParams p43 = new RelativeLayout.LayoutParams(sizeButton,sizeButton);
		p43.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
		p43.addRule(RelativeLayout.CENTER_VERTICAL,-1);
		inputBar.addView(keyButton,p43);
		keyButton.setImageDrawable(null);
		ViewHelper.setBackgroundCompat(Chat.this.getContext(), keyButton, drawables.loadPressedDrawable(Chat.this.getContext(), "btn_key_selected.png", "btn_key_normal.png"));
		recordButton.setOnClickListener(new ChatClickListener(Chat.this));
		keyButton.setOnClickListener(new ChatFooterClickListener(Chat.this));
		
		holdToTalkView = new TextView(Chat.this.getContext());
		holdToTalkView.setId(ViewHelper.nextId());
		RelativeLayout.LayoutParams p44 = new RelativeLayout.LayoutParams(-1,-2);
		// Spans from the key button to the right edge, and the top and bottom alignment gives it
		// the key button's height.
		p44.addRule(RelativeLayout.RIGHT_OF,keyButton.getId());
		p44.addRule(RelativeLayout.CENTER_VERTICAL,-1);
		p44.addRule(RelativeLayout.ALIGN_BOTTOM,keyButton.getId());
		p44.addRule(RelativeLayout.ALIGN_TOP,keyButton.getId());
		p44.leftMargin = p44.rightMargin = DensityUtil.dp2px(5.0F);
		inputBar.addView(holdToTalkView,p44);
		holdToTalkView.setGravity(Gravity.CENTER);
		holdToTalkView.setText("按下开始说话");
		holdToTalkView.setTextColor(Color.BLACK);
		ViewHelper.setBackgroundCompat(Chat.this.getContext(), holdToTalkView, drawables.loadDrawable(Chat.this.getContext(), "btn_rec_chat_normal.9.png"));
		holdToTalkView.setOnTouchListener(new VoiceRecordTouchListener(Chat.this));
		holdToTalkView.setClickable(true);
		
		// facebutton // sendbutton
		sendButton = new TextView(Chat.this.getContext());
		sendButton.setId(ViewHelper.nextId());
		sendButton.setText("发送");
		sendButton.setGravity(Gravity.CENTER);
		sendButton.setTextColor(colorTextGray);
		sendButton.setTextSize(12);
		sendButton.setClickable(true);
		sendButton.setOnClickListener(new ChatPanelClickListener(Chat.this));
		// The send button is about 1.43 times as wide as it is tall; with sizeButton 70 the width
		// is (int)99.96 = 99 px.
		RelativeLayout.LayoutParams p46 = new RelativeLayout.LayoutParams((int)(sizeButton*1.428F),sizeButton);
		p46.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
		p46.addRule(RelativeLayout.CENTER_VERTICAL,-1);
		inputBar.addView(sendButton,p46);
		ViewHelper.setBackgroundCompat(Chat.this.getContext(), sendButton, drawables.loadPressedDrawable(Chat.this.getContext(), "btn_send_selected.png" , "btn_send_normal.png"));
		
		faceButton = new ImageButton(Chat.this.getContext());
		faceButton.setId(ViewHelper.nextId());
		RelativeLayout.LayoutParams p45 = new RelativeLayout.LayoutParams(sizeButton,sizeButton);
		// Placing the face button left of send lets the edit field stretch up to it.
		p45.addRule(RelativeLayout.LEFT_OF, sendButton.getId());
		p45.addRule(RelativeLayout.CENTER_VERTICAL,-1);
		p45.rightMargin = DensityUtil.dp2px(5.0F);
		inputBar.addView(faceButton,p45);
		ViewHelper.setBackgroundCompat(Chat.this.getContext(), faceButton, drawables.loadPressedDrawable(Chat.this.getContext(), "btn_face_selected.png" , "btn_face_normal.png"));
		faceButton.setOnClickListener(new ChatSendClickListener(Chat.this));
		
		inputField = new EditText(Chat.this.getContext());
		ViewHelper.setCursorColor(inputField, Color.BLACK);
		inputField.setId(ViewHelper.nextId());
		// Caps input at 200 characters, whether typed or pasted.
		inputField.setFilters(new InputFilter[]{
    		new InputFilter.LengthFilter(200)
        });
		inputField.setTextColor(colorTextDark);
		inputField.setOnTouchListener(new ChatTouchListener2(Chat.this));
		RelativeLayout.LayoutParams p47 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, sizeButton);
		p47.addRule(RelativeLayout.LEFT_OF,faceButton.getId());
		// Fills the width between recordButton and faceButton; both anchors must already be in
		// inputBar.
		p47.addRule(RelativeLayout.RIGHT_OF,recordButton.getId());
		p47.addRule(RelativeLayout.CENTER_VERTICAL,-1);
		p47.leftMargin = p47.rightMargin =  DensityUtil.dp2px(5.0F);
		inputBar.addView(inputField,p47);
		// NO_EXTRACT_UI keeps the IME from replacing the screen with its full-screen editor in
		// landscape, and ACTION_SEND makes the enter key an action that ChatEditorActionListener
		// receives.
		inputField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_SEND);
		inputField.setSingleLine(true);
		ViewHelper.setBackgroundCompat(Chat.this.getContext(), inputField, drawables.loadDrawable(Chat.this.getContext(), "edit_chat.9.png"));
		inputField.setOnEditorActionListener(new ChatEditorActionListener(Chat.this));
		// Needed because keyButton and holdToTalkView start visible after being added.
		showInputMode();
	}
	
	/**
	 * Hides the soft keyboard through the edit field's window token, then drops focus so the
	 * cursor stops blinking.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) inputField.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputField.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		inputField.clearFocus();
	}
	
	final void showInputMode() {
		keyButton.setVisibility(GONE);
		recordButton.setVisibility(VISIBLE);
		sendButton.setVisibility(VISIBLE);
		faceButton.setVisibility(VISIBLE);
		inputField.setVisibility(VISIBLE);
		holdToTalkView.setVisibility(GONE);
	}
	
	/**
	 * Does nothing until an adapter exists; otherwise picks stacking, refreshes the rows and then
	 * scrolls.
	 */
	public void scrollToLatest(){
		if(adapter==null){
			return;
		}
		if(messageList!=null&&adapter!=null){
			// Compares the visible span with the item count, e.g. first 0, last 9, count 30 gives
			// 9 <= 30, so stacking from the bottom is turned off.
			if(messageList.getLastVisiblePosition()-messageList.getFirstVisiblePosition()<=messageList.getCount()){
				messageList.setStackFromBottom(false);
			}else{
				messageList.setStackFromBottom(true);
			}
			adapter.notifyDataSetChanged();
			// Posted rather than run inline so the scroll happens after the list has processed the
			// data change on a later pass of the message loop.
			messageList.postDelayed(new ChatScrollToBottomRunnable(this),0L);
		}
	}
	
	public void setMsgList(List msgs){
		setMsgList(msgs, true);
	}
	
	/**
	 * Each call builds a new adapter over msgs, replacing any set by setChatAdapter.
	 */
	public void setMsgList(List msgs,boolean scrollToBottom) {
		messages = msgs;
		adapter = new ChatListAdapter(Chat.this.getContext(),msgs,drawables,messenger,Chat.this);
		messageList.setAdapter(adapter);
		// The load-more scroll listener is attached only when the list has at least one message.
		if(msgs.size()==0){
		}else{
			messageList.setOnScrollListener(new ChatLoadMoreScrollListener(Chat.this, msgs));
		}
		if(scrollToBottom)
			scrollToLatest();
		else
			refreshMessages();
		// The newest adapter replaces any earlier one as the AudioPlayer's listener.
		AudioPlayer.getInstance().setListener(adapter);
	}
	
	public void refreshMessages(){
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	public void onClose() {}

	/**
	 * A count of 0 or a TextContent target ends the call; otherwise the room switches to tab 1 and
	 * opens a private chat with a profile built from the arguments.
	 */
	public void addMessage(String qid, String name, String avatar,int count) {
		if(count==0) return;
		if(target instanceof TextContent){
			return;
		}
		roomLayout.selectTab(1);
		UserProfile profile = new UserProfile();
		profile.setQid(qid);
		profile.setAvatar(avatar);
		profile.setNickname(name);
		history.saveInfo(profile);
		roomLayout.getPrivate().enterChat(profile, true);
	}
	
	public void setTarget(ChatTarget target) {
		this.target = target;
	}
	
	/**
	 * Hands the work to QihooChatSdk.postToMain as an AdShowRunnable instead of touching views
	 * inline.
	 */
	public void setAds(final SessionInfo ad) {
		QihooChatSdk.getInstance().postToMain(new AdShowRunnable(this,ad));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public EditText getInputField() {
		return inputField;
	}
	
	/**
	 * Only the field changes; the ListView keeps its current adapter, while scrollToLatest and
	 * refreshMessages notify the one passed here.
	 */
	public void setChatAdapter(ChatListAdapter adapter){
		this.adapter = adapter;
	}
	
	static void removeTip(Chat chat){
		// The null check and reset make repeated calls harmless.
		if(chat.tipView!=null){
			chat.rootLayout.removeView(chat.tipView);
			chat.tipView = null;
		}
	}
	
	// asks whether the sender of the message should be reported
	static void showReportDialog(Chat chat, ChatMessage message){
		// Skips the user's own messages, where sender equals username, and mixed rich-text
		// messages.
		if(!message.getSender().equals(message.getUsername()) && message.getMsgType()!=MessageType.EMT_MIX_RICH_TEXT){
			if(message.getExtraData()!=null){
				// The extra data is decoded and read as JSON; a "level" of 0 suppresses the
				// dialog, while a parse failure is printed and the dialog still shows.
				String extra = StringUtil.decode(message.getExtraData());
				try{
					JSONObject object = new JSONObject(extra);
					if(object.has("level")&&object.getInt("level")==0){
						return;
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			// The positive "取消" (cancel) button has no listener and only dismisses; reporting runs
			// from the negative "确定" (confirm) button through ReportClickListener.
			AlertDialog dialog = new AlertDialog.Builder(chat.getContext()).setPositiveButton("取消", null)
					.setNegativeButton("确定", new ReportClickListener(chat, message))
					.setTitle("是否举报该用户").create();
			// A system-alert window type lets the dialog show from a non-activity context; the
			// platform requires the overlay permission for it.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}
	}
	
	/**
	 * The exact inverse of showInputMode: only the key button and the hold-to-talk bar stay
	 * visible.
	 */
	static void showVoiceMode(Chat chat){
		chat.keyButton.setVisibility(VISIBLE);
		chat.recordButton.setVisibility(GONE);
		chat.sendButton.setVisibility(GONE);
		chat.faceButton.setVisibility(GONE);
		chat.inputField.setVisibility(GONE);
		chat.holdToTalkView.setVisibility(VISIBLE);
	}
	
	static void hideVolumeMeter(Chat chat){
		// Requires a prior showVolumeMeter, since volumeLayout and its first child, the meter,
		// come from there; the source is cleared before the overlay is removed.
		UVMeter meter = (UVMeter)chat.volumeLayout.getChildAt(0);
		meter.setSource(null);
		chat.bodyLayout.removeView(chat.volumeLayout);
	}
	
	static UVMeter showVolumeMeter(Chat chat){
		// Each call creates a fresh overlay and meter, centred in the area above the input bar,
		// and returns the meter so the caller can attach a source.
		chat.volumeLayout = new RelativeLayout(chat.getContext());
		UVMeter meter = new UVMeter(chat.getContext());
		meter.setOrientation(VERTICAL);
		RelativeLayout.LayoutParams meterParams = new RelativeLayout.LayoutParams(-2,-2);
		meterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		chat.volumeLayout.addView(meter,meterParams);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1,-1);
		layoutParams.addRule(RelativeLayout.ABOVE,chat.inputBar.getId());
		chat.bodyLayout.addView(chat.volumeLayout,layoutParams);
		return meter;
	}
	
	static void sendText(Chat chat){
		// Blank or whitespace-only input is ignored and left in the field.
		String text = chat.inputField.getEditableText().toString();
		if(!StringUtil.isBlank(text)){
			// Empty id string, current time in ms, the current target and content tagged with the
			// messenger's user id; the text is set separately.
			TextMessage message = new TextMessage("", System.currentTimeMillis(), chat.target, new TextContent(chat.messenger.getUserId()));
			message.setText(chat.inputField.getEditableText().toString());
			// The value returned by sendMessage is what gets listed; this requires setMsgList to
			// have set messages.
			chat.messages.add(chat.messenger.sendMessage(message));
			chat.scrollToLatest();
			// The field and its tag are cleared only after a message is queued.
			chat.inputField.setText("");
			chat.inputField.setTag(null);
		}
	}
}
