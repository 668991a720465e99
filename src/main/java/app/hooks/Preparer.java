/*
 * Hook that turns an optional JSON string and optional Bundle parameters into an optional string.
 */
package app.hooks;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface Preparer {

    @Nullable
    String prepare(@Nullable final String json, @Nullable final Bundle params);
}
