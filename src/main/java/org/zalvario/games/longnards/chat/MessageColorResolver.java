/*
 * Picks the text colour for a chat message. An explicit colour string on the message wins if it
 * parses. Otherwise a colour resource is chosen by the chat background and the message's row type.
 * Four static tables, one per background, map row types to colour resources, and an unknown
 * background falls back to the hs table. getDefaultColor gives the plain text colour for each
 * background.
 */
package org.zalvario.games.longnards.chat;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage.RowType;

public final class MessageColorResolver {

    /**
     * Each table maps the same five row types (PRIVATE, GLOBAL, ADMIN, GLOBAL_PRIVATE, SYSTEM) to
     * colour resource ids. A row type outside these five gets null from the lookup.
     */
    private static Map<RowType, Integer> hsColors = new HashMap<RowType, Integer>();
    private static Map<RowType, Integer> vitColors = new HashMap<RowType, Integer>();
    private static Map<RowType, Integer> whiteColors = new HashMap<RowType, Integer>();
    private static Map<RowType, Integer> blackColors = new HashMap<RowType, Integer>();

    static {
        hsColors.put(RowType.PRIVATE, R.color.chat_message_private_hs_color);
        hsColors.put(RowType.GLOBAL, R.color.chat_message_global_hs_color);
        hsColors.put(RowType.ADMIN, R.color.chat_message_admin_hs_color);
        hsColors.put(RowType.GLOBAL_PRIVATE, R.color.chat_message_global_private_hs_color);
        hsColors.put(RowType.SYSTEM, R.color.chat_message_system_hs_color);
        hsColors.put(RowType.SYSTEM, R.color.chat_message_system_hs_color);

        vitColors.put(RowType.PRIVATE, R.color.chat_message_private_vit_color);
        vitColors.put(RowType.GLOBAL, R.color.chat_message_global_vit_color);
        vitColors.put(RowType.ADMIN, R.color.chat_message_admin_vit_color);
        vitColors.put(RowType.GLOBAL_PRIVATE,
                R.color.chat_message_global_private_vit_color);
        vitColors.put(RowType.SYSTEM, R.color.chat_message_system_vit_color);

        whiteColors.put(RowType.PRIVATE, R.color.chat_message_private_white_color);
        whiteColors.put(RowType.GLOBAL, R.color.chat_message_global_white_color);
        whiteColors.put(RowType.ADMIN, R.color.chat_message_admin_white_color);
        whiteColors.put(RowType.GLOBAL_PRIVATE,
                R.color.chat_message_global_private_white_color);
        whiteColors.put(RowType.SYSTEM, R.color.chat_message_system_white_color);

        blackColors.put(RowType.PRIVATE, R.color.chat_message_private_black_color);
        blackColors.put(RowType.GLOBAL, R.color.chat_message_global_black_color);
        blackColors.put(RowType.ADMIN, R.color.chat_message_admin_black_color);
        blackColors.put(RowType.GLOBAL_PRIVATE,
                R.color.chat_message_global_private_black_color);
        blackColors.put(RowType.SYSTEM, R.color.chat_message_system_black_color);
    }

    private Resources mResources;

    public MessageColorResolver(Resources resources) {
        mResources = resources;
    }

    public int resolveColor(ChatMessage message, int bgResource) {

        String messageColor = message.getMessageColor();
        // -1 stands for "no parsed colour", but it is also the int value of opaque white
        // (0xFFFFFFFF). So a message whose colour is white falls through to the table colour.
        int result = -1;
        if (!TextUtils.isEmpty(messageColor)) {
            try {
                result = Color.parseColor(messageColor);
            } catch (IllegalArgumentException e) {
                // A colour that fails to parse is cleared on the message, so later calls see an
                // empty string and go straight to the table.
                message.setMessageColor("");
            }

            if (result != -1) {
                return result;
            }
        }

        Map<RowType, Integer> colorResMap;

        // bgResource is the drawable id of the chat background, compared against the four known
        // background ids.
        switch (bgResource) {
            case R.drawable.chat_background_hs:
                colorResMap = hsColors;
                break;
            case R.drawable.chat_background_vit:
                colorResMap = vitColors;
                break;
            case R.drawable.chat_background_white:
                colorResMap = whiteColors;
                break;
            case R.drawable.chat_background_black:
                colorResMap = blackColors;
                break;
            default:
                colorResMap = hsColors;
                break;
        }

        // The row type must be a key in the chosen table; a missing key gives null, which throws
        // NullPointerException when unboxed to int.
        int colorRes = colorResMap.get(message.getRowType());

        result = mResources.getColor(colorRes);

        return result;
    }

    public int getDefaultColor(int bgResource) {
        // The hs and vit backgrounds have their own text colours. White gets black text, black
        // gets white text, and any other value defaults to black.
        switch (bgResource) {
            case R.drawable.chat_background_hs:
                return mResources.getColor(R.color.chat_message_color_hs);
            case R.drawable.chat_background_vit:
                return mResources.getColor(R.color.chat_message_color_vital);
            case R.drawable.chat_background_white:
                return mResources.getColor(R.color.chat_message_color_black);
            case R.drawable.chat_background_black:
                return mResources.getColor(R.color.chat_message_color_white);
            default:
                return mResources.getColor(R.color.chat_message_color_black);
        }
    }

}
