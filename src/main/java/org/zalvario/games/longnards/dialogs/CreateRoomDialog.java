/*
 * Asks the user whether the new room gets a password and hands the answer to the target fragment.
 * The checkbox switches the password field's visibility, and the OK listener reads both: the
 * field's text when the box is checked, an empty string otherwise. The fragment is retained across
 * configuration changes, so onDestroyView clears the dismiss message. onResume repaints the window
 * with a wood-pattern background each time the dialog resumes.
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
import android.widget.CompoundButton;
import android.widget.EditText;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.WoodBackgroundDrawable;

public final class CreateRoomDialog extends DialogFragment {

	/**
	 * Implemented by the target fragment; an empty string means the room has no password.
	 */
	public interface PasswordListener {
		void onPasswordEntered(String password);
	}

	private EditText passwordEdit;
	private CheckBox passwordCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, 0);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getDialog().setCanceledOnTouchOutside(true);
		View result = inflater.inflate(R.layout.create_room_dialog_layout, container);
		passwordEdit = (EditText) result.findViewById(R.id.aa_create_room_dialog_password_edit);

		passwordCheck = (CheckBox) result.findViewById(R.id.aa_create_room_dialog_password_check);
		passwordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// GONE rather than INVISIBLE, so the hidden field takes no space in the layout.
				passwordEdit.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		result.findViewById(R.id.aa_create_room_dialog_button_ok).setOnClickListener(okClickListener);

		result.findViewById(R.id.aa_create_room_dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return result;
	}

	/**
	 * Created with the fragment, so it exists before onCreateView wires it to the OK button. If
	 * the target fragment does not implement PasswordListener, a click neither reports nor
	 * dismisses.
	 */
	View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(getTargetFragment() instanceof PasswordListener) {
				PasswordListener listener = (PasswordListener) getTargetFragment();
				if(passwordCheck.isChecked()) {
					listener.onPasswordEntered(passwordEdit.getText().toString());
				} else {
					listener.onPasswordEntered("");
				}
				dismiss();
			}
		}
	};

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();

        if (dialog != null && getRetainInstance()) {
            // With a retained instance, clearing the dismiss message keeps the dialog's teardown
            // on a configuration change from removing this fragment.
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
