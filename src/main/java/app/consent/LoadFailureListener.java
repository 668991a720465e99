/*
 * Callback interface that receives the FormError when a consent form fails to load.
 */
package app.consent;

public interface LoadFailureListener {
    public void onConsentFormLoadFailure(FormError loadError);
}
