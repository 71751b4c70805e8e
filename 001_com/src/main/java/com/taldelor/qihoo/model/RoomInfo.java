/*
 * Holds room details such as name, owner, avatar, notice, type and member count, with equality and
 * hashing based only on id.
 */
package com.taldelor.qihoo.model;

public class RoomInfo {
	private Long id;
    private String name;
    private String ownerId;
    private String avatarUrl;
    private String notice;
    private ChatChannel type;
    private Integer memberCount;// 聊天室成员数
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ChatChannel getType() {
		return type;
	}
	public void setType(ChatChannel type) {
		this.type = type;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}

	/**
	 * Hashes only id, matching equals; a null id hashes to 31 and any other id to 31 plus its Long
	 * hash.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	/**
	 * Two instances are equal when their ids are equal or both null, whatever their other fields
	 * hold; a subclass instance never equals a plain RoomInfo because the classes must match
	 * exactly.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoomInfo other = (RoomInfo) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	/**
	 * Prints only name and type, so a room named Lobby with no type prints Room [name=Lobby,
	 * type=null].
	 */
	@Override
	public final String toString() {
		return new StringBuilder("Room [name=").append(name).append(", type=")
				.append(type).append("]").toString();
	}
	public Integer getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(Integer memberCount) {
		this.memberCount = memberCount;
	}
}
