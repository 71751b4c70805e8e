package com.taldelor.api.bean;

import com.taldelor.api.absl.AbsContext;

/**
 * Implemented by an application's own message class registered under "multi_message_class": it
 * fills itself from the received payload.
 */
public interface TaldelorDecoder {

	/**
	 * Fills this instance in place; nothing is returned to report failure.
	 */
	void decode(AbsContext context, byte[] content);
}
