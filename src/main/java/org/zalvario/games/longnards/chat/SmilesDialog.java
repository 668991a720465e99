/*
 * Shows all registered smiles in a grid inside a titleless dialog and reports the tapped smile's
 * name to a listener. The listener is the target fragment when it implements SmileListener,
 * otherwise the hosting activity; if neither implements it, the tap is ignored. The dialog stays
 * open after a pick and closes through its button or a touch outside it.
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

public final class SmilesDialog extends DialogFragment {	
    
	public void showDialog(FragmentManager fragmentManager) {
		// The fixed tag lets the fragment manager find this dialog by that name.
		super.show(fragmentManager, "SmilesScrollDialog");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// The instance is not retained, so a configuration change rebuilds the fragment and its
		// adapter.
		setRetainInstance(false);	
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.aa_smile_diaglog_layout, container,
				false);
		
		v.findViewById(R.id.aa_smiles_close_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		
		GridView smilesGridView = (GridView) v
				.findViewById(R.id.aa_smiles_grid_view);
		
		final SmileAdapter smileAdapter = new SmileAdapter(getActivity());
		smilesGridView.setAdapter(smileAdapter);
		smilesGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Checks that the position is within the adapter before reading the name.
						if (position < smileAdapter.getCount()) {
							String smile = (String) smileAdapter
									.getItem(position);
							
							if(getTargetFragment() instanceof SmileListener){
								((SmileListener)getTargetFragment())
												.onSmileSelected(smile);
							} else if (getActivity() instanceof SmileListener){
								((SmileListener)getActivity())
												.onSmileSelected(smile);
							}					
						}
					}
				});
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Dialog dialog = getDialog();
		// getDialog returns null when the fragment is shown embedded rather than as a dialog, and
		// in that case the window setup is skipped.
		if(dialog != null){
			// A transparent window lets the inflated layout's own background show.
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setCanceledOnTouchOutside(true);
		}
	}
	
	public interface SmileListener {
		void onSmileSelected(String smile);
	}
	
}
