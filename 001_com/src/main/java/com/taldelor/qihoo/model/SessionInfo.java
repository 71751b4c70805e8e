/*
 * Holds one chat session's display name, avatar, last message text and Peer as a plain holder;
 * unlike the stored models it has no cursor factory.
 */
package com.taldelor.qihoo.model;

public class SessionInfo{
	private String sessionName;
	private String avatar;
	private String lastMessage;
	private Peer peer;
	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}
	public String getLastMessage() {
		return lastMessage;
	}
	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public Peer getPeer() {
		return peer;
	}
	public void setPeer(Peer peer) {
		this.peer = peer;
	}
}
