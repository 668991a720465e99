/*
 * Consent form type with a nested callback whose result error may be null.
 */
package app.consent;

import androidx.annotation.Nullable;

public interface ConsentForm {
    public interface Callback {
        public void onResult(@Nullable FormError error);
    }
}
