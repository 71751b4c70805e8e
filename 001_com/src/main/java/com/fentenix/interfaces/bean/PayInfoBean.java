package com.fentenix.interfaces.bean;

import java.io.Serializable;

/**
 * 下单成功后拉起支付所需的信息
 */
public class PayInfoBean implements Serializable {
	private String orderID;
	private String payParam;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getPayParam() {
		return payParam;
	}

	public void setPayParam(String payParam) {
		this.payParam = payParam;
	}
}
