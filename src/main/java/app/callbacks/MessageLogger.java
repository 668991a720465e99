/*
 * Joins two strings and hands the result to e0.a; log("a", "b") sends "ab", and a null argument
 * appears as the text "null".
 */
package app.callbacks;

import com.my.target.e0;

public final class MessageLogger {

    public static void log(String s, String s2) {
        e0.a(s + s2);
    }
}
