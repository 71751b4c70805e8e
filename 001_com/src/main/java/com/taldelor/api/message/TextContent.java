/*
 * User target identified by a username; the no-argument constructor leaves the username null.
 */
package com.taldelor.api.message;

public final class TextContent implements ChatTarget {
    private String username;

    public TextContent() {
        // empty
    }

    public TextContent(final String username) {
        this.username = username;
    }

    /**
     * @return the username
     */
    public final String getUsername() {
        return username;
    }

    @Override
    public final String toString() {
        return "TaldelorUser [username=" + username + "]";
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null username hashes as 0, giving 31 overall.
        result = prime * result + (username == null ? 0 : username.hashCode());
        return result;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass is compared rather than instanceof, so only another TextContent can be equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final TextContent other = (TextContent) obj;
        // Two null usernames count as equal; a null and a non-null username do not.
        if (username == null) {
            if (other.username != null) {
                return false;
            }
        } else if (!username.equals(other.username)) {
            return false;
        }
        return true;
    }
}
