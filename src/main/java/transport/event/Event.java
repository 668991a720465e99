/*
 * Abstract event with a payload, a priority and a nullable code; of wraps a payload in an
 * AutoEvent with a null code and HIGHEST priority.
 */
package transport.event;

import androidx.annotation.Nullable;

public abstract class Event<T> {

    public abstract Priority getPriority();

    public abstract T getPayload();

    @Nullable
    public abstract Integer getCode();

    /**
     * A null payload throws NullPointerException from the AutoEvent constructor.
     */
    public static <T> Event<T> of(T payload) {
        return new AutoEvent<>(null, payload, Priority.HIGHEST);
    }
}
