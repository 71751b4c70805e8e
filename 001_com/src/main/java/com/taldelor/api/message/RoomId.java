/*
 * Room target whose identity is its long id.
 */
package com.taldelor.api.message;

public final class RoomId implements ChatTarget {
    private long roomId;

    public RoomId(final long roomID) {
        this.roomId = roomID;
    }

    /**
     * @return the roomID
     */
    public final long getRoomId() {
        return roomId;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the high and low 32 bits of the id into the hash; for id 1 the result is 31*1 + 1
        // = 32.
        result = prime * result + (int) (roomId ^ (roomId >>> 32));
        return result;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoomId)) {
            return false;
        }
        final RoomId other = (RoomId) obj;
        // Equal exactly when the ids match, which keeps equals consistent with hashCode.
        if (roomId != other.roomId) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return "TaldelorRoom [roomID=" + roomId + "]";
    }
}
