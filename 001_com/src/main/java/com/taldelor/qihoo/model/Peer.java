package com.taldelor.qihoo.model;

/**
 * Audience of an advertisement, from the "scope" the server gives it.
 */
public enum Peer {
	/**
	 * 所有游戏
	 */
	PUBLIC,
	/**
	 * 当前游戏
	 */
	GAME;

	/**
	 * @return the audience for the scope value, null for a value it does not know
	 */
	public static Peer fromScope(int scope) {
		Peer[] peers = values();
		if (scope < 0 || scope >= peers.length) {
			// Callers must handle null. For example, scope 2 has no audience.
			return null;
		}
		return peers[scope];
	}
}
