/*
 * Shows a wood-framed dialog with a title and a message, and reports button presses to a listener.
 * A static factory packs the text, an optional bundle and flags into the fragment arguments.
 * onCreate copies the text and bundle into fields, onCreateView reads the flags to pick a layout
 * and wire the buttons, and onResume styles the window. A press goes to the target fragment with
 * its request code when that fragment implements AlertDialogListener, and otherwise to the
 * activity with the "id" argument.
 */
package org.zalvario.games.longnards.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.WoodBackgroundDrawable;

/**
 * Обычный диалог, с заголовком, текстом, и кнопкой "Да"
 * и "Нет". Можно назначить бандл, который будет
 * передан в onDialogButtonClicked
 */
public final class AlertDialog2 extends DialogFragment {

    /**
     * These fields are copied from the arguments in onCreate. mBundle is handed back to the
     * listener as stored.
     */
    private String title, mMessage;
    private Bundle mBundle;

    /**
     * Sets "cancel button bottom" without "ok button", so onCreateView uses the prompt layout and
     * hides its OK view, leaving only cancel.
     */
    public static AlertDialog2 newDialog(String title, String message) {
        AlertDialog2 dialog = new AlertDialog2();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBundle("bundle", null);
        args.putBoolean("cancel button bottom", true);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Sets neither flag, so the alert layout is used unless a caller adds "ok button" afterwards,
     * as the OK factories below do.
     */
    public static AlertDialog2 newDialogWithBundle(String title, String message,
                                                   Bundle bundle) {
        AlertDialog2 dialog = new AlertDialog2();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBundle("bundle", bundle);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Adds flags after setArguments, which works because getArguments returns that same bundle.
     * The id is what an activity listener receives. Because "ok button" is also set, the cancel
     * button never reports.
     */
    public static AlertDialog2 newOkDialogWithId(String title, String message, int id) {
        AlertDialog2 dialog = AlertDialog2.newDialogWithBundle(title, message, null);
        dialog.getArguments().putBoolean("ok button", true);
        dialog.getArguments().putInt("id", id);
        return dialog;
    }

    public static AlertDialog2 newOkDialog(String title, String message,
                                           Bundle bundle) {
        AlertDialog2 dialog = newDialogWithBundle(title, message, bundle);
        dialog.getArguments().putBoolean("ok button", true);
        return dialog;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(
                DialogFragment.STYLE_NO_TITLE,
                0);
        // Keeps the fields across configuration changes; onDestroyView checks this flag.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            mMessage = args.getString("message");
            mBundle = args.getBundle("bundle");
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Assumes the arguments were set by one of the factories. Both flags default to false when
        // absent.
        Bundle args = getArguments();
        boolean okButton = args.getBoolean("ok button", false);
        boolean cancelBottom = args.getBoolean("cancel button bottom", false);
        final int id = args.getInt("id", 0);
        // The prompt layout is used when either flag is set, and the plain alert layout otherwise.
        View root = inflater.inflate(
                okButton || cancelBottom?R.layout.aa_prompt_dialog_layout: R.layout.aa_alert_dialog_layout
                , container, false);
        TextView.class.cast(root.findViewById(R.id.aa_alert_title)).setText(title);
        TextView.class.cast(root.findViewById(R.id.aa_alert_message)).setText(mMessage);

        View okButtonView = root.findViewById(R.id.aa_alert_button_ok);
        if (okButton) {
            okButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses without a state-loss check, then notifies the target fragment
                    // first and falls back to the activity.
                    dismissAllowingStateLoss();
                    if (getTargetFragment() instanceof AlertDialogListener) {
                        ((AlertDialogListener) getTargetFragment()).onDialogButtonClicked(getTargetRequestCode(),
                                mBundle);
                    } else if (getActivity() instanceof AlertDialogListener) {
                        ((AlertDialogListener) getActivity()).onDialogButtonClicked(getArguments()
                                .getInt("id", 0), mBundle);
                    }

                }
            });
        }else if (cancelBottom) {
            // In this case only the cancel button stays visible.
            okButtonView.setVisibility(View.GONE);
        }

        root.findViewById(R.id.aa_alert_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a cancel only when a nonzero "id" is present and there is no OK button.
                // With the factories here, "id" is only set together with "ok button", so cancel
                // just dismisses.
                if (getArguments().getInt("id", 0) != 0) {
                    if (!okButton) {
                        if (getTargetFragment() instanceof AlertDialogListener) {
                            ((AlertDialogListener) getTargetFragment()).onDialogButtonClicked(getTargetRequestCode(), mBundle);
                        } else if (getActivity() instanceof AlertDialogListener) {
                            ((AlertDialogListener) getActivity()).onDialogButtonClicked(getArguments()
                                    .getInt("id", 0), mBundle);
                        }
                    }
                }

                dismissAllowingStateLoss();
            }
        });

        return root;

    }

    @Override
    public final void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // For a retained instance, clearing the dismiss message stops the dialog from being
            // dismissed when its view is destroyed during a configuration change.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {

            // The wood background is rebuilt on each resume from a tile bitmap and a stroke-width
            // dimension. Touching outside the dialog cancels it.
            Bitmap woodTile = BitmapFactory.decodeResource(getResources(), R.drawable.aa_web_wood_pattern);
            int strokeWidth = (int) getResources().getDimension(R.dimen.aa_dialog_stroke_width);
            Drawable background = new WoodBackgroundDrawable(
                    woodTile, strokeWidth, getResources());
            dialog.getWindow().setBackgroundDrawable(background);
            dialog.setCanceledOnTouchOutside(true);
        }

    }



    public interface AlertDialogListener {

        /**
         * buttonClicked is either the target request code or the "id" argument, depending on which
         * listener receives it; data is the stored bundle and may be null.
         */
        void onDialogButtonClicked(int buttonClicked, Bundle data);
    }
}
