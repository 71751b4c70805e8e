package com.qihoo.gamecenter.sdk.suspend.request.model;

/**
 * One entry of the float menu: what it shows (title, label, icon resource) and what it opens (the
 * activity in packageName, with extraData as the JSON of its params, which carries the
 * function_code).
 */
public class FloatMenuItemInfo {
	/**
	 * Numeric id of the entry; itemKey is its string key.
	 */
	private int itemId;
	private String itemKey;
	private String title;
	private String label;
	/**
	 * A drawable resource id, not a url.
	 */
	private int iconResId;
	private String activityName;
	/**
	 * packageName holds the activity that opens; ownerPackage is kept apart from it.
	 */
	private String packageName;
	private String ownerPackage;
	/**
	 * JSON text of the params passed to the opened activity, including function_code.
	 */
	private String extraData;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getItemKey() {
		return itemKey;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getOwnerPackage() {
		return ownerPackage;
	}

	public void setOwnerPackage(String ownerPackage) {
		this.ownerPackage = ownerPackage;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
}
