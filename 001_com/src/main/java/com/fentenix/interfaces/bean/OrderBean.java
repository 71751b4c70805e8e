package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.pay.channel.weixinpay.WeixinPayHandler;

import java.io.Serializable;

/**
 * 一次下单的全部信息，经 Intent 交给支付渠道的界面。金额单位为分。
 */
public class OrderBean implements Serializable {
	/**
	 * Paytype_Schema and Feeinfo_Schema must also be Serializable, or putting a bean with them
	 * into an Intent fails.
	 */
	private Paytype_Schema payChannel;
	private Feeinfo_Schema feeInfo;
	private String feeID;
	private String transID;
	private String payInfo;
	private String payPwd;
	/**
	 * The prices and pay and charge limits are ints in cents, so 12.50 yuan is 1250, which covers
	 * up to about 21.47 million yuan.
	 */
	private int originalPrice;
	private int finalPayPrice;
	private int minPayFee;
	private int maxPayFee;
	private int minChargeFee;
	private int maxChargeFee;
	private int discount;
	private int ifSplit;
	private int rechrRate;
	private int ignoreLast;
	private long balance;
	private boolean supportWallet;
	private boolean charge;

	public Paytype_Schema getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(Paytype_Schema payChannel) {
		this.payChannel = payChannel;
	}

	/**
	 * 渠道插件的缓存名：支付方式编号
	 */
	public String getPayChannelName() {
		// Without a channel this is an empty string, not "null".
		return payChannel == null ? "" : String.valueOf(payChannel.PayType);
	}

	/**
	 * 渠道插件的类名；没有该支付方式的插件时为空串（HubFactory 找不到类即报渠道不可用）
	 */
	public String getPayChannelEntry() {
		// Only the PAY_ACCOUNT_WEIXIN_PAY type has a plug-in class; every other type, or no
		// channel, gives "".
		if (payChannel != null && payChannel.PayType == Paytype_Schema.PAY_ACCOUNT_WEIXIN_PAY) {
			return WeixinPayHandler.class.getName();
		}
		return "";
	}

	public Feeinfo_Schema getFeeInfo() {
		return feeInfo;
	}

	public void setFeeInfo(Feeinfo_Schema feeInfo) {
		this.feeInfo = feeInfo;
	}

	public String getFeeID() {
		return feeID;
	}

	public void setFeeID(String feeID) {
		this.feeID = feeID;
	}

	public String getTransID() {
		return transID;
	}

	public void setTransID(String transID) {
		this.transID = transID;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	public String getPayPwd() {
		return payPwd;
	}

	public void setPayPwd(String payPwd) {
		this.payPwd = payPwd;
	}

	public int getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}

	public int getFinalPayPrice() {
		return finalPayPrice;
	}

	public void setFinalPayPrice(int finalPayPrice) {
		this.finalPayPrice = finalPayPrice;
	}

	public int getMinPayFee() {
		return minPayFee;
	}

	public void setMinPayFee(int minPayFee) {
		this.minPayFee = minPayFee;
	}

	public int getMaxPayFee() {
		return maxPayFee;
	}

	public void setMaxPayFee(int maxPayFee) {
		this.maxPayFee = maxPayFee;
	}

	public int getMinChargeFee() {
		return minChargeFee;
	}

	public void setMinChargeFee(int minChargeFee) {
		this.minChargeFee = minChargeFee;
	}

	public int getMaxChargeFee() {
		return maxChargeFee;
	}

	public void setMaxChargeFee(int maxChargeFee) {
		this.maxChargeFee = maxChargeFee;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getIfSplit() {
		return ifSplit;
	}

	public void setIfSplit(int ifSplit) {
		this.ifSplit = ifSplit;
	}

	public int getRechrRate() {
		return rechrRate;
	}

	public void setRechrRate(int rechrRate) {
		this.rechrRate = rechrRate;
	}

	public int getIgnoreLast() {
		return ignoreLast;
	}

	public void setIgnoreLast(int ignoreLast) {
		this.ignoreLast = ignoreLast;
	}

	public long getBalance() {
		return balance;
	}

	public void setBalance(long balance) {
		this.balance = balance;
	}

	public boolean isSupportWallet() {
		return supportWallet;
	}

	public void setSupportWallet(boolean supportWallet) {
		this.supportWallet = supportWallet;
	}

	public boolean isCharge() {
		return charge;
	}

	public void setCharge(boolean charge) {
		this.charge = charge;
	}
}
