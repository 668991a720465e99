/*
 * Gathers stateless static helpers. They turn small integer ids into HTTP/2 error names and codes,
 * ad-state and thread-mode labels, and zone names (UNKNOWN, NONE, GDPR, CCPA) into numbers. They
 * also wrap Android and library logging, build strings on a caller's StringBuilder, and make
 * single calls into protobuf descriptors and a Bundle or rule builder. Only findErrorCodeFor calls
 * other members here, namely getHighStateCodes and toFrameId. Out-of-range ids are handled in two
 * ways: some lookups return the literal text "null", while others reach throw null and raise a
 * NullPointerException.
 */
package app.http2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;

import com.appodeal.ads.utils.ActivityRule;
import com.explorestack.protobuf.DescriptorProtos;
import com.explorestack.protobuf.adcom.AdcomProto;
import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.measurement.internal.zzfv;
import com.ironsource.sdk.utils.Logger;

import consent.prefs.MoveCurves;

import java.util.List;

public final class Http2Util {
    public static int[] getLowStateCodes() {
        return MoveCurves.values(3);
    }

    public static int[] getHighStateCodes() {
        return MoveCurves.values(11);
    }

    /**
     * Linear search that returns the first element of getHighStateCodes whose toFrameId equals
     * targetFrameId; for example, a target of 7 returns the element 5. No match returns 0. An
     * element outside 1–11 makes toFrameId throw before the loop finishes.
     */
    public static int findErrorCodeFor(int targetFrameId) {
        for (int errorCode : getHighStateCodes()) {
            int frameId = toFrameId(errorCode);
            if (frameId == targetFrameId) {
                return errorCode;
            }
        }
        return 0;
    }

    public static void logAnalyticsError(zzfv analytics, String message) {
        analytics.zzay().zzj().zza(message);
    }

    /**
     * Log.w receives message as its tag and tag followed by length as the logged text. size only
     * sets the builder's starting capacity.
     */
    public static void logWarningWithLength(int size, String tag, int length, String message) {
        Log.w(message, new StringBuilder(size).append(tag).append(length).toString());
    }

    /**
     * Matching is exact and case-sensitive: "UNKNOWN", "NONE", "GDPR" and "CCPA" give 1 to 4. Any
     * other text throws IllegalArgumentException carrying that text, and null throws
     * NullPointerException.
     */
    public static int parseZone(String zoneName) {
        if (zoneName != null) {
            if (zoneName.equals("UNKNOWN")) {
                return 1;
            }
            if (zoneName.equals("NONE")) {
                return 2;
            }
            if (zoneName.equals("GDPR")) {
                return 3;
            }
            if (zoneName.equals("CCPA")) {
                return 4;
            }
            throw new IllegalArgumentException("No enum constant com.explorestack.consent.Consent.Zone.".concat(zoneName));
        }
        throw new NullPointerException("Name is null");
    }

    public static Object getMessageType(int index) {
        return DescriptorProtos.getDescriptor().getMessageTypes().get(index);
    }

    /**
     * message is passed to Logger.i first, and the three parts joined in order are passed second.
     */
    public static void logInfoConcat(String part1, String part2, String part3, String message) {
        Logger.i(message, new StringBuilder(part1).append(part2).append(part3).toString());
    }

    /**
     * a is unboxed, so a null a throws NullPointerException; the sum is boxed again on return.
     */
    public static Integer addInt(Integer a, int b) {
        return a + b;
    }

    /**
     * Inputs 1–11 are the ids that getErrorName names, and the result is that name's HTTP/2 wire
     * code, which skips 4–6. So 4 (FLOW_CONTROL_ERROR) gives 3, but 5 (REFUSED_STREAM) gives 7.
     * Any other input reaches throw null, which is a NullPointerException.
     */
    public static int toFrameId(int errorCodeId) {
        if (errorCodeId != 1) {
            if (errorCodeId == 2) {
                return 1;
            }
            if (errorCodeId == 3) {
                return 2;
            }
            if (errorCodeId == 4) {
                return 3;
            }
            if (errorCodeId == 5) {
                return 7;
            }
            if (errorCodeId == 6) {
                return 8;
            }
            if (errorCodeId == 7) {
                return 9;
            }
            if (errorCodeId == 8) {
                return 10;
            }
            if (errorCodeId == 9) {
                return 11;
            }
            if (errorCodeId == 10) {
                return 12;
            }
            if (errorCodeId == 11) {
                return 13;
            }
            throw null;
        }
        return 0;
    }

    /**
     * size is only the initial capacity; ("id=", 5, ":", 7) yields "id=5:7".
     */
    public static String concatFive(int size, String part1, int part2, String part3, int part4) {
        return new StringBuilder(size).append(part1).append(part2).append(part3).append(part4).toString();
    }

    /**
     * Ids outside 1–11 return the four-letter text "null", not a null reference. toFrameId, by
     * contrast, throws for those ids.
     */
    public static String getErrorName(int errorCode) {
        if (errorCode == 1) {
            return "NO_ERROR";
        }
        if (errorCode == 2) {
            return "PROTOCOL_ERROR";
        }
        if (errorCode == 3) {
            return "INTERNAL_ERROR";
        }
        if (errorCode == 4) {
            return "FLOW_CONTROL_ERROR";
        }
        if (errorCode == 5) {
            return "REFUSED_STREAM";
        }
        if (errorCode == 6) {
            return "CANCEL";
        }
        if (errorCode == 7) {
            return "COMPRESSION_ERROR";
        }
        if (errorCode == 8) {
            return "CONNECT_ERROR";
        }
        if (errorCode == 9) {
            return "ENHANCE_YOUR_CALM";
        }
        if (errorCode == 10) {
            return "INADEQUATE_SECURITY";
        }
        if (errorCode != 11) {
            return "null";
        }
        return "HTTP_1_1_REQUIRED";
    }

    /**
     * For example, ("abc", 2, 3) gives 8. A null text throws NullPointerException, and the int sum
     * wraps on overflow.
     */
    public static int sumLengthAndInts(String text, int value1, int value2) {
        return text.length() + value1 + value2;
    }

    public static Bundle singleStringBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * zzh.zzh runs first with info.name(), index and list. Only if it returns normally is
     * list.get(listIndex) read, and listIndex need not equal index.
     */
    public static Object getListItem(zzbl info, int index, List list, int listIndex) {
        zzh.zzh(info.name(), index, list);
        return list.get(listIndex);
    }

    public static ActivityRule buildActivityRule(String className) {
        return new ActivityRule.Builder(className).build();
    }

    /**
     * Appends onto the caller's builder, so the result includes any earlier content. A builder
     * holding "a" given ("b", 'c', 'd') returns "abcd" and keeps that text.
     */
    public static String appendAndJoin(StringBuilder builder, String first, char second, char third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    /**
     * 1 and 2 are the only accepted ids; any other id reaches throw null and raises
     * NullPointerException.
     */
    public static String getAdTypeName(int adTypeId) {
        if (adTypeId == 1) {
            return "INLINE";
        }
        if (adTypeId != 2) {
            throw null;
        }
        return "INTERSTITIAL";
    }

    /**
     * Returns the index-th enum descriptor of the AdcomProto file, and getMessageType does the
     * same over DescriptorProtos message types. An index past the end of the list throws
     * IndexOutOfBoundsException.
     */
    public static Object getEnumType(int index) {
        return AdcomProto.getDescriptor().getEnumTypes().get(index);
    }

    public static String appendThree(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    public static void logIfNotNull(Object obj) {
        if (obj != null) {
            obj.toString();
        }
    }

    /**
     * applyDimension scales size by the display metrics for the given TypedValue unit, and
     * Math.round takes the nearest int. For example, 16 in dip units at density 2.0 gives 32.
     */
    public static int dpToPx(Context context, int unit, float size) {
        return Math.round(TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics()));
    }

    public static String concatWithLong(String prefix, long value, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * Ids 1–6 map to names and anything else hits throw null. getStateLabel uses the same table
     * but returns the text "null" instead of throwing.
     */
    public static String getStateName(int stateId) {
        if (stateId == 1) {
            return "STATE_NOT_INITIALIZED";
        }
        if (stateId == 2) {
            return "STATE_READY_TO_LOAD";
        }
        if (stateId == 3) {
            return "STATE_AUCTION";
        }
        if (stateId == 4) {
            return "STATE_LOADING_SMASHES";
        }
        if (stateId == 5) {
            return "STATE_READY_TO_SHOW";
        }
        if (stateId != 6) {
            throw null;
        }
        return "STATE_SHOWING";
    }

    public static void logWarningWithCode(String tag, int errorCode, String message) {
        Log.w(message, tag + errorCode);
    }

    /**
     * Returns the text "null" for ids other than 1–5, whereas getRvStateLabel throws for them.
     */
    public static String getRvStateNameOrNull(int rvStateId) {
        if (rvStateId == 1) {
            return "RV_STATE_INITIATING";
        }
        if (rvStateId == 2) {
            return "RV_STATE_AUCTION_IN_PROGRESS";
        }
        if (rvStateId == 3) {
            return "RV_STATE_NOT_LOADED";
        }
        if (rvStateId == 4) {
            return "RV_STATE_LOADING_SMASHES";
        }
        if (rvStateId != 5) {
            return "null";
        }
        return "RV_STATE_READY_TO_SHOW";
    }

    public static void appendFour(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    public static String getStateLabel(int stateId) {
        if (stateId == 1) {
            return "STATE_NOT_INITIALIZED";
        }
        if (stateId == 2) {
            return "STATE_READY_TO_LOAD";
        }
        if (stateId == 3) {
            return "STATE_AUCTION";
        }
        if (stateId == 4) {
            return "STATE_LOADING_SMASHES";
        }
        if (stateId == 5) {
            return "STATE_READY_TO_SHOW";
        }
        if (stateId != 6) {
            return "null";
        }
        return "STATE_SHOWING";
    }

    public static String getRvStateLabel(int rvStateId) {
        if (rvStateId == 1) {
            return "RV_STATE_INITIATING";
        }
        if (rvStateId == 2) {
            return "RV_STATE_AUCTION_IN_PROGRESS";
        }
        if (rvStateId == 3) {
            return "RV_STATE_NOT_LOADED";
        }
        if (rvStateId == 4) {
            return "RV_STATE_LOADING_SMASHES";
        }
        if (rvStateId != 5) {
            throw null;
        }
        return "RV_STATE_READY_TO_SHOW";
    }

    public static String getThreadModeName(int threadMode) {
        if (threadMode == 1) {
            return "PostThread";
        }
        if (threadMode == 2) {
            return "MainThread";
        }
        if (threadMode == 3) {
            return "BackgroundThread";
        }
        if (threadMode != 4) {
            return "null";
        }
        return "Async";
    }

    public static void logWarningConcat(String part1, String part2, String message) {
        Log.w(message, part1 + part2);
    }

    /**
     * Integer division truncates before the subtraction: height 101, divisor 2 and value 80 give
     * 80 - 50 = 30. A divisor of 0 throws ArithmeticException.
     */
    public static int getBitmapOffset(Bitmap bitmap, int divisor, int value) {
        return value - (bitmap.getHeight() / divisor);
    }
}
