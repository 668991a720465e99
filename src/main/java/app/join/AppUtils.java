/*
 * Static helpers that build strings, maps and billing results, mix integers into hash-like values,
 * and turn small int codes into names or fixed ints. Each method stands alone and keeps no state.
 * The code-to-name lookups come in two styles. Ternary chains return the text "null" for an
 * unknown code. If chains reach throw null, which throws NullPointerException, so callers of those
 * must pass a code in range.
 */
package app.join;

import android.os.Parcel;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.measurement.internal.zzfv;

import consent.prefs.MoveCurves;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public final class AppUtils {

    public static int[] getSizeValues() {
        return MoveCurves.prefix(14);
    }

    /**
     * Adds first and second, then scales, shifts and scales again in int arithmetic, which wraps
     * silently on overflow; e.g. (2, 3, 4, 1, 5) gives ((2+3)*4+1)*5 = 105.
     */
    public static int computeHash(int first, int second, int factor, int offset, int multiplier) {
        return ((first + second) * factor + offset) * multiplier;
    }

    public static void logAnalyticsDebug(zzfv service, String message) {
        service.zzay().zzd().zza(message);
    }

    /**
     * Returns a new raw HashMap with exactly one entry; HashMap accepts a null key or value, so
     * nulls are stored as given.
     */
    public static HashMap mapOf(String key, String value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    /**
     * A null first throws NullPointerException from the StringBuilder constructor, whereas a null
     * second or third is appended as the text "null".
     */
    public static String concat3(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    /**
     * Codes 1 to 4 match the load states MedalsLoader keeps; any other value, including the 0 its
     * fields hold before init, yields the text "null", not a null reference.
     */
    public static String getLoadStateName(int state) {
        return state == 1 ? "IDLE" : state == 2 ? "RUNNING" : state == 3 ? "FAILED" : state == 4 ? "FINISHED" : "null";
    }

    public static String concat2(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }

    /**
     * Uses String.hashCode, so equal text always mixes to the same value; e.g. "a" hashes to 97,
     * and with offset 3 and multiplier 2 the result is (97+3)*2 = 200. Overflow wraps.
     */
    public static int hashMix(String text, int offset, int multiplier) {
        return (text.hashCode() + offset) * multiplier;
    }

    /**
     * Each type from 1 through 14 returns its own fixed int, in no numeric order; any other type
     * reaches throw null and throws NullPointerException.
     */
    public static int getIconResId(int type) {
        if (type == 1) {
            return 2131231290;
        }
        if (type == 2) {
            return 2131231292;
        }
        if (type == 3) {
            return 2131231293;
        }
        if (type == 4) {
            return 2131231295;
        }
        if (type == 5) {
            return 2131231294;
        }
        if (type == 6) {
            return 2131231296;
        }
        if (type == 7) {
            return 2131231291;
        }
        if (type == 8) {
            return 2131231744;
        }
        if (type == 9) {
            return 2131231297;
        }
        if (type == 10) {
            return 2131231298;
        }
        if (type == 11) {
            return 2131231299;
        }
        if (type == 12) {
            return 2131231300;
        }
        if (type == 13) {
            return 2131231301;
        }
        if (type != 14) {
            throw null;
        }
        return 2131231302;
    }

    /**
     * Appends to the caller's builder, so text already in it leads the result and the builder
     * keeps the message afterwards; a null localized message shows as "null".
     */
    public static String appendErrorMessage(Throwable error, StringBuilder builder) {
        builder.append(error.getLocalizedMessage());
        return builder.toString();
    }


    /**
     * The binder is read before recycle because a recycled parcel goes back to the pool and must
     * not be read again, here or by the caller.
     */
    public static IObjectWrapper readBinderWrapper(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    public static String concatIndex(String text, int index) {
        return text + index;
    }

    public static String appendAll(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }

    /**
     * The file is rendered through File.toString, which gives its path as constructed, not
     * necessarily an absolute one.
     */
    public static String concatFile(String text, File file) {
        return text + file;
    }

    /**
     * capacity only presizes the buffer, which grows past it as needed; a negative capacity throws
     * NegativeArraySizeException.
     */
    public static StringBuilder newBuilderWithCapacity(int capacity, String text) {
        return new StringBuilder(capacity).append(text);
    }

    public static String getPositionName(int position) {
        return position == 1 ? "BottomLeft" :
                position == 2 ? "TopRight" :
                        "null";
    }

    public static BillingResult buildBillingResult(int responseCode, String debugMessage) {
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.setResponseCode(responseCode);
        builder.setDebugMessage(debugMessage);
        return builder.build();
    }

    /**
     * Returns the builder so callers can keep appending; e.g. ("id=", 42L, ";") holds "id=42;".
     */
    public static StringBuilder newBuilderWithLong(String prefix, long value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    /**
     * Same range rule as getIconResId: 1 through 14 map to names, anything else throws
     * NullPointerException.
     */
    public static String getTierName(int tier) {
        if (tier == 1) {
            return "COOPER";
        }
        if (tier == 2) {
            return "DIAMOND";
        }
        if (tier == 3) {
            return "GOLD";
        }
        if (tier == 4) {
            return "SILVER";
        }
        if (tier == 5) {
            return "RED_DICE";
        }
        if (tier == 6) {
            return "STAR";
        }
        if (tier == 7) {
            return "CROWN";
        }
        if (tier == 8) {
            return "PREMIUM";
        }
        if (tier == 9) {
            return "YEAR1";
        }
        if (tier == 10) {
            return "YEAR2";
        }
        if (tier == 11) {
            return "YEAR3";
        }
        if (tier == 12) {
            return "YEAR4";
        }
        if (tier == 13) {
            return "YEAR5";
        }
        if (tier != 14) {
            throw null;
        }
        return "YEAR6";
    }

    /**
     * Wall-clock milliseconds since the epoch; unlike the SystemClock.uptimeMillis that
     * MedalsLoader uses, this value jumps when the device clock is changed.
     */
    public static long currentTimeMillisNow() {
        return new Date().getTime();
    }

    /**
     * Appending to an empty builder keeps c as a character; passing a char to the StringBuilder
     * constructor would widen it to int and treat it as a capacity.
     */
    public static StringBuilder charToBuilder(char c) {
        return new StringBuilder().append(c);
    }

    /**
     * Strict form accepting only codes 1 to 5, throwing NullPointerException otherwise;
     * getRvStateNameSafe returns "null" text instead.
     */
    public static String getRvStateName(int state) {
        if (state == 1) {
            return "RV_STATE_INITIATING";
        }
        if (state == 2) {
            return "RV_STATE_AUCTION_IN_PROGRESS";
        }
        if (state == 3) {
            return "RV_STATE_NOT_LOADED";
        }
        if (state == 4) {
            return "RV_STATE_LOADING_SMASHES";
        }
        if (state != 5) {
            throw null;
        }
        return "RV_STATE_READY_TO_SHOW";
    }

    public static String getRvStateNameSafe(int state) {
        return state == 1 ? "RV_STATE_INITIATING" :
                state == 2 ? "RV_STATE_AUCTION_IN_PROGRESS" :
                        state == 3 ? "RV_STATE_NOT_LOADED" :
                                state == 4 ? "RV_STATE_LOADING_SMASHES" :
                                        state == 5 ? "RV_STATE_READY_TO_SHOW" :
                                                "null";
    }

    /**
     * Lenient counterpart of getAdViewStateNameStrict: unknown codes give "null" text instead of
     * throwing.
     */
    public static String getAdViewStateName(int state) {
        return state == 1 ? "LOADING" :
                state == 2 ? "DEFAULT" :
                        state == 3 ? "RESIZED" :
                                state == 4 ? "EXPANDED" :
                                        state == 5 ? "HIDDEN" : "null";
    }

    public static String getAdViewStateNameStrict(int state) {
        if (state == 1) {
            return "LOADING";
        }
        if (state == 2) {
            return "DEFAULT";
        }
        if (state == 3) {
            return "RESIZED";
        }
        if (state == 4) {
            return "EXPANDED";
        }
        if (state != 5) {
            throw null;
        }
        return "HIDDEN";
    }
}
