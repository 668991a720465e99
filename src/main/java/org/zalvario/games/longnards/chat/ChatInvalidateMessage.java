package org.zalvario.games.longnards.chat;

// Marker message signalling that the chat should be invalidated.
public class ChatInvalidateMessage {

    public static final ChatInvalidateMessage MSG = new ChatInvalidateMessage();
}
