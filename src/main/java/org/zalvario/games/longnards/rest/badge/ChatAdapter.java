/*
 * Backs a chat list view with messages kept newest first, capped in size and stripped of those
 * whose author is ignored. addMessages filters incoming batches against a lowercased author set
 * taken from IgnoreStore. A listener registered with the store keeps that set in step and purges
 * shown messages when an author is added. getView binds each message to a recycled row using the
 * font, shadow and background fields, with MessageColorResolver supplying the color, and onDestroy
 * removes the listener.
 */
package org.zalvario.games.longnards.rest.badge;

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
import org.zalvario.games.longnards.chat.IgnoreStore;
import org.zalvario.games.longnards.chat.MessageColorResolver;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;

public final class ChatAdapter extends BaseAdapter {

    Context mContext;
    private ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    private boolean timeVisible;
    private int fontSize;
    private int textColor;
    private Typeface typeface;
    private boolean shadowEnabled;
    private int backgroundRes;

    private MessageColorResolver formatter;
    /**
     * Holds lowercased names, and every lookup lowercases the author, so ignoring is
     * case-insensitive.
     */
    private Set<String> ignoredAuthors;
    private IgnoreStore.IgnoreListener ignoreListener;

    public ChatAdapter(Context context) {
        mContext = context;
        // Additions go through ignoreAuthor so messages already in the list are purged too;
        // removals only affect messages that arrive later, since purged ones are not restored.
        ignoreListener = new IgnoreStore.IgnoreListener() {
            @Override
            public void onRemoved(String target) {
                ignoredAuthors.remove(target.toLowerCase());
            }

            @Override
            public void onAdded(String target) {
                ignoreAuthor(target);
            }
        };


        shadowEnabled = true;
        typeface = Typeface.DEFAULT;
        fontSize = (int) mContext.getResources().getDimension(R.dimen.settings_chat_font_size_default);
        textColor = Color.BLACK;
        timeVisible = true;

        // The store is initialised with the context before its author set is read and the listener
        // is registered.
        IgnoreStore.init(mContext);
        ignoredAuthors = IgnoreStore.getAll();
        IgnoreStore.addListener(ignoreListener);
        formatter = new MessageColorResolver(mContext.getResources());
    }

    /**
     * A colorOverride of 0 leaves the view's current text color unchanged; with shadow enabled the
     * text gets a black shadow of radius 2 offset 2 px right and down, otherwise any shadow is
     * cleared.
     */
    private void styleText(TextView textView, int colorOverride) {
        textView.setTypeface(typeface);
        if (shadowEnabled)
            textView.setShadowLayer(2, 2, 2, Color.BLACK);
        else
            textView.setShadowLayer(0, 0, 0, 0);
        if (colorOverride != 0) {
            textView.setTextColor(colorOverride);
        }
    }

    public void ignoreAuthor(String author) {
        IgnoreStore.add(author);

        ignoredAuthors.add(author.toLowerCase());
        int ptr = messages.size() - 1;
        boolean changed = false;
        // Walks from the end so a removal never shifts an index still to be visited.
        while (ptr >= 0) {
            if (ignoredAuthors.contains(messages.get(ptr).getAuthor().toLowerCase())) {
                messages.remove(ptr);
                changed = true;
            }
            ptr--;
        }
        if (changed) notifyDataSetChanged();
    }

    public void addMessages(List<ChatMessage> pending) {
        // we dont keep too big history
        if (messages.size() > 300) {
            while (messages.size() >= 280) {
                messages.remove(messages.size() - 1);
            }
        }
        // Filters the caller's list in place, walking from the end for the same reason as
        // ignoreAuthor.
        int ptr = pending.size() - 1;
        while (ptr >= 0) {
            if (ignoredAuthors.contains(pending.get(ptr).getAuthor().toLowerCase())) {
                pending.remove(ptr);
            }
            ptr--;
        }

        if (pending.size() > 0) {
            this.messages.addAll(0, pending);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it are not announced to the view.
     */
    public ArrayList<ChatMessage> getMessages() {
        return messages;
    }

    public ChatMessage getMessageAt(int index) {
        return messages.get(index);
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int i) {
        return this.messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.web_chat_message_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.timeView = (TextView) view.findViewById(R.id.msgTime);
            viewHolder.authorView = (TextView) view.findViewById(R.id.msgAuth);
            viewHolder.textView = (TextView) view.findViewById(R.id.msgText);
            view.setTag(viewHolder);
        }

        ChatMessage message = messages.get(position);
        viewHolder = (ViewHolder) view.getTag();
        // The color depends on the current background, so it is resolved on every bind.
        int color = formatter.resolveColor(message, backgroundRes);

        if (timeVisible) {
            viewHolder.timeView.setVisibility(View.VISIBLE);
            styleText(viewHolder.timeView, 0);
        } else viewHolder.timeView.setVisibility(View.GONE);

        viewHolder.authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        styleText(viewHolder.authorView, color);
        styleText(viewHolder.textView, color);
        viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        viewHolder.textView.setText(message.getSpanned());
        // Formats the millisecond timestamp on a 12-hour clock with seconds and no AM/PM marker.
        viewHolder.timeView.setText(DateFormat.format("hh:mm:ss", new Date(message.getTimestamp())));

        // Only the black background gets a white time; every other background gets the dark color.
        if (backgroundRes == R.drawable.chat_background_black) {
            viewHolder.timeView.setTextColor(mContext.getResources().getColor(R.color.chat_message_color_white));
        } else {
            viewHolder.timeView.setTextColor(mContext.getResources().getColor(R.color.chat_message_global_black_color));
        }

        return view;
    }

    /**
     * textSize is in pixels, matching the COMPLEX_UNIT_PX sizes set in getView.
     */
    public void setFontStyle(boolean shadowEnabled, Typeface typeface, int textSize) {
        this.shadowEnabled = shadowEnabled;
        this.typeface = typeface;
        this.fontSize = textSize;
        this.textColor = 0;
        notifyDataSetChanged();
    }

    public void setTimeVisible(boolean visible) {
        this.timeVisible = visible;
    }

    /**
     * Removes the listener added in the constructor, so later ignore changes no longer reach this
     * adapter.
     */
    public void onDestroy() {
        IgnoreStore.removeListener(ignoreListener);
    }

    public void setBackgroundRes(int drawableId) {
        backgroundRes = drawableId;
    }

    /**
     * Caches a row's three text views so recycled rows skip the findViewById lookups.
     */
    static public final class ViewHolder {
        TextView timeView;
        TextView authorView;
        TextView textView;
    }
}
