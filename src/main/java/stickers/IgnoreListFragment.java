/*
 * Dialog fragment with the same behaviour as IgnoreListDialog. It lists the stored ignored names
 * sorted and unchecked, adds a typed name, and deletes checked rows, keeping IgnoreListStore and
 * the adapter's entries list in step. It also defines IgnoredEntry, the row model shared with
 * IgnoreListAdapter and RowCheckListener.
 */
package stickers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;

public class IgnoreListFragment extends DialogFragment {

    /**
     * Backs the adapter directly; it is filled in onCreateView and changed by both click
     * listeners.
     */
    final List<IgnoredEntry> entries = new ArrayList<>();
    IgnoreListAdapter adapter;
    EditText input;
    public static final int defaultMode;


    static {
        defaultMode = 0;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ignore_list_layout, container, false);
        view.findViewById(R.id.btn_ignore_add).setOnClickListener(addClickListener);
        view.findViewById(R.id.btn_ignore_remove).setOnClickListener(removeClickListener);
        // Confirm button closes the dialog.
        view.findViewById(R.id.btn_positive).setOnClickListener(v -> dismiss());

        // Only the first successful call opens the database; later calls return at once.
        IgnoreListStore.open(this.getActivity());
        ArrayList<String> names = new ArrayList<>();
        this.getActivity();
        names.addAll(IgnoreListStore.getIgnoredNames());
        // Stored names come back lowercase, so this is plain alphabetical order of lowercase text.
        Collections.sort(names);
        for (String name : names) {
            this.entries.add(new IgnoredEntry(name, false));
        }
        this.adapter = new IgnoreListAdapter(this.getActivity(), this.entries);
        ((ListView)view.findViewById(R.id.list)).setAdapter(this.adapter);
        this.input = (EditText)view.findViewById(R.id.username_field);
        return view;
    }


    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final String candidate = IgnoreListFragment.this.input.getText().toString();
            if(candidate.length() != 0) {
                // A name that matches the signed-in username exactly, case included, is refused
                // with a toast.
                if(candidate.equals(SessionService.get().getCurrentUsername())) {
                    final Toast toast = Toast.makeText(IgnoreListFragment.this.getActivity(), 2131755854, 1);
                    toast.setGravity(17, 0, 0);
                    toast.show();
                } else {
                    IgnoreListFragment.this.getActivity();
                    // The lookup ignores case, so a name already stored in another case is
                    // reported as present.
                    if(IgnoreListStore.isIgnored(candidate)) {
                        Toast.makeText(IgnoreListFragment.this.getActivity(), R.string.name_in_list, 1).show();
                    } else {
                        // The row is added at the end, unsorted and in the typed case; reopening
                        // shows it sorted and lowercased.
                        IgnoreListStore.add(IgnoreListFragment.this.getActivity(), candidate);
                        final IgnoredEntry newItem = new IgnoredEntry(candidate, false);
                        IgnoreListFragment.this.entries.add(newItem);
                        IgnoreListFragment.this.adapter.notifyDataSetChanged();
                        IgnoreListFragment.this.input.getText().clear();
                    }
                }
            }
        }
    };


    View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Going from the last index down means each remove(i) leaves the lower, unvisited
            // indices in place.
            for(int i = IgnoreListFragment.this.entries.size() - 1; i >= 0; --i) {
                if(IgnoreListFragment.this.entries.get(i).checked) {
                    IgnoreListFragment.this.getActivity();
                    // The store notifies its listeners only when at least one row was deleted.
                    IgnoreListStore.remove(IgnoreListFragment.this.entries.get(i).name);
                    IgnoreListFragment.this.entries.remove(i);
                }
            }

            IgnoreListFragment.this.adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        this.getDialog();
    }

    /**
     * Row model: a name plus a mutable checked flag, which RowCheckListener writes when the user
     * toggles the row's checkbox.
     */
    public static class IgnoredEntry {

        String name;
        boolean checked = false;

        public IgnoredEntry(String name, boolean checked) {
            this.checked = checked;
            this.name = name;
        }

        /**
         * Combines the name hash with 1 when unchecked and 0 when checked: a name hash h gives
         * 31*h+1 unchecked and 31*h checked. A null name throws NullPointerException.
         */
        @Override
        public int hashCode() {
            int result = name.hashCode();
            result = 31 * result + (!checked ? 1 : 0);
            return result;
        }
    }
}
