package com.taldelor.api.exception;

import java.io.IOException;

/**
 * Thrown when a packet cannot be encoded for sending.
 */
public class TaldelorEncodException extends IOException {

	private static final long serialVersionUID = 5528310768870235718L;

	/**
	 * Extends IOException, so catching IOException also catches encoding failures.
	 */
	public TaldelorEncodException(String message) {
		super(message);
	}
}
