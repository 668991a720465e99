/*
 * IOException subtype that carries only a message.
 */
package app.exceptions;

import java.io.IOException;

public class MessageIOException extends IOException {
    public MessageIOException(String s) {
        super(s);
    }
}
