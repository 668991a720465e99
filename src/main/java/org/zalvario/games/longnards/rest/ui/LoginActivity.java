/*
 * Login screen: it takes the entered name and password, hands a LoginRequest callback to
 * SessionService and shows a wait dialog while the request runs. The callback turns each outcome
 * into UI: a toast on network failure or an unauthorized reply, an update dialog when the server
 * reports a too-old API, and on success optional password warnings before WebActivity starts.
 * RegistrationActivity returns its credentials through onActivityResult, which fills the fields
 * and logs in at once. onNewIntent shows one alert for a same-user login or a session timeout, and
 * onPause cancels any pending request.
 */
package org.zalvario.games.longnards.rest.ui;

import okhttp3.ResponseBody;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import retrofit2.Response;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.dialogs.AlertDialog2;
import org.zalvario.games.longnards.dialogs.DontShowAgainDialog;
import org.zalvario.games.longnards.dialogs.WaitDialog;
import org.zalvario.games.longnards.util.PasswordValidator;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callback.SessionCookieCallback;
import org.zalvario.games.longnards.rest.model.ErrorResponse;
import org.zalvario.games.longnards.rest.model.UserProfile;
import org.zalvario.games.longnards.settings.FontManager;

public class LoginActivity extends BaseRestActivity implements DontShowAgainDialog.ConfirmListener {

	/**
	 * The request in flight, kept so onPause and onWaitCancelled can cancel it; attemptLogin
	 * replaces it on every try.
	 */
	LoginRequest loginRequest;
	/**
	 * Stops onNewIntent from stacking alerts; onPause sets it back to false.
	 */
	boolean alertShown;

	/**
	 * An inner class, so its callbacks can reach the activity's dialogs and toasts. The inherited
	 * username and token fields hold the trimmed login and password it was built with.
	 */
	public final class LoginRequest extends SessionCookieCallback {

		public LoginRequest(String username, String token) {
			super(username, token);
		}

		@Override
		protected void onUserConflicted() {
			super.onUserConflicted();
		}

		@Override
		public void onComplete() {
			// Closes the wait dialog after the superclass finishes its own completion work.
			super.onComplete();
			dismissWaitDialog();
		}

		@Override
		public void onConnectionFailed() {
			showToastById(R.string.networkerror);
		}

		/**
		 * Reads the body as a JSON ErrorResponse. A LOW_API error opens the update dialog only
		 * while resumed and is dropped otherwise; any other code shows the server's description.
		 * Read or parse failures are only printed, so the user sees nothing.
		 */
		@Override
		public void onBadRequestError(ResponseBody joinResponse) {
			Gson gson = new Gson();
			try {
				ErrorResponse errorResposne = gson.fromJson(
						joinResponse.string(), ErrorResponse.class);
				switch (errorResposne.error) {
				case ErrorResponse.LOW_API:
					if (!resumed)
						break;

					AlertDialog.Builder build = new AlertDialog.Builder(LoginActivity.this);
					build.setTitle(LoginActivity.this
							.getString(R.string.errortitle));
					Resources res = LoginActivity.this.getResources();
					build.setMessage(res.getString(R.string.wrongvers));
					build.setCancelable(false);
					// Ok opens a store search for the app; Throwable is caught so a device with no
					// handler for market links does not crash.
					build.setPositiveButton("Ok",
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										startActivity((new Intent(
												"android.intent.action.VIEW"))
												.setData(Uri
														.parse("market://search?q=org.zalvario.games.longnards")));
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							});
					build.setNegativeButton("Cancel", null);
					build.create().show();
					break;
				default:
					showToast(errorResposne.description);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Uses the same parsing as onBadRequestError, run after the superclass handling, but a
		 * parse failure here also shows a toast with the exception message. BANNED and unknown
		 * codes both show the description.
		 */
		@Override
		public void onCustomError(int errorCode, ResponseBody joinResponse) {
			super.onCustomError(errorCode, joinResponse);
			Gson gson = new Gson();
			try {
				ErrorResponse errorResposne = gson.fromJson(
						joinResponse.string(), ErrorResponse.class);
				switch (errorResposne.error) {
				case ErrorResponse.LOW_API:
					if (!resumed)
						break;

					AlertDialog.Builder build = new AlertDialog.Builder(LoginActivity.this);
					build.setTitle(LoginActivity.this
							.getString(R.string.errortitle));
					Resources res = LoginActivity.this.getResources();
					build.setMessage(res.getString(R.string.wrongvers));
					build.setCancelable(false);
					build.setPositiveButton("Ok",
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										startActivity((new Intent(
												"android.intent.action.VIEW"))
												.setData(Uri
														.parse("market://search?q=org.zalvario.games.longnards")));
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							});
					build.setNegativeButton("Cancel", null);
					build.create().show();
					break;
				case ErrorResponse.BANNED:
					showToast(errorResposne.description);
					break;
				default:
					showToast(errorResposne.description);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("Ошибка :" + e.getMessage());
			}
		}

		@Override
		public void onUnAuthorized() {
			showToastById(R.string.alertloginerror);
		}

		/**
		 * Closes the wait dialog once the superclass has run. At most one warning appears per
		 * success, and showing it returns early without starting WebActivity; onConfirmed goes on
		 * only for the weak-password dialog id.
		 */
		@Override
		public void success(Response<ResponseBody> paramT2) {
			super.success(paramT2);

			dismissWaitDialog();

			// A password counts as weak when it is shorter than 6 characters or
			// PasswordValidator.isStrong rejects it; abc, for example, fails on length alone. The
			// warning is skipped once it is marked don't-show-again.
			if ((token.length() < 6 || !PasswordValidator.isStrong(token))
					&& !DontShowAgainDialog
							.isDontShowAgain(R.string.warning_weak_password)) {
				DontShowAgainDialog.newInstance(R.string.warning_weak_password)
						.show(LoginActivity.this.getSupportFragmentManager(),
								"DontShowAgainDialog");
				return;
			}

			// Reached only when the weak warning was not shown; user Player1 with password player1
			// matches because case is ignored.
			if (username.equalsIgnoreCase(token)
					&& !DontShowAgainDialog
							.isDontShowAgain(R.string.warning_login_same_password)) {
				DontShowAgainDialog.newInstance(
						R.string.warning_login_same_password).show(
						LoginActivity.this.getSupportFragmentManager(),
						"DontShowAgainDialog");
				return;
			}

			Intent intent = new Intent(LoginActivity.this, WebActivity.class);
			LoginActivity.this.startActivity(intent);
		}
	}

	PasswordValidator passwordValidator = new PasswordValidator();

	EditText loginField;
	EditText passwordField;

	View.OnClickListener enterButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			attemptLogin();
		}
	};

	View.OnClickListener signUpButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent registration = new Intent(LoginActivity.this,
					RegistrationActivity.class);
			startActivityForResult(registration, 0);
		}
	};

	/**
	 * Both fields are trimmed, so a login typed as " bob " becomes bob with length 3, and only the
	 * loginalert toast appears. The password is not checked here. The request starts before the
	 * wait dialog, which appears only while resumed, cannot be cancelled, and uses the tag
	 * dismissWaitDialog looks for.
	 */
	private void attemptLogin() {
		String login = loginField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		if (login.length() < 4) {
			showToastById(R.string.loginalert);
		} else {
			loginRequest = new LoginRequest(login, password);
			SessionService.get().requestLogin(loginRequest);
			if (resumed) {
				WaitDialog waitDlg = WaitDialog.newMessageDialog(getResources()
						.getString(R.string.dlgconnect));
				waitDlg.setCancelable(false);
				waitDlg.show(LoginActivity.this.getSupportFragmentManager(), "WaitProgressDialog");
			}
		}
	}

	/**
	 * Only the weak-password dialog id leads on to WebActivity; any other id is ignored.
	 */
	@Override
	public void onConfirmed(int which) {
		switch (which) {
		case R.id.dialog_weak_password_warning:
			Intent intent = new Intent(LoginActivity.this, WebActivity.class);
			LoginActivity.this.startActivity(intent);
			break;
		}
	}

	/**
	 * Request code 0 is the one signUpButtonListener uses; the registration extras refill both
	 * fields and start a login at once. The superclass is called in every case.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				String login = data.getStringExtra("result login");
				String password = data.getStringExtra("result password");
				loginField.setText(login);
				passwordField.setText(password);
				attemptLogin();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa_login_activity);
		
		loginField = (EditText) findViewById(R.id.editLogin);
		passwordField = (EditText) findViewById(R.id.editPassword);

		FontManager fontManager = FontManager.getInstance();
		TextView title = (TextView) findViewById(R.id.aa_login_title_textview);
		Typeface tf = fontManager.getTypeface("Olympia");
		title.setTypeface(tf);
		
		View enter = findViewById(R.id.idEnterButton);
		enter.setOnClickListener(enterButtonListener);
		View signUp = findViewById(R.id.idSignUpButton);
		signUp.setOnClickListener(signUpButtonListener);
		
		// Fills the fields from the session's current user when there is one.
		UserProfile currentUser = SessionService.get().getCurrentUser();
		if (currentUser != null) {
			loginField.setText(currentUser.username);
			passwordField.setText(currentUser.password);
		}

        alertShown = false;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * setIntent makes getIntent return this newest intent. If both flags are set, session timeout
	 * wins because it is checked last. No alert appears if one was already shown since the last
	 * pause or a StyledAlertDialog is already attached.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

        setIntent(intent);

        if (alertShown) return;
        int messageId = 0;

        if (intent.getBooleanExtra("same user login", false)) {
            messageId = R.string.web_login_same_user_login_alert;
        }

        if (intent.getBooleanExtra("session timeout", false)) {
            messageId = R.string.web_login_session_timeout_alert;
        }

        Fragment styledDialog = getSupportFragmentManager()
                .findFragmentByTag("StyledAlertDialog");
        if (messageId != 0 && styledDialog == null) {
            AlertDialog2.newDialogWithBundle(getString(R.string.errortitle),
                    getString(messageId), null).show(
                    getSupportFragmentManager(), "StyledAlertDialog");
            alertShown = true;
        }
	}

	/**
	 * Cancels any pending login and closes its wait dialog, though loginRequest keeps its
	 * reference. alertShown is cleared so a later new intent can show an alert again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (loginRequest != null) {
			loginRequest.cancell();
			dismissWaitDialog();
		}
		alertShown = false;
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Called through WaitDialogListener; cancels the pending request and drops the reference.
	 */
	@Override
	public void onWaitCancelled() {
		if (loginRequest != null) {
			loginRequest.cancell();
			loginRequest = null;
		}
	}
}
