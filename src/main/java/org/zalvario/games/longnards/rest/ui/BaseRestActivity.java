/*
 * Base activity for the REST screens: it logs lifecycle events, tracks whether it is resumed, and
 * offers helpers for toasts and the wait dialog. The wait dialog is looked up by the fixed tag
 * WaitProgressDialog, so dismissWaitDialog can close any wait dialog a subclass shows under that
 * tag.
 */
package org.zalvario.games.longnards.rest.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.dialogs.WaitDialog;

public class BaseRestActivity extends FragmentActivity implements
		WaitDialog.WaitDialogListener {

	/**
	 * True only between onResume and onPause; dialogs are shown only then, because committing a
	 * fragment after state is saved throws.
	 */
	protected boolean resumed;

	protected final void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	protected final void showToastById(int msgResId) {
		showToast(getString(msgResId));
	}

	public final void dismissWaitDialog() {
		Fragment _dialog = getSupportFragmentManager().findFragmentByTag(
				"WaitProgressDialog");
		// Dismissing with state loss allowed lets this run even after onPause.
		if (_dialog != null && _dialog instanceof DialogFragment) {
			((DialogFragment) _dialog).dismissAllowingStateLoss();
		}
	}

	public final void showWaitDialog(String string) {
		if (resumed)
			WaitDialog.newMessageDialog(string).show(
					getSupportFragmentManager(), "WaitProgressDialog");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.d(toString(), "onCreate");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.d(toString(), "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLog.d(toString(), "onPause");
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.d(toString(), "onResume");
		resumed = true;
	}

	@Override
	public void onWaitCancelled() {
	}
}
