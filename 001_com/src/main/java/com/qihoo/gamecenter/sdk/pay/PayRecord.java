package com.qihoo.gamecenter.sdk.pay;

/**
 * 一条交易记录。金额单位为分，时间为毫秒。
 */
public class PayRecord {
	/** 支付成功的状态 */
	private static final int STATUS_SUCCESS = 1;

	private String id;
	private int status;
	private long createdTime;
	private int successTime;
	private int amount;
	private String payType;
	private String payTypeName;
	private String productName;
	private String statusText;
	private int couponAmount;
	private int qcoinAmount;
	private boolean clicked;

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatusCode() {
		return status;
	}

	public boolean isSuccess() {
		return status == STATUS_SUCCESS;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	/**
	 * 下单时间
	 */
	public long getTime() {
		return createdTime;
	}

	public void setSuccessTime(int successTime) {
		this.successTime = successTime;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getTotalAmount() {
		return amount;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	/**
	 * 显示用的支付方式名称，没有名称时为支付方式代码
	 */
	public String getPayType() {
		return payTypeName == null || payTypeName.length() == 0 ? payType : payTypeName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getTitle() {
		return productName;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getTips() {
		return statusText == null ? "" : statusText;
	}

	public void setCouponAmount(int couponAmount) {
		this.couponAmount = couponAmount;
	}

	public int getCouponAmount() {
		return couponAmount;
	}

	public void setQcoinAmount(int qcoinAmount) {
		this.qcoinAmount = qcoinAmount;
	}

	public int getCoinAmount() {
		return qcoinAmount;
	}

	/**
	 * 用户展开查看过该记录
	 */
	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}
}
