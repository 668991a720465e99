/*
 * Shows a retained dialog fragment with a title, a message and a confirm button that dismisses it.
 * The text travels through the arguments bundle built by newInstance and is read back in onCreate,
 * so it survives re-creation. The view is inflated in onCreateView, and the rounded background and
 * outside-touch behaviour are applied on each resume.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.BitmapBackgroundDrawable;
import org.zalvario.games.longnards.R;

public class MessageDialogFragment extends DialogFragment {

    public static final int FLAG_DEFAULT = 0;
    private String title;
    private String message;

    /**
     * Passed to setCanceledOnTouchOutside in onResume; nothing in this class changes it from true.
     */
    private boolean cancelable = true;

    public static MessageDialogFragment newInstance(String title, String message){
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // A retained instance keeps this fragment object, and with it the title and message
        // fields, across configuration changes.
        setRetainInstance(true);

        Bundle arguments = getArguments();
        // When there are no arguments, for example if the fragment was built without newInstance,
        // both fields stay null.
        if (arguments != null) {
            title = arguments.getString("title");
            message = arguments.getString("message");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.dialog_message, container, false);
        TextView titleView = (TextView) mainView.findViewById(R.id.message_title);
        titleView.setText(title);
        ((TextView) mainView.findViewById(R.id.message_body)).setText(message);
        View confirmButton = mainView.findViewById(R.id.message_confirm_button);
        // dismissAllowingStateLoss lets the button close the dialog even after the host has saved
        // its state, where a plain dismiss would throw.
        confirmButton.setOnClickListener(v -> dismissAllowingStateLoss());

        return mainView;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clear the dismiss message and cancel listener of a retained dialog
        if (dialog != null && getRetainInstance()) {
            // When the fragment is retained, the old dialog would otherwise send its dismiss
            // message as its view is torn down and close a fragment that is meant to survive.
            dialog.setDismissMessage(null);
            dialog.setOnCancelListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Dialog dialog = getDialog();
        if(dialog != null){
            // The cancel listener is dropped while the fragment is paused, so a cancel during that
            // time is not delivered to it.
            dialog.setOnCancelListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The bitmap is decoded again on every resume and set as the window background,
            // together with the outside-touch setting.
            Bitmap dialogBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_background);
            int corners = (int) getResources().getDimension(R.dimen.dialog_corner);
            BitmapBackgroundDrawable background = new BitmapBackgroundDrawable(dialogBitmap, corners, getResources());
            dialog.getWindow().setBackgroundDrawable(background);
            dialog.setCanceledOnTouchOutside(cancelable);
        }
    }
}
