package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

/**
 * One person of the phone's contacts in the invite list. phone is the md5 of the number, userId
 * the 360 account when the person has one.
 */
public class ContactItem {
	/**
	 * Fields start as empty strings, so an unset field reads as "" and not null.
	 */
	public String contactId = "";
	public String nickName = "";
	public String phone = "";
	public String userId = "";
}
