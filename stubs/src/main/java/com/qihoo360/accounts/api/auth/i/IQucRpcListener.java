/*
 * Stand-in for the account service's RPC listener.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

public interface IQucRpcListener {
	void onRpcSuccess(RpcResponseInfo info);

	void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo info);
}
