/*
 * Tells the player that the opponent offers to give up with a given win type, and sends the
 * player's answer to the server. newInstance stores the win type in the arguments, onCreate reads
 * it back, and onCreateView turns it into a label placed in the message. OK accepts the surrender,
 * while Cancel and the back key reject it and pass the remember checkbox as a flag. Each request
 * is enqueued through the game service and reports its outcome as a toast, and it is sent only
 * when the hosting activity is a RestGameActivity.
 */
package org.zalvario.games.longnards.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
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
import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.grafics.WoodBackgroundDrawable;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callback.ToastSuccessCallback;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;

public final class GaveUpOpponentDialog extends DialogFragment {

    public static GaveUpOpponentDialog newInstance(GameHistory.WinType winType) {
        GaveUpOpponentDialog dialog = new GaveUpOpponentDialog();
        Bundle args = new Bundle();
        // The enum travels as a Serializable, since Bundle has no enum-specific putter.
        args.putSerializable("win type", winType);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The win type offered by the opponent, restored from the arguments in onCreate.
     */
    private GameHistory.WinType type;
    /**
     * Read by both the Cancel button and the cancel listener, so it must be assigned before either
     * fires; onCreateView sets it before returning the view.
     */
    private CheckBox rememberCheckBox;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
        setRetainInstance(true);

        if (getArguments() != null) {
            type = (GameHistory.WinType) getArguments().getSerializable("win type");
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.aa_gave_up_opponent, container, false);
        ((TextView) result.findViewById(R.id.aa_title)).setText(R.string.warningtitle);
        TextView msg = (TextView) result.findViewById(R.id.aa_message);

        // The local string shadows the field, so the switch reads this.type. Any win type other
        // than MARS, KOKS or HOME_MARS puts an empty label into the message.
        String type;
        switch (this.type) {
            case MARS:
                type = getString(R.string.give_up_type_mars);
                break;
            case KOKS:
                type = getString(R.string.give_up_type_koks);
                break;
            case HOME_MARS:
                type = getString(R.string.give_up_type_home_mars);
                break;
            default:
                type = "";
                break;
        }
        msg.setText(getString(R.string.gave_up_opponent, type));

        result.findViewById(R.id.aa_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog closes even when the activity is gone or of
                // another type and no request is sent.
                dismissAllowingStateLoss();
                if (getActivity() != null && getActivity() instanceof RestGameActivity) {
                    RestGameActivity activity = (RestGameActivity) getActivity();
                    SessionService.get().getGameService().surrenderAccept().enqueue(new ToastSuccessCallback(activity, R.string.give_up_acceted));
                }
            }
        });
        result.findViewById(R.id.aa_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (getActivity() != null && getActivity() instanceof RestGameActivity) {
                    RestGameActivity activity = (RestGameActivity) getActivity();
                    boolean forever = rememberCheckBox.isChecked();
                    // The flag is 1 when the remember box is checked and 0 otherwise.
                    SessionService.get().getGameService().surrenderReject(forever ? 1 : 0).enqueue(new ToastSuccessCallback(activity, R.string.give_up_rejected));
                }
            }
        });

        rememberCheckBox = (CheckBox) result.findViewById(R.id.aa_check_box);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        if(dialog != null) {
            Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.aa_web_wood_pattern);
            int strokeWidth = (int) getResources().getDimension(R.dimen.aa_dialog_stroke_width);
            WoodBackgroundDrawable background = new WoodBackgroundDrawable(bg, strokeWidth, getResources());
            dialog.getWindow().setBackgroundDrawable(background);
            // Outside touches are ignored, so the back key is the only way to cancel, and that
            // path sends the same rejection as the Cancel button.
            dialog.setCanceledOnTouchOutside(false);
            // Set in onResume, so the listener is installed again each time the dialog resumes.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getActivity() != null && getActivity() instanceof RestGameActivity) {
                        RestGameActivity activity = (RestGameActivity) getActivity();
                        boolean forever = rememberCheckBox.isChecked();
                        SessionService.get().getGameService().surrenderReject(forever ? 1 : 0).enqueue(new ToastSuccessCallback(activity, R.string.give_up_rejected));
                    }
                }
            });
        }
    }
}
