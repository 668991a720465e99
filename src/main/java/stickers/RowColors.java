/*
 * Maps chat row types to colour resources for four display roles and turns them into final colour
 * integers. Four static tables hold one resource id per RowType for each role. Every instance
 * shares them, and the static initializer fills them once. The attr argument of each method
 * selects a table, and any attr not matched falls back to the background table.
 * resolveMessageColor prefers a message's own colour string and otherwise looks up the message's
 * row type. getFallbackColor always reads the GLOBAL entry, and getThemeBackgroundColor returns
 * one fixed resource per attr.
 */
package stickers;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.zalvario.games.longnards.rest.model.chat.ChatMessage;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage.RowType;

public class RowColors {
   private static Map<RowType, Integer> backgroundColors;
   private static Map<RowType, Integer> textColors;
   private static Map<RowType, Integer> borderColors;
   private static Map<RowType, Integer> nameColors;
   private Resources resources;

   static {
      // Each table is an anonymous HashMap subclass filled by an instance-initializer block, and
      // all four cover the same six row types.
      backgroundColors = new HashMap() {
         {
            this.put(RowType.PRIVATE, 2131099739);
            this.put(RowType.GLOBAL, 2131099731);
            this.put(RowType.ADMIN, 2131099718);
            this.put(RowType.GLOBAL_PRIVATE, 2131099733);
            this.put(RowType.SYSTEM, 2131099743);
            this.put(RowType.GLOBAL_FRIEND, 2131099727);
         }
      };
      textColors = new HashMap() {
         {
            this.put(RowType.PRIVATE, 2131099740);
            this.put(RowType.GLOBAL, 2131099736);
            this.put(RowType.ADMIN, 2131099719);
            this.put(RowType.GLOBAL_PRIVATE, 2131099734);
            this.put(RowType.SYSTEM, 2131099744);
            this.put(RowType.GLOBAL_FRIEND, 2131099728);
         }
      };
      borderColors = new HashMap() {
         {
            this.put(RowType.PRIVATE, 2131099741);
            this.put(RowType.GLOBAL, 2131099737);
            this.put(RowType.ADMIN, 2131099720);
            this.put(RowType.GLOBAL_PRIVATE, 2131099735);
            this.put(RowType.SYSTEM, 2131099745);
            this.put(RowType.GLOBAL_FRIEND, 2131099729);
         }
      };
      nameColors = new HashMap() {
         {
            this.put(RowType.PRIVATE, 2131099738);
            this.put(RowType.GLOBAL, 2131099730);
            this.put(RowType.ADMIN, 2131099717);
            this.put(RowType.GLOBAL_PRIVATE, 2131099732);
            this.put(RowType.SYSTEM, 2131099742);
            this.put(RowType.GLOBAL_FRIEND, 2131099726);
         }
      };
   }

   public RowColors(Resources resources) {
      this.resources = resources;
   }

   /**
    * Takes no message and always resolves the GLOBAL entry of the selected table.
    */
   public int getFallbackColor(int attr) {
      Map<RowType, Integer> colors;
      switch(attr) {
      case 2131231104:
         colors = backgroundColors;
         break;
      case 2131231105:
         colors = textColors;
         break;
      case 2131231103:
         colors = nameColors;
         break;
      case 2131231106:
         colors = borderColors;
         break;
      default:
         colors = backgroundColors;
      }

      return resources.getColor(((Integer)((Map)colors).get(RowType.GLOBAL)).intValue());
   }

   public int resolveMessageColor(ChatMessage message, int attr) {
      Map<RowType, Integer> colors;
      // An empty or null colour string skips parsing and goes straight to the table lookup.
      if (!TextUtils.isEmpty(message.getMessageColor())) {
         int c = -1;

         try {
            c = Color.parseColor(message.getMessageColor());
         } catch (IllegalArgumentException e) {
            // Clearing the string after a parse failure makes later calls for the same message
            // take the empty branch instead of throwing and catching again.
            message.setMessageColor("");
         }

         // -1 marks "no custom colour" here, so only a parse that produced a different value
         // returns early.
         if (c != -1) {
            return c;
         }
      }

      switch(attr) {
      case 2131231104:
         colors = backgroundColors;
         break;
      case 2131231105:
         colors = textColors;
         break;
      case 2131231103:
         colors = nameColors;
         break;
      case 2131231106:
         colors = borderColors;
         break;
      default:
         colors = backgroundColors;
      }

      Integer resid = (Integer)((Map)colors).get(message.getRowType());
      // A row type missing from the table, including a null row type, resolves to one fixed
      // resource instead of failing when the null Integer is unboxed.
      if (resid == null) {
         resid = 2131099737;
      }

      return resources.getColor(resid.intValue());
   }

   /**
    * Does not consult the row-type tables, and an attr not matched gets the same resource as the
    * last case.
    */
   public int getThemeBackgroundColor(int attr) {
      switch(attr) {
      case 2131231104:
         return resources.getColor(2131099723);
      case 2131231105:
         return resources.getColor(2131099724);
      case 2131231103:
         return resources.getColor(2131099725);
      case 2131231106:
         return resources.getColor(2131099722);
      default:
         return resources.getColor(2131099722);
      }
   }
}
