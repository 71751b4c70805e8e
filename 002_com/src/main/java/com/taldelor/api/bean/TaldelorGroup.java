package com.taldelor.api.bean;

/**
 * A chat group, identified by its group id as the server writes it, a decimal string. Equality and
 * hashing use the group id only.
 */
public class TaldelorGroup extends TaldelorTargetable {

	private static final long serialVersionUID = -2204727913658440520L;

	private String groupId;
	private String groupName;
	private String groupInfo;
	private String groupHead;
	private TaldelorUser owner;
	private int ownerType;
	private int approval;
	private int limit;

	public TaldelorGroup(String groupId) {
		// Goes through setGroupId so that Id is derived the same way as in later changes.
		setGroupId(groupId);
		this.type = TaldelorTargetType.TALDELOR_GROUP;
	}

	public final String getGroupId() {
		return groupId;
	}

	/**
	 * The numeric Id follows the group id when it is a number and stays 0 otherwise.
	 */
	public final void setGroupId(String groupId) {
		this.groupId = groupId;
		try {
			// A null or non-numeric id makes parseLong throw and leaves Id at 0. For example,
			// "1024" gives 1024 and "g1" gives 0.
			this.Id = Long.parseLong(groupId);
		} catch (NumberFormatException e) {
			this.Id = 0;
		}
	}

	public final String getGroupName() {
		return groupName;
	}

	public final void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public final String getGroupInfo() {
		return groupInfo;
	}

	public final void setGroupInfo(String groupInfo) {
		this.groupInfo = groupInfo;
	}

	public final String getGroupHead() {
		return groupHead;
	}

	public final void setGroupHead(String groupHead) {
		this.groupHead = groupHead;
	}

	public final TaldelorUser getOwner() {
		return owner;
	}

	public final void setOwner(TaldelorUser owner) {
		this.owner = owner;
	}

	public final int getOwnerType() {
		return ownerType;
	}

	public final void setOwnerType(int ownerType) {
		this.ownerType = ownerType;
	}

	public final int getApproval() {
		return approval;
	}

	public final void setApproval(int approval) {
		this.approval = approval;
	}

	public final int getLimit() {
		return limit;
	}

	public final void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Only groupId counts, so groups with the same id but different names are equal, and two null
	 * ids are equal.
	 */
	@Override
	public int hashCode() {
		return groupId == null ? 0 : groupId.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TaldelorGroup))
			return false;
		String other = ((TaldelorGroup) o).groupId;
		return groupId == null ? other == null : groupId.equals(other);
	}

	@Override
	public String toString() {
		return "TaldelorGroup [groupId=" + groupId + ", groupName=" + groupName + "]";
	}
}
