/*
 * Checked exception for invalid bridge inputs, with or without a detail message.
 */
package com.yahoo.yadsdk.yadsbridge;

/**
 * Exception class for YAdsBridge
 */
public class YAdsBridgeException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public YAdsBridgeException() {
		super();
	}

	public YAdsBridgeException(String detailMessage) {
		super(detailMessage);
	}
}
