package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.model.FloatingIconItem;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;

import java.util.List;

/**
 * The second row, opened by the "more" entry: it holds the entries that did not fit in the main
 * menu, at most MAX_SLOTS of them.
 */
public class MoreMenuIconManager extends MenuIconManager {
	/**
	 * Holds at least MAX_SLOTS ids, since the loop in init indexes it with slot values up to
	 * MAX_SLOTS - 1.
	 */
	private static final int[] SLOT_IDS = {ViewIds.menuItem1, ViewIds.menuItem2, ViewIds.menuItem3,
			ViewIds.menuItem4, ViewIds.menuItem5};

	public MoreMenuIconManager(Context context) {
		super(context);
		// This row lies beside the main menu, not over the icon, so that part takes no taps.
		iconArea.setOnClickListener(null);
		iconArea.setClickable(false);
	}

	/**
	 * Shows the entries from the first one the main menu left out (MAX_SLOTS - 1, since "more"
	 * takes a slot there).
	 */
	public void init(FloatingIconManager manager, List items, FloatingIconListener itemListener) {
		this.iconManager = manager;
		// Clearing comes before the early return, so a list that now fits the main menu leaves no
		// stale entries in this row.
		itemRow.removeAllViews();
		itemViews.clear();
		// A list of MAX_SLOTS entries or fewer fits the main menu, so this row stays empty.
		if (null == items || items.size() <= MAX_SLOTS) {
			return;
		}
		int slot = 0;
		// If MAX_SLOTS were 5 and there were 8 items, the main menu would show items 0 to 3 plus
		// "more", and this row items 4 to 7.
		for (int i = MAX_SLOTS - 1; i < items.size() && slot < MAX_SLOTS; i++, slot++) {
			addItem((FloatingIconItem) items.get(i), SLOT_IDS[slot], itemListener);
		}
	}
}
