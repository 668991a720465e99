/*
 * Consent status type declaring a single availability check, isAvailable.
 */
package app.consent;

public class ConsentStatus {
    public boolean isAvailable() {
        throw null;
    }
}
