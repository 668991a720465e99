/*
 * Shows a titled warning with a "don't show again" checkbox and reports confirmation to a
 * listener. newInstance packs the title, message and id into arguments, and onCreate unpacks them.
 * The OK button stores a per-message preference flag when the box is checked, then notifies the
 * target fragment or, failing that, the activity. Callers pass the same message resource to
 * isDontShowAgain to decide whether to show the dialog at all.
 */
package org.zalvario.games.longnards.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.WoodBackgroundDrawable;
import org.zalvario.games.longnards.settings.AppSettings;

public final class DontShowAgainDialog extends DialogFragment {

    public interface ConfirmListener {
        void onConfirmed(int id);
    }

    /**
     * The id is always R.id.dialog_weak_password_warning and the title always
     * R.string.warningtitle; only the message varies, and no message arguments are set here.
     */
    public static DontShowAgainDialog newInstance(int message) {
        DontShowAgainDialog dialog = new DontShowAgainDialog();
        Bundle args = new Bundle();
        args.putInt("id", R.id.dialog_weak_password_warning);
        args.putInt("message", message);
        args.putInt("title", R.string.warningtitle);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * One key per message resource: the class's simple name, a '#', then the resource integer, so
     * each message keeps its own flag.
     */
    private static String preferenceKey(int message) {
        return DontShowAgainDialog.class.getSimpleName() + "#" + message;
    }

    /**
     * Reads false when the flag was never stored.
     */
    public static boolean isDontShowAgain(int messageResId) {
        return AppSettings.getInstance().getPreferences().getBoolean(preferenceKey(messageResId), false);
    }

    private int id;
    private int messageResId;
    private int titleResId;
    /**
     * Optional format arguments taken from the "message args" key; when absent the message
     * resource is shown as is.
     */
    private String[] messageArgs;
    private CheckBox checkBox;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
        setRetainInstance(true);
        Bundle args = getArguments();
        if(args != null) {
            titleResId = args.getInt("title");
            messageResId = args.getInt("message");
            id = args.getInt("id");
            messageArgs = args.getStringArray("message args");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.aa_dont_show_again_dlg_layout, container, false);
        ((TextView) result.findViewById(R.id.aa_title)).setText(titleResId);
        TextView msg = (TextView) result.findViewById(R.id.aa_message);
        if (messageArgs == null) {
            msg.setText(messageResId);
        } else {
            msg.setText(getString(messageResId, (Object[]) messageArgs));
        }
        result.findViewById(R.id.aa_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the
                // activity state has been saved.
                dismissAllowingStateLoss();
                if (checkBox.isChecked()) {
                    // Keyed by message, so a later isDontShowAgain call with the same message
                    // returns true.
                    AppSettings.getInstance().getPreferences().edit().putBoolean(preferenceKey(messageResId), true).apply();
                }
                // The target fragment takes precedence; if neither it nor the activity implements
                // ConfirmListener, nobody is notified.
                if (getTargetFragment() instanceof ConfirmListener) {
                    ((ConfirmListener) getTargetFragment()).onConfirmed(id);
                } else if (getActivity() instanceof ConfirmListener) {
                    ((ConfirmListener) getActivity()).onConfirmed(id);
                }
            }
        });
        checkBox = (CheckBox) result.findViewById(R.id.aa_check_box);
        return result;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // Keeps the retained fragment from being removed when its view is destroyed on a
        // configuration change.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aa_web_wood_pattern);
            int width = (int) getResources().getDimension(R.dimen.aa_dialog_stroke_width);
            WoodBackgroundDrawable background = new WoodBackgroundDrawable(bitmap, width, getResources());
            dialog.getWindow().setBackgroundDrawable(background);
            dialog.setCanceledOnTouchOutside(true);
        }
    }
}
