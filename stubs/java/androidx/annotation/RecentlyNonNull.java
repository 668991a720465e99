// Stand-in for androidx.annotation.RecentlyNonNull (a marker annotation from the Android SDK's
// recently-annotated stubs, in no Maven artifact).
package androidx.annotation;

public @interface RecentlyNonNull {
}
