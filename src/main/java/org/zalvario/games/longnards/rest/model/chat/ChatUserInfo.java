/*
 * Holds a chat user's profile as read from JSON under short keys, and orders users for a list.
 * Role flags are bits of one integer, ban state comes from the color, and isFriend is set locally.
 */
package org.zalvario.games.longnards.rest.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatUserInfo implements Comparable<ChatUserInfo> {

    private static final String BANNED_COLOR = "#9d9d9d";

    @SerializedName("a")
    private int roles;

    @SerializedName("u")
    private String login;

    @SerializedName("tag")
    private String tag;

    @SerializedName("c")
    private String color;

    @SerializedName("aw")
    private String[] medals;

    @Expose(deserialize = false, serialize = false)
    public boolean isFriend;

    public String getColor() {
        return color;
    }

    public String getLogin() {
        return login;
    }

    public String[] getMedals() {
        return medals;
    }

    public String getTag() {
        return tag;
    }

   public boolean isAnimator() {
      return (roles & Role.ROLE_ANIMATOR.id) != 0;
   }

    /**
     * Banned status comes only from the color matching the grey constant, not from the role bits.
     */
    public boolean isBanned() {
        return BANNED_COLOR.equals(color);
    }

    public boolean isPremium() {
       return (roles & Role.ROLE_PREMIUM.id) != 0;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int compareTo(ChatUserInfo another) {
        if (isFriend == another.isFriend) {
            return login.compareToIgnoreCase(another.getLogin());
        }
        return isFriend ? -1 : 1;
    }
}
