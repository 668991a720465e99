/*
 * Collects a comment and two flags in a retained dialog and reports them to the target fragment
 * when the user confirms. The comment field is shown only while its check box is ticked, and
 * onExtraToggled shows or hides the extra check box. Confirm passes the values to
 * OptionsListener.onOptionsConfirmed and closes the dialog; cancel only closes it.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.BitmapBackgroundDrawable;
import org.zalvario.games.longnards.R;

public class OptionsDialogFragment extends DialogFragment {

    public static final int FLAG_DEFAULT = 0;
    private EditText inputField;
    private CheckBox useTextCheckBox;
    private CheckBox extraCheckBox;
    private CheckBox toggleCheckBox;

    /**
     * Kept as a field so that onCreateView can attach it to the confirm button.
     */
    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If the target fragment is not an OptionsListener, the click is ignored and the
            // dialog stays open. Otherwise the comment is the field's text only when its box is
            // ticked, and an empty string when it is not. The third flag is true only when both
            // the toggle and the extra box are ticked, so toggle off with extra on gives false.
            if(!(getTargetFragment() instanceof OptionsListener)){
                return;
            }
            ((OptionsListener)getTargetFragment()).onOptionsConfirmed(useTextCheckBox.isChecked() ? inputField.getText().toString() : "",
                    toggleCheckBox.isChecked(),
                    toggleCheckBox.isChecked() && extraCheckBox.isChecked());
            dismiss();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setRetainInstance(true);
    }

    /**
     * Takes the fragment explicitly. It shows the extra check box when isChecked is true and sets
     * it to GONE otherwise, which frees its space in the layout.
     */
    public static void onExtraToggled(OptionsDialogFragment fragment, CompoundButton buttonView, boolean isChecked){
        fragment.extraCheckBox.setVisibility(isChecked?View.VISIBLE:View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        View mainView = inflater.inflate(R.layout.dialog_options, container);
        inputField = mainView.findViewById(R.id.options_comment_input_edit_text);
        useTextCheckBox = mainView.findViewById(R.id.options_comment_check_box);
        // A hidden comment field keeps its text, but confirmListener ignores that text while the
        // box is unticked.
        useTextCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> inputField.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        mainView.findViewById(R.id.options_confirm_button).setOnClickListener(confirmListener);
        mainView.findViewById(R.id.options_cancel_button).setOnClickListener(v -> dismiss());
        extraCheckBox = (CheckBox) mainView.findViewById(R.id.update_all_check_box);
        toggleCheckBox = (CheckBox) mainView.findViewById(R.id.update_check_box);
        toggleCheckBox.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 0));
        return mainView;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clear the dismiss message of a retained dialog
        if (dialog != null && getRetainInstance()) {
            // When the fragment is retained, the dismiss message is cleared so tearing down the
            // old view does not close the fragment.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if(dialog != null){
            Bitmap dialogBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_background);
            int corners = (int) getResources().getDimension(R.dimen.dialog_corner);
            BitmapBackgroundDrawable background = new BitmapBackgroundDrawable(dialogBitmap, corners, getResources());
            dialog.getWindow().setBackgroundDrawable(background);
            // This is applied again on each resume, and only when a dialog exists.
            dialog.setCanceledOnTouchOutside(true);
        }
    }


    public interface OptionsListener{
        /**
         * comment is never null: it is either the field's text or an empty string.
         * applyToOtherRegions can only be true when applyToAll is true.
         */
        void onOptionsConfirmed(String comment, boolean applyToAll, boolean applyToOtherRegions);
    }
}
