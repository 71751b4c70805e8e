/*
 * Per-user boolean settings kept in one ChatConfig row per qid and key, read and written through
 * ConfigDao. isActive and setActive use the row's auto-play field; isMuted and setMuted use its
 * barrage field. Both getters return true when no row exists. Each setter that creates a row sets
 * the other field to true, so the other getter's answer does not change.
 */
package com.taldelor.qihoo.net;

import com.taldelor.qihoo.dao.ConfigDao;
import com.taldelor.qihoo.model.ChatConfig;

public class FlagStore {
	private ConfigDao store;
	
	public FlagStore() {
		store = new ConfigDao();
	}
	
	public boolean isActive(String qid, String key) {
		ChatConfig flag = store.queryConfig(qid, key);
		if (flag == null) {
			return true;
		}
		return flag.isAutoPlay();
	}
	
	public boolean isMuted(String qid, String key) {
		ChatConfig flag = store.queryConfig(qid, key);
		if (flag == null) {
			return true;
		}
		return flag.isBarrage();
	}
	
	public void setActive(String qid, String key, boolean enable) {
		ChatConfig flag = store.queryConfig(qid, key);
		if (flag == null) {
			flag = new ChatConfig();
			// The qid argument is stored as the app key and key as the username; InitRunnable
			// passes the app key and user id in that order.
			flag.setAppKey(qid);
			flag.setUsername(key);
			flag.setBarrage(true);
			flag.setAutoPlay(enable);
			store.insertConfig(flag);
		} else {
			flag.setAutoPlay(enable);
			store.updateConfig(flag);
		}
	}
	
	public void setMuted(String qid, String key, boolean shield) {
		ChatConfig flag = store.queryConfig(qid, key);
		if (flag == null) {
			flag = new ChatConfig();
			flag.setAppKey(qid);
			flag.setUsername(key);
			flag.setBarrage(shield);
			flag.setAutoPlay(true);
			store.insertConfig(flag);
		} else {
			flag.setBarrage(shield);
			store.updateConfig(flag);
		}
	}
	
}
