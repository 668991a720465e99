/*
 * Factory methods pack the title, the message, a caller bundle and flags into the arguments, and
 * onCreate copies the texts and bundle into fields. onCreateView picks one of two layouts from the
 * flags and wires an OK button only for prompts. Cancel always just dismisses without any
 * callback. On OK the dialog dismisses and then reports through AlertDialogListener with the
 * caller's bundle. Because the instance is retained, it and its cached fields survive
 * configuration changes, and onResume reapplies the wood background.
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
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.RoundedShadowDrawable;

/**
 * Alert or prompt dialog. The OK result goes to the target fragment if it
 * listens, otherwise to the activity.
 */
public class StyledAlertDialog extends DialogFragment {

	public static final String TAG = "StyledAlertDialog";
	public static final String ARG_BUNDLE = "bundle";
	public static final String ARG_ID = "id";
	public static final String ARG_TITLE = "title";
	public static final String ARG_MESSAGE = "message";
	public static final String ARG_OK_BUTTON = "ok button";
	/**
	 * With this flag the prompt layout is used but its OK button is hidden, leaving only cancel.
	 */
	public static final String ARG_CANCEL_BUTTON_BOTTOM = "cancel button bottom";

	private String mTitle;
	private String mMessage;
	/**
	 * The caller's bundle, handed back unchanged to onOk.
	 */
	private Bundle mBundle;

	public static interface AlertDialogListener {
		/**
		 * Called when OK is clicked.
		 * 
		 * @param requestId
		 *           target request code or the dialog id
		 * @param bundle
		 */
		public void onOk(int requestId, Bundle bundle);
	}

	/**
	 * No OK button: the alert layout is used and nothing is reported back.
	 */
	public static StyledAlertDialog newAlertInstance(String title, String message, Bundle bundle) {
		StyledAlertDialog dialog = new StyledAlertDialog();
		Bundle arguments = new Bundle();
		arguments.putString(ARG_TITLE, title);
		arguments.putString(ARG_MESSAGE, message);
		arguments.putBundle(ARG_BUNDLE, bundle);
		dialog.setArguments(arguments);
		return dialog;
	}

	public static StyledAlertDialog newAlertInstance(String title, String message, Bundle bundle, boolean isCancelBottom) {
		StyledAlertDialog dialog = new StyledAlertDialog();

		Bundle arguments = new Bundle();
		arguments.putString(ARG_TITLE, title);
		arguments.putString(ARG_MESSAGE, message);
		arguments.putBundle(ARG_BUNDLE, bundle);
		arguments.putBoolean(ARG_CANCEL_BUTTON_BOTTOM, isCancelBottom);
		dialog.setArguments(arguments);

		return dialog;
	}

	/**
	 * Creates the dialog with an OK button.
	 */
	public static StyledAlertDialog newPromptInstance(String title, String message, Bundle bundle) {
		StyledAlertDialog dialog = newAlertInstance(title, message, bundle);
		// getArguments returns the bundle just set, so flags added here still reach onCreateView.
		dialog.getArguments().putBoolean(ARG_OK_BUTTON, true);
		return dialog;
	}
	
	/**
	 * The id reaches the listener only on the activity path; the target-fragment path uses the
	 * request code instead, and without this overload the activity receives 0.
	 */
	public static StyledAlertDialog newPromptInstance(String title, String message, int id, Bundle bundle) {
		StyledAlertDialog dialog = newAlertInstance(title, message, bundle);
		dialog.getArguments().putBoolean(ARG_OK_BUTTON, true);
		dialog.getArguments().putInt(ARG_ID, id);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		setRetainInstance(true);
		// Without arguments, for instance when constructed directly, the fields stay null.
		Bundle args = getArguments();
		if (args != null) {
			mTitle = args.getString(ARG_TITLE);
			mMessage = args.getString(ARG_MESSAGE);
			mBundle = args.getBundle(ARG_BUNDLE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		boolean isPrompt = getArguments().getBoolean(ARG_OK_BUTTON, false);
		boolean isCancelBottom = getArguments().getBoolean(ARG_CANCEL_BUTTON_BOTTOM, false);
		// Prompt gives the prompt layout with OK wired; cancel-bottom alone gives the prompt
		// layout with OK hidden; neither gives the alert layout, where no OK button is looked up.
		int layoutId = isPrompt || isCancelBottom ? R.layout.aa_prompt_dialog_layout : R.layout.aa_alert_dialog_layout;

		boolean attachToRoot = false;
		View rootView = inflater.inflate(layoutId, container, attachToRoot);

		TextView titleTextView = (TextView) rootView.findViewById(R.id.aa_alert_title);
		titleTextView.setText(mTitle);

		TextView messageTextView = (TextView) rootView.findViewById(R.id.aa_alert_message);
		messageTextView.setText(mMessage);

		if (isPrompt) {
			View okButton = rootView.findViewById(R.id.aa_alert_button_ok);
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismissal is committed as a fragment transaction that runs later, so the
					// fragment is still attached when notifyOnOk looks up its target and activity.
					dismissAllowingStateLoss();
					notifyOnOk();
				}
			});
		} else if (isCancelBottom) {
			rootView.findViewById(R.id.aa_alert_button_ok).setVisibility(View.GONE);
		}

		// Cancel never calls the listener, so callers cannot tell it apart from closing by an
		// outside touch.
		rootView.findViewById(R.id.aa_alert_button_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});

		return rootView;
	}

	/**
	 * A listening target fragment wins over the activity. For example, a target set with request
	 * code 7 gets onOk(7, bundle), while an activity gets the ARG_ID value. If neither listens, OK
	 * only closes the dialog.
	 */
	private void notifyOnOk() {
		if (getTargetFragment() instanceof AlertDialogListener) {
			AlertDialogListener listener = (AlertDialogListener) getTargetFragment();
			listener.onOk(getTargetRequestCode(), mBundle);
		} else if (getActivity() instanceof AlertDialogListener) {
			AlertDialogListener listener = (AlertDialogListener) getActivity();
			listener.onOk(getArguments().getInt(ARG_ID), mBundle);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Dialog dlg = getDialog();
		if (dlg != null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aa_web_wood_pattern);
			int strokeWidth = (int) getResources().getDimension(R.dimen.aa_dialog_stroke_width);
			Drawable wakeDrawable = new RoundedShadowDrawable(bitmap, strokeWidth, getResources());
			dlg.getWindow().setBackgroundDrawable(wakeDrawable);
			// Touching outside cancels, and like the cancel button this sends no callback.
			dlg.setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		// keeps a retained dialog from being dismissed when its view is destroyed
		if (dialog != null && getRetainInstance())
			dialog.setDismissMessage(null);
		super.onDestroyView();
	}

	/**
	 * Shown under TAG so the manager can later find it by that tag.
	 */
	public void show(FragmentManager manager) {
		show(manager, TAG);
	}

}
