/*
 * Panel for the user's own channel, with three bodies stacked under a shared Title: a create form,
 * a Chat view and a manage view holding the id and a disband button. refreshView chooses a body by
 * whether session.getUserRoom() returns a room with an id. When a room exists, refreshView closes
 * the History chat and leaves the Office room before entering the user room and pointing the chat
 * at it. leaveRoom leaves the session room only when it is the user's room. Clicks and touches go
 * to listener classes that are handed this panel.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.api.message.RoomId;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.ChatRoom;
import com.taldelor.qihoo.model.RoomInfo;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.ui.ViewHelper;

public class MyRoom extends LinearLayout
        implements ChatStyle, PanelListener {

    Title title;
    Chat chat;
    private TextView idText;
    private ResourceLoader resources = new ResourceLoader();
    RoomManager session;
    ChatRoomLayout chatRoomLayout;

    private LinearLayout contentLayout;
    LinearLayout manageLayout;

    EditText nameEdit;
    /**
     * Created once and reused each time refreshView shows the profile button.
     */
    private OnClickListener profileClickListener = new RoomProfileClickListener(this);


    public MyRoom(Context context, RoomManager session, ChatRoomLayout chatRoomLayout) {
        super(context);

        this.chatRoomLayout = chatRoomLayout;
        this.session = session;

        title = new Title(getContext(), this.chatRoomLayout.getTitleBar(), this.session, chatRoomLayout);
        title.setTitle("创建频道");
        title.setSearchBtn(true);
        addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        chat = new Chat(getContext(), this.session, this.chatRoomLayout, title);
        addView(chat, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The chat starts hidden and the create form is the visible body until refreshView finds a
        // user room; the constructor also hides manageLayout at its end.
        chat.setVisibility(View.GONE);

        // Create form: a label and name row, a divider, then an area whose complete button sits at
        // its bottom.
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setOnTouchListener(new RoomTouchListener(this));
        addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        contentLayout.addView(relativeLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView titleText = new TextView(getContext());
        titleText.setId(ViewHelper.nextId());
        titleText.setText("频道名称");
        titleText.setTypeface(Typeface.SANS_SERIF);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.setTextColor(colorTextDark);
        // Left padding 20dp, top and bottom 10dp, converted to pixels by DensityUtil.dp2px; the
        // same padding is repeated on each row element so text lines up.
        titleText.setPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10));

        nameEdit = new EditText(getContext());
        // A black cursor and no background let the field blend into the row.
        ViewHelper.setCursorColor(nameEdit, 0xff000000);
        ViewHelper.setBackgroundCompat(getContext(), nameEdit, null);
        nameEdit.setId(ViewHelper.nextId());
        nameEdit.setHint("请输入频道名称");
        nameEdit.setTypeface(Typeface.SANS_SERIF);
        nameEdit.setGravity(Gravity.CENTER_VERTICAL);
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameEdit.setPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10));
        nameEdit.setSingleLine();
        // The length filter caps the name at 10 characters, and input past that is dropped.
        nameEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(10)
        });
        nameEdit.setTextColor(colorTextDark);
        nameEdit.setHintTextColor(Color.GRAY);

        // The edit sits right of the label and stretches to the parent's right edge, with top and
        // bottom aligned to the label so the label sets the row height; -1 is RelativeLayout.TRUE.
        RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        listParam.addRule(RelativeLayout.RIGHT_OF, titleText.getId());
        listParam.addRule(RelativeLayout.ALIGN_BOTTOM, titleText.getId());
        listParam.addRule(RelativeLayout.ALIGN_TOP, titleText.getId());
        relativeLayout.addView(nameEdit, listParam);

        // Adding the label after the edit works because RelativeLayout resolves the rules by id at
        // layout time, and the ids are already assigned.
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        relativeLayout.addView(titleText, titleParam);


        ImageView line = new ImageView(getContext());
        Drawable drawable = resources.loadDrawable(getContext(), "line.png");
        ViewHelper.setBackgroundCompat(getContext(), line, drawable);
        contentLayout.addView(line, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        RelativeLayout buttonLayout = new RelativeLayout(getContext());
        contentLayout.addView(buttonLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        TextView completeButton = new TextView(getContext());
        completeButton.setId(ViewHelper.nextId());
        completeButton.setGravity(Gravity.CENTER);
        completeButton.setText("完成");
        completeButton.setTextColor(0xffffffff);
        // The background switches between the selected and normal nine-patch images by pressed
        // state.
        drawable = resources.loadPressedDrawable(getContext(),"btn_create_selected.9.png", "btn_create_normal.9.png");
        ViewHelper.setBackgroundCompat(getContext(),completeButton,drawable);
        completeButton.setOnClickListener(new CreateRoomClickListener(this));
        // The height comes from sizeButton in ChatStyle, with 5dp margins on all sides;
        // buttonLayout fills the remaining height, so the button lands at the panel's bottom.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, sizeButton);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.bottomMargin = buttonParams.rightMargin = buttonParams.leftMargin = buttonParams.topMargin = DensityUtil.dp2px(5);
        buttonLayout.addView(completeButton, buttonParams);

        ImageView buttonLineView = new ImageView(getContext());
        drawable = resources.loadDrawable(getContext(), "line.png");
        ViewHelper.setBackgroundCompat(getContext(), buttonLineView, drawable);
        RelativeLayout.LayoutParams buttonLineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The divider sits just above the complete button, 5dp clear of it.
        buttonLineParams.addRule(RelativeLayout.ABOVE, completeButton.getId());
        buttonLineParams.bottomMargin = DensityUtil.dp2px(5);
        buttonLayout.addView(buttonLineView, buttonLineParams);


        // Manage view: an id row, a divider, and a disband row with its own divider. It starts
        // hidden, and refreshView hides it in both branches.
        manageLayout = new LinearLayout(getContext());
        manageLayout.setOrientation(LinearLayout.VERTICAL);
        manageLayout.setOnTouchListener(new RoomTouchListener(this));
        addView(manageLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        RelativeLayout idLayout = new RelativeLayout(getContext());
        manageLayout.addView(idLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView roomIdTitle = new TextView(getContext());
        roomIdTitle.setId(ViewHelper.nextId());
        roomIdTitle.setText("频道ID");
        roomIdTitle.setTypeface(Typeface.SANS_SERIF);
        roomIdTitle.setGravity(Gravity.CENTER_VERTICAL);
        roomIdTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        roomIdTitle.setTextColor(colorTextDark);
        roomIdTitle.setPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10));
        RelativeLayout.LayoutParams roomIdTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        roomIdTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        roomIdTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        idLayout.addView(roomIdTitle, roomIdTitleParams);

        idText = new TextView(getContext());
        idText.setId(ViewHelper.nextId());
        idText.setSingleLine();
        idText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(10)
        });
        // Overwritten with the room id when refreshView finds a user room.
        idText.setText("1231231");
        idText.setTypeface(Typeface.SANS_SERIF);
        idText.setGravity(Gravity.CENTER_VERTICAL);
        idText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Shown in the hint color as plain, non-editable text.
        idText.setTextColor(colorHint);
        idText.setPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10));
        listParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        listParam.addRule(RelativeLayout.RIGHT_OF, roomIdTitle.getId());
        listParam.addRule(RelativeLayout.ALIGN_BOTTOM, roomIdTitle.getId());
        listParam.addRule(RelativeLayout.ALIGN_TOP, roomIdTitle.getId());
        idLayout.addView(idText, listParam);

        ImageView topLineView = new ImageView(getContext());
        topLineView.setId(ViewHelper.nextId());
        ViewHelper.setBackgroundCompat(getContext(), topLineView, resources.loadDrawable(getContext(), "line.png"));
        manageLayout.addView(topLineView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout buttonParentLayout = new LinearLayout(getContext());
        buttonParentLayout.setOrientation(LinearLayout.VERTICAL);
        listParam.addRule(RelativeLayout.BELOW, topLineView.getId());
        manageLayout.addView(buttonParentLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView button = new TextView(getContext());
        button.setId(ViewHelper.nextId());
        button.setText("解散频道");
        button.setTypeface(Typeface.SANS_SERIF);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(colorTextDark);
        button.setPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10));
        RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        buttonParam.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParentLayout.addView(button, buttonParam);
        // Disband clicks go to DisbandClickListener, which is handed this panel.
        button.setOnClickListener(new DisbandClickListener(this));
        ImageView buttomButtonLine = new ImageView(getContext());
        ViewHelper.setBackgroundCompat(getContext(), buttomButtonLine, resources.loadDrawable(getContext(), "line.png"));
        buttonParentLayout.addView(buttomButtonLine, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


        manageLayout.setVisibility(View.GONE);
    }

    /**
     * Any update only re-runs refreshView; the passed room is not read.
     */
    public void onRoomUpdate(ChatRoom room) {
        refreshView();
    }

    /**
     * Leaves only when the user room and the session's current room both exist and share an id, so
     * a call while another panel's room is open does nothing; History.openChat and
     * Office.enterRoom call it before entering.
     */
    public void leaveRoom() {
        if (session == null)
            return;

        if (session.getUserRoom() !=null && session.getUserRoom().getId() != null) {

            if (session.getCurrentRoom() != null && session.getCurrentRoom().getId().equals(session.getUserRoom().getId())) {
                session.leaveRoom();
                ChatRoomLayout.sharedInstance = null;
                chatRoomLayout.updateTabCounts();
            }
        }
    }

    /**
     * Each call with a user room closes the History chat, leaves the Office room, then re-enters
     * the user room, so onShow and onRefresh re-enter every time. The id text is built by
     * concatenation, so an id of 1024 shows "1024". Without a room, the create form is shown with
     * no profile or back button.
     */
    public void refreshView() {
        RoomInfo room = session.getUserRoom();
        if (room == null || room.getId() == null) {
            title.setTitle("创建频道");

            title.setProfileBtn(false, null);
            title.setBackBtn(false, null);

            chat.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            manageLayout.setVisibility(View.GONE);
        }
        else {
            if (chat != null)
                chat.setAds(session.getAdvertisement());
            chatRoomLayout.getHistory().closeChat();
            chatRoomLayout.getOffice().leaveRoom();
            // Member count 4 is set on the session's own RoomInfo before entering it.
            room.setMemberCount(4);
            session.enterRoom(room);
            ChatRoomLayout.sharedInstance = room;
            idText.setText(room.getId() + "");

            chat.setTarget(new RoomId(room.getId()));
            chat.setMsgList(session.getCurrentRoomMessageList());

            title.setTitle(room.getName());

            title.setProfileBtn(true, profileClickListener);
            title.setBackBtn(false, null);

            chat.setVisibility(View.VISIBLE);
            manageLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * onShow and onRefresh both rebuild the whole view through refreshView.
     */
    @Override
    public void onShow() {
        refreshView();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onRefresh() {
        refreshView();
    }

    @Override
    public void onEvent(ChatMessage msg, int event) {

        // Event code 1 scrolls to the newest message; other codes are ignored.
        if (event == 1) {
            chat.scrollToLatest();
        }
    }

    @Override
    public void onReset() {
        if (chat != null)
            chat.refreshMessages();
    }
}
