package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.model;

/**
 * One entry shown by the float menu: its title and label, the icon resource, and the data it
 * opens (a FloatMenuItemInfo). The "more" entry has isMore set and no data.
 */
public class FloatingIconItem {
	public int itemId;
	public String title;
	public String label;
	public int icon;
	/**
	 * Set only on the "more" entry, which opens the second row instead of data.
	 */
	public boolean isMore;
	/**
	 * Null on the "more" entry.
	 */
	public Object data;
}
