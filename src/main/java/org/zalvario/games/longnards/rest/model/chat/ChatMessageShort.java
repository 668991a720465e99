/*
 * Compact wire form of a chat message. The SerializedName annotations map short JSON keys onto the
 * fields when Gson reads it, and the admin, moderator and premium flags are packed into one roles
 * bit mask that is tested against Role ids. It renders the same HTML prefix and smile images as
 * ChatMessage and is converted into one by that class's copy constructor. The Spanned is not
 * parceled; the parcel constructor rebuilds it, and other instances keep whatever setSpanned or
 * setupHtml last stored.
 */
package org.zalvario.games.longnards.rest.model.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.zalvario.games.longnards.chat.SmileRegistry;
import org.zalvario.games.longnards.chat.HtmlImageGetter;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.badge.MedalHelper;
import org.zalvario.games.longnards.AppUtils;

public class ChatMessageShort implements Parcelable {

	private static final String TAG = "ChatMessage";
    @SerializedName("t")
    private long timestamp;
    @SerializedName("uf")
    private String author;
    @SerializedName("ac")
    private String authorColor;
    @SerializedName("m")
    private String message;
    @SerializedName("mc")
    private String messageColor;
    @SerializedName("k")
    private ChatMessage.MessageType type;
    @SerializedName("ut")
    private String userTo;
    private Spanned spanned;
    /**
     * Bit mask of Role ids. For example, 0x04 | 0x10 = 0x14 makes isAdmin and isPremium true and
     * isModer false.
     */
    @SerializedName("a")
    private int roles;
    @SerializedName("i")
    private int index;
    @SerializedName("r")
    private int rating;

    public ChatMessageShort() {

    }

    /**
     * Reads the fields in writeToParcel order. This order differs from ChatMessage's, because
     * roles comes after index here, so the two parcel formats cannot be read as each other.
     */
    public ChatMessageShort(Parcel in) {
        this.timestamp = in.readLong();
        this.author = in.readString();
        this.message = in.readString();
        this.authorColor = in.readString();
        this.messageColor = in.readString();
        this.type = (ChatMessage.MessageType) in.readSerializable();
        this.userTo = in.readString();
        this.index = in.readInt();
        this.roles = in.readInt();
        this.rating = in.readInt();
        // The roles and rating read above feed the medals and premium icon in the prefix, so this
        // step must come last.
        this.spanned = Html.fromHtml(getAuthorFormated() + getNewMessageHTML(message), HtmlImageGetter.getImageGetter(),
                null);
    }

    /**
     * Each {name} of a registered smile becomes an img tag whose src the image getter resolves;
     * other tokens are left unchanged.
     */
    private static String getNewMessageHTML(String messageHTML) {
        for (String smileName : SmileRegistry.getSmileNames()) {
            messageHTML = messageHTML.replace("{" + smileName + "}", "<img src= \"" + smileName + "\" >");
        }
        return messageHTML;
    }

    /**
     * Turns newlines into br tags before rendering; the Spanned does not change until setupHtml
     * runs again.
     */
    public void addBrOnNewLine() {
        message = message.replace("\n", "<br>\n");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorColor() {
        return authorColor;
    }

    /**
     * Follows the same prefix rules as ChatMessage, except that premium comes from the roles bit
     * mask. Medals come first, then the to or from line for a private message, or the bold author
     * otherwise.
     */
    public String getAuthorFormated() {

        StringBuilder authorPadding = new StringBuilder();

        List<MedalHelper.Medal> medals = MedalHelper.getInstance().getMedalsFor(author,rating);
        if (isPremium()) {
            medals.add(0, MedalHelper.Medal.PREMIUM);
        }

        if (!medals.isEmpty()) {
            for (MedalHelper.Medal medal : medals) {
                authorPadding.append("<img src= \"").append(medal.name()).append("\" >");
            }
        }

        authorPadding.append(!TextUtils.isEmpty(author) ? (type == ChatMessage.MessageType.PRIVATE ?
                (SessionService.get().getCurrentUsername().equalsIgnoreCase(author) ?
                        AppUtils.toText + " " + TextUtils.htmlEncode(String.valueOf(userTo)) + " : " :
                        AppUtils.fromText + " " + TextUtils.htmlEncode(author) + " : ") :
                "<b>" + TextUtils.htmlEncode(author) + " : </b>") : "");
        return authorPadding.toString();

    }

    public int getIndex() {
        return index;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageColor() {
        return messageColor;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Makes the same row choice as ChatMessage, with admin read from the roles mask.
     */
    public ChatMessage.RowType getRowType() {
        if (TextUtils.isEmpty(author)) {
            return ChatMessage.RowType.SYSTEM;
        } else if (type == ChatMessage.MessageType.PRIVATE) {
            return ChatMessage.RowType.PRIVATE;
        } else {
            return isAdressed() ? ChatMessage.RowType.GLOBAL_PRIVATE : isAdmin() ? ChatMessage.RowType.ADMIN : ChatMessage.RowType.GLOBAL;
        }
    }

    public Spanned getSpanned() {
        return spanned;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ChatMessage.MessageType getType() {
        return type;
    }

    public String getUserTo() {
        return userTo;
    }

    /**
     * Each role check masks roles with that role's single bit; with roles equal to 0x02, only
     * isModer is true.
     */
    public boolean isAdmin() {
        return (roles & Role.ROLE_ADMIN.id) != 0;
    }

    /**
     * Threshold of 1550 inclusive, the same as in ChatMessage.
     */
    public boolean isHighLeague() {
        return rating >= 1550;
    }

    /**
     * Needs a current session username and a non-null message. Matches the lowercased name
     * followed by a comma anywhere in the text.
     */
    public boolean isAdressed() {
        String name = SessionService.get().getCurrentUsername().toLowerCase();
        return message.toLowerCase().contains(name + ",");
    }

    public boolean isModer() {
        return (roles & Role.ROLE_MODER.id) != 0;
    }

    public boolean isPremium() {
        return (roles & Role.ROLE_PREMIUM.id) != 0;
    }

    /**
     * True for an authored, non-private message from a high-league rating.
     */
    public boolean isStar() {
        return !TextUtils.isEmpty(author) && (type != ChatMessage.MessageType.PRIVATE) && isHighLeague();
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorColor(String authorColor) {
        this.authorColor = authorColor;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageColor(String messageColor) {
        this.messageColor = messageColor;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setSpanned(Spanned spanned) {
        this.spanned = spanned;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(ChatMessage.MessageType type) {
        this.type = type;
    }

    public void setUserTo(String userTo) {
        this.userTo = userTo;
    }

    /**
     * Refreshes the Spanned from the current fields; the setters alone leave it stale.
     */
    public void setupHtml() {
        setSpanned(Html.fromHtml(getAuthorFormated() + getNewMessageHTML(message),
                HtmlImageGetter.getImageGetter(), null));
    }
	
	@Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(timestamp);
        out.writeString(author);
        out.writeString(message);
        out.writeString(authorColor);
        out.writeString(messageColor);
        out.writeSerializable(type);
        out.writeString(userTo);
        out.writeInt(index);
        // The role flags travel as the single roles int rather than as separate booleans.
        out.writeInt(roles);
        out.writeInt(rating);
	}
	
    public static final Parcelable.Creator<ChatMessageShort> CREATOR = new Parcelable.Creator<ChatMessageShort>() {
        @Override
        public ChatMessageShort createFromParcel(Parcel in) {
            return new ChatMessageShort(in);
        }

        @Override
        public ChatMessageShort[] newArray(int size) {
            return new ChatMessageShort[size];
        }
    };
}
