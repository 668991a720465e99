/*
 * Dialog for editing the chat ignore list. When the view is created it opens IgnoreStore and loads
 * the stored nicknames in sorted order into a local list backed by CheckListAdapter. The add
 * button checks the typed name, then writes it to the store and to the local list. The remove
 * button deletes every row whose checked flag is set from both. The store and the local list are
 * kept in step by hand, so each change touches both and then notifies the adapter.
 */
package org.zalvario.games.longnards.chat;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;

public final class IgnoreListDialog extends DialogFragment {

	/**
	 * Row model holding a nickname and the checked flag that the remove button reads. hashCode
	 * mixes in the flag, so its value changes when the row is toggled.
	 */
	public static final class IgnoredUser {

		String name;
		boolean checked = false;

		public IgnoredUser(String name) {
			checked = false;
			this.name = name;
		}

		@Override
		public int hashCode() {
			return name.hashCode() * 31 + (checked ? 0 : 1);
		}
	}

	final List<IgnoredUser> ignoredUsers = new ArrayList<IgnoredUser>();

	CheckListAdapter adapter;

	public static IgnoreListDialog newInstance() {
		return new IgnoreListDialog();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View numberBoardView = inflater.inflate(
				R.layout.ignor_dialog_layout, container, false);

		numberBoardView.findViewById(R.id.bt_ignor_add).setOnClickListener(
				addListener);
		numberBoardView.findViewById(R.id.bt_ignor_del).setOnClickListener(
				removeListener);
		numberBoardView.findViewById(R.id.bt_exit).setOnClickListener(
				closeListener);

		// The store must be open before getAll returns anything, and init does nothing if an
		// earlier call already succeeded.
		IgnoreStore.init(getActivity());

		List<String> tmpNames = new ArrayList<String>();
		tmpNames.addAll(IgnoreStore.getAll());

		// getAll returns an unordered HashSet of lowercased names, so they are copied into a list
		// and sorted for display.
		Collections.sort(tmpNames);
		
		for (String s : tmpNames) {
			ignoredUsers.add(new IgnoredUser(s));
		}

		adapter = new CheckListAdapter(getActivity(), ignoredUsers);

		ListView ignorList = (ListView) numberBoardView
				.findViewById(R.id.list_ignor);
		ignorList.setAdapter(adapter);

		input = (EditText) numberBoardView.findViewById(R.id.ed_ignor_list);

		return numberBoardView;

	}

	@Override
	public void onResume() {
		super.onResume();

		getDialog();
	}

	EditText input;

	View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final String forIgnoring = input.getText().toString();

			// Empty input is ignored. Refusing to ignore yourself uses an exact, case-sensitive
			// match against the current username, while the duplicate check in the store ignores
			// case.
			if (forIgnoring.length() != 0) {
				if (forIgnoring.equals(SessionService.get().getCurrentUsername())) {
					final Toast sysMsgToast = Toast.makeText(getActivity(),
							R.string.web_chat_ignore_ignore_yourself, Toast.LENGTH_LONG);
					sysMsgToast.setGravity(Gravity.CENTER, 0, 0);
					sysMsgToast.show();
				} else if (IgnoreStore.contains(forIgnoring)) {
					Toast.makeText(getActivity(), R.string.ignor_already_exists,
							Toast.LENGTH_LONG).show();
				} else {
					// The new name is appended at the end of the local list, not at its sorted
					// position, and stays there until the dialog is built again.
					IgnoreStore.add(forIgnoring);
					ignoredUsers.add(new IgnoredUser(forIgnoring));
					adapter.notifyDataSetChanged();
					input.getText().clear();
				}
			}
		}
	};

	View.OnClickListener removeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The loop walks backwards so that removing an index does not shift rows it has yet to
			// visit. For example, with rows 1 and 2 checked, removing 2 first leaves row 1 at the
			// same index.
			for (int i = ignoredUsers.size() - 1; i >= 0; i--) {
				if (ignoredUsers.get(i).checked) {
					IgnoreStore.remove(ignoredUsers.get(i).name);
					ignoredUsers.remove(i);
				}
			}

			adapter.notifyDataSetChanged();
		}
	};

	View.OnClickListener closeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

}
