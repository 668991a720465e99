/*
 * Checked exception that wraps a cause and nothing else.
 */
package app.exceptions;

public class WrappedException extends Exception {
    public WrappedException(Throwable e) {
        super(e);
    }
}
