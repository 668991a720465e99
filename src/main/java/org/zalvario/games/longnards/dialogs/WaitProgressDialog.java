/*
 * Shows a cancelable waiting dialog: a message over an animated dice surface, optionally followed
 * by a seconds countdown. All its state lives in the fragment arguments: the message, an opaque
 * caller bundle, the countdown and the creation time. So a recreated fragment rebuilds the same
 * view and continues the same countdown. onCreate must run before onCreateView, because the
 * countdown runnable reposts through the handler created there. Rendering runs only between
 * onResume and onPause. A cancel from the button or from the system hands the caller bundle to the
 * host activity, the target fragment, or both, when they implement CancelListener.
 */
package org.zalvario.games.longnards.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.zalvario.games.longnards.L;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.RoundedShadowDrawable;
import org.zalvario.games.longnards.grafics.openGL.DiceRenderer2;
import org.zalvario.games.longnards.view.SurfaceView30Fps;

public class WaitProgressDialog extends DialogFragment {
    public static final String TAG = "WaitProgressDialog";

    private static final String BUNDLE_ARG_MESSAGE = "message";
    private static final String BUNDLE_ARG_BUNDLE = "bundle";

    private static final String BUNDLE_ARG_COUNT_DOWN = "countdown";
    private static final String BUNDLE_ARG_CREATE_TIME = "create time";

    /**
     * Created in onCreate; the countdown runnable reposts itself through it once per second.
     */
    private Handler mHandler;

    private TextView mMessage;

    /**
     * No countdown key is stored, so getCountDown returns 0 and no timer ever runs. The bundle is
     * only handed back to listeners on cancel.
     */
    public static WaitProgressDialog newInstance(String message, Bundle bundle) {
        WaitProgressDialog dlg = new WaitProgressDialog();
        Bundle args = new Bundle();
        args.putString(BUNDLE_ARG_MESSAGE, message);
        args.putBundle(BUNDLE_ARG_BUNDLE, bundle);
        dlg.setArguments(args);
        return dlg;
    }

    /**
     * countDown is in seconds. The start time is taken here, at construction rather than when the
     * dialog is shown, so any delay before the view appears is already counted.
     */
    public static WaitProgressDialog newInstanceWithCountDown(String message, int countDown, Bundle bundle) {
        WaitProgressDialog dlg = new WaitProgressDialog();
        Bundle args = new Bundle();
        args.putString(BUNDLE_ARG_MESSAGE, message);
        args.putBundle(BUNDLE_ARG_BUNDLE, bundle);
        args.putInt(BUNDLE_ARG_COUNT_DOWN, countDown);
        args.putLong(BUNDLE_ARG_CREATE_TIME, SystemClock.uptimeMillis());
        dlg.setArguments(args);
        return dlg;
    }


    private SurfaceView30Fps mSurfaceView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wait_dialog_layout, container, false);
        mSurfaceView = (SurfaceView30Fps) v.findViewById(R.id.aa_wait_dialog_surface);
        mSurfaceView.setRenderer(new DiceRenderer2(getActivity(), 1));
        final String message = getArguments().getString(BUNDLE_ARG_MESSAGE);
        mMessage = (TextView) v.findViewById(R.id.aa_wait_dialog_messge);
        mMessage.setText(message);
        // The listeners are notified before dismiss(). Dismissing a dialog does not invoke
        // onCancel, so this path reports the cancel exactly once.
        v.findViewById(R.id.aa_wait_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyCancelListeners();
                dismiss();
            }
        });
        // The first run happens at once on the UI thread, so the remaining seconds appear
        // immediately; each run then schedules the next.
        if (getCountDown() > 0)
            mUpdateRunnable.run();
        L.d("RatingFragment", " dialog onCreateView " + this);
        return v;
    }

    Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Integer division truncates, so the shown number drops at each full second after
            // creation. Example: countdown 5 and 3700 ms passed gives 5 - 3 = 2, shown as the
            // message followed directly by "2", with no separator.
            long passed = SystemClock.uptimeMillis() - getArguments().getLong(BUNDLE_ARG_CREATE_TIME);
            long countDown = getCountDown() - passed / 1000;
            if (countDown > 0) {
                mMessage.setText(getMessage() + countDown);
                mHandler.postDelayed(mUpdateRunnable, 1000);
            } else {
                // Once 5000 ms or more have passed, the plain message is restored and the runnable
                // stops reposting itself.
                mMessage.setText(getMessage());
            }
        }
    };

    private int getCountDown() {
        return getArguments().getInt(BUNDLE_ARG_COUNT_DOWN, 0);
    }

    private String getMessage() {
        return getArguments().getString(BUNDLE_ARG_MESSAGE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar; theme 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        mHandler = new Handler();
        L.d("RatingFragment", " dialog onCreate " + this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dlg = getDialog();
        if (dlg != null) {
            // The wood bitmap and the stroke-width background are rebuilt on every resume.
            Bitmap testImage = BitmapFactory.decodeResource(getResources(), R.drawable.aa_web_wood_pattern);
            int stroke = (int) getResources().getDimension(R.dimen.aa_dialog_stroke_width);
            RoundedShadowDrawable backGroundDrawable = new RoundedShadowDrawable(testImage, stroke, getResources());
            dlg.getWindow().setBackgroundDrawable(backGroundDrawable);
            // Touches outside are ignored, so only the cancel button or a system cancel such as
            // back closes the dialog.
            dlg.setCanceledOnTouchOutside(false);
        }
        L.d("RatingFragment", " dialog onResume " + this);
        mSurfaceView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSurfaceView.stop();
        L.d("RatingFragment", " dialog onPause " + this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Covers cancels that do not come from the button, such as the back key.
        notifyCancelListeners();
    }

    private void notifyCancelListeners() {
        // The activity and the target fragment are checked independently, so both may receive the
        // same bundle; it is null if newInstance was given null.
        if (getActivity() instanceof CancelListener) {
            CancelListener listener = (CancelListener) getActivity();
            listener.onCancel(getArguments().getBundle(BUNDLE_ARG_BUNDLE));
        }
        if (getTargetFragment() instanceof CancelListener) {
            CancelListener listener = (CancelListener) getTargetFragment();
            listener.onCancel(getArguments().getBundle(BUNDLE_ARG_BUNDLE));
        }
    }

    public interface CancelListener {
        /**
         * Calls on dialog cancel
         *
         * @param data - data from dialog argument
         */
        void onCancel(Bundle data);
    }
}
