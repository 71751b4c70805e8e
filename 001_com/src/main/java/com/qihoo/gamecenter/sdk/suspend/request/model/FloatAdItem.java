package com.qihoo.gamecenter.sdk.suspend.request.model;

/**
 * One benefit entry of the personal-center response ("benefit" array). The id is also the key of
 * its statistics events and of its claimed flag; "super" marks a highlighted benefit.
 */
public class FloatAdItem {
	private String id;
	private String icon;
	private String title;
	private String content;
	private String url;
	private String type;
	private boolean highlighted;
	private String flag;

	/**
	 * The same value is returned by getBenefitId and getAdKey.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The id under which the claimed state is stored.
	 */
	public String getBenefitId() {
		return id;
	}

	/**
	 * The id as the key of statistics events and of kinds such as "float_coupon_exchangecode".
	 */
	public String getAdKey() {
		return id;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * getIconUrl and getImageUrl both return this one icon field.
	 */
	public String getIconUrl() {
		return icon;
	}

	public String getImageUrl() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the content set through setContent.
	 */
	public String getDescription() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The url is the action the entry opens.
	 */
	public String getAction() {
		// Returns the same value as getUrl.
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Sets highlighted, which the response calls "super".
	 */
	public void setSuper(boolean isSuper) {
		this.highlighted = isSuper;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
