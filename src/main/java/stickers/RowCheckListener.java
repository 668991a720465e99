/*
 * Checkbox listener that writes each toggle into the IgnoredEntry stored as the checkbox's tag.
 */
package stickers;

import android.widget.CompoundButton;

public final class RowCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final IgnoreListAdapter.ViewHolder holder;

    public RowCheckListener(final IgnoreListAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    /**
     * The entry is read from the tag at call time, so a recycled row updates whichever entry it
     * now shows.
     */
    @Override
    public final void onCheckedChanged(final CompoundButton compoundBtn, final boolean isChecked) {
        ((IgnoreListFragment.IgnoredEntry) this.holder.checkBox.getTag()).checked = compoundBtn.isChecked();
    }

}
