/*
 * Shows a wood-framed waiting dialog with an animated dice surface, a message and a cancel button,
 * and can append a seconds countdown to the message. The factories store the message and, for a
 * countdown, its length and the creation uptime in the arguments. onCreateView builds the views
 * and starts the countdown, onResume styles the window and starts the surface, and onPause stops
 * it. Cancelling by button or back press notifies the activity and the target fragment through
 * WaitDialogListener, then dismisses.
 */
package org.zalvario.games.longnards.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.WoodBackgroundDrawable;
import org.zalvario.games.longnards.grafics.openGL.DiceRenderer2;
import org.zalvario.games.longnards.view.SurfaceView30Fps;

public final class WaitDialog extends DialogFragment {
    private TextView messageView;
    private SurfaceView30Fps surfaceView;
    /**
     * Created in onCreate; countdownTask reposts itself on this handler every second.
     */
    private android.os.Handler mHandler;

    public static WaitDialog newCountdownDialog(String message, int countdown) {
        WaitDialog dialog = new WaitDialog();

        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBundle("bundle", null);

        args.putInt("countdown", countdown);
        // Stores the uptime at construction, so the countdown runs from when the dialog was built,
        // not from when it appeared, and recreating the view does not reset it.
        args.putLong("create time", SystemClock.uptimeMillis());

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Stores no "countdown" key, so getCountdownSeconds yields 0 and the message stays fixed.
     */
    public static WaitDialog newMessageDialog(String message) {
        WaitDialog dialog = new WaitDialog();

        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBundle("bundle", null);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(
                DialogFragment.STYLE_NO_TITLE,
                0);
        mHandler = new android.os.Handler();
        AppLog.d("RatingFragment", " dialog onCreate " + this);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(
                R.layout.wait_dialog_layout
                , container, false);
        surfaceView = (SurfaceView30Fps) root.findViewById(R.id.aa_wait_dialog_surface);

        // The surface is started in onResume and stopped in onPause.
        surfaceView.setRenderer(new DiceRenderer2(getActivity(), 1));

        String message = getArguments().getString("message");

        messageView = TextView.class.cast(root.findViewById(R.id.aa_wait_dialog_messge));
        messageView.setText(message);

        root.findViewById(R.id.aa_wait_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two listeners are checked independently, so if both the activity and the
                // target fragment implement the interface, each gets onWaitCancelled.
                if (getActivity() instanceof WaitDialogListener) {
                    getArguments().getBundle("bundle");
                    ((WaitDialogListener) getActivity()).onWaitCancelled();
                }
                if (getTargetFragment() instanceof WaitDialogListener) {
                    getArguments().getBundle("bundle");
                    ((WaitDialogListener) getTargetFragment()).onWaitCancelled();
                }
                dismiss();
            }
        });

        if (getCountdownSeconds() > 0) {
            // Runs the first tick right away on the calling thread; later ticks come through
            // mHandler.
            countdownTask.run();
        }

        AppLog.d("RatingFragment", " dialog onCreateView " + this);
        return root;

    }

    @Override
    public final void onPause() {
        super.onPause();
        surfaceView.stop();
        AppLog.d("RatingFragment", " dialog onPause " + this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {

            Bitmap woodTile = BitmapFactory.decodeResource(getResources(), R.drawable.aa_web_wood_pattern);
            int strokeWidth = (int) getResources().getDimension(R.dimen.aa_dialog_stroke_width);
            Drawable background = new WoodBackgroundDrawable(
                    woodTile, strokeWidth, getResources());
            dialog.getWindow().setBackgroundDrawable(background);
            // Touches outside the dialog are ignored. A back press still cancels and goes through
            // this listener, with the same notifications as the button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getActivity() instanceof WaitDialogListener) {
                        getArguments().getBundle("bundle");
                        ((WaitDialogListener) getActivity()).onWaitCancelled();
                    }
                    if (getTargetFragment() instanceof WaitDialogListener) {
                        getArguments().getBundle("bundle");
                        ((WaitDialogListener) getTargetFragment()).onWaitCancelled();
                    }
                    dismiss();
                }
            });
        }

        AppLog.d("RatingFragment", " dialog onResume " + this);

        surfaceView.start();
    }

    /**
     * Each tick recomputes the remaining time from the stored creation uptime, so late ticks do
     * not make the countdown drift.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            long createTime = getArguments().getLong("create time");
            long now = SystemClock.uptimeMillis();
            long diffMillis = now - createTime;

            // Subtracts whole seconds elapsed. A countdown of 10 with 3500 ms elapsed gives 10 - 3
            // = 7, shown as the message with 7 appended. At 10000 ms the result is 0, the plain
            // message is restored and no further tick is posted.
            long remainingSeconds = getCountdownSeconds() - (diffMillis / 1000);
            if (remainingSeconds > 0) {
                messageView.setText(getArguments().getString("message") + remainingSeconds);
                mHandler.postDelayed(this, 1000);
            } else {
                messageView.setText(getArguments().getString("message"));
            }

        }
    };

    private int getCountdownSeconds() {
        // Returns 0 when the dialog has no countdown.
        return getArguments().getInt("countdown", 0);
    }


    public interface WaitDialogListener {
        /**
         * Called on a cancel-button press or a back press, before the dialog is dismissed.
         */
        void onWaitCancelled();
    }

}
