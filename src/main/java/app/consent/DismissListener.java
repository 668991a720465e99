/*
 * Single-method callback interface, called with no arguments to signal a dismissal.
 */
package app.consent;

public interface DismissListener {
    public void onDismiss();
}
