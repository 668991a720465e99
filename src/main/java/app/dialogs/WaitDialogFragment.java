/*
 * Shows a spinner and a message while work runs, with an optional button and an optional countdown
 * appended to the message. All state lives in the arguments bundle, including the message, the
 * result bundle, button visibility, the countdown and its start time, so the setters and the tick
 * runnable read the same values. Pressing the button or cancelling the dialog calls
 * finishWithResult, which passes the stored bundle to the first ResultListener it finds and then
 * dismisses. The handler created in onCreate drives the tick once a second.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import org.zalvario.games.longnards.AppLog.AppLogger;
import app.ui.BitmapBackgroundDrawable;
import org.zalvario.games.longnards.R;

public class WaitDialogFragment extends DialogFragment {

    private AnimationDrawable spinner;
    private TextView messageView;
    /**
     * Set through setListener, and it takes priority over an activity or target fragment that
     * implements ResultListener.
     */
    private ResultListener listener;

    private View cancelButton;

    private Handler handler;

    public static WaitDialogFragment newInstance(String message, Bundle bundle, boolean isConfirmationNeeded) {
        WaitDialogFragment fragment = new WaitDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        arguments.putBundle("bundle", bundle);
        arguments.putBoolean("is cancel button", isConfirmationNeeded);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static WaitDialogFragment newInstanceSimple(String message, Bundle bundle) {
        // Stores a null result bundle and asks for the button to be shown.
        return newInstance(message, null, true);
    }

    public static void onButtonClicked(WaitDialogFragment fragment, View view) {
        fragment.finishWithResult();
    }

    private void finishWithResult() {
        // Checks the explicit listener first, then the host activity, then the target fragment,
        // and only the first match is told. If none matches, the dialog still closes.
        if (listener != null) {
            listener.onResult(getArguments().getBundle("bundle"));
        }else if(getActivity() instanceof ResultListener){
            ((ResultListener)getActivity()).onResult(getArguments().getBundle("bundle"));
        }else if(getTargetFragment() instanceof ResultListener){
            ((ResultListener)getTargetFragment()).onResult(getArguments().getBundle("bundle"));
        }
        // Allows closing even after the host has saved its state, for example when this runs from
        // a cancel callback.
        dismissAllowingStateLoss();
    }

    public void setCancelButtonVisible(boolean cancelButtonVisible) {
        // Stored in the arguments so onCreateView can apply it again. Before the view exists, only
        // the stored value changes.
        getArguments().putBoolean("is cancel button", cancelButtonVisible);
        if (cancelButton != null) {
            // INVISIBLE keeps the button's space, so hiding it does not shift the layout.
            cancelButton.setVisibility(cancelButtonVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Stores the seconds remaining and the uptime at which they were set. A positive value starts
     * ticking at once; zero or less removes all pending ticks.
     */
    public void setCountdown(int countdown) {
        getArguments().putInt("countdown", countdown);
        // Uptime is monotonic, so changes to the wall clock cannot distort the countdown.
        getArguments().putLong("create time", SystemClock.uptimeMillis());
        if (countdown > 0) {
            tickRunnable.run();
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setMessage(String message) {
        getArguments().putString("message", message);
        messageView.setText(message);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    Runnable tickRunnable = new Runnable() {

        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            long currentTime = SystemClock.uptimeMillis();
            long prevTime = getArguments().getLong("create time");
            long countdown = getArguments().getInt("countdown", 0);
            // Remaining equals the stored count minus whole elapsed seconds. For example, a
            // countdown of 10 set at 5000 ms and ticked at 8400 ms gives (8400 - 5000) / 1000 = 3,
            // so 7 is shown.
            countdown -= (currentTime - prevTime) / 1000;
            AppLogger.d("WaitProgressDialog", "Tick " + countdown);
            if (countdown > 0) {
                // The number is appended directly to the message with no separator.
                messageView.setText(getArguments().getString("message") + countdown);
                // Posts itself again one second later for as long as the count is positive.
                handler.postDelayed(tickRunnable, 1000);
            } else {
                // At zero or below, the plain message is restored and no further tick is posted.
                messageView.setText(getArguments().getString("message"));
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // A Handler created with no arguments is bound to the current thread's looper.
        handler = new Handler();
        AppLogger.d("RatingFragment", " dialog onCreate " + this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.dialog_progress, container, false);

        ImageView spinnerImage = mainView.findViewById(R.id.progress);
        // The layout must give this ImageView an AnimationDrawable, or the cast fails. The
        // animation is started in onResume and stopped in onPause.
        spinner = (AnimationDrawable) spinnerImage.getDrawable();

        String text = getArguments().getString("message");
        messageView = mainView.findViewById(R.id.message);
        messageView.setText(text);

        cancelButton = mainView.findViewById(R.id.button_progress_cancel);
        cancelButton.setOnClickListener(v -> onButtonClicked(this, v));

        // Restarts a countdown already stored in the arguments when the view is created again.
        if (getArguments().getInt("countdown", 0) > 0) {
            tickRunnable.run();
        }

        AppLogger.d("RatingFragment", " dialog onCreateView " + this);
        // Visible by default when no value was ever stored.
        setCancelButtonVisible(getArguments().getBoolean("is cancel button", true));
        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        spinner.stop();
        AppLogger.d("RatingFragment", " dialog onPause " + this);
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
            // Outside touches do not cancel the dialog. A back press does cancel it and goes to
            // finishWithResult, so it reports the same result as the button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog1 -> finishWithResult());
        }
        AppLogger.d("RatingFragment", " dialog onResume " + this);
        spinner.start();
    }


    public interface ResultListener {
        void onResult(Bundle args);
    }
}
