/*
 * A raw Comparator uses its kind to pick the element type: kind 0 compares ScanResult values
 * through g5.e.a, and any other kind compares File values through h8.a.
 */
package app.callbacks;

import android.net.wifi.ScanResult;

import com.my.target.g5;
import com.my.target.h8;

import java.io.File;
import java.util.Comparator;

public final class SortingComparator
implements Comparator {
    public final int kind;
    /**
     * The two shared instances hold only a final kind, so they can be reused across sorts without
     * creating new comparators.
     */
    public static final SortingComparator signalOrder = new SortingComparator(0);
    public static final SortingComparator fileOrder = new SortingComparator(1);

    public SortingComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object object, Object object2) {
        switch (this.kind) {
            case 0: {
                return g5.e.a((ScanResult)object, (ScanResult)object2);
            }
        }
        return h8.a((File)object, (File)object2);
    }
}
