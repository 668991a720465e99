/*
 * Shows every achievement in a full-screen list, under a title that counts unlocked achievements
 * out of the total. The list is built once in onCreate from AchieveManager.getAll(). The title is
 * rebuilt in onResume, so the count is current each time the screen comes back. The adapter draws
 * unlocked achievements in colour with their unlock date, and locked ones greyed out.
 */
package org.zalvario.games.longnards;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.achieve.AchieveManager;

public class BotAchieveActivity extends Activity {

    private AchieveManager achievementManager;
    private ListView listView;
    private TextView titleView;
    private AchieveAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bot_achieve);
        listView = findViewById(R.id.bot_achieves_list);
        achievementManager = new AchieveManager(this);
        adapter = new AchieveAdapter(this, AchieveManager.getAll());
        listView.setAdapter(adapter);
        titleView = findViewById(R.id.bot_achieves_title);
    }

    @Override
    protected void onResume(){

        super.onResume();

        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(getString(R.string.achievement_title));
        // The count is rebuilt on every resume, for example "(3/12)" when three of twelve
        // achievements are unlocked.
        titleBuilder.append(" (").append(achievementManager.getUnlocked().size()).append("/");
        titleBuilder.append(AchieveManager.getAll().size()).append(")");

        titleView.setText(titleBuilder);
    }

    public static final class AchieveAdapter extends ArrayAdapter<Achievement> {

        /**
         * Formats the unlock time as day/month hours:minutes, without the year.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");
        /**
         * A colour matrix in which each of red, green and blue becomes 0.3R + 0.59G + 0.11B, while
         * alpha passes through unchanged. Applied to locked icons, it turns them grey.
         */
        final float[] grayscaleMatrix =  new float[]{
                0.3f, .59f, .11f, 0, 0,
                .3f, .59f, .11f, 0, 0,
                .3f, .59f, .11f, 0, 0,
                0, 0, 0, 1, 0};
        ColorMatrixColorFilter grayFilter =new ColorMatrixColorFilter(grayscaleMatrix);
        int enabledColor;
        int disabledColor;

        AchieveAdapter(Context context, List<Achievement> achievements) {
            // The layout resource is passed as 0 because getView inflates its own item layout and
            // never uses the default one.
            super(context, 0, achievements);
            Resources resources = context.getResources();
            enabledColor = resources.getColor(R.color.achieve_enable_color);
            disabledColor = resources.getColor(R.color.achieve_disable_color);
        }


        @Override
        @NonNull
        public final View getView(int position, View convertView, ViewGroup parent) {

            AchieveViewHolder holder;

            // A new row is inflated only when there is no view to recycle, and its child views are
            // cached in a holder stored as the tag. Recycled rows reuse that holder instead of
            // looking the views up again.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.achieve_item_layout, null);
                holder = new AchieveViewHolder();
                holder.rootLayout = convertView.findViewById(R.id.achieve_constraintLayout);
                holder.icon = convertView.findViewById(R.id.achieve_icon);
                holder.nameView = convertView.findViewById(R.id.achieve_name);
                holder.labelView = convertView.findViewById(R.id.achieve_label);
                holder.dateView = convertView.findViewById(R.id.achieve_date);
                convertView.setTag(holder);
            } else {
                holder = (AchieveViewHolder) convertView.getTag();
            }

            Achievement achievement = getItem(position);

            holder.nameView.setText(achievement.getNameRes());
            holder.labelView.setText(achievement.getLabelRes());
            holder.icon.setImageDrawable(getContext().getResources().getDrawable(achievement.getIconRes()));

            // A date of 0 marks a locked achievement. Both branches set the text colours, icon
            // filter and background, so a recycled row does not keep the look of the item it
            // showed before.
            if (achievement.getDate() == 0) {
                holder.dateView.setText("");
                holder.nameView.setTextColor(disabledColor);
                holder.labelView.setTextColor(disabledColor);
                holder.icon.setColorFilter(grayFilter);
                holder.rootLayout.setBackgroundDrawable(null);
            } else {
                // Any nonzero date is treated as epoch milliseconds and formatted with dateFormat.
                holder.dateView.setText(dateFormat.format(new Date(achievement.getDate())));
                holder.nameView.setTextColor(enabledColor);
                holder.labelView.setTextColor(enabledColor);
                holder.dateView.setTextColor(enabledColor);
                holder.icon.setColorFilter(null);
                holder.rootLayout.setBackgroundColor(0xFFF4EFA4);
            }
            return convertView;
        }


        /**
         * Caches the child views of one row so getView only looks them up once per inflated row.
         */
        private static final class AchieveViewHolder {

            View rootLayout;
            ImageView icon;
            TextView nameView;
            TextView labelView;
            TextView dateView;

        }
    }


}
