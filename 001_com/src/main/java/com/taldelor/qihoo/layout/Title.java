/*
 * A banner with a centred title, optional back, profile and search buttons, and a hidden numeric
 * search field for channel ids. A button is shown only while it has a background: the setXxxBtn
 * methods set or clear the listener and background together, then updateButtons sets visibility
 * from the backgrounds. The constructor adds the banner to chatRoom's title list and calls
 * initViews, which subclasses override and which ends by calling updateButtons. Search input
 * actions go to TitleEditorActionListener, and the search button goes to TitleToggleClickListener.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.ui.ViewHelper;

public class Title extends RelativeLayout implements ChatStyle {
	
	protected TextView titleView;
	protected ImageButton backButton,searchButton,profileButton;
	protected RoomManager dataStore;
	/**
	 * Given by the panels that create the banner; it may be null, since TempTitle itself passes
	 * null.
	 */
	protected TempTitle tempTitle;
	protected ChatRoomLayout chatRoom;
	
	protected ResourceLoader imageLoader = new ResourceLoader();
	EditText searchInput;
	
	public Title(final Context context, TempTitle titleHint, RoomManager dataStore,ChatRoomLayout chatRoom) {
		super(context);
		
		this.dataStore = dataStore;
		this.chatRoom = chatRoom;
		// chatRoom must be non-null; every Title, including subclasses, is added to its list.
		chatRoom.getTitles().add(this);
		this.tempTitle = titleHint;
		ViewHelper.setBackgroundCompat(getContext(), this, imageLoader.loadDrawable(getContext(),"bg_banner.9.png"));
		// initViews runs from the constructor, so an override sees subclass fields before the
		// subclass constructor body has set them.
		initViews();
	}
	
	protected void initViews(){
		LayoutParams mlp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleView = new TextView(getContext());
		titleView.setId(ViewHelper.nextId());
		titleView.setText("世界频道");
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleView.setTextColor(colorTextDark);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10));
		// The title view spans the full width, so its centred text stays centred whichever buttons
		// are laid over it.
		addView(titleView, -1, -2);
		backButton = new ImageButton(getContext());
		ViewHelper.setBackgroundCompat(getContext(), backButton, null);
		// The back button is half as wide as it is tall, sizeSmiley/2 by sizeSmiley, placed 20dp
		// from the left.
		LayoutParams backParams = new LayoutParams(sizeSmiley/2,sizeSmiley);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		backParams.leftMargin = DensityUtil.dp2px(20);
		addView(backButton,backParams);
		//profileButton
		profileButton = new ImageButton(getContext());
		ViewHelper.setBackgroundCompat(getContext(), profileButton, null);
		// The profile button uses the same 20dp left margin as the back button, so the two share
		// the same spot.
		LayoutParams profileParams = new LayoutParams(sizeSmiley,sizeSmiley);
		profileParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		profileParams.leftMargin = DensityUtil.dp2px(20);
		addView(profileButton, profileParams);
		//searchButton
		searchButton = new ImageButton(getContext());
		ViewHelper.setBackgroundCompat(getContext(), searchButton, null);
		LayoutParams searchParams = new LayoutParams(sizeSmiley,sizeSmiley);
		searchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		searchParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		searchParams.rightMargin = DensityUtil.dp2px(20);
		addView(searchButton, searchParams);
		
		searchInput = new EditText(getContext());
		searchInput.setId(ViewHelper.nextId());
		ViewHelper.setCursorColor(searchInput, Color.BLACK);
		ViewHelper.setBackgroundCompat(getContext(), searchInput, imageLoader.loadDrawable(getContext(),"edit_search.9.png"));
		// The field uses a numeric keyboard and is capped at 15 characters by the filter below; a
		// 16th digit is dropped.
		searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		searchInput.setHint("请输入频道ID");
		searchInput.setSingleLine(true);
		LayoutParams slp = new LayoutParams(LayoutParams.MATCH_PARENT,sizeButton);
		slp.leftMargin  = DensityUtil.dp2px(20);
		slp.rightMargin = DensityUtil.dp2px(20);
		slp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		addView(searchInput,slp);
		
		searchInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		searchInput.setTextColor(colorTextDark);
		searchInput.setHintTextColor(Color.GRAY);  
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new TitleEditorActionListener(this));
		// The field starts GONE, and clearSearch returns it to this state.
		searchInput.setVisibility(View.GONE);
		// updateButtons is called last so that overrides run with every button already built.
		updateButtons();
	}

	public void setTitle(String text){
		titleView.setText(text);
	}

	/**
	 * Enabling sets the listener and a pressed-state background. Disabling clears both, and
	 * updateButtons then hides the button because its background is null.
	 */
	public void setBackBtn(boolean enable,OnClickListener onClickListener) {
		if(enable){
			backButton.setOnClickListener(onClickListener);
			ViewHelper.setBackgroundCompat(getContext(), backButton, imageLoader.loadPressedDrawable(getContext(),"btn_back_selected.png","btn_back_normal.png"));
		}else{
			backButton.setOnClickListener(null);
			ViewHelper.setBackgroundCompat(getContext(), backButton, null);
		}
		updateButtons();
	}

	public void setProfileBtn(boolean enable,OnClickListener onClickListener) {
		if(enable){
			profileButton.setOnClickListener(onClickListener);
			ViewHelper.setBackgroundCompat(getContext(), profileButton, imageLoader.loadPressedDrawable(getContext(),"btn_profile_selected.png","btn_profile_normal.png"));
		}else{
			profileButton.setOnClickListener(null);
			ViewHelper.setBackgroundCompat(getContext(), profileButton, null);
		}
		updateButtons();
	}
	
	public void setSearchBtn(boolean enable){
		if(enable){
			// A new toggle listener is created each time the button is enabled.
			searchButton.setOnClickListener(new TitleToggleClickListener(this));
			ViewHelper.setBackgroundCompat(getContext(),searchButton,imageLoader.loadPressedDrawable(getContext(),"btn_search_selected.png","btn_search_normal.png"));
		}else{
			searchButton.setOnClickListener(null);
			ViewHelper.setBackgroundCompat(getContext(), searchButton, null);
		}
		updateButtons();
	}
	
	/**
	 * Empties and hides the search field but leaves the soft keyboard alone; hideKeyboard handles
	 * that.
	 */
	public void clearSearch() {
		searchInput.setText("");
		searchInput.setVisibility(View.GONE);
	}
	
	/**
	 * A button is VISIBLE exactly when it has a background and GONE otherwise; subclasses may
	 * override this rule.
	 */
	protected void updateButtons(){
		if(backButton.getBackground() == null){
			backButton.setVisibility(View.GONE);
		}else{
			backButton.setVisibility(View.VISIBLE);
		}
		if(profileButton.getBackground() == null){
			profileButton.setVisibility(View.GONE);
		}else{
			profileButton.setVisibility(View.VISIBLE);
		}
		if(searchButton.getBackground() == null){
			searchButton.setVisibility(View.GONE);
		}else{
			searchButton.setVisibility(View.VISIBLE);
		}
	}

	public EditText getSearchInput() {
		return searchInput;
	}
	
	/**
	 * Hides the soft keyboard using the search field's window token, then clears the field's
	 * focus.
	 */
	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) searchInput.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		searchInput.clearFocus();
	}
}
