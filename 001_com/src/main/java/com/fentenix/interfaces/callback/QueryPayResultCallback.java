package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.response.QueryRsp;

/**
 * 支付结果查询的回调
 */
public interface QueryPayResultCallback {
	void onQueryPayResultSuccess(QueryRsp queryRsp);

	void onQueryPayResultFail(int errCode, String errMsg, Object... params);
}
