package com.nineoldandroids.util;

/**
 * Exception used for incorrect property usage.
 */
public class NoSuchPropertyException extends RuntimeException {

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public NoSuchPropertyException(String message) {
		super(message);
	}
}
