/*
 * Lists a user's medals in a dialog, one row per UserMedal, showing an icon, name, description, an
 * optional date and tag, and a multi-line history of placements. The inner adapter reads the array
 * given to the constructor directly and reuses row views through a holder stored in each row's
 * tag. The window background is made transparent so the layout supplies its own look, and a cancel
 * button closes the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.join.MedalsLoader;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.model.MedalHistory;
import org.zalvario.games.longnards.rest.model.UserMedal;

public class MedalsDialog extends Dialog {

    public static final int DEFAULT_VALUE = 0;

    private UserMedal[] medals;

    /**
     * Day-month-year with a fixed US locale, so the digits do not change with the device language.
     * A single static instance is shared by every row and every dialog.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    public MedalsDialog(Context context, UserMedal[] medals) {
        super(context);
        this.medals = medals;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_medal);

        findViewById(R.id.button_cancel).setOnClickListener(v -> dismiss());

        ((ListView) findViewById(R.id.list_view)).setAdapter(new MedalAdapter());

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private class MedalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return medals.length;
        }

        @Override
        public Object getItem(int position) {
            return medals[position];
        }

        @Override
        public long getItemId(int position) {
            // The array position doubles as the row id because the medals field is only assigned
            // in the constructor.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MedalViewHolder viewHolder;
            // A row is inflated only when the list has no recycled view to offer. Attach is false
            // because the ListView adds the row to itself.
            if (convertView == null) {
                ConstraintLayout layout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.list_item_medal, parent, false);
                convertView = layout;
                viewHolder = new MedalViewHolder();
                viewHolder.icon = layout.findViewById(R.id.medal_icon);
                viewHolder.nameView = layout.findViewById(R.id.medal_name);
                viewHolder.descriptionView = layout.findViewById(R.id.medal_description);
                viewHolder.dateView = layout.findViewById(R.id.medal_date);
                viewHolder.tagView = layout.findViewById(R.id.medal_tag);
                viewHolder.historyView = layout.findViewById(R.id.medal_history);
                layout.setTag(viewHolder);
            } else {
                // A recycled row already carries its holder in the tag, so the child views are not
                // looked up again.
                viewHolder = (MedalViewHolder) convertView.getTag();
            }

            UserMedal medal = medals[position];

            // The icon is fetched by medal id from the shared MedalsLoader instance.
            Drawable drawable = MedalsLoader.getInstance().getMedalDrawable(medal.id);
            viewHolder.icon.setImageDrawable(drawable);
            viewHolder.nameView.setText(medal.name);
            viewHolder.descriptionView.setText(medal.description);

            // Visibility is set in both branches because a recycled row may still show the date or
            // tag of the medal it displayed before.
            if (TextUtils.isEmpty(medal.date)) {
                viewHolder.dateView.setVisibility(View.GONE);
            } else {
                viewHolder.dateView.setVisibility(View.VISIBLE);
                viewHolder.dateView.setText(medal.date);
            }

            if (TextUtils.isEmpty(medal.tag)) {
                viewHolder.tagView.setVisibility(View.GONE);
            } else {
                viewHolder.tagView.setVisibility(View.VISIBLE);
                viewHolder.tagView.setText(medal.tag);
            }
            // Each history entry becomes one formatted line with its date, place and score. For
            // example, two entries produce "line1\nline2".
            if(medal.histories!=null && medal.histories.length > 0){
                StringBuilder stringBuilder = new StringBuilder();
                for(MedalHistory history : medal.histories){
                    // The timestamp is taken as milliseconds since the epoch, which is what Date
                    // expects.
                    Date date = new Date(history.timestamp);
                    String message = getContext().getResources().getString(R.string.format_medal_history,
                            DATE_FORMAT.format(date), String.valueOf(history.place), String.valueOf(history.score));
                    stringBuilder.append(message);
                    stringBuilder.append("\n");
                }
                // Removes the newline after the last entry. The length check above guarantees at
                // least one line was appended, so the builder is never empty here.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                viewHolder.historyView.setText(stringBuilder.toString());
            } else {
                // Cleared explicitly so a recycled row does not keep another medal's history.
                viewHolder.historyView.setText("");
            }

            return convertView;
        }
    }

    private static class MedalViewHolder {

        ImageView icon;
        TextView nameView;
        TextView descriptionView;
        TextView dateView;
        TextView tagView;
        TextView historyView;

    }

}
