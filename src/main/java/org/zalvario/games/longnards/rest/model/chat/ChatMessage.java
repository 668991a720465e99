/*
 * Chat message model used for display. It copies a ChatMessageShort received from the server,
 * keeps role flags as separate booleans, and renders the author prefix, medals and smiles into a
 * Spanned through Html.fromHtml. getRowType and isStar classify the message for display using the
 * current session's username. The Spanned is not written to a Parcel; the parcel constructor
 * rebuilds it, and an instance made with the no-arg constructor has a null Spanned until setupHtml
 * or setSpanned runs.
 */
package org.zalvario.games.longnards.rest.model.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.List;

import org.zalvario.games.longnards.chat.SmileRegistry;
import org.zalvario.games.longnards.chat.HtmlImageGetter;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.badge.MedalHelper;
import org.zalvario.games.longnards.AppUtils;

public class ChatMessage implements Parcelable {

	private static final String TAG = "ChatMessage";
    private long timestamp;
    private String author;
    private String authorColor;
    private String message;
    private String messageColor;
    private MessageType type;
    private String userTo;
    private Spanned spanned;
    private boolean admin;
    private boolean moder;
    private boolean premium;
    private int index;
    private int rating;

    public ChatMessage() {

    }

    /**
     * Copies every field and turns the short form's role bit mask into the admin, moder and
     * premium booleans. The Spanned reference is carried over, not rebuilt.
     */
    public ChatMessage(ChatMessageShort chatMessageShort) {
        this.timestamp = chatMessageShort.getTimestamp();
        this.author = chatMessageShort.getAuthor();
        this.message = chatMessageShort.getMessage();
        this.authorColor = chatMessageShort.getAuthorColor();
        this.messageColor = chatMessageShort.getMessageColor();
        this.type = chatMessageShort.getType();
        this.spanned = chatMessageShort.getSpanned();
        this.admin = chatMessageShort.isAdmin();
        this.moder = chatMessageShort.isModer();
        this.premium = chatMessageShort.isPremium();
        this.userTo = chatMessageShort.getUserTo();
        this.index = chatMessageShort.getIndex();
        this.rating = chatMessageShort.getRating();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, then rebuilds the Spanned,
     * because it is never parceled.
     */
    public ChatMessage(Parcel in) {
        this.timestamp = in.readLong();
        this.author = in.readString();
        this.message = in.readString();
        this.authorColor = in.readString();
        this.messageColor = in.readString();
        this.type = (MessageType) in.readSerializable();
        this.admin = in.readInt() == 1;
        this.moder = in.readInt() == 1;

        premium = in.readInt() == 1;
        userTo = in.readString();
        this.index = in.readInt();
        this.rating = in.readInt();
        // The author prefix has to be built after author, type, userTo, premium and rating are
        // read, since getAuthorFormated depends on them.
        this.spanned = Html.fromHtml(getAuthorFormated() + getNewMessageHTML(message), HtmlImageGetter.getImageGetter(),
                null);
    }

    /**
     * Replaces each {name} token for a registered smile with an img tag whose src is that name, so
     * the image getter can resolve it. Tokens for unregistered names stay as plain text.
     */
    private static String getNewMessageHTML(String messageHTML) {
        for (String smileName : SmileRegistry.getSmileNames()) {
            messageHTML = messageHTML.replace("{" + smileName + "}", "<img src= \"" + smileName + "\" >");
        }
        return messageHTML;
    }

    /**
     * Adds an HTML line break before each newline so that Html.fromHtml, which collapses
     * whitespace, keeps the line breaks. Call it before setupHtml; calling it twice doubles the
     * tags.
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
     * Builds the HTML prefix: one img tag per medal for this author and rating, with a premium
     * medal first, then the author part. A private message sent by the current user shows the
     * to-text and the recipient, and one received shows the from-text and the sender. Other
     * messages show the author in bold, and an empty author gives only the medals. Names are
     * HTML-escaped.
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

        authorPadding.append(!TextUtils.isEmpty(author) ? (type == MessageType.PRIVATE ?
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
     * Chooses the display row: a message with no author is a system line, and a private message
     * stays private. A public message that mentions the current user followed by a comma takes
     * priority over the admin style.
     */
    public RowType getRowType() {
        if (TextUtils.isEmpty(author)) {
            return RowType.SYSTEM;
        } else if (type == MessageType.PRIVATE) {
                return RowType.PRIVATE;
        } else {
            return isAdressed() ? RowType.GLOBAL_PRIVATE : admin ? RowType.ADMIN : RowType.GLOBAL;
        }
    }

    public Spanned getSpanned() {
        return spanned;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public MessageType getType() {
        return type;
    }

    public String getUserTo() {
        return userTo;
    }

    /**
     * Case-insensitive check for the current username directly followed by a comma. A message
     * containing the name and then a comma matches; the name followed by a space does not.
     */
    public boolean isAdressed() {
        String name = SessionService.get().getCurrentUsername().toLowerCase();
        return message.toLowerCase().contains(name + ",");
    }

    /**
     * The high league starts at a rating of 1550 inclusive: 1549 is outside it and 1550 is inside.
     */
    public boolean isHighLeague() {
        return rating >= 1550;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * A star marks a public message that has an author whose rating is in the high league.
     */
    public boolean isStar() {
        return !TextUtils.isEmpty(author) && (type != MessageType.PRIVATE) && isHighLeague();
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

    public void setPremium(boolean premium) {
        this.premium = premium;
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

    public void setType(MessageType type) {
        this.type = type;
    }

    public void setUserTo(String userTo) {
        this.userTo = userTo;
    }

    /**
     * Rebuilds the Spanned from the current fields. Call it again after changing message, author,
     * type, rating or premium, because the setters do not refresh it.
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
        // Admin and moder are written as 1 or 0 ints, and the reader treats only 1 as true.
        out.writeInt(admin ? 1 : 0);
        out.writeInt(moder ? 1 : 0);
        out.writeInt(premium ? 1 : 0);
        out.writeString(userTo);
        out.writeInt(index);
        out.writeInt(rating);
	}
	
    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    /**
     * Scope of a message; PRIVATE selects the to/from author prefix and the PRIVATE row.
     */
    public enum MessageType {GLOBAL, PRIVATE, ROOM}

    /**
     * Row styles chosen by getRowType.
     */
    public enum RowType {
        ADMIN,
        SYSTEM,
        PRIVATE,
        GLOBAL_PRIVATE,
        GLOBAL,
    }
}
