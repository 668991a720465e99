package org.zalvario.games.longnards.rest.model.chat;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an entry of the short global user list (rest/chat/global/users2): the keys of
 * ChatUserInfo plus the rating, under the same key "r" as ChatMessageShort.
 */
public class ChatUserInfoShort extends ChatUserInfo {

    /**
     * Stays 0 when "r" is missing, since Gson leaves absent fields at their default.
     */
    @SerializedName("r")
    private int rating;

    public int getRating() {
        return rating;
    }
}
