/*
 * Asks the user to confirm a wipe in an alert dialog: confirming queues the "wp" command on the
 * shared outgoing message queue, and cancelling only dismisses the dialog.
 */
package org.zalvario.games.longnards.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.web.MessageToSendQueue;

public class AskWipeDialog extends DialogFragment {

	public static final String TAG = "WIPE";

	/**
	 * Alert dialog buttons close the dialog on their own, so this listener only queues the
	 * message; it is sent wherever MessageToSendQueue is drained.
	 */
	private DialogInterface.OnClickListener	onOk		= new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												MessageToSendQueue.getInstance().addMessage("wp");
											}
										};

	private DialogInterface.OnClickListener	onCancel	= new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dismiss();
											}
										};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Both listeners are field initializers, so they are already assigned when the builder
		// wires them to the buttons here.
		builder.setMessage(R.string.wipepromt).setPositiveButton(R.string.ok, onOk).setNegativeButton(R.string.cancel, onCancel);
		return builder.create();
	}

}
