/*
 * Value type for an encoding name: it is built only through create, wraps one non-null string, and
 * compares, hashes and prints by that string alone.
 */
package transport.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Encoding {
    private final String name;

    private Encoding(@NonNull String name) {
        // Null is rejected here even though the parameter is marked NonNull, because the
        // annotation is not enforced at run time.
        if (name == null) { throw new NullPointerException("name is null"); }
        this.name = name;
    }

    public static Encoding create(@NonNull String str) {
        return new Encoding(str);
    }

    public String getName() {
        return this.name;
    }

    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding) obj).name);
    }

    public int hashCode() {
        // Equal names give equal hashes, which matches equals.
        return this.name.hashCode() ^ 1000003;
    }

    @NonNull
    public String toString() {
        return "Encoding{name=\"" + this.name + "\"}";
    }
}
