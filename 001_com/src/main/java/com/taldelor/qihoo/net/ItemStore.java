/*
 * Thin wrapper over RoomDao for room rows. getRecentItems passes the fixed arguments 0 and 10 to
 * queryRooms, and saveTime forwards to deleteRoom with the timestamp.
 */
package com.taldelor.qihoo.net;

import java.util.List;

import com.taldelor.qihoo.dao.RoomDao;
import com.taldelor.qihoo.model.ChatRoom;

public class ItemStore {
	private RoomDao store;
	
	public ItemStore() {
		store = new RoomDao();
	}
	
	public List getRecentItems(String qid, String appKey) {
		return store.queryRooms(qid, appKey, 0, 10);
	}
	
	public void saveTime(String qid, String targetKey, long updatedAt) {
		store.deleteRoom(qid, targetKey, updatedAt);
	}
	
	/**
	 * An item with a non-null id first has its stored entry deleted by room id, then the item is
	 * inserted.
	 */
	public void saveItem(String qid, String appKey, ChatRoom item) {
		if (item.getId() != null) {
			store.deleteRoom(qid, appKey, item.getRoomId());
		}
		store.insertRoom(item);
	}
	
}
