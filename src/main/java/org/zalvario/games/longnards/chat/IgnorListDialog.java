/*
 * Shows the ignore list in a dialog fragment and lets the user add, remove or clear nicks.
 * onCreateView loads the stored nicks into rows, each unselected, and binds them to an
 * InteractiveArrayAdapter. The three button listeners change IgnorList storage first and the
 * in-memory rows second, then call notifyDataSetChanged so the list redraws. rows is what the list
 * shows, so each storage change has to be mirrored in it.
 */
package org.zalvario.games.longnards.chat;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.DrawMaster;

public class IgnorListDialog extends DialogFragment{
	
	/**
	 * One list entry: a nick plus the selected flag that onRemove checks to choose which rows to
	 * delete.
	 */
	public static class IgnorRow{
		boolean selected=false;
        String name;
        public IgnorRow(String nick, boolean isSelected) {
			selected=isSelected;
			name=nick;
		}
        
        public boolean equals(IgnorRow row){
        	return selected==row.selected && name.equals(row.name);
        }
        
        @Override
        public int hashCode() {
        	// Mixes the name hash with the selected flag, so the same nick hashes differently when
        	// selected and unselected.
        	return 31*name.hashCode() + (selected?0:1);
        }
	}
	
    /**
     * Creates a new instance of the ignore list dialog.
     */
    public static IgnorListDialog newInstance() {
    	IgnorListDialog f = new IgnorListDialog();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	      // A theme of 0 lets the chosen style pick the default theme.
	      int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
	        setCancelable(true);
	        setStyle(style, theme);
    }
    
    /**
     * final fixes only the reference; the list is filled in onCreateView and edited by the
     * listeners.
     */
    final List<IgnorRow> rows = new ArrayList<IgnorRow>();
    
    InteractiveArrayAdapter adapter; 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ignor_dialog_layout, container, false);
        
        Button bt_ignor_add=(Button)v.findViewById(R.id.bt_ignor_add);
        bt_ignor_add.setTypeface(DrawMaster.mTypeface);
        bt_ignor_add.setOnClickListener(onAdd);
        
        Button bt_ignor_del=(Button)v.findViewById(R.id.bt_ignor_del);
        bt_ignor_del.setTypeface(DrawMaster.mTypeface);
        bt_ignor_del.setOnClickListener(onRemove);
        
        Button bt_ignor_clear_all=(Button)v.findViewById(R.id.bt_ignor_del_all);
        bt_ignor_clear_all.setTypeface(DrawMaster.mTypeface);
        bt_ignor_clear_all.setOnClickListener(onClear);
        
        List<String> listIgnor=IgnorList.getIgnorList(getActivity());
        // Every stored nick starts unselected.
        for (String str: listIgnor) {rows.add(new IgnorRow(str, false));}
        
        adapter=new InteractiveArrayAdapter(getActivity(), rows);
        
        ListView list=(ListView)v.findViewById(R.id.list_ignor);
        list.setAdapter(adapter);
        
        ed_add=(EditText) v.findViewById(R.id.ed_ignor_list);
        return v;
    }

	EditText ed_add;
    
    View.OnClickListener onAdd=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String nick=ed_add.getText().toString();
			// Empty input is ignored; the text is not trimmed, so " bob" and "bob" are stored as
			// different nicks.
			if (nick.length()!=0){
				// A nick already stored only shows a toast and leaves the text in the field.
				if (IgnorList.isNickOnIgnor(getActivity(), nick)){
					Toast msg=Toast.makeText(getActivity(), R.string.ignor_already_exists, Toast.LENGTH_LONG);
					msg.show();					
				}
				else{
					IgnorList.addToIgnor(getActivity(), nick);
					// The new row is appended at the end, after the sorted stored nicks, until the
					// dialog is opened again.
					rows.add(new IgnorRow(nick, false));
					adapter.notifyDataSetChanged();
					
					// The field is cleared only after a successful add.
					ed_add.getText().clear();
				}
			}
		}
    };
    
    View.OnClickListener onRemove=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Walks backwards so removing index i does not shift indexes still to visit; going
			// forward with rows 1 and 2 selected, removing row 1 would move row 2 into slot 1 and
			// skip it.
			for(int i=rows.size()-1; i>=0; i--){
				if (rows.get(i).selected){
					IgnorList.removeFromIgnor(getActivity(), rows.get(i).name);
					rows.remove(i);
				}
			}
			// One notify after the loop redraws all removals at once.
			adapter.notifyDataSetChanged();
		}
    };
    
    View.OnClickListener onClear=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clear button empties the stored list and the rows, then closes the dialog.
			IgnorList.clearList(getActivity());
			rows.clear();
			adapter.notifyDataSetChanged();
			dismiss();
		}
    };

}
