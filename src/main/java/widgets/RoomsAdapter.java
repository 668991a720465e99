/*
 * Maps one flat list position onto three ordered room lists. getItem and getHeaderId walk the
 * sections the same way: they subtract each section's size until the position falls inside one, so
 * a row and its header always agree. getCount sums the same sizes. addSection only swaps a
 * section's contents and does not call notifyDataSetChanged itself.
 */
package widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.model.ObservableRoom;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rooms that can be watched, in three sections (0 masters, 1 private rooms, 2 other games), each
 * under its sticky header; empty sections show no header.
 */
public class RoomsAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * The index into this array is both the section number and the header id, and its length sets
     * how many sections the constructor creates.
     */
    private static final int[] TITLES = {R.string.observable_rooms_master, R.string.observable_rooms_partner,
            R.string.observable_rooms_water};

    private final Context context;
    /**
     * One list per section, created once in the constructor and then refilled in place, so
     * sections.get(i) is valid for every i below TITLES.length.
     */
    private final List<List<ObservableRoom>> sections = new ArrayList<>();

    public RoomsAdapter(Context context) {
        this.context = context;
        for (int i = 0; i < TITLES.length; i++) {
            sections.add(new ArrayList<ObservableRoom>());
        }
    }

    /** Replaces the rooms of a section. */
    public void addSection(int section, List<ObservableRoom> rooms) {
        // section must lie between 0 and 2 or get throws IndexOutOfBoundsException. The rooms are
        // copied into the existing list, so later changes to the caller's list do not reach the
        // adapter.
        sections.get(section).clear();
        sections.get(section).addAll(rooms);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (List<ObservableRoom> section : sections) {
            count += section.size();
        }
        return count;
    }

    @Override
    public ObservableRoom getItem(int position) {
        // Example with section sizes 2, 0, 3 and position 3: 3 is not below 2, so position becomes
        // 1; 1 is not below 0; 1 is below 3, so the result is item 1 of section 2.
        for (List<ObservableRoom> section : sections) {
            if (position < section.size()) {
                return section.get(position);
            }
            position -= section.size();
        }
        // A position at or past getCount matches no section and yields null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the flat position, so the same room gets a new id when an earlier section
        // grows or shrinks.
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Same walk as getItem, but it returns the section index. With sizes 0, 2, 1, position 0
        // skips the empty section 0 and gets header 1.
        for (int i = 0; i < sections.size(); i++) {
            if (position < sections.get(i).size()) {
                return i;
            }
            position -= sections.get(i).size();
        }
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is; only its two texts are overwritten.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.observable_room_row, parent, false);
        }
        ObservableRoom room = getItem(position);
        ((TextView) view.findViewById(R.id.observable_room_player1)).setText(room.player1);
        ((TextView) view.findViewById(R.id.observable_room_player2)).setText(room.player2);
        return view;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        // The header view is itself the TextView, and the header id doubles as the index into
        // TITLES.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.observable_rooms_header, parent, false);
        }
        ((TextView) view).setText(TITLES[(int) getHeaderId(position)]);
        return view;
    }
}
