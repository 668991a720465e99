package org.zalvario.games.longnards.chat;

/**
 * Holds a single shared instance with no state of its own.
 */
public final class SharedInstance {
	public static final SharedInstance instance = new SharedInstance();
}
