/*
 * Shows a dialog asking for a room password and hands it to its target fragment. newInstance
 * stores the caller's bundle under the "bundle" key; the OK listener reads it back and passes it
 * with the password to onPasswordEntered, then dismisses. If the password is empty or the target
 * fragment does not implement PasswordListener, OK does nothing and the dialog stays open. The
 * fragment is retained across configuration changes, and onResume reapplies a wood-pattern window
 * background each time.
 */
package org.zalvario.games.longnards.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.WoodBackgroundDrawable;

public final class EnterRoomDialog extends DialogFragment {

	public interface PasswordListener {
		void onPasswordEntered(String password, Bundle bundle);
	}

	private EditText passwordEdit;

	/**
	 * Needs onCreateView to have run, since passwordEdit is only assigned there.
	 */
	View.OnClickListener okListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String pass = passwordEdit.getText().toString();
			if (!TextUtils.isEmpty(pass)
					&& getTargetFragment() instanceof PasswordListener) {
				PasswordListener targetListener = (PasswordListener) getTargetFragment();
				targetListener.onPasswordEntered(pass,
						getArguments().getBundle("bundle"));
				dismiss();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = STYLE_NO_TITLE;
		setStyle(style, 0);

		// Retained instances keep the arguments bundle and target fragment across activity
		// recreation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// getDialog is non-null here because the fragment is shown as a dialog.
		getDialog().setCanceledOnTouchOutside(true);
		View view = inflater.inflate(R.layout.enter_room_dialog_layout,
				container);

		View cancelButton = view
				.findViewById(R.id.aa_enter_pass_dialog_button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		passwordEdit = (EditText) view
				.findViewById(R.id.aa_enter_pass_dialog_password_edit);

		View okButton = view
				.findViewById(R.id.aa_enter_pass_dialog_button_ok);
		okButton.setOnClickListener(okListener);

		return view;
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		if (dialog != null && getRetainInstance()) {
			// Clearing the dismiss message stops the retained dialog being dismissed when its view
			// is destroyed during recreation.
			dialog.setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// The bitmap is decoded again on every resume.
			Bitmap bgBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.aa_web_wood_pattern);
			int dialogStroke = (int) getResources().getDimension(
					R.dimen.aa_dialog_stroke_width);
			WoodBackgroundDrawable drawable = new WoodBackgroundDrawable(
					bgBmp, dialogStroke, getResources());
			dialog.getWindow().setBackgroundDrawable(drawable);
			dialog.setCanceledOnTouchOutside(true);
		}
	}

	public static EnterRoomDialog newInstance(Bundle args) {
		EnterRoomDialog dialog = new EnterRoomDialog();
		Bundle bundle = new Bundle();
		// Nesting under "bundle" is the key the OK listener reads; a null args yields a null
		// bundle in the callback.
		bundle.putBundle("bundle", args);
		dialog.setArguments(bundle);
		return dialog;
	}
}
