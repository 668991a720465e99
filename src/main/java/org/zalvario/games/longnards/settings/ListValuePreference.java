/*
 * Shows the label of the entry for the current value as the summary, and rebinds the last row view
 * when the dialog closes so that the summary refreshes.
 */
package org.zalvario.games.longnards.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

public class ListValuePreference extends ListPreference {

	public ListValuePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListValuePreference(Context context) {
		super(context);
	}

	@Override
	public CharSequence getSummary() {
		String prefValue = getValue();
		int selectedIndex = 0;
		// If no entry value matches, index 0 stays and the first label is shown; with duplicate
		// values the last match wins.
		for (int i = 0; i < getEntryValues().length; i++) {
			if (getEntryValues()[i].equals(prefValue)) {
				selectedIndex = i;
			}
		}
		return getEntries()[selectedIndex];
	}
	
	View view;
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		this.view = view;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Reuses the view saved at the last bind.
		onBindView(view);
	}
}
