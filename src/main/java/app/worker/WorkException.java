/*
 * Unchecked exception pairing a message with its cause, so callers need not declare it.
 */
package app.worker;

public class WorkException extends RuntimeException {

    public WorkException(String message, Throwable e) {
        super(message, e);
    }
}
