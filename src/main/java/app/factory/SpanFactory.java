/*
 * Wraps the given ImageSource in a new ImageSpanCompat, passing null and 2 as its other arguments,
 * and returns it as a BillingDisabledRunnable.
 */
package app.factory;

import org.jetbrains.annotations.NotNull;

import media.ImageSource;

public final class SpanFactory extends FactoryBase {

   public static @NotNull
    BillingDisabledRunnable create(@NotNull ImageSource source) {
        return new ImageSpanCompat<>(source, null, 2);
    }
}
