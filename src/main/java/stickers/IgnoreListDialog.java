/*
 * Dialog that shows the stored ignore list in sorted order, lets the user add a name and removes
 * checked rows. The entries list backs the adapter. Both click handlers change IgnoreListStore
 * first, then that same list, then call notifyDataSetChanged so the rows follow. The store must be
 * opened, as onCreateView does, before any names are read.
 */
package stickers;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;

/**
 * Dialog listing the IgnoreListStore names with checkboxes. It has a field for adding a name and a
 * button that removes the checked rows.
 */
public class IgnoreListDialog extends DialogFragment {

    private final List<IgnoreListFragment.IgnoredEntry> entries = new ArrayList<>();

    private IgnoreListAdapter adapter;
    private EditText input;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ignore_list_layout, container, false);

        view.findViewById(R.id.btn_ignore_add).setOnClickListener(addClickListener);
        view.findViewById(R.id.btn_ignore_remove).setOnClickListener(removeClickListener);
        ((TextView)view.findViewById(R.id.title)).setText(R.string.ignor_list);

        view.findViewById(R.id.btn_positive).setOnClickListener(new DismissClickListener(this));
        // Sorts a copy, since the store returns an unordered set.
        IgnoreListStore.open(getActivity());
        // The store returns names in lowercase, so the sort ignores the case the user typed.
        final ArrayList<String> tags = new ArrayList<>(IgnoreListStore.getIgnoredNames());
        Collections.sort(tags);
        for (final String name : tags) {
            entries.add(new IgnoreListFragment.IgnoredEntry(name, false));
        }
        adapter = new IgnoreListAdapter(getActivity(), entries);
        final ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        input = (EditText) view.findViewById(R.id.username_field);


        return view;
    }


    /**
     * This field is set at construction, so the listener exists before onCreateView attaches it.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final String candidate = input.getText().toString();
            if (candidate.length() == 0) return;

            // The signed-in user's own name cannot be ignored and is rejected with a centred
            // toast.
            if (candidate.equals(SessionService.get().getCurrentUsername())) {
                final Toast toast = Toast.makeText(getActivity(), 2131755853, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            getActivity();
            // The check ignores case, so a name that differs only in case counts as already
            // listed.
            if (IgnoreListStore.isIgnored(candidate)) {
                Toast.makeText(getActivity(), R.string.name_in_list, Toast.LENGTH_LONG).show();
                return;
            } else {
                IgnoreListStore.add(getActivity(), candidate);
                final IgnoreListFragment.IgnoredEntry newItem = new IgnoreListFragment.IgnoredEntry(candidate, false);
                // A new entry goes at the end, in the case typed, not in sorted position, until
                // the dialog is rebuilt.
                entries.add(newItem);
                adapter.notifyDataSetChanged();
                input.getText().clear();
            }
        }
    };

    private View.OnClickListener removeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Walking from the end keeps the indices still to visit valid after each removal. With
            // a and c of [a, b, c] checked, c goes at index 2, then a at index 0, leaving [b]; a
            // forward loop would skip the item after each removed one.
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (entries.get(i).checked) {
                    // The store deletes every row matching the name, regardless of case.
                    IgnoreListStore.remove(entries.get(i).name);

                    entries.remove(i);
                }
            }

            adapter.notifyDataSetChanged();
        }
    };

}
