/*
 * Feeds a sticky-header leaderboard list made of five fixed sections (day, week, month, total,
 * past), flattened into one run of adapter positions. setSectionItems replaces and ranks one
 * section's users, and setSprinterInfos refills the first three sections from server data. Both
 * then recompute each section's last position and notify the list. Lookups such as getItem and
 * getHeaderId walk the sections and sum their sizes to turn a flat position into a section and an
 * index.
 */
package app.ui.adapters;

import app.callbacks.ClickDispatcher;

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

public class TopListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private int highlightColor;
    private int normalColor;
    /**
     * Holds exactly five sections, all created in the constructor; the rest of the class uses the
     * indices 0–4 directly.
     */
    private List<Section> sections = new ArrayList<>(5);

    public TopListAdapter(Context context) {
        for (int i = 0; i < 5; i++) {
            sections.add(new Section());
        }

        Resources resources = context.getResources();
        sections.get(0).title = resources.getString(R.string.top_list_day_section);
        sections.get(1).title = resources.getString(R.string.top_list_week_section);
        sections.get(2).title = resources.getString(R.string.top_list_month_section);
        sections.get(3).title = resources.getString(R.string.top_list_total_section);
        sections.get(4).title = resources.getString(R.string.top_list_past_section);

        // Row backgrounds: highlightColor marks the last row of each section, and normalColor
        // every other row.
        normalColor = resources.getColor(R.color.aa_white);
        highlightColor = resources.getColor(R.color.aa_list_highlight);
    }

    /**
     * Stores, for each section, the flat position of its last row. For example, sizes 3, 0, 2 give
     * end positions 2, 2, 4: an empty section takes the previous end, or -1 if nothing comes
     * before it.
     */
    private void updateSectionOffsets() {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            offset += sections.get(i).items.size();
            sections.get(i).endPosition = offset - 1;
        }
    }

    /**
     * Ranks the list in its given order, then keeps the caller's list itself as the section's
     * items, so later changes to that list show in the adapter.
     */
    public void setSectionItems(final int sectionIndex, List<TopListUser> items) {
        // Users with equal rating share the same position
        int previousRating = 0;
        int previousPosition = 0;
        for (int i = 0; i < items.size(); i++) {
            TopListUser item = items.get(i);
            // Dense ranking: ratings 50, 50, 40 get positions 1, 1, 2. Equal ratings only share a
            // position when they are next to each other in the list.
            if (previousRating == item.rating) {
                item.position = previousPosition;
            } else {
                item.position = ++previousPosition;
                previousRating = item.rating;
            }
        }

        sections.get(sectionIndex).items = items;
        updateSectionOffsets();
        notifyDataSetChanged();
    }

    /**
     * Clears sections 0–2 in place and refills them by each entry's period. Entries of any other
     * period are dropped, sections 3 and 4 keep their items, and no position is assigned here.
     */
    public void setSprinterInfos(SprinterInfo[] sprinterInfos) {
        sections.get(0).items.clear();
        sections.get(1).items.clear();
        sections.get(2).items.clear();
        for (SprinterInfo sprinterInfo : sprinterInfos) {
            switch (sprinterInfo.period) {
                case day:
                    sections.get(0).items.add(new TopListUser(sprinterInfo));
                    break;
                case week:
                    sections.get(1).items.add(new TopListUser(sprinterInfo));
                    break;
                case month:
                    sections.get(2).items.add(new TopListUser(sprinterInfo));
                    break;
            }
        }

        updateSectionOffsets();
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int positionInAdapter) {
        // Returns the index of the section that holds the flat position. With sizes 3, 0, 2,
        // position 3 fails 3 < 3 in section 0, skips empty section 1 and lands in section 2.
        // Positions past the end map to section 0.
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (positionInAdapter < offset + sections.get(i).items.size()) {
                return i;
            } else {
                offset += sections.get(i).items.size();
            }
        }
        return 0;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_list_header_item, viewGroup, false);
            holder = new HeaderHolder(view);
            view.setTag(holder);
        } else {
            holder = (HeaderHolder) view.getTag();
        }

        // Header ids equal section indices, so the id picks the title directly.
        int sectionIndex = (int) getHeaderId(i);
        Section section = sections.get(sectionIndex);
        holder.headerView.setText(section.title);

        return view;
    }

    @Override
    public int getCount() {
        // The sum of all section sizes, which is the same range that getItem and getHeaderId walk.
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            count += sections.get(i).items.size();
        }
        return count;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Sections are found through the same walk used for the sticky headers.
        return (int) getHeaderId(position);
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ItemHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_list_item_item, viewGroup, false);
            holder = new ItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        TopListUser item = getItem(position);

        holder.usernameView.setText(item.username);
        int sectionIndex = (int) getHeaderId(position);
        // Section 3 shows the rating as it is; every other section adds a plus sign, so 12 becomes
        // +12.
        if (sectionIndex == 3)
            holder.ratingView.setText(String.valueOf(item.rating));
        else
            holder.ratingView.setText(new StringBuilder("+").append(item.rating).toString());
        holder.positionView.setText(String.valueOf(item.position));
        holder.joinView.setVisibility(
                item.view ? View.VISIBLE : View.GONE);

        // Only the last row of a section gets the highlight, using endPosition from
        // updateSectionOffsets. Recycled views need the else branch to reset the color.
        Section headerSection = sections.get(sectionIndex);
        if (headerSection.endPosition == position) {
            holder.highlightView.setBackgroundColor(highlightColor);
        } else {
            holder.highlightView.setBackgroundColor(normalColor);
        }

        return view;
    }

    @Override
    public TopListUser getItem(int position) {
        // Subtracts the sizes of earlier sections to find the index inside the owning section, and
        // returns null past the end.
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position < offset + sections.get(i).items.size()) {
                return sections.get(i).items.get(position - offset);
            } else {
                offset += sections.get(i).items.size();
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class HeaderHolder {
        TextView headerView;

        public HeaderHolder(View view) {
            headerView = (TextView) view.findViewById(R.id.top_list_header_view);
        }
    }

    public static class ItemHolder {

        TextView positionView;
        TextView usernameView;
        TextView ratingView;
        View highlightView;
        View joinView;

        public ItemHolder(View view) {
            positionView = (TextView) view.findViewById(R.id.top_list_position_view);
            usernameView = (TextView) view.findViewById(R.id.top_list_username_view);
            ratingView = (TextView) view.findViewById(R.id.top_list_rating_view);
            highlightView = view.findViewById(R.id.top_list_bottom_line_view);
            joinView = view.findViewById(R.id.top_list_join_view);

            // Row clicks go through a ClickDispatcher built with this holder and 10.
            view.setOnClickListener(new ClickDispatcher(this, 10));
        }

        /**
         * Opens the profile for the username currently shown in the row, and passes whether the
         * join view is visible as the can-join flag.
         */
        public static void openProfile(final ItemHolder viewHolder, View view) {
            final String username = viewHolder.usernameView.getText().toString();
            Context context = viewHolder.usernameView.getContext();

            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("username argument", username);
            intent.putExtra("can join game", viewHolder.joinView.getVisibility() == View.VISIBLE);
            context.startActivity(intent);
        }
    }

    /**
     * endPosition is derived, and it only matches the current items after updateSectionOffsets has
     * run.
     */
    private static class Section {
        public String title;
        public List<TopListUser> items = new ArrayList<>();
        public int endPosition;
    }
}
