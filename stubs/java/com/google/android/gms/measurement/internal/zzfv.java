// Stand-in for com.google.android.gms.measurement.internal.zzfv, the analytics service of Google
// Play services measurement (not on Maven Central; its own class names are obfuscated). Only the
// chain zzay().zzd().zza(String) that app/join/AppUtils calls; analytics logging does nothing.
package com.google.android.gms.measurement.internal;

public class zzfv {

    public Log zzay() {
        return new Log();
    }

    public static class Log {
        public Level zzd() {
            return new Level();
        }
    }

    public static class Level {
        public void zza(String message) {
        }
    }
}
