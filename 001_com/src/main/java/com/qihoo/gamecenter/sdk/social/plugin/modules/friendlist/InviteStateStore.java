package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The invites of a screen: who is being invited now and who was invited, per game package. A
 * person is known by user id, else phone, else weibo id.
 */
public class InviteStateStore {
	/**
	 * The two sets are independent: removeInviting leaves invited as it is, and nothing here ever
	 * removes from invited.
	 */
	private final Set<String> inviting = new HashSet<String>();
	private final Set<String> invited = new HashSet<String>();

	public void addInviting(String pkg, String userId, String phone, String weiboId) {
		inviting.add(key(pkg, userId, phone, weiboId));
	}

	public void removeInviting(String pkg, String userId, String phone, String weiboId) {
		inviting.remove(key(pkg, userId, phone, weiboId));
	}

	public void addInvited(String pkg, String userId, String phone, String weiboId) {
		invited.add(key(pkg, userId, phone, weiboId));
	}

	public boolean isInviting(String pkg, String userId, String phone, String weiboId) {
		return inviting.contains(key(pkg, userId, phone, weiboId));
	}

	public boolean isInvited(String pkg, String userId, String phone, String weiboId) {
		return invited.contains(key(pkg, userId, phone, weiboId));
	}

	/**
	 * Only the first non-empty of userId and phone is used, so one person given once by id and
	 * once by phone gets two keys. For example, pkg "a" with only phone "123" gives "a/phone:123".
	 * With all three empty the key ends in "weibo:" plus weiboId, which is "weibo:null" for a null
	 * weiboId.
	 */
	private static String key(String pkg, String userId, String phone, String weiboId) {
		String who;
		if (!TextUtils.isEmpty(userId)) {
			who = "qid:" + userId;
		} else if (!TextUtils.isEmpty(phone)) {
			who = "phone:" + phone;
		} else {
			who = "weibo:" + weiboId;
		}
		return pkg + "/" + who;
	}
}
