/*
 * Asks for a password and hands it, with a bundle supplied by the caller, back to the target
 * fragment through IEnterPasswordListener. newInstance stores the caller's bundle under ARG_BUNDLE
 * in the arguments, where it stays until OK is pressed. The OK listener reads the edit text, and
 * only a non-empty password with a listening target fragment triggers the callback and dismissal.
 * Cancel just dismisses without calling back. The fragment is retained across configuration
 * changes, so the listener field outlives its views, and onCreateView rebinds the edit text each
 * time.
 */
package org.zalvario.games.longnards.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.RoundedShadowDrawable;

public class EnterPasswordDialog extends DialogFragment {
	public static final String TAG = "EnterPasswordDialog";
	private static final String ARG_BUNDLE = "bundle";
	/**
	 * Rebound in every onCreateView; mOnOk reads it, and that click can only happen after the view
	 * exists.
	 */
	private EditText mEditText;

	public static interface IEnterPasswordListener {
		void onPasswordTyped(String password, Bundle bundle);
	}

	public static EnterPasswordDialog newInstance(Bundle bundle) {
		EnterPasswordDialog enterPasswordDialog = new EnterPasswordDialog();
		Bundle arg = new Bundle();
		arg.putBundle(ARG_BUNDLE, bundle);
		enterPasswordDialog.setArguments(arg);
		return enterPasswordDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// Retained, so the onDestroyView guard applies and the dialog is not dismissed when the
		// view is torn down on rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Outside touches cancel; onResume sets the same flag again.
		getDialog().setCanceledOnTouchOutside(true);
		View rootView = inflater.inflate(R.layout.enter_room_dialog_layout, container);
		rootView.findViewById(R.id.aa_enter_pass_dialog_button_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mEditText = (EditText) rootView.findViewById(R.id.aa_enter_pass_dialog_password_edit);
		rootView.findViewById(R.id.aa_enter_pass_dialog_button_ok).setOnClickListener(mOnOk);
		return rootView;
	}

	public void show(FragmentManager manager) {
		show(manager, TAG);
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		// keeps a retained dialog from being dismissed when its view is destroyed
		if (dialog != null && getRetainInstance())
			dialog.setDismissMessage(null);
		super.onDestroyView();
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
			dlg.setCanceledOnTouchOutside(true);
		}
	}

	/**
	 * Empty input, or a target fragment that does not implement the listener, leaves the dialog
	 * open with nothing sent, so callers must use setTargetFragment with a listening fragment.
	 */
	View.OnClickListener mOnOk = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String password = mEditText.getText().toString();
			if (!TextUtils.isEmpty(password)) {
				if (getTargetFragment() instanceof IEnterPasswordListener) {
					IEnterPasswordListener listener = (IEnterPasswordListener) getTargetFragment();
					Bundle bundle = getArguments().getBundle(ARG_BUNDLE);
					listener.onPasswordTyped(password, bundle);
					dismiss();
				}
			}
		}

	};

}
