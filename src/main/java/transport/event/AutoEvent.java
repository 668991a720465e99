/*
 * Immutable Event that holds just a payload; its code is always null and its priority always
 * HIGHEST. Its equals and hashCode use those same three values, so it matches any Event that
 * reports the same code, payload and priority.
 */
package transport.event;

import androidx.annotation.Nullable;

final class AutoEvent<T> extends Event<T> {
    private final T payload;

    AutoEvent(@Nullable Integer num, T payload, Priority priority) {
        // A null payload fails here, at construction, so equals, hashCode and toString can call
        // methods on it without checks.
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
    }

    @Override
    @Nullable
    public Integer getCode() {
        return null;
    }

    @Override
    public T getPayload() {
        return this.payload;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGHEST;
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof Event) {
            Event other = (Event) obj;
            // Matches an Event of any class whose code is null, whose payload equals this one and
            // whose priority is HIGHEST.
            if (other.getCode() != null || !this.payload.equals(other.getPayload()) || !Priority.HIGHEST.equals(other.getPriority())) {
                z = false;
            }
            return z;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The payload hash is mixed into a fixed seed with multiplier 1000003 and then XORed with
        // the priority's hash, so objects that are equal under equals get equal hashes.
        int i = (0xd5009d89 ^ this.payload.hashCode()) * 1000003;
        return Priority.HIGHEST.hashCode() ^ i;
    }

    @Override
    public String toString() {
        return "Event{code=" + ((Object) null) + ", payload=" + this.payload + ", priority=" + Priority.HIGHEST + "}";
    }
}
