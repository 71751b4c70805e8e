package com.qihoo.gamecenter.sdk.login.plugin.sms;

/**
 * Hears whether an account was removed from the account service's list.
 */
public interface RemoveUserCallback {
	/**
	 * account is the name given to bindRemoveUserCallback, passed back unchanged.
	 */
	public void onRemoveResult(boolean success, String account);
}
