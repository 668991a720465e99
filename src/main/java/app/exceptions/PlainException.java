/*
 * Checked exception with no message or cause.
 */
package app.exceptions;

public class PlainException extends Exception {

}
