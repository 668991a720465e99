/*
 * Shows a list of IgnoredUser items as rows with a label and a checkbox, and writes each checkbox
 * change back into the item's checked field. Rows are recycled through a ViewHolder stored as the
 * view tag. The checkbox tag always points at the item the row currently shows.
 */
package org.zalvario.games.longnards.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import org.zalvario.games.longnards.R;

public final class CheckListAdapter extends ArrayAdapter<IgnoreListDialog.IgnoredUser> {
  private final Activity activity;
  private final List<IgnoreListDialog.IgnoredUser> items;

  static final class ViewHolder {
    protected TextView label;
    protected CheckBox checkBox;
  }

  public CheckListAdapter(Activity activity, List<IgnoreListDialog.IgnoredUser> items) {
    super(activity, R.layout.row_check_layout, items);
    this.activity = activity;
    this.items = items;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;

    if (convertView == null) {
      LayoutInflater inflator = activity.getLayoutInflater();
      view = inflator.inflate(R.layout.row_check_layout, null);
      // configure view holder
      final ViewHolder viewHolder = new ViewHolder();
      viewHolder.label = (TextView) view.findViewById(R.id.ignor_row_label);
      viewHolder.checkBox = (CheckBox) view.findViewById(R.id.ignor_row_check);
      viewHolder.checkBox
          .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              // Reads the item from the tag rather than from position, because this listener is
              // created once per inflated row and the row may later show a different item.
              IgnoreListDialog.IgnoredUser element = (IgnoreListDialog.IgnoredUser) viewHolder.checkBox.getTag();
              element.checked = buttonView.isChecked();
            }
          });
      view.setTag(viewHolder);
      // The tag is set before setChecked below. A listener fired by that call therefore writes
      // into the item this row now shows, not the one it showed before.
      viewHolder.checkBox.setTag(items.get(position));
    } else {
      view = convertView;
      ((ViewHolder) view.getTag()).checkBox.setTag(items.get(position));
    }
    ViewHolder holder = (ViewHolder) view.getTag();
    holder.label.setText(items.get(position).name);
    holder.checkBox.setChecked(items.get(position).checked);
    return view;
  }
}
