package com.taldelor.api.exception;

/**
 * Thrown when the API is used before Taldelor.init has run.
 */
public class TaldelorInitializedException extends IllegalStateException {

	private static final long serialVersionUID = -2742611404302711856L;

	/**
	 * Unchecked as an IllegalStateException, so callers need not declare it.
	 */
	public TaldelorInitializedException(String message) {
		super(message);
	}
}
