package com.taldelor.api.bean;

/**
 * A chat user, identified by its user name (kept in name). Equality and hashing use the user name
 * only, so a user built from a name equals the same user read from the server.
 */
public class TaldelorUser extends TaldelorTargetable {

	private static final long serialVersionUID = -1566718006440227263L;

	private String nickName;
	private String userIcon;
	/**
	 * Stays null until set, which is distinct from NOT_SET.
	 */
	private TaldelorSex sex;
	/**
	 * userID is a numeric id kept apart from Id, and equality never looks at it.
	 */
	private long userID;
	private String extraInfo;

	public TaldelorUser(String username) {
		this.name = username;
		this.type = TaldelorTargetType.TALDELOR_USER;
	}

	public final String getUsername() {
		return name;
	}

	public final String getNickName() {
		return nickName;
	}

	public final void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public final String getUserIcon() {
		return userIcon;
	}

	public final void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public final TaldelorSex getSex() {
		return sex;
	}

	public final void setSex(TaldelorSex sex) {
		this.sex = sex;
	}

	public final long getUserID() {
		return userID;
	}

	public final void setUserID(long userID) {
		this.userID = userID;
	}

	public final String getExtraInfo() {
		return extraInfo;
	}

	public final void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * Only the name counts: nickname, icon, sex and userID are ignored, and two null names are
	 * equal.
	 */
	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TaldelorUser))
			return false;
		String other = ((TaldelorUser) o).name;
		return name == null ? other == null : name.equals(other);
	}

	@Override
	public String toString() {
		return "TaldelorUser [username=" + name + "]";
	}
}
