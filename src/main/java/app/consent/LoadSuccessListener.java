/*
 * Callback interface that receives the loaded ConsentForm once loading succeeds.
 */
package app.consent;

public interface LoadSuccessListener {
    public void onConsentFormLoadSuccess(ConsentForm consentForm);
}
