/*
 * Shows the smile names from SmileRegistry in a grid as square image cells. The names are copied
 * once at construction, and each cell looks up its drawable by name through getSmileResource.
 */
package org.zalvario.games.longnards.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.R;

public final class SmileAdapter extends BaseAdapter {

    Context mContext;
	List<String> smiles = new ArrayList<String>();

    public SmileAdapter(Context context) {
        mContext = context;
		smiles.addAll(SmileRegistry.getSmileNames());
    }

    @Override
    public int getCount() {
        return smiles.size();
    }

    @Override
    public Object getItem(int position) {
        return smiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so callers rely on position and getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// The cell side comes from the smile_size dimension, read in pixels and truncated to int.
		// A recycled ImageView keeps its layout params and only gets a new image.
		int itemSize = (int) mContext.getResources().getDimension(R.dimen.smile_size);
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            imageView.setAdjustViewBounds(true);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageResource(SmileRegistry.getSmileResource(smiles.get(position)));
        return imageView;
    }
}
