/*
 * Admits an event only when its type is a lifecycle type, its CQabZX is null and its YBV2Yx hash
 * falls outside bucket zero.
 */
package com.crashlytics.android.jCpVQZ;

import java.util.HashSet;
import java.util.Set;

final class ogrKKl implements z9YxM7 {
    final int cw1G0z;
    static final Set<hqAsUO.XB4qEW> dHwUND = new HashSet<hqAsUO.XB4qEW>() {
        {
            this.add(hqAsUO.XB4qEW.START);
            this.add(hqAsUO.XB4qEW.RESUME);
            this.add(hqAsUO.XB4qEW.PAUSE);
            this.add(hqAsUO.XB4qEW.STOP);
        }
    };

    public ogrKKl(int modulus) {
        this.cw1G0z = modulus;
    }

    @Override
    public final boolean jCpVQZ(hqAsUO event) {
        boolean hasCustomAttributes = dHwUND.contains(event.b73Rhm) && event.CjFc1X.CQabZX == null;
        // sampled by the hash of YBV2Yx modulo cw1G0z
        boolean isSamplingEvent = Math.abs(event.CjFc1X.YBV2Yx.hashCode() % this.cw1G0z) != 0;
        // Example with cw1G0z 3: hash 7 leaves 1 and passes, hash 9 leaves 0 and fails; cw1G0z 1
        // rejects every event, and 0 throws ArithmeticException.
        return hasCustomAttributes && isSamplingEvent;
    }
}
