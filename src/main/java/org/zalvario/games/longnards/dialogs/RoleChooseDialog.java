/*
 * Asks whether this device hosts the Bluetooth game or searches for one, and calls the matching
 * BlueToothActivity method. Exit and cancelling with the back key both finish the activity, so
 * backing out of the choice closes it.
 */
package org.zalvario.games.longnards.dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.zalvario.games.longnards.BlueToothActivity;
import org.zalvario.games.longnards.R;

public final class RoleChooseDialog extends DialogFragment {

	/**
	 * Outside touches are disabled in onResume, so this runs for the back key and closes the
	 * activity instead of leaving it without a role.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		exitApp();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the framework DialogFragment rather than the support one, with a transparent dialog
		// style.
		setStyle(STYLE_NO_FRAME, R.style.TransparetDialog);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.bt_role_choose_dlg_layout, container, false);
		result.findViewById(R.id.bt_role_dialog_server).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					((BlueToothActivity) getActivity()).becomeServer();
				}
				dismissAllowingStateLoss();
			}
		});
		result.findViewById(R.id.bt_role_dialog_client).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					((BlueToothActivity) getActivity()).startDeviceSearch();
				}
				dismissAllowingStateLoss();
			}
		});
		result.findViewById(R.id.bt_role_dialog_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// exitApp finishes the activity before the dialog dismisses itself.
				exitApp();
				dismissAllowingStateLoss();
			}
		});
		return result;
	}

	private void exitApp() {
		if (getActivity() != null) {
			((BlueToothActivity) getActivity()).finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(false);
		}
	}

}
