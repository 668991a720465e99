/*
 * Feeds the chat user list with one single-line TextView per user, showing the login and coloring
 * banned users apart from others. setItems replaces the backing list without notifying the view,
 * so callers must call notifyDataSetChanged themselves for the list to redraw.
 */
package org.zalvario.games.longnards.chat;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.model.chat.ChatUserInfo;

public class ChatUserAdapter extends BaseAdapter {

    private List<ChatUserInfo> mItems = new ArrayList<ChatUserInfo>();
    private Context mContext;
    private Resources mResources;

    public ChatUserAdapter(Context context) {
        this.mContext = context;
        mResources = context.getResources();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // Size, padding and single-line settings are applied only to new views. Recycled views
        // keep them, and only color and text are reset below, which is why both color branches set
        // a value.
        if (convertView == null) {
            tv = new TextView(mContext);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) mResources.getDimensionPixelSize(R.dimen.global_chat_user_list_text_size));
            // Padding is in raw pixels: 10 px on the left side only, not scaled by density.
            tv.setPadding(10 , 0 , 0 , 0);
            tv.setLines(0);
            tv.setSingleLine(true);
        } else {
            tv = (TextView) convertView;
        }

        ChatUserInfo user = mItems.get(position);
        if (user.isBanned()) {
            tv.setTextColor(mResources.getColor(R.color.chat_banned_user_color));
        } else {
            tv.setTextColor(mResources.getColor(R.color.chat_user_list_common_user_color));
        }
        tv.setText(user.getLogin());
        return tv;
    }

    public void setItems(List<ChatUserInfo> items) {
        // Keeps the caller's list object itself, so later changes to that list show up in the
        // adapter, and getItems returns the same object.
        this.mItems = items;
    }

    public List<ChatUserInfo> getItems() {
        return mItems;
    }
}
