/*
 * Builds a chat window with a vertical column of six tabs on the right and six stacked pages on
 * the left, where selecting a tab shows one page and hides the rest. The tabs array, the pages
 * array and the tab tags share the indices 0 to 5, and selectTab keeps them in step, firing onShow
 * or onHide only when a tab's selected state changes. The layout registers itself as the
 * RoomManager's listener, so room callbacks drive updateState, which either shows a loading
 * overlay or runs initialize once the manager is ready. The static selectedTab and loaded fields
 * outlive any single instance, so a new layout reopens on the last tab and skips the first-load
 * page refresh.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.chatui.ChatRoomPopup;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.RoomInfo;
import com.taldelor.qihoo.net.AudioPlayer;
import com.taldelor.qihoo.net.RecordStore;
import com.taldelor.qihoo.net.ResultCallback;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.ui.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each page and the title bar receive this layout in their constructors, and the room manager
 * calls back into it through ResultCallback.
 */
public class ChatRoomLayout extends RelativeLayout implements ChatStyle, ResultCallback {

    /**
     * Static, so the last selected tab survives when the layout is rebuilt; the constructor and
     * initialize both reopen on it.
     */
    public static int selectedTab = 0;
    public static Object sharedInstance = null;
    private ResourceLoader resources = new ResourceLoader();
    private Tab worldTab;
    private Tab officeTab;
    private Tab historyTab;
    private Tab myRoomTab;
    private Tab settingTab;
    private Tab[] tabs;
    /**
     * Static flag set at the end of initialize; once true, later initialize calls skip refreshing
     * every page.
     */
    public static boolean loaded = false;
    private RelativeLayout rightPanel;
    private Face face;
    
    /**
     * Elements are cast to Title; clearTitles and the focus helpers iterate them, and getTitles
     * and setTitles expose the list.
     */
    private List titles = new ArrayList();
    /**
     * Elements are cast to Chat; activateFocusedChat and hasFocusedChat scan them, and
     * getChatsList exposes the list.
     */
    private List chats = new ArrayList();
    /**
     * Indexed like tabs and the tab tags: 0 world, 1 private, 2 office, 3 history, 4 my room, 5
     * setting.
     */
    ViewGroup[] pages = new ViewGroup[6];
    Tab privateTab;
    TempTitle titleBar;
    private Loading loadingView;
    RoomManager roomController;
    RecordStore recordStore = new RecordStore();
    private LoadMessageTask loadTask;
    private MyRoom myRoomPage;
	private History historyPage;
	private Private privatePage;
	private Office officePage;
	private Setting settingPage;
    /**
     * Read only by onMeasure in landscape; width and height stay 0 until setWidth and setHeight
     * are called.
     */
    private int width;
    private int height;
    private ChatRoomPopup container;

    public ChatRoomLayout(Context context, RoomManager manager, ChatRoomPopup popup) {
        super(context);
        this.roomController = manager;
        this.container = popup;
        
        titleBar = new TempTitle(getContext(), this, roomController, this);
        titleBar.hide();
        
        rightPanel = new RelativeLayout(getContext());
        rightPanel.setId(ViewHelper.nextId());

        // The tab column is 70dp wide; onMeasure subtracts 80dp, which is this width plus the 5dp
        // padding set on each side at the end of the constructor.
        LayoutParams toolParams = new LayoutParams(DensityUtil.dp2px(70), LayoutParams.FILL_PARENT);
        
        toolParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.FILL_PARENT);
        toolParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(rightPanel, toolParams);

        NinePatchDrawable panelDrawable = (NinePatchDrawable) resources.loadDrawable(getContext(), "bg_float_tab.9.png");
        ViewHelper.setBackgroundCompat(getContext(), rightPanel, panelDrawable);
        Rect paddings = new Rect();
        // The panel takes the nine-patch's own padding so the tabs sit inside the drawn frame; the
        // content area below does the same.
        panelDrawable.getPadding(paddings);
        rightPanel.setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);


        RelativeLayout content = new RelativeLayout(getContext());
        content.setId(ViewHelper.nextId());
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Content fills the space left of the tab column.
        params.addRule(RelativeLayout.LEFT_OF, rightPanel.getId());
        addView(content, params);
        
        panelDrawable = (NinePatchDrawable) resources.loadDrawable(getContext(), "bg_float_content.9.png");
        ViewHelper.setBackgroundCompat(getContext(), content, panelDrawable);
        paddings = new Rect();
        panelDrawable.getPadding(paddings);
        content.setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);
        
        LayoutParams paramsTemp = new LayoutParams(-1, -1);
        
        // A second full-size layer, also left of the tab column, holds only the title bar; it is
        // added after content, so it draws over the pages.
        RelativeLayout right = new RelativeLayout(getContext());
        right.setId(ViewHelper.nextId());
        LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params2.addRule(RelativeLayout.LEFT_OF, rightPanel.getId());
        addView(right, params2);
        
        RelativeLayout pageContainer = new RelativeLayout(getContext());
        content.addView(pageContainer, paramsTemp);

        RelativeLayout titleContainer = new RelativeLayout(getContext());
        right.addView(titleContainer,new RelativeLayout.LayoutParams(-1,-1));
        titleContainer.addView(titleBar, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        LinearLayout tabMenu = new LinearLayout(getContext());
        tabMenu.setOrientation(LinearLayout.VERTICAL);
        
        LayoutParams listParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        rightPanel.addView(tabMenu, listParams1);

        tabMenu.setGravity(Gravity.CENTER_HORIZONTAL);
        tabMenu.setPadding(0, DensityUtil.dp2px(5), 0, DensityUtil.dp2px(5));
        
        
        // Every tab gets weight 1, so the six tabs split the column height equally.
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(70), LayoutParams.FILL_PARENT, 1);

        worldTab = new Tab(getContext());
        // Tags 0 to 5 match each tab's slot in tabs and pages.
        worldTab.setTag(0);
        worldTab.setText("世界频道");
        styleTab(worldTab);
        tabMenu.addView(worldTab, tabParams);

        privateTab = new Tab(getContext());
        privateTab.setTag(1);
        privateTab.setText("私聊频道");
        styleTab(privateTab);
        tabMenu.addView(privateTab, tabParams);

        officeTab = new Tab(getContext());
        officeTab.setTag(2);
        officeTab.setText("官方频道");
        styleTab(officeTab);
        tabMenu.addView(officeTab, tabParams);

        historyTab = new Tab(getContext());
        historyTab.setTag(3);
        historyTab.setText("历史频道");
        styleTab(historyTab);
        tabMenu.addView(historyTab, tabParams);

        // text of this tab is set by updateMyRoomTab / selectTab
        myRoomTab = new Tab(getContext());
        myRoomTab.setTag(4);
        styleTab(myRoomTab);
        tabMenu.addView(myRoomTab, tabParams);

        settingTab = new Tab(getContext());
        settingTab.setTag(5);
        settingTab.setText("设置");
        styleTab(settingTab);
        tabMenu.addView(settingTab, tabParams);
        
        // Order matches the tags, so tabs[i] belongs to pages[i]; updateTabCounts relies on this
        // when it indexes tabs.
        tabs = new Tab[] {worldTab, privateTab, officeTab, historyTab, myRoomTab, settingTab};

        Context activityContext = getContext();
		settingPage = new Setting(activityContext, titleBar, roomController, this);
        pages[5] = settingPage;

        settingPage.setOrientation(LinearLayout.VERTICAL);
        // All pages are stacked in one container at full size; only the visibility set in
        // selectTab decides which one shows.
        pageContainer.addView(settingPage, -1, -1);


        World worldPage = new World(getContext(), titleBar, roomController, this);
        pages[0] = worldPage;

        worldPage.setOrientation(LinearLayout.VERTICAL);
        pageContainer.addView(worldPage, -1, -1);

        historyPage = new History(getContext(), roomController, this);
        pages[3] = historyPage;

        historyPage.setOrientation(LinearLayout.VERTICAL);
        pageContainer.addView(historyPage, -1, -1);

        titleBar.setHistory(historyPage);
        myRoomPage = new MyRoom(getContext(), roomController, this);
        pages[4] = myRoomPage;

        myRoomPage.setOrientation(LinearLayout.VERTICAL);
        pageContainer.addView(myRoomPage, -1, -1);

        titleBar.setMyRoom(myRoomPage);
        privatePage = new Private(getContext(), this, roomController);
        pages[1] = privatePage;

        privatePage.setOrientation(LinearLayout.VERTICAL);
        pageContainer.addView(privatePage, -1, -1);

        officePage = new Office(getContext(), this, roomController);
        pages[2] = officePage;

        officePage.setOrientation(LinearLayout.VERTICAL);
        pageContainer.addView(officePage, -1, -1);
        
        privatePage.setPrivateTab(privateTab);


        worldTab.setOnClickListener(new RoomTagClickListener(this));
        privateTab.setOnClickListener(new RoomTabClickListener(this));
        officeTab.setOnClickListener(new RoomSwitchClickListener(this));
        historyTab.setOnClickListener(new RoomFilterClickListener(this));
        myRoomTab.setOnClickListener(new RoomSortClickListener(this));
        settingTab.setOnClickListener(new RoomSelectClickListener(this));

        // The first selection must come after all six pages exist, since selectTab touches every
        // entry in pages.
        selectTab(selectedTab);
        // Sets the my-room tab's icon and label from the current user room; it also hides page 4
        // and deselects its tab.
        updateMyRoomTab((PanelListener) pages[4]);
        // If the manager is not ready this shows the loading overlay, and a later onFinished runs
        // updateState again.
        updateState();
        
        // From here room callbacks arrive at this layout; release clears the registration.
        manager.setRoomListener(this);
        setPadding(DensityUtil.dp2px(5), DensityUtil.dp2px(5),DensityUtil.dp2px(5),DensityUtil.dp2px(5));
        
    }

    /**
     * Stops audio and unregisters from the room manager, so the manager no longer calls into a
     * discarded layout.
     */
    public void release() {
        AudioPlayer.getInstance().clearQueue();
        AudioPlayer.getInstance().stopPlaying();
        roomController.setRoomListener(null);
    }

    /**
     * Replaces any existing loading overlay with a fresh full-size one, added last so it covers
     * the tabs and pages.
     */
    public void showLoading() {
        if (loadingView != null) removeView(loadingView);
        loadingView = new Loading(getContext());
        addView(loadingView, -1, -1);
    }
    
    /**
     * Runs once the manager is ready: removes the loading overlay, and on the first load across
     * all instances updates the my-room tab and refreshes the pages from index 5 down to 0. It
     * then posts an unread-count update to the worker and reselects the saved tab, which shows
     * page 4 again if updateMyRoomTab hid it.
     */
    public void initialize() {
        if (loadingView != null) {
            removeView(loadingView);
            loadingView = null;
        }
        if (!loaded) {
            updateMyRoomTab((PanelListener) pages[4]);

            for (int i = pages.length - 1; i >= 0; i--) {
                ((PanelListener) pages[i]).onRefresh();
            }
        }

        QihooChatSdk.getInstance().postToWorker(new UnreadCountUpdater(this));

        selectTab(selectedTab);
        loaded = true;
    }

    private void styleTab(Tab tab) {
        ViewHelper.setBackgroundCompat(getContext(), tab, null);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }
    
    /**
     * Puts the my-room tab in its unselected state: the create icon and 创建频道 label when a user
     * room exists with a null id, otherwise the my-room icon and 我的频道, which is also the case when
     * getUserRoom returns null. In both branches page 4 is hidden, and onHide fires only if the
     * tab was selected, so repeated calls don't hide twice.
     */
    private void updateMyRoomTab(PanelListener page) {
        if (roomController.getUserRoom() != null && roomController.getUserRoom().getId() == null) {
            myRoomTab.setIcon(resources.loadDrawable(getContext(), "tab_create_normal.png"));

            ((View) page).setVisibility(View.GONE);

            if (myRoomTab.isTextSelected()) {
                myRoomTab.setTextSelect(false);
                page.onHide();
            }

            myRoomTab.setText("创建频道");
            
        } else {
            myRoomTab.setIcon(resources.loadDrawable(getContext(), "tab_myroom_normal.png"));

            
            ((View) page).setVisibility(View.GONE);

            if (myRoomTab.isTextSelected()) {
                myRoomTab.setTextSelect(false);
                page.onHide();
            }
            myRoomTab.setText("我的频道");
            
        }

    }
    
    /**
     * Makes index the only visible page: stops audio, cancels title searches, hides any open
     * keyboard, then walks all six slots. The chosen slot gets its selected icon and VISIBLE, the
     * rest their normal icon and GONE; each tab's text-selected state acts as a flag so onShow or
     * onHide fires only on a change. For example selectTab(2) after tab 0 was showing calls onHide
     * on page 0 and onShow on page 2 and nothing else. A null index throws at index.equals.
     */
    public void selectTab(Integer index) {
    	AudioPlayer.getInstance().clearQueue();
    	AudioPlayer.getInstance().stopPlaying();
        clearTitles();
        activateFocusedChat();
        activateFocusedTitle();
        for (int i = 0; i < pages.length; i++) {
            // equals boxes i to an Integer, so the comparison is by value rather than by
            // reference.
            if (index.equals(i)) {
                if (i == 0) {
                    worldTab.setIcon(resources.loadDrawable(getContext(), "tab_world_selected.png"));
                    pages[i].setVisibility(View.VISIBLE);

                    if (!worldTab.isTextSelected()) {
                        worldTab.setTextSelect(true);
                        ((PanelListener) pages[i]).onShow();
                    }
                } else if (i == 1) {
                    privateTab.setIcon(resources.loadDrawable(getContext(), "tab_private_selected.png"));
                    pages[i].setVisibility(View.VISIBLE);

                    if (!privateTab.isTextSelected()) {
                        privateTab.setTextSelect(true);
                        ((PanelListener) pages[i]).onShow();
                    }
                } else if (i == 2) {
                    officeTab.setIcon(resources.loadDrawable(getContext(), "tab_office_selected.png"));
                    pages[i].setVisibility(View.VISIBLE);

                    if (!officeTab.isTextSelected()) {
                        officeTab.setTextSelect(true);
                        ((PanelListener) pages[i]).onShow();
                    }
                } else if (i == 3) {
                    historyTab.setIcon(resources.loadDrawable(getContext(), "tab_history_selected.png"));
                    pages[i].setVisibility(View.VISIBLE);

                    if (!historyTab.isTextSelected()) {
                        historyTab.setTextSelect(true);
                        ((PanelListener) pages[i]).onShow();
                    }
                } else if (i == 4) {
                	// Slot 4 picks the create or my-room icon and label with the same user-room
                	// test as updateMyRoomTab.
                	PanelListener page = (PanelListener)pages[i];
                	
                    if (roomController.getUserRoom() != null && roomController.getUserRoom().getId() == null) {
                        myRoomTab.setIcon(resources.loadDrawable(getContext(), "tab_create_selected.png"));

                        ((View) page).setVisibility(View.VISIBLE);


                        myRoomTab.setText("创建频道");
                        if (!myRoomTab.isTextSelected()) {
                            myRoomTab.setTextSelect(true);
                            page.onShow();
                        }

                    } else {
                        myRoomTab.setIcon(resources.loadDrawable(getContext(), "tab_myroom_selected.png"));

                        ((View) page).setVisibility(View.VISIBLE);


                        myRoomTab.setText("我的频道");
                        if (!myRoomTab.isTextSelected()) {
                            myRoomTab.setTextSelect(true);
                            page.onShow();
                        }
                    }
                } else if (i == 5) {
                    settingTab.setIcon(resources.loadDrawable(getContext(), "tab_setting_selected.png"));
                    pages[i].setVisibility(View.VISIBLE);

                    if (!settingTab.isTextSelected()) {
                        settingTab.setTextSelect(true);
                        ((PanelListener) pages[i]).onShow();
                    }
                }
            } else {
                if (i == 0) {
                    worldTab.setIcon(resources.loadDrawable(getContext(), "tab_world_normal.png"));
                    pages[i].setVisibility(View.GONE);

                    if (worldTab.isTextSelected()) {
                        worldTab.setTextSelect(false);
                        ((PanelListener) pages[i]).onHide();
                    }
                } else if (i == 1) {
                    privateTab.setIcon(resources.loadDrawable(getContext(), "tab_private_normal.png"));
                    pages[i].setVisibility(View.GONE);

                    if (privateTab.isTextSelected()) {
                        privateTab.setTextSelect(false);
                        ((PanelListener) pages[i]).onHide();
                    }
                } else if (i == 2) {
                    officeTab.setIcon(resources.loadDrawable(getContext(), "tab_office_normal.png"));
                    pages[i].setVisibility(View.GONE);

                    if (officeTab.isTextSelected()) {
                        officeTab.setTextSelect(false);
                        ((PanelListener) pages[i]).onHide();
                    }
                } else if (i == 3) {
                    historyTab.setIcon(resources.loadDrawable(getContext(), "tab_history_normal.png"));
                    pages[i].setVisibility(View.GONE);
                    if (historyTab.isTextSelected()) {
                        historyTab.setTextSelect(false);
                        ((PanelListener) pages[i]).onHide();
                    }
                } else if (i == 4) {
                    // An unselected slot 4 goes through updateMyRoomTab, which hides the page and
                    // sets the normal icon and label.
                    updateMyRoomTab((PanelListener) pages[i]);
                } else if (i == 5) {
                    settingTab.setIcon(resources.loadDrawable(getContext(), "tab_setting_normal.png"));
                    pages[i].setVisibility(View.GONE);
                    if (settingTab.isTextSelected()) {
                        settingTab.setTextSelect(false);
                        ((PanelListener) pages[i]).onHide();
                    }
                }
            }
        }

        // Stored only after the loop; updateTabCounts then compares it with the current room's tab
        // index.
        selectedTab = index;

        titleBar.hide();
        updateTabCounts();
    }
    
    @Override
    public void onStop() {
        // GroupRefreshRunnable is posted to the main thread.
        QihooChatSdk.getInstance().postToMain(new GroupRefreshRunnable(this));
    }

    @Override
    public void onFinished(boolean ok, String method, RoomInfo result, RoomInfo newRoom) {
        updateState();
    }

    private void updateState() {
        if (roomController.isReady()) {
            initialize();
        } else {
            showLoading();
        }
    }
    
    public TempTitle getTitleBar() {
    	return titleBar;
    }
    
    public void setSearchResult(TempTitle temptitle) {
    	titleBar = temptitle;
    }
    
    public MyRoom getMyRoom() {
    	return myRoomPage;
    }
    
    public History getHistory() {
    	return historyPage;
    }
    
    public Private getPrivate() {
    	return privatePage;
    }

    public void refreshPrivate() {
    	privatePage.onRefresh();
    }
    
    public Office getOffice() {
    	return officePage;
    }
    
    @Override
    public void onProgress(ChatMessage message, int progress) {
        // The progress and message are handed to UnreadRefreshRunnable on the worker.
        QihooChatSdk.getInstance().postToWorker(new UnreadRefreshRunnable(this, progress, message));
    }

    /** Shows or clears the unread marker on the tab of the current room. */
    public void updateTabCounts() {
        // The current room's getMemberCount() value is used here as an index into tabs and is
        // compared with selectedTab. If that room's tab is the one showing, its count is cleared
        // and the unread flag reset; otherwise the tab shows 1 when unread and 0 when not.
        // Example: room index 0, selectedTab 3, unread set, so tabs[0].setCount(1). With no
        // current room, every tab except privateTab is reset to 0.
        if (roomController == null) {
            return;
        }

        if (roomController != null && roomController.isUnread() && roomController.getCurrentRoom() != null && roomController.getCurrentRoom().getMemberCount().equals(selectedTab)) {
            tabs[roomController.getCurrentRoom().getMemberCount()].setCount(0);
            roomController.setUnread(false);
            return;
        }

        if (roomController.getCurrentRoom() != null && roomController.isUnread()) {

        	tabs[roomController.getCurrentRoom().getMemberCount()].setCount(1);

            roomController.setUnread(true);
        } else if (roomController.getCurrentRoom() != null && !roomController.isUnread()) {
        	tabs[roomController.getCurrentRoom().getMemberCount()].setCount(0);

            roomController.setUnread(false);

        } else {
            for (Tab tab : tabs) {

                if (tab != privateTab) {

                    roomController.setUnread(false);

                    tab.setCount(0);
                }
            }
        }
    }
    
    /**
     * Returning true consumes every touch that reaches the layout itself, so it does not pass on
     * to the parent or to views behind the window.
     */
    @Override
    public boolean onTouchEvent(MotionEvent main) {
    	return true;
    }

    /**
     * Cancels a load still running, then starts a new LoadMessageTask with totalSize as its
     * argument, so loadTask always holds the latest one.
     */
    public void startLoad(String totalSize) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new LoadMessageTask(this);
        loadTask.execute(totalSize);
    }
    
    public List getTitles() {
    	return titles;
    }
    
    public void setTitles(List title) {
    	titles = title;
    }
    
    /**
     * Also cancels the pending load, then hides each TempTitle and clears the search of every
     * other title; selectTab calls this before switching pages.
     */
    public void clearTitles() {
    	if (loadTask != null) {
            loadTask.cancel(true);
        }

        for (Title searchTitle : (List<Title>)titles) {
        	if (searchTitle instanceof TempTitle) {
        		((TempTitle)searchTitle).hide();
        	} else {
        		searchTitle.clearSearch();
        	}
        }
    }

    /**
     * Each call replaces the previous smiley overlay with a new one bound to input; added last at
     * full size, it sits above the tabs and pages and receives the touches around its grid.
     */
    public void showFace(EditText input) {
    	if (face != null) {
    		removeView(face);
    	}
    	
    	face = new Face(getContext(), this, input);
    	face.setId(ViewHelper.nextId());
    	addView(face, -1, -1);
    	face.show();
    }
    
    /**
     * The face field keeps the removed view; showFace removes it again before adding a new one.
     */
    public void hideFace() {
    	if (face != null) {
    		face.hide();
    		removeView(face);
    	}
    }

	@Override
	public void onDuration(Long duration) {
		// The duration is forwarded to the history page as onChatRemoved.
		historyPage.onChatRemoved(duration);
	}
	
	  /**
	   * Portrait uses normal measuring. In landscape the layout takes exactly width by height and
	   * remeasures every child except rightPanel 80dp narrower and 10dp shorter, which are the tab
	   * column plus side padding and the top and bottom padding. With a search field focused the
	   * child gets those exact sizes from width and height; otherwise sizes and modes come from
	   * the incoming specs. Example: width 800px at density 2 gives a 640px child.
	   */
	  @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        
	        if(!container.isLandscape()) {
	        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
	        }
	        
	        // in landscape the layout takes the fixed size given by setWidth / setHeight
	        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	        
	        // Pins the measured size after super has measured the children; the loop below then
	        // overrides their sizes.
	        setMeasuredDimension(width, height);
	        
	        
	        
	        for (int i = 0 ; i < this.getChildCount(); i++) {
	            View child = getChildAt(i);
	            
				if (child != rightPanel) {
					int contentwidthSize = MeasureSpec.getSize(widthMeasureSpec) - DensityUtil.dp2px(80);
					int contentwidthMode = MeasureSpec.getMode(widthMeasureSpec);

					int contentheightSize = MeasureSpec.getSize(heightMeasureSpec) - DensityUtil.dp2px(10);
					int contentheightMode = MeasureSpec.getMode(heightMeasureSpec);

					if (hasFocusedTitle()) {
					    child.measure(MeasureSpec.makeMeasureSpec(width - DensityUtil.dp2px(80), MeasureSpec.EXACTLY), 
					            MeasureSpec.makeMeasureSpec(height - DensityUtil.dp2px(10), MeasureSpec.EXACTLY));
					} else {
					    child.measure(MeasureSpec.makeMeasureSpec(contentwidthSize, contentwidthMode), 
					            MeasureSpec.makeMeasureSpec(contentheightSize, contentheightMode));
					}
				}
	        }
	    }
	
	/**
	 * Hides the keyboard of the first title whose search field has focus; the loop stops there, so
	 * at most one is hidden.
	 */
	public void activateFocusedTitle() {
		for (Title title : (List<Title>)titles) {
			if (title.getSearchInput().isFocused()) {
				title.hideKeyboard();
				break;
			}
		}
	}
	
	/**
	 * Same as activateFocusedTitle, for the chat input fields.
	 */
	public void activateFocusedChat() {
		for (Chat chat : (List<Chat>)chats) {
			if (chat.getInputField().isFocused()) {
				chat.hideKeyboard();
				break;
			}
		}
	}
	
	/**
	 * True when any title's search field has focus; onMeasure uses it to choose exact child sizes.
	 */
	public boolean hasFocusedTitle() {
		for (Title title : (List<Title>)titles) {
			if (title.getSearchInput().isFocused()) {
					return true;
			}
		}
		return false;
	}
	
	/**
	 * True when any chat input field has focus.
	 */
	public boolean hasFocusedChat() {
		for (Chat chat : (List<Chat>)chats) {
			if (chat.getInputField().isFocused()) {
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Takes effect on the next landscape measure pass, together with setHeight.
	 */
	public void setWidth(int mWidth) {
        width = mWidth;
    }
    
    public void setHeight(int mHeight) {
        height = mHeight;
    }

	public List getChatsList() {
		return chats;
	}

	public ChatRoomPopup getContainer() {
		return container;
	}

	public void setContainer(ChatRoomPopup container) {
		this.container = container;
	}

	public RelativeLayout getRightPanel() {
		return rightPanel;
	}

	/**
	 * onMeasure skips whichever view this field holds when it remeasures children.
	 */
	public void setRightContent(RelativeLayout mContent) {
		rightPanel = mContent;
	}
}
