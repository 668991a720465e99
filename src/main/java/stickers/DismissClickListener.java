/*
 * Click listener that dismisses the given IgnoreListDialog whenever its view is clicked.
 */
package stickers;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
   public final IgnoreListDialog dialog;

   public DismissClickListener(IgnoreListDialog dialog) {
      this.dialog = dialog;
   }

   public final void onClick(View view) {
      this.dialog.dismiss();
   }
}
