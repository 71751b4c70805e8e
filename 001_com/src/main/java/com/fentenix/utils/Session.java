package com.fentenix.utils;

/**
 * 当前登录会话：登录的账户
 */
public class Session {
	private final Account account;

	public Session(Account account) {
		this.account = account;
	}

	public Account getAccount() {
		return account;
	}

	public static class Account {
		private final String id;

		public Account(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
