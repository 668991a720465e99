package org.zalvario.games.longnards.inapp.billing;

/**
 * Checked exception used for billing failures; it carries only a message and never wraps a cause.
 */
public final class BillingException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new Exception with initial error message.
	 * 
	 * @param message Error message
	 */
	public BillingException(String message) {
		super(message);
	}

	/**
	 * Creates a new Exception with default error message.
	 */
	public BillingException() {
	}
}
