/*
 * Watches the stack_consent_file preferences. When the stack_consent_data entry changes, it
 * Base64-decodes the entry, parses the JSON into a SystemUiVisibilityListener, and passes it on if
 * it validates. The preference listener lives in a static field and is built only on the first
 * registration, so every later call registers that same instance, which keeps the first caller's
 * ConsentChangeListener.
 */
package consent.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class ConsentPrefsWatcher {
    private static SharedPreferences.OnSharedPreferenceChangeListener listener;

    public void registerListener(@NonNull Context context, @NonNull final ConsentChangeListener consentListener) {
        if (listener == null) {
            listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public final void onSharedPreferenceChanged(SharedPreferences s, String key) {
                    if ("stack_consent_data".equals(key)) {
                        SystemUiVisibilityListener consent = null;
                        String consentData = s.getString("stack_consent_data", "");
                        // A missing or empty value leaves consent null, so no callback fires.
                        if (!TextUtils.isEmpty(consentData)) {
                            // Flag 0 is Base64.DEFAULT, and the decoded bytes become a string in
                            // the platform default charset.
                            consentData = new String(Base64.decode(consentData.getBytes(), 0));

                            try {
                                consent = SystemUiVisibilityListener.fromJson(new JSONObject(consentData));
                                // An object that fails validation is dropped just like a parse
                                // failure.
                                if (!SystemUiVisibilityListener.isValid(consent)) {
                                    consent = null;
                                }

                            } catch (Exception e) {
                                // Bad Base64, malformed JSON or any parsing exception is printed
                                // and swallowed, so the caller is never notified.
                                e.printStackTrace();
                                consent = null;
                            }
                        }

                        if (consent != null) {
                            consentListener.onConsentChangeListener(consent);
                        }
                    }
                }
            };
        }

        SharedPreferences sp = context.getSharedPreferences("stack_consent_file", Context.MODE_PRIVATE);
        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    public interface ConsentChangeListener {
        void onConsentChangeListener(@NonNull SystemUiVisibilityListener data);
    }
}
