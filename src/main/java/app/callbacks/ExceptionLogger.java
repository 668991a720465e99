/*
 * Appends the throwable's toString to the caller's builder, mutating it, then passes the whole
 * accumulated text to e0.b.
 */
package app.callbacks;

import com.my.target.e0;

public final class ExceptionLogger {

    public static void logException(Throwable throwable, StringBuilder stringBuilder) {
        stringBuilder.append(throwable.toString());
        e0.b(stringBuilder.toString());
    }
}
