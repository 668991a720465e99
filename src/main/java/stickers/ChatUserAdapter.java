/*
 * Backs a list of chat users with one single-line TextView per row, built in code rather than
 * inflated from a layout. Each row's text colour depends on the user's ban and animator state.
 * Medal icons are placed in front of the login as image spans over placeholder spaces, and the
 * typeface style depends on whether TagStore holds the login. setUsers fills the list that
 * getCount, getItem and getView read, and setTextColor changes the colour used for ordinary users
 * on rows drawn after the call.
 */
package stickers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.join.MedalsLoader;
import app.widget.CenteredImageSpan;
import app.widget.MedalFormatter;
import app.widget.TagStore;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.model.chat.ChatUserInfo;

public class ChatUserAdapter extends BaseAdapter {
   private Resources resources;
   private Context context;
   /**
    * The adapter owns this list: setUsers copies into it rather than replacing the reference, so a
    * list obtained from getUsers keeps reflecting later updates.
    */
   private List<ChatUserInfo> users = new ArrayList();
   private int textColor;

   public ChatUserAdapter(Context context) {
      // Default colour for ordinary rows until setTextColor is called; it is also the fallback
      // when an animator's colour string cannot be parsed.
      this.textColor = -12898538;
      this.context = context;
      this.resources = context.getResources();
   }

   public List<ChatUserInfo> getUsers() {
      return this.users;
   }

   public void setUsers(List<ChatUserInfo> users) {
      this.users.clear();
      this.users.addAll(users);
   }

   public void setTextColor(int color) {
      this.textColor = color;
   }

   public int getCount() {
      return this.users.size();
   }

   public Object getItem(int position) {
      return this.users.get(position);
   }

   /**
    * Ids are just positions, so they do not identify the same user across setUsers calls.
    */
   public long getItemId(int position) {
      return (long)position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      TextView text;
      // Only fresh views get size, padding and single-line ellipsizing, since recycled views
      // already have them. Colour, text and typeface are set again below on every call because a
      // recycled view still carries the previous row's values.
      if (convertView == null) {
         text = new TextView(this.context);
         text.setTextSize(0, (float)this.resources.getDimensionPixelSize(R.dimen.dlg_chat_users_text));
         text.setPadding(10, 0, 0, 0);
         text.setLines(0);
         text.setEllipsize(TextUtils.TruncateAt.END);
         text.setSingleLine(true);
      } else {
         text = (TextView)convertView;
      }

      ChatUserInfo chatUserInfo = (ChatUserInfo)this.users.get(position);
      // A ban takes priority over animator status, so a banned animator is shown in the banned
      // colour, not their own.
      if (chatUserInfo.isBanned()) {
         text.setTextColor(this.resources.getColor(R.color.banned_message));
      } else {
         if (chatUserInfo.isAnimator()) {
            try {
               // Color.parseColor throws IllegalArgumentException for a malformed or unknown
               // colour string, and that case drops back to the default colour.
               text.setTextColor(Color.parseColor(chatUserInfo.getColor()));
            } catch (IllegalArgumentException e) {
               text.setTextColor(this.textColor);
            }
         } else {
            text.setTextColor(this.textColor);
         }
      }

      CharSequence login = chatUserInfo.getLogin();
      String[] medals = chatUserInfo.getMedals();
      int gravity = MedalFormatter.defaultFlags;
      // Each medal gets one leading space that an image span then covers. For two medals and login
      // "bob" the text is "  bob", with spans on [0,1) and [1,2).
      if (medals != null && medals.length != 0) {
         char[] spaces = new char[medals.length];
         Arrays.fill(spaces, ' ');
         SpannableString sPart = new SpannableString(new String(spaces) + (String)login);

         for(int i = 0; i < medals.length; ++i) {
            Drawable d = MedalsLoader.getInstance().getMedalDrawable(medals[i]);
            // A medal with no drawable leaves its space as plain whitespace, so the login keeps
            // the same offset.
            if (d != null) {
               sPart.setSpan(new CenteredImageSpan(d), i, i + 1, 17);
            }
         }

         login = sPart;
      }

      text.setText((CharSequence)login);
      // Both branches set the style explicitly so a recycled view does not keep the previous row's
      // style.
      if (TagStore.getInstance().contains(chatUserInfo.getLogin())) {
         text.setTypeface(Typeface.DEFAULT, 1);
      } else {
         text.setTypeface(Typeface.DEFAULT, 0);
      }

      return text;
   }
}
