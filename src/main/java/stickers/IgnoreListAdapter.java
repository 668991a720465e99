/*
 * Binds IgnoredEntry rows to a name label and a checkbox, reusing recycled rows through a
 * ViewHolder stored as the view's tag. Each row's checkbox tag points at the entry the row
 * currently shows. The RowCheckListener, attached once per inflated row, writes check changes back
 * to that entry.
 */
package stickers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import org.zalvario.games.longnards.R;

public class IgnoreListAdapter extends ArrayAdapter<IgnoreListFragment.IgnoredEntry> {

    static class ViewHolder {
        protected CheckBox checkBox;
        protected TextView nameView;
    }

    private final List<IgnoreListFragment.IgnoredEntry> items;

    public IgnoreListAdapter(Activity activity, List<IgnoreListFragment.IgnoredEntry> list) {
        super(activity, R.layout.text_list_item, list);
        this.items = list;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.textView);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            holder.checkBox.setOnCheckedChangeListener(new RowCheckListener(holder));
            view.setTag(holder);

            holder.checkBox.setTag(items.get(position));
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();

            // The tag must be updated before setChecked below. Otherwise the listener fired by
            // setChecked would write this row's state into the entry the recycled row showed
            // before.
            holder.checkBox.setTag(items.get(position));

        }

        holder = (ViewHolder) view.getTag();
        holder.nameView.setText(items.get(position).name);
        holder.checkBox.setChecked(items.get(position).checked);
        return view;
    }
}
