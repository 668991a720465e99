/*
 * Binds Message rows into the chat ListView. getView inflates messagerow only when no recycled
 * view is given, caching its three TextViews in a ViewHolder stored in the view's tag. Each call
 * then fills the time, author and smiley-rendered text and colors them. System messages show no
 * name, a magenta author color and green text; other messages show "name:" in green, with light
 * blue text when private or from one fixed author name, otherwise white.
 */
package org.zalvario.games.longnards.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.BoardRenderer;

public class ChatAdapter extends ArrayAdapter<Message>{
    /**
     * The same list is passed to super, so index lookups here match the adapter's own items.
     */
    private List<Message> items;
    private Context mContext;

    public ChatAdapter(Context context, int textViewResourceId,List<Message> objects) {
            super(context,textViewResourceId, objects);
            items = objects;
            mContext=context;
    }
    
    public static class ViewHolder {
        TextView time;
        TextView author;
        TextView text;
    }
    
    @Override
    public View getView(int position, View xv, ViewGroup parent) {
            View v = xv;
            // Fonts and the fixed time color are set once per inflated row, not on every bind.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService
                  (Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.messagerow, null);
                ViewHolder holder=new ViewHolder();
                holder.time=(TextView)v.findViewById(R.id.msgTime);
                holder.time.setTextColor(Color.YELLOW);
                holder.author=(TextView)v.findViewById(R.id.msgAuth);
                holder.text=(TextView)v.findViewById(R.id.msgText);
                holder.text.setTypeface(BoardRenderer.fontTypeface);
                holder.author.setTypeface(BoardRenderer.fontTypeface);
                holder.time.setTypeface(BoardRenderer.fontTypeface);
                v.setTag(holder);
            }
            
            Message curRow=items.get(position);
            // A null item leaves a recycled row showing its previous content.
            if (curRow != null) {
              	ViewHolder holder=(ViewHolder)v.getTag();            	
                holder.time.setText(curRow.strtime);
                
                // A null author also gets an empty name, but since it does not equal the system
                // author it is colored like a user message.
                if (curRow.author == null || Chat.STR_SYS_AUTHOR.equals(curRow.author))
                    holder.author.setText("");
                else 
                	holder.author.setText(curRow.author + ":");
                    
                holder.text.setText(curRow.smile_html);
                		
                // Colors are set in both branches on every bind, because a recycled row keeps the
                // colors of the last message it showed.
                if (Chat.STR_SYS_AUTHOR.equals(curRow.author)) {
                	holder.author.setTextColor(Color.rgb(255,13,255));
                	holder.text.setTextColor(AppUtils.greenColor);
                } else { 
                	holder.author.setTextColor(AppUtils.greenColor);
                	if (curRow.isprivate || "НЛО".equals(curRow.author))
                		holder.text.setTextColor(Color.rgb(11,188,255));
                	else
                		holder.text.setTextColor(Color.WHITE);
                }
            }
            return v;
    }
}
