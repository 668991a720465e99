/*
 * Shows a grid of choices in a dialog without a title and reports the chosen item's string to
 * whoever opened it. SmileAdapter supplies the grid contents. A tap on a valid position reads that
 * item as a String and passes it to notifySmileClicked, which tries the target fragment first and
 * then the host activity as SmileSelectedListener. show(FragmentManager) always uses TAG, so the
 * fragment can be found again by that tag.
 */
package org.zalvario.games.longnards.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import org.zalvario.games.longnards.R;

public class SmilesScrollDialog extends DialogFragment {
	public interface SmileSelectedListener {
		void onSmileSelected(String smile);
	}

	public static final String TAG = "SmilesScrollDialog";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Passing theme 0 lets DialogFragment choose the theme that suits the given style.
		int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
		// Устанавливаем значение и применяем соответствующую тему
		setStyle(style, theme);
		setRetainInstance(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.aa_smile_diaglog_layout, container, false);

		v.findViewById(R.id.aa_smiles_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		GridView gridView = (GridView)v.findViewById(R.id.aa_smiles_grid_view);
		final SmileAdapter adapter = new SmileAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond the adapter's count are ignored before getItem is cast to
				// String.
				if (position < adapter.getCount()) {
					String smile = (String)adapter.getItem(position);
					notifySmileClicked(smile);
				}
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Transparent background, close on touch outside
		Dialog dlg = getDialog();
		// getDialog returns null when the fragment is shown embedded rather than as a dialog, so
		// the window settings are skipped in that case.
		if (dlg != null) {
			dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dlg.setCanceledOnTouchOutside(true);
		}
	}

	public void show(FragmentManager manager) {
		super.show(manager, TAG);
	}

	private void notifySmileClicked(String smile) {
		// The target fragment is checked first, so it receives the result even when the activity
		// also implements the listener. If neither implements it, the choice is dropped without
		// notice.
		if (getTargetFragment() instanceof  SmileSelectedListener) {
			SmileSelectedListener listener  = (SmileSelectedListener)getTargetFragment();
			listener.onSmileSelected(smile);
		} else if (getActivity() instanceof SmileSelectedListener) {
			SmileSelectedListener listener = (SmileSelectedListener)getActivity();
			listener.onSmileSelected(smile);
		} //else --- либо ошибка, либо кто-то не смотрит результат
	}
}
