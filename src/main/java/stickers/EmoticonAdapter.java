/*
 * Adapter that shows each sticker from StickerRegistry as a square image. The names are copied
 * once at construction, so stickers registered later appear only in a new adapter. Each row looks
 * up its drawable resource by name.
 */
package stickers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.R;

public class EmoticonAdapter extends BaseAdapter {

    Context context;
    List<String> items = new ArrayList<>();

    public EmoticonAdapter(Context context) {
        this.context = context;
        items.addAll(StickerRegistry.getNames());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getDimension returns a float in pixels, and the cast truncates it, so 47.9 becomes 47.
        int imageSize = (int) context.getResources().getDimension(R.dimen.emoji_size2);
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
            imageView.setAdjustViewBounds(true);
        } else {
            // A recycled view already has its size, so only the image changes.
            imageView = (ImageView)convertView;
        }
        imageView.setImageResource(StickerRegistry.getResourceId(items.get(position)));
        return imageView;
    }
}
