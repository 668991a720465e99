/*
 * Shows four leaderboards in one sticky-header list: day, week and month sections filled by
 * setInfos, and an overall rating section filled by setRatingList. Flat list positions run through
 * the sections in that order, so getUserAt, getHeaderId and getCount walk the section sizes to map
 * a position to a section and an entry. Each setter recomputes every section's last flat index,
 * which getView uses to give a section's final row a different divider color. Tapping a row opens
 * ProfileActivity for the username it shows.
 */
package org.zalvario.games.longnards.rest.toplist;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.db.model.TopListUser;
import org.zalvario.games.longnards.rest.model.SprinterInfo;
import org.zalvario.games.longnards.rest.ui.ProfileActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public final class TopListAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    /**
     * Always four entries in index order day, week, month, best rating; the rest of the class
     * refers to them by index.
     */
    private List<Section> sections;

    private int dividerColor;
    private int lastGamesDividerColor;

    private final class Section {
        String title;
        /**
         * Flat position of the section's final row; an empty section gets the previous section's
         * value, or -1 if it is first.
         */
        int lastIndex;
        List<TopListUser> users = new ArrayList<TopListUser>();
    }

    public TopListAdapter(Context context) {
        sections = new ArrayList<Section>(4);
        for (int i = 0; i < 4; i++) {
            sections.add(new Section());
        }
        Resources resources = context.getResources();
        sections.get(0).title = resources.getString(R.string.web_rating_last_day);
        sections.get(1).title = resources.getString(R.string.web_rating_last_week);
        sections.get(2).title = resources.getString(R.string.web_rating_last_month);
        sections.get(3).title = resources.getString(R.string.web_rating_best_rating);

        dividerColor = resources.getColor(R.color.web_profile_list_item_divider_color);
        lastGamesDividerColor = resources.getColor(R.color.web_profile_last_games_divider_color);
    }


    /**
     * Stores each section's last flat index as a running total minus one: sizes 2, 0, 3 and 5 give
     * 1, 1, 4 and 9.
     */
    private void recomputeSectionStarts() {
        int sum = 0;
        for (int i = 0; i < sections.size(); i++) {
            sum += sections.get(i).users.size();
            sections.get(i).lastIndex = sum - 1;
        }
    }

    private TopListUser getUserAt(int position) {
        // sum counts rows in earlier sections; with sizes 2, 0 and 3, position 3 skips the empty
        // section and returns the second user of section 2, and a position past the last row
        // yields null.
        for (int i = 0, sum = 0; i < sections.size(); sum += sections.get(i).users.size(), i++) {
            if (position < sum + sections.get(i).users.size())
                return sections.get(i).users.get(position - sum);
        }
        return null;
    }

    @Override
    public long getHeaderId(int i) {
        // Returns the section index as the sticky header id; a position past the last row maps to
        // 0.
        int sum = 0;
        for (int k = 0; k < sections.size(); k++) {
            if (i < sum + sections.get(k).users.size())
                return k;
            else
                sum += sections.get(k).users.size();
        }
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return (int) getHeaderId(position);
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getCount() {
        int sum = 0;
        for (int k = 0; k < sections.size(); k++) {
            sum += sections.get(k).users.size();
        }
        return sum;
    }

    @Override
    public Object getItem(int i) {
        return getUserAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RowHolder rowHolder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.aa_top_list_row_layout, viewGroup, false);
            rowHolder = new RowHolder(view);
            view.setTag(rowHolder);
        } else {
            rowHolder = (RowHolder) view.getTag();
        }

        TopListUser item = getUserAt(i);
        rowHolder.usernameView.setText(item.username);
        int sectionId = (int)getHeaderId(i);
        // The overall rating section shows the rating as is; period sections prefix a plus sign,
        // so 35 shows as +35.
        if (sectionId == 3) {
            rowHolder.ratingView.setText(String.valueOf(item.rating));
        } else {
            rowHolder.ratingView.setText("+" + item.rating);
        }
        rowHolder.positionView.setText(String.valueOf(item.position));

        // Only the row whose flat index equals its section's lastIndex gets the other divider
        // color.
        if (sections.get(sectionId).lastIndex == i) {
            rowHolder.dividerView.setBackgroundColor(lastGamesDividerColor);
        } else {
            rowHolder.dividerView.setBackgroundColor(dividerColor);
        }
        return view;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {
        HeaderHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.aa_top_list_header_layout, viewGroup, false);
            holder = new HeaderHolder(view);
            view.setTag(holder);
        } else {
            holder = (HeaderHolder) view.getTag();
        }

        // The title follows the section of the given position, so all rows of a section share one
        // header.
        int header = (int) getHeaderId(position);
        Section section = sections.get(header);
        holder.titleView.setText(section.title);
        return view;
    }

    /**
     * Only the three period sections are rebuilt; the overall section is kept, and entries with
     * any other period are skipped by the switch.
     */
    public void setInfos(SprinterInfo[] infos) {
        sections.get(0).users.clear();
        sections.get(1).users.clear();
        sections.get(2).users.clear();
        for (SprinterInfo info : infos) {
            switch (info.period) {
                case day:
                    sections.get(0).users.add(new TopListUser(info));
                    break;
                case week:
                    sections.get(1).users.add(new TopListUser(info));
                    break;
                case month:
                    sections.get(2).users.add(new TopListUser(info));
                    break;
            }
        }
        recomputeSectionStarts();
        notifyDataSetChanged();
    }

    public void setRatingList(List<TopListUser> users) {
        int position = 0;
        int prevRating = 0;
        // Ranks without gaps: equal ratings share a position and the next different rating takes
        // the following number, so ratings 1800, 1800, 1700 get 1, 1, 2.
        for (int i = 0; i < users.size(); i++) {
            TopListUser user = users.get(i);
            if (prevRating == user.rating) {
                user.position = position;
            } else {
                user.position = position + 1;
                prevRating = user.rating;
                position += 1;
            }
        }
        // Keeps the caller's list itself, whose users' position fields were just rewritten above.
        sections.get(3).users = users;
        recomputeSectionStarts();
        notifyDataSetChanged();
    }

    public final class HeaderHolder {
        TextView titleView;

        public HeaderHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.aa_top_list_header);
        }
    }

    public final class RowHolder {
        TextView positionView;
        TextView usernameView;
        TextView ratingView;
        View dividerView;

        public RowHolder(View view) {
            positionView = (TextView) view.findViewById(R.id.aa_top_list_position);
            usernameView = (TextView) view.findViewById(R.id.aa_top_list_username);
            ratingView = (TextView) view.findViewById(R.id.aa_top_list_rating);
            dividerView = view.findViewById(R.id.aa_top_list_bottom_divider);

            // Reads the username from the view's text at click time, so a recycled row opens the
            // profile of the user it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String username = usernameView.getText().toString();
                    Context context = usernameView.getContext();
                    startProfileFragment(context, username);
                }
            });
        }
    }

    private void startProfileFragment(Context context, String username) {
        Intent intent = new Intent(context, ProfileActivity.class);
        // Passes the username and a false claim flag as extras under these keys.
        intent.putExtra("username argument", username);
        intent.putExtra("claim argument", false);
        context.startActivity(intent);
    }

}
