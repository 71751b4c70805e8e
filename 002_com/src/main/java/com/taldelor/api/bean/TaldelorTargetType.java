package com.taldelor.api.bean;

/**
 * Kind of a chat target. The name of each constant is stored as a preference key, so renaming one
 * loses the settings kept under it.
 */
public enum TaldelorTargetType {
	TALDELOR_USER,
	TALDELOR_ROOM,
	TALDELOR_GROUP,
	/**
	 * CustomerService objects still report TALDELOR_USER, since their constructor goes through
	 * TaldelorUser's.
	 */
	TALDELOR_CUSTOMER_SERVICE;

	/**
	 * Returns the kind the target was built with, or null for a null target.
	 */
	public static TaldelorTargetType getTargetType(TaldelorTargetable target) {
		return target == null ? null : target.getType();
	}
}
