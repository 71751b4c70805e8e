/*
 * Supplies int view ids for layouts built in code, each taken from the hash code of a name string
 * and made non-negative by getAbs. String.hashCode is fully specified, so a given name yields the
 * same id wherever and whenever it is computed. Fields named PERSONAL_* are aliases that copy ids
 * computed earlier. They must stay below their sources, because a static initializer cannot refer
 * by simple name to a field declared after it.
 */
package com.qihoo.gamecenter.sdk.suspend.resource;

/**
 * Holds only static int ids, computed once when the class is initialized; nothing is kept per
 * instance.
 */
public class ViewIds {

	/**
	 * 悬浮窗合并视图布局
	 */
	public static int layoutFloating = getAbs("layout_floating".hashCode());
	/**
	 * 基本悬浮窗图标ID
	 */
	public static int baseFloatingLayout = getAbs("base_floating_layout"
			.hashCode());
	/**
	 * 旋转的悬浮窗
	 */
	public static int rotateIconView = getAbs("rotate_icon_view".hashCode());
	/**
	 * 不旋转的悬浮窗
	 */
	public static int baseIconView = getAbs("base_icon_view".hashCode());
	/**
	 * 基本悬浮窗上的红点ID
	 */
	public static int baseRedpointView = getAbs("base_redpoint_view".hashCode());

	/**
	 * Like the five fields above, the menu ids through menuItem5 are not final, so other code may
	 * reassign them after initialization. A reassigned id no longer equals the hash of its name.
	 */
	public static int layoutFloatingMenu = getAbs("layout_floating_menu".hashCode());

	public static int iconListViewMenu = getAbs("icon_list_view_menu".hashCode());

	public static int baseFloatingLayoutMenu = getAbs("base_floating_layout_menu".hashCode());

	public static int moreMenuItem = getAbs("more_menu_item".hashCode());

	/**
	 * The names of menuItem1 to menuItem5 differ only in their last character, which is added
	 * directly into the hash, so "menu_item_1" and "menu_item_2" have raw hashes exactly 1 apart.
	 */
	public static int menuItem1 = getAbs("menu_item_1".hashCode());

	public static int menuItem2 = getAbs("menu_item_2".hashCode());

	public static int menuItem3 = getAbs("menu_item_3".hashCode());

	public static int menuItem4 = getAbs("menu_item_4".hashCode());

	public static int menuItem5 = getAbs("menu_item_5".hashCode());
	/**
	 * floating_item_layout view id
	 */
	public static final int floatingItemLayout = getAbs("floating_item_layout"
			.hashCode());

	/**
	 * image_icon_view view id
	 */
	public static final int imageIconView = getAbs("image_icon_view"
			.hashCode());

	/**
	 * red_point_view view id
	 */
	public static final int redPointView = getAbs("red_point_view".hashCode());

	/**
	 * image_icon_text view id
	 */
	public static final int imageIconText = getAbs("image_icon_text"
			.hashCode());

	public static final int settingLayout = getAbs("setting_layout".hashCode());
	/**
	 * From here on, the hashed strings mostly follow the camel-case field names rather than snake
	 * case. Changing the string changes the id even if the field name stays the same.
	 */
	public static final int closeSettingView = getAbs("closeSettingView"
			.hashCode());

	public static final int settingScrollLayout = getAbs("settingScollLayout"
			.hashCode());

	public static final int hideAllLayout = getAbs("hideAllLayout".hashCode());

	public static final int showRaiderTv = getAbs("showRaiderTv".hashCode());

	public static final int hideTips = getAbs("hideTips".hashCode());

	public static final int showHideAllOn = getAbs("show_hide_all_on".hashCode());

	public static final int showHideAllOff = getAbs("show_hide_all_off".hashCode());

	public static final int settingItemIcon = getAbs("settingItemIcon"
			.hashCode());

	public static final int settingItemText = getAbs("settingItemText"
			.hashCode());

	public static final int settingItemCheckOn = getAbs("setting_item_check_on"
			.hashCode());

	public static final int settingItemCheckOff = getAbs("setting_item_check_off"
			.hashCode());

	/**
	 * String hashing is case-sensitive, so hashing "FrameLayout1" with a capital F gives a
	 * different id than "frameLayout1" would.
	 */
	public static final int frameLayout1 = getAbs("FrameLayout1".hashCode());

	public static final int headImgView = getAbs("headImgView".hashCode());

	/**
	 * Reused below as PERSONAL_LIST, so the two names always hold the same id.
	 */
	public static final int listView1 = getAbs("listView1".hashCode());

	public static final int closeLayout = getAbs("closeLayout".hashCode());

	public static final int closeBg = getAbs("closeBg".hashCode());

	public static final int closeImg = getAbs("closeImg".hashCode());

	public static final int loadingLayout = getAbs("loadingLayout".hashCode());

	public static final int loadingBar = getAbs("loadingBar".hashCode());

	public static final int reloadingLayout = getAbs("reloadingLayout"
			.hashCode());

	public static final int reloadClick = getAbs("reloadClick".hashCode());

	public static final int logoImg = getAbs("logoImg".hashCode());

	public static final int itemTitleTv = getAbs("itemTitleTv".hashCode());

	public static final int itemNiewView = getAbs("itemNiewView".hashCode());

	public static final int itemCommTv = getAbs("itemCommTv".hashCode());

	public static final int itemBtn = getAbs("itemBtn".hashCode());

	public static final int headLayout = getAbs("headLayout".hashCode());

	public static final int headTopLayout = getAbs("headTopLayout".hashCode());

	public static final int headerFrameLayout = getAbs("headerFrameLayout"
			.hashCode());

	public static final int headImgFrameView = getAbs("headImgFrameView"
			.hashCode());

	public static final int unameTv = getAbs("unameTv".hashCode());

	public static final int tipsTv = getAbs("tipsTv".hashCode());

	public static final int nologinFrame = getAbs("nologinFrame".hashCode());

	public static final int nologinImg = getAbs("nologinImg".hashCode());

	/**
	 * Fields built from identical strings share one id. nologinEmptyId, bbsEmptyIdFirst,
	 * bbsEmptyIdSecond, msgtEmptyId, benefitsEmptyId and guidEmptyId all hash the same string, so
	 * all six are equal, and views given them cannot be told apart by id.
	 */
	public static final int nologinEmptyId = getAbs("".hashCode());

	public static final int loginedFrame = getAbs("loginedFrame".hashCode());

	public static final int bbsLayout = getAbs("bbsLayout".hashCode());

	public static final int bbsEmptyIdFirst = getAbs("".hashCode());

	/**
	 * Equal to bbsEmptyIdFirst, since both hash the same string.
	 */
	public static final int bbsEmptyIdSecond = getAbs("".hashCode());

	public static final int giftLayout = getAbs("giftLayout".hashCode());

	public static final int giftImg = getAbs("giftImg".hashCode());

	public static final int giftTv = getAbs("giftTv".hashCode());

	public static final int friendsLayout = getAbs("friendsLayout".hashCode());

	public static final int friendsImg = getAbs("friendsImg".hashCode());

	public static final int friendsTv = getAbs("friendsTv".hashCode());

	public static final int msgLayout = getAbs("msgLayout".hashCode());

	public static final int msgImg = getAbs("msgImg".hashCode());
	public static final int msgRedPointView = getAbs("msgRedPointView".hashCode());

	public static final int msgTv = getAbs("msgTv".hashCode());

	public static final int serviceLayout = getAbs("serviceLayout".hashCode());

	public static final int serviceImg = getAbs("serviceImg".hashCode());

	public static final int serviceRedPointView = getAbs("serviceRedPointView".hashCode());

	/**
	 * Each section's badge view has its own name, and therefore its own id, separate from the
	 * section's layout and icon ids.
	 */
	public static final int paySalePointView = getAbs("paySalePointView".hashCode());

	public static final int giftRedPointView = getAbs("giftRedPointView".hashCode());

	public static final int serviceTv = getAbs("serviceTv".hashCode());

	public static final int waitingLayout = getAbs("waitingLayout".hashCode());

	public static final int waitingImg = getAbs("waitingImg".hashCode());

	public static final int waitingTv = getAbs("waitingTv".hashCode());

	public static final int view01 = getAbs("View01".hashCode());

	public static final int view1 = getAbs("view1".hashCode());

	public static final int fuliTv = getAbs("fuliTv".hashCode());

	public static final int msgtLayout = getAbs("msgtLayout".hashCode());

	public static final int msgtEmptyId = getAbs("".hashCode());

	public static final int msgtRedpoint = getAbs("msgtRedpoint".hashCode());

	public static final int paySaleLayout = getAbs("paySaleLayout".hashCode());

	public static final int paySaleImg = getAbs("paySaleImg".hashCode());

	public static final int paySaleTv = getAbs("paySaleTv".hashCode());

	public static final int goldLayout = getAbs("goldLayout".hashCode());

	public static final int goldImg = getAbs("goldImg".hashCode());

	public static final int goldTv = getAbs("goldTv".hashCode());

	public static final int uLayout = getAbs("uLayout".hashCode());

	public static final int emptyViewOfBenefits = getAbs("emptyViewOfBenefits".hashCode());

	public static final int benefitsEmptyId = getAbs("".hashCode());

	public static final int gLeftBtn = getAbs("gLeftBtn".hashCode());

	public static final int gRightBtn = getAbs("gRigthBtn".hashCode());

	public static final int guidEmptyId = getAbs("".hashCode());

    public static final int guidDialog = getAbs("guidDialog".hashCode());

    public static final int guidStepDialog = getAbs("guidStepDialog".hashCode());

	public static final int gRootView = getAbs("gRootView".hashCode());

	public static final int gStepBtn = getAbs("gStepBtn".hashCode());

	public static final int msgtView = getAbs("msgtView".hashCode());

	public static final int bbsImg = getAbs("bbsImg".hashCode());

	public static final int bbsTv = getAbs("bbsTv".hashCode());

	public static final int fuliLoginLayout = getAbs("fuliLoginLayout".hashCode());

	/**
	 * 个人中心页面（ActivityPersonalLayout）各视图ID
	 */
	public static final int PERSONAL_CONTENT = frameLayout1;

	/**
	 * Each PERSONAL_* alias holds the same int as its source field, so a lookup by either name
	 * finds the same view. Editing the source's name string changes the alias as well.
	 */
	public static final int PERSONAL_CLOSE = closeLayout;

	public static final int PERSONAL_LIST = listView1;

	public static final int PERSONAL_LOADING = loadingLayout;

	public static final int PERSONAL_LOADING_PROGRESS = loadingBar;

	public static final int PERSONAL_REFRESH = reloadingLayout;

	public static final int PERSONAL_REFRESH_IMAGE = reloadClick;

	public static final int PERSONAL_EMPTY_HINT = emptyViewOfBenefits;

	/**
	 * 福利列表项（PersonalListItemLayout）各视图ID
	 */
	public static final int PERSONAL_ITEM_ICON = logoImg;

	/**
	 * The item aliases copy the list-item ids above, so views built with itemTitleTv and found
	 * with PERSONAL_ITEM_TITLE use one id.
	 */
	public static final int PERSONAL_ITEM_TITLE = itemTitleTv;

	public static final int PERSONAL_ITEM_DESC = itemCommTv;

	public static final int PERSONAL_ITEM_STATUS = itemNiewView;

	/**
	 * Both PERSONAL_ITEM_STATUS and PERSONAL_ITEM_BADGE copy itemNiewView, so they are the same id
	 * and refer to one view.
	 */
	public static final int PERSONAL_ITEM_BADGE = itemNiewView;

	public static final int PERSONAL_ITEM_BUTTON = itemBtn;

	/**
	 * 将字符串哈希值转为非负的视图 ID
	 */
	private static int getAbs(int id) {
		// Negates a negative hash so the id is non-negative: a hash of -5 becomes 5, and 7 stays
		// 7. Two names whose hashes are opposites, such as 5 and -5, end up with the same id.
		return id < 0 ? -id : id;
	}

}
