/*
 * A Title variant that hides every base control and instead shows a clickable box below the search
 * input, holding a room's name and id. setTag with a ChatRoom rewrites the box text, hide clears
 * the tag and hides the view, and show only makes the view visible again.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.model.ChatRoom;
import com.taldelor.qihoo.net.ItemStore;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.ui.ViewHelper;

public class TempTitle extends Title {

	protected LinearLayout container;
	protected TextView nameView;
	ChatRoomLayout chatRoom2;
	RoomManager dataStore2;
	MyRoom myRoom;
	History history;
	public TempTitle(Context context, ChatRoomLayout chatRoom2, RoomManager dataStore2,ChatRoomLayout chatRoom) {
		// The Title constructor calls initViews and updateButtons before the lines below run, so
		// those overrides must not read chatRoom2 or dataStore2. It also adds this view to
		// chatRoom's title list.
		super(context,null, dataStore2, chatRoom);
		
		this.chatRoom2 = chatRoom2;
		new ItemStore();
		this.dataStore2 = dataStore2;
		// Removes the banner background that Title set.
		ViewHelper.setBackgroundCompat(getContext(), this,null);
	}

	@Override
	protected void initViews() {
		super.initViews();
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		// The box is one sizeButton tall and sits below the search input, matched to its left and
		// right edges.
		LayoutParams vlp = new LayoutParams(LayoutParams.MATCH_PARENT,sizeButton);
		vlp.addRule(ALIGN_LEFT,getSearchInput().getId());
		vlp.addRule(ALIGN_RIGHT,getSearchInput().getId());
		vlp.addRule(BELOW,getSearchInput().getId());
		vlp.topMargin = DensityUtil.dp2px(20);
		vlp.rightMargin = DensityUtil.dp2px(20);
		vlp.leftMargin  = DensityUtil.dp2px(24);
		addView(container,vlp);
		Drawable drawable = imageLoader.loadDrawable(getContext(), "edit_search.9.png");
		ViewHelper.setBackgroundCompat(getContext(), container, drawable);
		nameView = new TextView(getContext());
		nameView.setText("示例用户(1000001)");
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		nameView.setTextColor(Color.GRAY);
		nameView.setTextSize(16);
		nameView.setPadding(DensityUtil.dp2px(5), 0, 0, 0);
		container.addView(nameView, -1, -1);
		container.setOnClickListener(new TitleTagClickListener(this));
		
		LayoutParams slp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		slp.addRule(CENTER_HORIZONTAL,RelativeLayout.TRUE);
		// Replacing the input's layout params drops the base centring and margins. The input is
		// left centred horizontally at the top, where it anchors the box below it.
		getSearchInput().setLayoutParams(slp);
	}

	@Override
	protected void updateButtons() {
		// INVISIBLE is used instead of GONE so the title and input still take up space, which
		// keeps the box anchored below the input in place.
		titleView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.GONE);
		profileButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);
		getSearchInput().setVisibility(View.INVISIBLE);
	}

	public void show(){
		setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		if (tag == null) return;
		// A non-null tag must be a ChatRoom or the cast throws. For name Lobby and id 42, the text
		// becomes Lobby(42).
		ChatRoom uinfo = (ChatRoom) tag;
		nameView.setText(uinfo.getName()+"("+uinfo.getRoomId()+")");
	}
	
	public void hide(){
		this.setTag(null);
		setVisibility(View.GONE);
		onHidden();
	}

	public void setHistory(History history){
		this.history = history;
	}
	
	public void onHidden(){
	}

	public void setMyRoom(MyRoom myRoom) {
		this.myRoom = myRoom;
	}
	
}
