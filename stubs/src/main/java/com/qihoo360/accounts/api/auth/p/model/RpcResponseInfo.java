/*
 * Stand-in for the account service's RPC answer.
 */
package com.qihoo360.accounts.api.auth.p.model;

public class RpcResponseInfo {
}
