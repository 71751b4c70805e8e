package com.taldelor.api.message;

import java.io.Serializable;

/**
 * Target of a message, such as a room or a user.
 */
public interface ChatTarget extends Serializable {
}
