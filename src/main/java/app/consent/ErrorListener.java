/*
 * Single-method callback interface that receives a FormError for a failed flow.
 */
package app.consent;

public interface ErrorListener {
    public void onError(FormError flowError);
}
