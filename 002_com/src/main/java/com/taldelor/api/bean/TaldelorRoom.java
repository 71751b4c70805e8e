package com.taldelor.api.bean;

/**
 * A chat room, identified by its numeric room id (kept in Id). Equality and hashing use the id
 * only.
 */
public class TaldelorRoom extends TaldelorTargetable {

	private static final long serialVersionUID = 2707960862960282474L;

	private String roomName;
	private int curUserCount;
	private int userLimit;
	private String iconId;
	private boolean top;

	public TaldelorRoom(long roomID) {
		// The id is the room's whole identity; name, counts and icon change without affecting
		// equality.
		this.Id = roomID;
		this.type = TaldelorTargetType.TALDELOR_ROOM;
	}

	public final long getRoomID() {
		return Id;
	}

	public final String getRoomName() {
		return roomName;
	}

	public final void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public final int getCurUserCount() {
		return curUserCount;
	}

	public final void setCurUerCount(int count) {
		this.curUserCount = count;
	}

	public final int getUserLimit() {
		return userLimit;
	}

	public final void setUserLimit(int userLimit) {
		this.userLimit = userLimit;
	}

	/**
	 * The room icon as the server sends it, a head value naming the icon to download.
	 */
	public final void setIcon(String iconId) {
		this.iconId = iconId;
	}

	public final String getIconId() {
		return iconId;
	}

	public final boolean isTop() {
		return top;
	}

	public final void setTop(boolean top) {
		this.top = top;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits, as Long.hashCode does. For example, id 5 gives 5.
		return (int) (Id ^ (Id >>> 32));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TaldelorRoom))
			return false;
		return Id == ((TaldelorRoom) o).Id;
	}

	@Override
	public String toString() {
		return "TaldelorRoom [roomID=" + Id + ", roomName=" + roomName + "]";
	}
}
