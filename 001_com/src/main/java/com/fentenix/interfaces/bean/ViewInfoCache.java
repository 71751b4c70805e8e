package com.fentenix.interfaces.bean;

/**
 * 收银台界面间共用的显示信息：注册提示及其引导标志、收银台引导标志
 */
public class ViewInfoCache {
	private static ViewInfoCache instance;

	private String regInfo = "";
	private int regLeadFlag;
	private int payHubLeadFlag;

	private ViewInfoCache() {
	}

	public static synchronized ViewInfoCache getInstance() {
		if (instance == null) {
			instance = new ViewInfoCache();
		}
		return instance;
	}

	public static synchronized void destroy() {
		instance = null;
	}

	public String getRegInfo() {
		return regInfo;
	}

	public void setRegInfo(String regInfo) {
		this.regInfo = regInfo;
	}

	public int getRegLeadFlag() {
		return regLeadFlag;
	}

	public void setRegLeadFlag(int regLeadFlag) {
		this.regLeadFlag = regLeadFlag;
	}

	public int getPayHubLeadFlag() {
		return payHubLeadFlag;
	}

	public void setPayHubLeadFlag(int payHubLeadFlag) {
		this.payHubLeadFlag = payHubLeadFlag;
	}
}
