/*
 * Backs a chat list view with an in-memory message list whose newest entries sit at index 0. New
 * batches are filtered against a lower-cased ignore set and then prepended. A listener registered
 * in the constructor keeps that set in step with the shared IgnoreList, and onDestroy removes the
 * listener. Each row is rebuilt in getView from the display settings held in fields, which
 * setMessagesConfiguration and setShowTime change, plus a color resolved per message and
 * background.
 */
package org.zalvario.games.longnards.rest.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.chat.ChatColorResolver;
import org.zalvario.games.longnards.chat.IgnoreList;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;

public class GlobalChatAdapter extends BaseAdapter {
    /**
     * Size above which addNewItems trims the list. With the buffer, the list shrinks in steps
     * rather than on every batch.
     */
    public static final int CHAT_MESSAGE_MAX_COUNT = 300;
    public static final int CHAT_MESSAGE_BUFFER = 20;
    public static final String TIME_FORMAT ="hh:mm:ss";
    Context mContext;
    private int mBackgroundId;
    private int mFontSize;
    private Typeface mTypeface;
    private boolean mShowTime;
    private boolean mIsShadow;
    private int mMessageColor;
    private Set<String> mIgnoredList;
    private ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    private String mFromString;
    private String mToString;
    private ChatColorResolver mColorResolver;

    /**
     * Keeps mIgnoredList matching IgnoreList changes made elsewhere, with names stored lower-cased
     * so lookups ignore case. Additions go through addToIgnore, which also purges that user's
     * messages already loaded.
     */
    private IgnoreList.IgnoreListener mIgnoreListener = new IgnoreList.IgnoreListener() {
        @Override
        public void onUserAdded(String username) {
            addToIgnore(username);
        }

        @Override
        public void onUserRemoved(String username) {
            mIgnoredList.remove(username.toLowerCase());
        }
    };

    public GlobalChatAdapter(Context context) {
        mContext = context;
        mIsShadow = true;
        mTypeface = Typeface.DEFAULT;
        // Font size is held in pixels: getDimension converts the resource to px, matching the
        // COMPLEX_UNIT_PX calls in configureMessageRow.
        mFontSize = (int) context.getResources().getDimension(R.dimen.settings_chat_font_size_default);
        mMessageColor = Color.BLACK;
        mShowTime = true;
        IgnoreList.init(context);
        mIgnoredList = IgnoreList.getIgnoreList(context);
        IgnoreList.addListener(mIgnoreListener);
        mFromString = mContext.getResources().getString(R.string.from);
        mToString = mContext.getResources().getString(R.string.to);
        mColorResolver = new ChatColorResolver(mContext.getResources());
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // Rows are recycled. A row is inflated, with its holder stored as the tag, only when no
        // convertView is given; in either case the holder is then read from the tag.
        if (row == null) {
            row = View.inflate(mContext, R.layout.web_chat_message_layout, null);
            holder = new ViewHolder();
            holder.time = (TextView) row.findViewById(R.id.msgTime);
            holder.author = (TextView) row.findViewById(R.id.msgAuth);
            holder.text = (TextView) row.findViewById(R.id.msgText);
            row.setTag(holder);
        }
        ChatMessage message = messages.get(position);
        holder = (GlobalChatAdapter.ViewHolder) row.getTag();
        int messageColor = mColorResolver.getMessageColor(message, mBackgroundId);
        configureMessageRow(holder, messageColor);
        // For private messages, the current user sees "to <recipient>" on their own messages and
        // "from <author>" on other people's, compared ignoring case. Public messages show "author
        // : ". With no author, the label gets the raw null or empty value, so a recycled row does
        // not keep an old name.
        if(message.getAuthor() != null && message.getAuthor().length() > 0) {
            if(message.getType() == ChatMessage.MessageType.PRIVATE) {
                String currentUsername = SessionService.get().getCurrentUsername();
                if(currentUsername.equalsIgnoreCase(message.getAuthor())) {
                    holder.author.setText(mToString + " " + message.getUserTo() + " : ");
                } else {
                    holder.author.setText(mFromString + " " + message.getAuthor() + " : ");
                }
            } else {
                holder.author.setText(message.getAuthor() + " : ");
            }
        } else {
            holder.author.setText(message.getAuthor());
        }
        holder.text.setText(message.getSpanned());
        holder.time.setText(getFormatDate(message.getTimestamp()));
        return row;
    }

    private void configureMessageRow(ViewHolder holder, int rowColor) {
        if(mShowTime) {
            holder.time.setVisibility(View.VISIBLE);
            // Color 0 means no override, so the time keeps its current text color while author and
            // text get the resolved message color.
            configureTextView(holder.time, 0);
        } else {
            holder.time.setVisibility(View.GONE);
        }
        holder.author.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        configureTextView(holder.author, rowColor);
        configureTextView(holder.text, rowColor);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
    }

    public void configureTextView(TextView textView, int customColor) {
        textView.setTypeface(mTypeface);
        if (mIsShadow) {
            textView.setShadowLayer(2, 2, 2, Color.BLACK);
        } else {
            textView.setShadowLayer(0, 0, 0, 0);
        }
        // A zero color counts as no color, and the view's current text color is left as it is.
        if (customColor != 0) {
            textView.setTextColor(customColor);
        }
    }

    CharSequence getFormatDate(long timestamp) {
        return DateFormat.format(TIME_FORMAT, new Date(timestamp));
    }

    /**
     * Redraws rows once the fields are updated. setShowTime below does not notify, so a time
     * toggle shows only on the next redraw.
     */
    public void setMessagesConfiguration(boolean isShadow, Typeface typeface, int fontSize, int color) {
        mIsShadow = isShadow;
        mTypeface = typeface;
        mFontSize = fontSize;
        mMessageColor = color;
        notifyDataSetChanged();
    }

    public boolean isShowTime() {
        return mShowTime;
    }

    public void setShowTime(boolean showTime) {
        mShowTime = showTime;
    }

    public void onDestroy() {
        IgnoreList.removeListener(mIgnoreListener);
    }

    public ChatMessage getItemAtIndex(int index) {
        return messages.get(index);
    }

    public ArrayList<ChatMessage> getMessages() {
        return messages;
    }

    /**
     * Trimming runs before the new batch is added, so the list can exceed the cap afterwards.
     * Example: at 301 messages, the loop removes from the tail until 279 remain, one below 300 -
     * 20 = 280. Authors in the ignore set are removed from the caller's list itself, walking
     * backwards so removals don't shift unvisited indices, and the rest are prepended in their
     * given order.
     */
    public void addNewItems(List<ChatMessage> items) {
        // newest messages are at the head, so trimming drops the oldest ones
        if (messages.size() > CHAT_MESSAGE_MAX_COUNT) {
            while (messages.size() >= CHAT_MESSAGE_MAX_COUNT - CHAT_MESSAGE_BUFFER) {
                messages.remove(messages.size() - 1);
            }
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            String author = items.get(i).getAuthor();
            if (author != null && mIgnoredList.contains(author.toLowerCase())) {
                items.remove(i);
            }
        }
        if (items.size() > 0){
            messages.addAll(0, items);
            notifyDataSetChanged();
        }
    }

    /**
     * Persists the name through IgnoreList and records it lower-cased locally. It then drops each
     * loaded message whose author is in the ignored set, walking backwards so removals skip
     * nothing, and refreshes only if something was removed.
     */
    public void addToIgnore(String username) {
        IgnoreList.addToIgnor(mContext, username);
        mIgnoredList.add(username.toLowerCase());
        boolean needRefresh = false;
        for(int i = messages.size() - 1; i>=0; i--) {
            String author = messages.get(i).getAuthor();
            if(author != null && mIgnoredList.contains(author.toLowerCase())) {
                messages.remove(i);
                needRefresh = true;
            }
        }
        if(needRefresh) {
            notifyDataSetChanged();
        }
    }

    public void setBackgroundId(int id) {
        mBackgroundId = id;
    }

    /**
     * Caches the three row views so getView avoids repeated findViewById lookups.
     */
    public static class ViewHolder {
        TextView time;
        TextView author;
        TextView text;
    }
}
