package org.zalvario.games.longnards.util;

/**
 * Password strength rule shared by login (warning) and registration (refusal).
 */
public class PasswordValidator {

    public static final int MIN_LENGTH = 6;

    /**
     * Strong: at least MIN_LENGTH characters, with at least one letter and at least one character
     * that is not a letter (digit or sign), e.g. "nardy7" but not "nardyy" or "123456".
     */
    public static boolean isStrong(String password) {
        // Null and short passwords fail before any character is looked at.
        if (password == null || password.length() < MIN_LENGTH) {
            return false;
        }
        boolean letter = false;
        boolean other = false;
        for (int i = 0; i < password.length(); i++) {
            // Letters of any script count as letters; digits, spaces and signs all count as
            // "other".
            if (Character.isLetter(password.charAt(i))) {
                letter = true;
            } else {
                other = true;
            }
        }
        return letter && other;
    }
}
