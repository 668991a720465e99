/*
 * Asks the player to accept or reject a surrender, naming the win type taken from the arguments.
 * Confirm sends surrenderAccept through SessionService. The cancel button, or cancelling the
 * dialog, sends surrenderReject with a flag taken from a check box. Either request is sent only
 * when the host activity is a RestGameActivity, and each uses ResponseCallback2 with a message
 * resource. Touches outside the dialog do not close it.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.gamecallbacks.BitmapBackgroundDrawable;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.ResponseCallback2;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;

public class SurrenderDialogFragment extends DialogFragment {
    private CheckBox confirmCheckBox;
    /**
     * Read from the "win type" argument and used to choose the label shown in the message.
     */
    private GameHistory.WinType winType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setRetainInstance(true);
        if (getArguments() != null) {
            // The arguments hold the WinType enum as a Serializable under the key "win type".
            winType = (GameHistory.WinType) getArguments().getSerializable("win type");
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
        View mainView = inflater.inflate(R.layout.dialog_surrender, container, false);

        ((TextView) mainView.findViewById(R.id.surrender_title)).setText(R.string.title_surrender);
        TextView messageView = (TextView) mainView.findViewById(R.id.surrender_message);
        String winTypeName = "";
        // winType must be non-null here, because a switch on a null enum throws
        // NullPointerException. Any value without a case leaves the name empty.
        switch (winType) {
            case MARS:
                winTypeName = getString(R.string.label_game_mars);
                break;
            case KOKS:
                winTypeName = getString(R.string.label_game_koks);
                break;
            case HOME_MARS:
                winTypeName = getString(R.string.label_game_home_mars);
                break;
        }
        messageView.setText(getString(R.string.message_surrender, winTypeName));
        mainView.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the request, so it goes away even when the host is
                // not a RestGameActivity.
                dismissAllowingStateLoss();
                if(getActivity() != null && getActivity() instanceof RestGameActivity){
                    RestGameActivity activity = (RestGameActivity) getActivity();
                    SessionService.get()
                            .getGameService()
                            .surrenderAccept()
                            .enqueue(new ResponseCallback2(activity, R.string.message_request_info));
                }
            }
        });

        mainView.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                rejectSurrender(SurrenderDialogFragment.this);
            }
        });

        // The box state is read only when the rejection is sent: checked sends 1 and unchecked
        // sends 0.
        confirmCheckBox = mainView.findViewById(R.id.cancel_repeat_check_box);

        return mainView;
    }

    /**
     * Called both from the cancel button and from the dialog's cancel listener. It takes the
     * fragment explicitly and sends nothing when the activity is missing or of another type.
     */
    static void rejectSurrender(SurrenderDialogFragment fragment){
        if(fragment.getActivity() != null && fragment.getActivity() instanceof RestGameActivity){
            RestGameActivity activity = (RestGameActivity) fragment.getActivity();
            SessionService.get()
                    .getGameService()
                    .surrenderReject(fragment.confirmCheckBox.isChecked()?1:0)
                    .enqueue(new ResponseCallback2(activity, R.string.message_surrender_reject));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Bitmap dialogBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_background);
            int corners = (int) getResources().getDimension(R.dimen.dialog_corner);
            BitmapBackgroundDrawable background = new BitmapBackgroundDrawable(dialogBitmap, corners, getResources());
            dialog.getWindow().setBackgroundDrawable(background);
            // Outside touches cannot cancel the dialog, but a back press still does and reaches
            // the listener below, which rejects the surrender.
            dialog.setCanceledOnTouchOutside(false);
            // Set on every resume, replacing any cancel listener the dialog had before.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    rejectSurrender(SurrenderDialogFragment.this);
                }
            });
        }
    }
}
