package com.taldelor.api.bean;

/**
 * The customer service account a user was put through to.
 */
public class CustomerService extends TaldelorUser {

	private static final long serialVersionUID = 3394744934004771470L;

	/**
	 * The username is its identity, so equality follows TaldelorUser's name rule.
	 */
	public CustomerService(String username) {
		super(username);
	}
}
