package com.fentenix.interfaces.network.protocol.response;

import java.io.Serializable;

/**
 * 已绑定的银行卡
 */
public class PaySchemaBean implements Serializable {
	// 绑卡编号
	public String bindid;
	// 银行名称
	public String bankname;
	// 卡类型
	public String cardtype;
	// 卡号后四位
	public String lastno;
	// 是否开通委托代扣
	public int ifentrustpay;
}
