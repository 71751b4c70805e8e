/*
 * Reads user profiles from UserDao. When none is stored it returns a placeholder with an empty
 * avatar and the qid as nickname. With update set, it also queues a ParseMessageTask on the SDK
 * executor, and it returns without waiting for that task. saveInfo replaces the stored row.
 */
package com.taldelor.qihoo.net;

import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.dao.UserDao;
import com.taldelor.qihoo.model.UserProfile;

public class InfoStore {
	private UserDao store;
	
	public InfoStore() {
		store = new UserDao();
	}
	
	public UserProfile loadInfo(String qid, boolean update, RoomManager manager) {
		UserProfile user = store.queryUser(qid);
		if (user == null) {
			user = new UserProfile();
			user.setQid(qid);
			user.setAvatar("");
			user.setNickname(qid);
		}
		if (update) {
			QihooChatSdk.getInstance().executeTask(new ParseMessageTask(this, manager, qid));
		}
		return user;
	}
	
	public void saveInfo(UserProfile info) {
		store.replaceUser(info);
	}
	
}
