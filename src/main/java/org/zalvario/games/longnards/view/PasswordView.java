/*
 * Inflates a password entry field and a show-password checkbox into this frame and exposes the
 * field's text through setPassword and getPassword. Checkbox changes are passed to a
 * CheckedChangeDispatcher built with this view and the code 1. togglePasswordVisibility switches
 * the field between masked and visible text input while keeping the cursor position.
 */
package org.zalvario.games.longnards.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialogs.CheckedChangeDispatcher;

import org.zalvario.games.longnards.R;

public class PasswordView extends FrameLayout {

    private EditText passwordField;

    public PasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both constructors inflate, so passwordField is set whichever one the framework calls.
        inflateLayout(context);
    }

    private void inflateLayout(@NonNull Context context){
        // attachToRoot is true, so the inflated views become children of this frame.
        LayoutInflater.from(context).inflate(R.layout.cloud_account, this, true);
        passwordField = findViewById(R.id.password_field);
        CheckBox showPasswordCheckbox = findViewById(R.id.show_password);
        showPasswordCheckbox.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 1));

    }


    public static void togglePasswordVisibility(PasswordView view, CompoundButton button, boolean isChecked) {
        // The selection start is saved before the input type changes and restored afterwards, so
        // the caret keeps its place across the switch.
        int selectionStart = view.passwordField.getSelectionStart();
        // checked shows the password, unchecked masks it
        view.passwordField.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT :
                InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // Only the start is restored, so a selected range collapses to a caret at its start.
        view.passwordField.setSelection(selectionStart);
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public String getPassword() {
        // Returns the field's current text as a String, which is empty when nothing has been
        // typed.
        return passwordField.getText().toString();
    }

    public PasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }
}
