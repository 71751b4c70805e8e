/*
 * Holds the settings of one payment channel: bank code, display texts, amount limits, rate, option
 * and bank lists, and dispatch values, read and written through plain accessors. Identity rests on
 * the bank code alone, since equals and hashCode ignore every other field, so a hash set keeps one
 * entry per code.
 */
package com.qihoo.gamecenter.sdk.pay;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

import java.util.Arrays;

public class PayType {

	private String bankCode;
	private String payTypeName;
	private int channelId;
	private int minMoney;
	private int maxMoney;
	private String tip;
	private String tpl;
	private String actionText;
	private float rate;
	
	private int dispatchMode;
	private int limitType;
	private int retryCount;
	private long timeStamp;
	
	private String[] options;
	private String[] banks;
	
	private int moneyType;
	
	/**
	 * Set only by the three-argument constructor and has no setter, so it stays null for instances
	 * built any other way.
	 */
	private String payTypeCode;
	
	public int getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(int moneyType) {
        this.moneyType = moneyType;
    }
    
    /**
     * Fills strings with "", numbers with 0 and both arrays with null; payTypeCode stays null.
     */
    public PayType() {
        this("", "", 0, 0, 0, "", "", (float)0, "", null, null, 0, 0, 0, 0);
    }

	/**
	 * The arrays are stored as passed; payTypeCode and timeStamp are left unset.
	 */
	public PayType(String bankCode,String payTypeName, int channelId,
			int minMoney, int maxMoney, String tip, String actionText,
			float rate, String tpl, String[] options, String[] banks, int moneyType, int dispatchMode,
			int limitType, int retryCount){
		this.bankCode = bankCode;
		this.payTypeName = payTypeName;
		this.channelId = channelId;
		this.minMoney = minMoney;
        this.maxMoney = maxMoney;
		this.tip = tip;
		this.actionText = actionText;
		this.rate = rate;
		this.tpl = tpl;
        this.options = options;
		this.banks = banks;
		this.moneyType = moneyType;
		this.dispatchMode = dispatchMode;
		this.limitType = limitType;
		this.retryCount = retryCount;
	}
	
	/**
	 * 产生一个默认的PayType
	 * */
	public PayType(String bankCode, String payTypeName, String payTypeCode){
		// Every other field keeps its Java default: 0 for numbers and null for the remaining
		// strings and arrays.
		this.bankCode = bankCode;
		this.payTypeName = payTypeName;
		this.payTypeCode = payTypeCode;
	}
	
	
	public String getTpl() {
        return tpl;
    }

    public void setTpl(String tpl) {
        this.tpl = tpl;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getChannelId() {
        return channelId;
    }
	
	public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	public int getMinMoney() {
		return minMoney;
	}

	public void setMinMoney(int minMoney) {
		this.minMoney = minMoney;
	}

	public int getMaxMoney() {
		return maxMoney;
	}

	public void setMaxMoney(int maxMoney) {
		this.maxMoney = maxMoney;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getActionText() {
		return actionText;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String[] getOptions() {
		return options;
	}

	public void setOptions(String[] options) {
		// Logs the array contents, or a notice when null, before storing it.
		TraceLogger.debug("QiHooPayType", "set pay options ： " + (options == null ? "options is null" :Arrays.toString(options)));
		this.options = options;
	}

	public String[] getBanks() {
		return banks;
	}

	public void setBanks(String[] banks) {
		this.banks = banks;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null options or banks array, so this never throws on
		// those fields.
		return "QiHooPayType [bankCode=" + bankCode + ", payTypeName="
				+ payTypeName + ", moneyType=" + channelId
                + ", minMoney=" + minMoney + ", maxMoney=" + maxMoney + ", tip=" + tip + ", actionText="
				+ actionText + ", rate=" + rate + ", tpl=" + tpl
				+ ", options=" + Arrays.toString(options) 
				+ ", banks=" + Arrays.toString(banks) 
				 + "]";
	}
	
	public String getPayTypeCode() {
		return payTypeCode;
	}

	/**
	 * hashCode is overridden alongside this and uses only the bank code, so equal instances land
	 * in the same hash bucket.
	 */
	@Override
	public boolean equals(Object o) {
	  
	    if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        PayType other = (PayType) o;
        // The comparison is case-sensitive, and an instance with a null bank code equals no other
        // instance, even another one with a null code.
        if (this.bankCode == null || !this.bankCode.equals(other.getBankCode())) {
            return false;
        }
        return true;
	}

	@Override
	public int hashCode() {
		// A null bank code hashes to 0.
		return bankCode == null ? 0 : bankCode.hashCode();
	}

	public int getDispatchMode() {
		return dispatchMode;
	}

	public void setDispatchMode(int dispatchMode) {
		this.dispatchMode = dispatchMode;
	}

	public int getLimitType() {
		return limitType;
	}

	public void setLimitType(int limitType) {
		this.limitType = limitType;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
}
