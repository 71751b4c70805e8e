package com.calnolor.heepay.util;

// 一次支付的订单信息：令牌、商户号、商户订单号
public final class Session {
	public final String tokenId;
	public final int agentId;
	public final String agentBillId;

	/**
	 * No checks here; WelcomeActivity tests tokenId and agentBillId before building one.
	 */
	public Session(String tokenId, int agentId, String agentBillId) {
		this.tokenId = tokenId;
		this.agentId = agentId;
		this.agentBillId = agentBillId;
	}
}
