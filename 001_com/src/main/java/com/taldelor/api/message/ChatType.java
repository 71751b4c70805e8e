package com.taldelor.api.message;

/**
 * Kind of a chat target: a single user, a room or a group.
 */
public enum ChatType {
    TALDELOR_USER,
    TALDELOR_ROOM,
    /**
     * fromTarget never returns GROUP, so a group is never derived from a target.
     */
    TALDELOR_GROUP;

    /**
     * @return USER for a TextContent, ROOM for a RoomId, null for any other target or null
     */
    public static ChatType fromTarget(final ChatTarget target) {
        if (target instanceof TextContent) {
            return TALDELOR_USER;
        }
        if (target instanceof RoomId) {
            return TALDELOR_ROOM;
        }
        return null;
    }
}
