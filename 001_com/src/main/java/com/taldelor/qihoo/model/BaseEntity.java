/*
 * Holds the local row id plus the app key and username that scope the stored rows.
 */
package com.taldelor.qihoo.model;

public class BaseEntity {
	private Long id;
	private String appKey, username;
	/**
	 * An unset id reads as 0, not null.
	 */
	public Long getId() {
		return id == null ? 0l : id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
