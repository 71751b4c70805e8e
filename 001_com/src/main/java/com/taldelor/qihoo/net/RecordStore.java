/*
 * Thin wrapper over MessageDao for message records. Several methods forward to a DAO call with a
 * different name: updateRecord marks messages from a sender via markUnreadFrom, and removeRecords
 * calls failLoadingMessages.
 */
package com.taldelor.qihoo.net;

import java.util.List;

import com.taldelor.api.message.Message2;
import com.taldelor.qihoo.dao.MessageDao;
import com.taldelor.qihoo.model.MessageState;

public class RecordStore {
	private MessageDao store;
	
	public RecordStore() {
		store = new MessageDao();
	}
	
	public List getRecords(String qid, String target) {
		return store.querySessionTargets(qid, target);
	}
	
	public long addRecord(String qid, String target, Message2 msg, boolean unread, MessageState state) {
		return store.insertMessage(qid, target, msg, unread, state);
	}
	
	/**
	 * Reorders the arguments: max comes before from in the DAO call, and startLocalTimestamp is
	 * passed through last.
	 */
	public List queryRecords(String qid, String target, String from, int max, long startLocalTimestamp) {
		return store.queryMessages(qid, target, max, from, startLocalTimestamp);
	}
	
	public int countRecords(String qid, String target, String from) {
		return store.countUnreadFrom(qid, target, from);
	}
	
	public int countByKey(String qid, String target) {
		return store.countUnread(qid, target);
	}
	
	public void updateRecord(String qid, String target, String from) {
		store.markUnreadFrom(qid, target, from);
	}
	
	/**
	 * Does not delete anything; it sets the message with this record id to the given state.
	 */
	public void deleteRecord(long recId, MessageState state) {
		store.updateMessageState(recId, state);
	}
	
	public void removeRecords(String owner, String target) {
		store.failLoadingMessages(owner, target);
	}
	
}
