/*
 * Registration screen that checks the login and both password fields locally, then sends a
 * registration request through SessionService with a RegistrationCallback. On success it returns
 * the login and the callback's token to the caller as RESULT_OK extras and closes. On failure it
 * dismisses the wait dialog and shows a toast chosen by the kind of error. Pausing cancels a
 * pending request.
 */
package org.zalvario.games.longnards.rest.ui;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import retrofit2.Response;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.util.PasswordValidator;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callback.SessionCookieCallback;
import org.zalvario.games.longnards.rest.model.ErrorResponse;
import org.zalvario.games.longnards.settings.FontManager;

public class RegistrationActivity extends BaseRestActivity {

    private EditText loginField;
    private EditText passwordField;
    private EditText repeatPasswordField;
    private EditText emailField;
    /**
     * Set when a valid form is submitted; onPause cancels it.
     */
    private RegistrationCallback registrationRequest;

    private PasswordValidator passwordValidator = new PasswordValidator();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registr_layout);

        loginField = (EditText) findViewById(R.id.sign_up_login);
        passwordField = (EditText) findViewById(R.id.sign_up_pass);
        repeatPasswordField = (EditText) findViewById(R.id.sign_up_re_pass);
        emailField = (EditText) findViewById(R.id.sign_up_email);

        findViewById(R.id.idSignUpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.sign_up_title);

        Typeface typeface;
        typeface = FontManager.getInstance().getTypeface("Olympia");
        titleView.setTypeface(typeface);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (registrationRequest != null) {
            registrationRequest.cancell();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Validates the entered login and passwords and sends the registration request.
     */
    final void submitRegistration() {
        // The login is trimmed but the password is not, so spaces around a password count as
        // characters.
        final String login = loginField.getText().toString().trim();

        boolean isValid = true;
        // Checks stop at the first failure, so only one toast appears. The login must have at
        // least 4 characters, then only letters, digits, underscore and hyphen; for example, "ab"
        // reports only the length and "abc.d" only the characters.
        if (login.length() < 4) {
            isValid = false;
            this.showToastById(R.string.loginalert);
        }
        if (isValid && !login.matches("[a-zA-Z_0-9-]+")) {
            isValid = false;
            this.showToastById(R.string.notvalidlogin);
        }

        if (isValid) {
            final String password = passwordField.getText().toString();
            // Password rules in order: non-empty, not equal to the login ignoring case, same as
            // the repeat field, at least 6 characters, then PasswordValidator.isStrong. For login
            // "player1" and password "Player1" the login-equals error shows even if the repeat
            // field differs, because that check comes first.
            if (TextUtils.isEmpty(password)) {
                isValid = false;
                this.showToastById(R.string.reg_empty_pass_error);
            } else if (login.equalsIgnoreCase(password)) {
                isValid = false;
                this.showToastById(R.string.login_equals_pass_error);
            } else if (!password.equals(repeatPasswordField.getText().toString())) {
                isValid = false;
                this.showToastById(R.string.reg_pass_not_equals_error);
            } else if (password.length() < 6) {
                isValid = false;
                this.showToastById(R.string.small_pass_error);
            } else if (!PasswordValidator.isStrong(password)) {
                isValid = false;
                this.showToastById(R.string.reg_weak_pass_error);
            }

            if (isValid) {
                // The callback carries the credentials, and the wait dialog stays up until one of
                // its handlers dismisses it.
                registrationRequest = new RegistrationCallback(login, password);
                this.showWaitDialog(getString(R.string.dlgconnect));
                SessionService.get().requestRegistration(registrationRequest);
            }
        }
    }

    /**
     * Callback for REST request for registration api.
     */
    public final class RegistrationCallback extends SessionCookieCallback {

        public RegistrationCallback(String username, String password) {
            super(username, password);
        }

        @Override
        public void success(Response<ResponseBody> hmResponse) {
            // After the base success handling, the login and getToken() are returned under "result
            // login" and "result password". The wait dialog is dismissed before the activity
            // finishes.
            super.success(hmResponse);

            Intent intent = new Intent();
            intent.putExtra("result login", getUsername());
            intent.putExtra("result password", getToken());

            setResult(Activity.RESULT_OK, intent);

            dismissWaitDialog();

            finish();
            showToastById(R.string.reg_registration_complete);
        }

        @Override
        public void onBadRequestError(ResponseBody joinResponse) {
            dismissWaitDialog();
            showToastById(R.string.reg_user_already_exists);
        }

        @Override
        public void onUnAuthorized() {
            dismissWaitDialog();
            showToastById(R.string.reg_user_already_exists);
        }

        @Override
        public void onConnectionFailed() {
            dismissWaitDialog();
            showToastById(R.string.networkerror);
        }

        @Override
        public void onCustomError(int errorCode, ResponseBody connectErrorResponse) {
            super.onCustomError(errorCode, connectErrorResponse);

            dismissWaitDialog();

            switch (errorCode) {
                case 403:
                    Gson g = new Gson();
                    ErrorResponse error;
                    try {
                        error = g.fromJson(connectErrorResponse.string(), ErrorResponse.class);
                        switch (error.error) {
                            case ErrorResponse.BANNED:
                                showToast(error.description);
                                break;
                            default:
                                showToast(error.description);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("\u041e\u0448\u0438\u0431\u043a\u0430 :" + e.getMessage());
                    }
            }
        }
    }
}
