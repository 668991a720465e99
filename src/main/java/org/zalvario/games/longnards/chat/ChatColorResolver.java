/*
 * Picks chat text colors to suit the selected chat background drawable. getColorByBackground gives
 * one general text color per background. getMessageColor looks up the message's row type in one of
 * four static tables, built once when the class loads, each mapping five row types to color
 * resources for that background. Both methods take a drawable resource id, fall back to a default
 * for unknown ids, and resolve the final color through the Resources passed to the constructor.
 */
package org.zalvario.games.longnards.chat;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;

public class ChatColorResolver {

    /**
     * The tables are static and shared by all instances. They hold color resource ids, not
     * resolved colors, so they stay valid for whichever Resources an instance uses.
     */
    private static Map<ChatMessage.RowType, Integer> mapHsColor;
    private static Map<ChatMessage.RowType, Integer> mapVitColor;
    private static Map<ChatMessage.RowType, Integer> mapWhiteColor;
    private static Map<ChatMessage.RowType, Integer> mapBlackColor;

    static {
        // getMessageColor unboxes the looked-up value, so every RowType that reaches it needs an
        // entry in each of the four tables.
        mapHsColor = new HashMap<ChatMessage.RowType, Integer>();
        mapHsColor.put(ChatMessage.RowType.PRIVATE, R.color.chat_message_private_hs_color);
        mapHsColor.put(ChatMessage.RowType.GLOBAL, R.color.chat_message_global_hs_color);
        mapHsColor.put(ChatMessage.RowType.ADMIN, R.color.chat_message_admin_hs_color);
        mapHsColor.put(ChatMessage.RowType.GLOBAL_PRIVATE, R.color.chat_message_global_private_hs_color);
        mapHsColor.put(ChatMessage.RowType.SYSTEM, R.color.chat_message_system_hs_color);

        mapVitColor = new HashMap<ChatMessage.RowType, Integer>();
        mapVitColor.put(ChatMessage.RowType.PRIVATE, R.color.chat_message_private_vit_color);
        mapVitColor.put(ChatMessage.RowType.GLOBAL, R.color.chat_message_global_vit_color);
        mapVitColor.put(ChatMessage.RowType.ADMIN, R.color.chat_message_admin_vit_color);
        mapVitColor.put(ChatMessage.RowType.GLOBAL_PRIVATE, R.color.chat_message_global_private_vit_color);
        mapVitColor.put(ChatMessage.RowType.SYSTEM, R.color.chat_message_system_vit_color);

        mapWhiteColor = new HashMap<ChatMessage.RowType, Integer>();
        mapWhiteColor.put(ChatMessage.RowType.PRIVATE, R.color.chat_message_private_white_color);
        mapWhiteColor.put(ChatMessage.RowType.GLOBAL, R.color.chat_message_global_white_color);
        mapWhiteColor.put(ChatMessage.RowType.ADMIN, R.color.chat_message_admin_white_color);
        mapWhiteColor.put(ChatMessage.RowType.GLOBAL_PRIVATE, R.color.chat_message_global_private_white_color);
        mapWhiteColor.put(ChatMessage.RowType.SYSTEM, R.color.chat_message_system_white_color);

        mapBlackColor = new HashMap<ChatMessage.RowType, Integer>();
        mapBlackColor.put(ChatMessage.RowType.PRIVATE, R.color.chat_message_private_black_color);
        mapBlackColor.put(ChatMessage.RowType.GLOBAL, R.color.chat_message_global_black_color);
        mapBlackColor.put(ChatMessage.RowType.ADMIN, R.color.chat_message_admin_black_color);
        mapBlackColor.put(ChatMessage.RowType.GLOBAL_PRIVATE, R.color.chat_message_global_private_black_color);
        mapBlackColor.put(ChatMessage.RowType.SYSTEM, R.color.chat_message_system_black_color);
    }

    private Resources mResources;

    public ChatColorResolver(Resources resources) {
        this.mResources = resources;
    }

    /**
     * Text contrasts with the background: the white background gets the black color and the black
     * background the white one. The vit and hs backgrounds have their own colors, and any other id
     * gets black.
     */
    public int getColorByBackground(int backgroundResId) {
        int res;
        switch(backgroundResId) {
            case R.drawable.chat_background_vit:
                res = mResources.getColor(R.color.chat_message_color_vital);
                break;

            case R.drawable.chat_background_hs:
                res = mResources.getColor(R.color.chat_message_color_hs);
                break;

            case R.drawable.chat_background_white:
                res = mResources.getColor(R.color.chat_message_color_black);
                break;

            case R.drawable.chat_background_black:
                res = mResources.getColor(R.color.chat_message_color_white);
                break;

            default:
                res = mResources.getColor(R.color.chat_message_color_black);
                break;
        }
        return res;
    }

    public int getMessageColor(ChatMessage message, int bgId) {
        Map<ChatMessage.RowType, Integer> bgMap;

        // Unknown background ids use the hs table, unlike getColorByBackground, which falls back
        // to black text.
        switch(bgId) {
            case R.drawable.chat_background_vit:
                bgMap = mapVitColor;
                break;

            case R.drawable.chat_background_hs:
                bgMap = mapHsColor;
                break;

            case R.drawable.chat_background_white:
                bgMap = mapWhiteColor;
                break;

            case R.drawable.chat_background_black:
                bgMap = mapBlackColor;
                break;

            default:
                bgMap = mapHsColor;
                break;
        }
        // Example: a GLOBAL message with bgId chat_background_black selects mapBlackColor, gives
        // chat_message_global_black_color, and that id is resolved through mResources. A row type
        // with no entry returns null, and unboxing it throws.
        int resId = bgMap.get(message.getRowType());
        return mResources.getColor(resId);
    }
}
