package com.qihoo.gamecenter.sdk.pay.credit;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行卡信息：用户已绑定的卡，或按卡号查询到的卡。金额单位为分。
 */
public class BankCard {
	private String bankName;
	private String bankType;
	private String bankCode;
	private String bankId;
	private String subBankCode;
	/** 卡类型代码，如 DEBIT、CREDIT */
	private String cardType;
	/** 卡类型名称，如 储蓄卡、信用卡 */
	private String cardTypeName;
	/** 支付通道，如 YEEPAY_QUICKPAY */
	private String channelType;
	private String cardId;
	private String cardNo;
	private String cardLastNo;
	/** 快捷支付绑定ID，为空表示未绑定快捷支付 */
	private String bindId;
	private String bindSign;
	private String bindDate;
	private String orderId;
	/** 银行预留手机号 */
	private String phone;
	private long singleLimit;
	private long monthlyLimit;
	/**
	 * Long.MAX_VALUE acts as no cap when the server gives none. fromJson keeps the same default
	 * for an absent max_money.
	 */
	private long maxMoney = Long.MAX_VALUE;
	private int active;
	private int highRisk;
	/** 支付时需要用户填写的字段名 */
	private String[] requiredFields;
	private String errorMessage;

	/**
	 * 按已绑定银行卡列表中的一项解析
	 */
	public static BankCard fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		BankCard card = new BankCard();
		// optString gives "" for absent keys, so string fields are never null after fromJson. Only
		// the setters can store null.
		card.bankName = json.optString("bank");
		card.bankType = json.optString("bank_type");
		card.bankCode = json.optString("bank_code");
		card.bankId = json.optString("bank_id");
		card.subBankCode = json.optString("sub_bank_code");
		card.cardType = json.optString("cardtype");
		card.cardTypeName = json.optString("cardtype_name");
		card.channelType = json.optString("channel_type");
		card.cardId = json.optString("card_id");
		card.cardNo = json.optString("card_no");
		card.cardLastNo = json.optString("cardlastno");
		// Fallback tail from the full number: card_no "6222021234567890" gives "7890". Numbers
		// shorter than 4 digits leave the tail empty.
		if (TextUtils.isEmpty(card.cardLastNo) && card.cardNo.length() >= 4) {
			card.cardLastNo = card.cardNo.substring(card.cardNo.length() - 4);
		}
		card.bindId = json.optString("bind_id");
		card.bindSign = json.optString("bind_sign");
		card.bindDate = json.optString("bind_date");
		card.orderId = json.optString("order_id");
		card.phone = json.optString("mobile");
		// Limits are in fen, and an absent key reads as 0. Code that reads them must treat 0 as
		// possibly unset.
		card.singleLimit = json.optLong("single_limit");
		card.monthlyLimit = json.optLong("month_limit");
		card.maxMoney = json.optLong("max_money", Long.MAX_VALUE);
		// active and highRisk count as true only when exactly 1. An absent key reads as 0.
		card.active = json.optInt("active");
		card.highRisk = json.optInt("highrisk");
		card.setUiFields(json.optJSONArray("ui_fields"));
		card.errorMessage = json.optString("error_msg");
		return card;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBank(String bank) {
		this.bankName = bank;
	}

	public String getBankType() {
		return bankType;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	/**
	 * 银行代码，用于选择银行图标；没有时用银行类型
	 */
	public String getBankCode() {
		// Falls back to bankType when bankCode is empty. For parsed cards the result is at worst
		// "", never null.
		return TextUtils.isEmpty(bankCode) ? bankType : bankCode;
	}

	public String getBankId() {
		return bankId;
	}

	public String getSubBankCode() {
		return subBankCode;
	}

	public void setSubBankCode(String subBankCode) {
		this.subBankCode = subBankCode;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	/**
	 * 卡类型名称，服务端没有给出时按卡类型代码转换
	 */
	public String getCardTypeName() {
		if (!TextUtils.isEmpty(cardTypeName)) {
			return cardTypeName;
		}
		// The code comparison ignores case. An unknown code is returned as is, and a null code as
		// "".
		if ("CREDIT".equalsIgnoreCase(cardType)) {
			return "信用卡";
		}
		if ("DEBIT".equalsIgnoreCase(cardType)) {
			return "储蓄卡";
		}
		return cardType == null ? "" : cardType;
	}

	/**
	 * 与卡类型名称相同，显示在银行名称之后
	 */
	public String getBankAlias() {
		return getCardTypeName();
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getPayChannel() {
		return channelType;
	}

	/**
	 * 卡ID，没有时用卡号
	 */
	public String getCardId() {
		// Falls back to the full card number when there is no card_id.
		return TextUtils.isEmpty(cardId) ? cardNo : cardId;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNo = cardNumber;
	}

	public String getCardLastNo() {
		return cardLastNo;
	}

	public void setCardLastNo(String cardLastNo) {
		this.cardLastNo = cardLastNo;
	}

	public void setCardTail(String cardTail) {
		this.cardLastNo = cardTail;
	}

	public String getCardTail() {
		// Never returns null, unlike getCardLastNo.
		return cardLastNo == null ? "" : cardLastNo;
	}

	public String getTailNumber() {
		return getCardTail();
	}

	public String getBindId() {
		return bindId;
	}

	public String getBindSign() {
		return bindSign;
	}

	public String getCardCode() {
		return bindSign;
	}

	public String getBindDate() {
		return bindDate;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return phone;
	}

	public String getReservedPhone() {
		return phone;
	}

	public long getSingleLimit() {
		return singleLimit;
	}

	public long getMonthlyLimit() {
		return monthlyLimit;
	}

	public long getMaxMoney() {
		return maxMoney;
	}

	public void setMaxMoney(long maxMoney) {
		this.maxMoney = maxMoney;
	}

	public boolean isActive() {
		return active == 1;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public boolean isHighRisk() {
		return highRisk == 1;
	}

	public void setHighRisk(int highRisk) {
		this.highRisk = highRisk;
	}

	/**
	 * 可用于银行卡支付（有效且没有错误信息）
	 */
	public boolean isBindable() {
		// Requires active == 1 and no error_msg. isQuickPayBound ignores errorMessage, so a card
		// can be bound yet not usable here.
		return isActive() && TextUtils.isEmpty(errorMessage);
	}

	/**
	 * 已绑定快捷支付且有效
	 */
	public boolean isQuickPayBound() {
		return !TextUtils.isEmpty(bindId) && isActive();
	}

	public boolean isQuickPayEnabled() {
		return isQuickPayBound();
	}

	public String[] getRequiredFields() {
		return requiredFields;
	}

	/**
	 * 需要填写的字段，数组中每项为字段名字符串
	 */
	public void setUiFields(JSONArray fields) {
		// A null array sets requiredFields to null, not an empty array. Callers must check for
		// null.
		if (fields == null) {
			requiredFields = null;
			return;
		}
		requiredFields = new String[fields.length()];
		for (int i = 0; i < fields.length(); i++) {
			requiredFields[i] = fields.optString(i);
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * 日志用，不含完整卡号和手机号
	 */
	@Override
	public String toString() {
		// Prints only the tail and whether a bind exists. The full card number, phone, bindId and
		// bindSign stay out of logs.
		return "BankCard{bank=" + bankName + ", bankCode=" + getBankCode() + ", cardType=" + cardType
				+ ", channel=" + channelType + ", tail=" + cardLastNo + ", bound=" + !TextUtils.isEmpty(bindId)
				+ ", active=" + active + "}";
	}
}
