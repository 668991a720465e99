package org.zalvario.games.longnards.chat;

/**
 * EventBus event that makes the global chat fetch its messages at once.
 */
public final class GlobalChatRefreshEvent {
	/**
	 * Has no fields, so this single shared instance can be posted every time.
	 */
	public static final GlobalChatRefreshEvent instance = new GlobalChatRefreshEvent();
}
