/*
 * A dialog fragment that shows an error alert the user cannot cancel. The message's string
 * resource id is passed through the fragment arguments, so it is still there when the fragment is
 * recreated. Pressing Ok sends the hosting activity to its login screen.
 */
package org.zalvario.games.longnards.web;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.zalvario.games.longnards.InetActivity;
import org.zalvario.games.longnards.R;

public class NetworkErrorDialog extends DialogFragment {
    public static final String TAG = "ERRDLG";
    public static final String RES_MSG = "ResMsgID";

    /**
     * Use this factory rather than the constructor, so the resource id goes into the arguments
     * bundle.
     */
    public static NetworkErrorDialog newInstance(int errorResourceID) {
        NetworkErrorDialog dlg = new NetworkErrorDialog();
        Bundle args = new Bundle();
        args.putInt(RES_MSG, errorResourceID);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getString(R.string.errortitle);
        // Falls back to the generic network error text if the argument is missing.
        int resID = getArguments().getInt(RES_MSG, R.string.networkerror);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(resID)
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            // The cast requires the hosting activity to be an InetActivity.
                            public void onClick(DialogInterface dialog, int id) {
                                ((InetActivity) getActivity()).showLoginActivity();
                            }
                        });
        return builder.create();
    }


}
