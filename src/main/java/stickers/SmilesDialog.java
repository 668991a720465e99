/*
 * Shows a grid of emoticons in a dialog fragment and reports the chosen string back to the caller.
 * A selection goes first to a listener set explicitly. Without one, it goes to the target fragment
 * and then the hosting activity, whichever implements OnSmileSelectedListener first, and it is
 * dropped if none does. Tapping the root view dismisses the dialog, and onResume makes the window
 * transparent and lets a touch outside cancel it.
 */
package stickers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.zalvario.games.longnards.R;

public class SmilesDialog extends DialogFragment {
   private OnSmileSelectedListener listener;

   /**
    * Checks the three receivers in fixed order and delivers only to the first one found.
    */
   static void notifySmileSelected(SmilesDialog dialog, String smile) {
      OnSmileSelectedListener listener = dialog.listener;
      if (listener != null) {
         listener.onSmileSelected(smile);
      } else if (dialog.getTargetFragment() instanceof OnSmileSelectedListener) {
         ((OnSmileSelectedListener)dialog.getTargetFragment()).onSmileSelected(smile);
      } else if (dialog.getActivity() instanceof OnSmileSelectedListener) {
         ((OnSmileSelectedListener)dialog.getActivity()).onSmileSelected(smile);
      }

   }

   public void showSmiles(FragmentManager manager) {
      // Skips showing when the fragment is already added, so repeated calls do not add it a second
      // time under the same tag.
      if (!this.isAdded()) {
         super.show(manager, "SmilesScrollDialog");
      }

   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setStyle(1, 0);
      // The fragment is not retained, so a listener set through setListener does not survive
      // recreation. A recreated dialog then relies on the target fragment or activity fallbacks.
      this.setRetainInstance(false);
   }

   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.dialog_smiles_scroll, container, false);
      view.findViewById(R.id.dialog_smiles_scroll).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            SmilesDialog.this.dismiss();
         }
      });
      GridView smilesListView = (GridView)view.findViewById(R.id.dialog_smiles_scroll_smiles_grid);
      EmoticonAdapter adapter = new EmoticonAdapter(SmilesDialog.this.getActivity());
      smilesListView.setAdapter(adapter);
      smilesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the adapter's count are ignored before its items list is read.
            if (position < adapter.getCount()) {
               String stringToInsert = adapter.items.get(position);
               SmilesDialog.notifySmileSelected(SmilesDialog.this, stringToInsert);
            }

         }
      });
      return view;
   }

   public void onDestroy() {
      super.onDestroy();
      // Drops the listener reference so the destroyed fragment no longer holds it.
      this.listener = null;
   }

   public void onResume() {
      super.onResume();
      Dialog dialog = this.getDialog();
      // getDialog returns null when no dialog exists, and in that case the window setup is
      // skipped.
      if (dialog != null) {
         dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
         dialog.setCanceledOnTouchOutside(true);
      }

   }

   public void setListener(OnSmileSelectedListener listener) {
      this.listener = listener;
   }

   public interface OnSmileSelectedListener {
      void onSmileSelected(String smile);
   }
}
