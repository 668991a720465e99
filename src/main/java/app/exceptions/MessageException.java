/*
 * Checked exception that carries only a message.
 */
package app.exceptions;

public class MessageException extends Exception {

    public MessageException(String message) {
        super(message);
    }
}
