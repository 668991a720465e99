/*
 * String helpers for blank checks, trimming, appending an element with an optional transform, and
 * parsing a double through a pattern check. The contains, startsWith, endsWith and indexOf
 * variants take a mask whose set bits mark parameters left at their defaults. These variants use
 * plain String methods for case-sensitive String work and otherwise delegate to StringSearch or
 * CharUtils. removePrefix reuses startsWith$default with the ignoreCase default.
 */
package app.text;

import checks.ParamChecks;
import functions.ValueToText;
import collections.IntCursor;
import ranges.ClosedIntRange;
import ranges.IntRangeBase;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringUtils extends StringUtilsBase {
    /**
     * Empty input counts as blank. Otherwise each index from 0 to length−1 is tested, and the
     * first non-whitespace char returns false, so "  a" fails at index 2.
     */
    public static boolean isBlank(@NotNull CharSequence charSequence) {
        boolean allWhitespace;
        if (charSequence.length() != 0) {
            IntRangeBase range = new ClosedIntRange(0, charSequence.length() - 1);
            allWhitespace = true;
            if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                Iterator it = range.iterator();
                while (it.hasNext()) {
                    // The iterator is read through IntCursor to get each index as a primitive int.
                    if (!CharUtils.isWhitespace(charSequence.charAt(((IntCursor) it).nextInt()))) {
                        allWhitespace = false;
                        break;
                    }
                }
            }
            if (!allWhitespace) {
                return false;
            }
        }
        return true;
    }

    @NotNull
    public static CharSequence trim(@NotNull CharSequence sequence) {
        int start = 0;
        int end = sequence.length() - 1;

        // Skip leading whitespace first, then walk back over trailing whitespace.
        boolean startFound;
        // Until startFound is set, the loop checks the char at start and moves right. After that
        // it checks the char at end and moves left until it also finds non-whitespace. For "  ab
        // ", start stops at 2 and end at 3, giving "ab".
        for(startFound = false; start <= end; ) {
            boolean isSpace = CharUtils.isWhitespace(sequence.charAt(!startFound ? start : end));
            if (!startFound) {
                if (!isSpace) {
                    startFound = true;
                } else {
                    ++start;
                }
            } else {
                if (!isSpace) {
                    break;
                }

                --end;
            }
        }

        // For all-whitespace input, start ends one past end: "   " leaves start 3 and end 2, so
        // the result is empty, as it is for empty input.
        return sequence.subSequence(start, end + 1);
    }

    public static void appendElement(@NotNull Appendable appendable, Object element, @Nullable ValueToText transform) throws IOException {
        // A transform takes priority over the element's type. Without one, null and CharSequence
        // values go to append(CharSequence), which writes null as "null". A Character goes in as
        // one char, and anything else goes through String.valueOf.
        if (transform != null) {
            appendable.append((CharSequence)transform.invoke(element));
        } else if (element != null ? element instanceof CharSequence : true) {
            appendable.append((CharSequence)element);
        } else if (element instanceof Character) {
            appendable.append(((Character)element).charValue());
        } else {
            String text = String.valueOf(element);
            appendable.append(text);
        }

    }

    @Nullable
    public static Double toDoubleOrNull(@NotNull String str) {
        ParamChecks.checkNotNullParameter(str, "$this$toDoubleOrNull");
        Double value;
        try {
            // Only strings matching the validator pattern reach parseDouble, and the catch still
            // turns a NumberFormatException into null.
            if (NumericValidator.pattern.matches(str)) {
                value = Double.parseDouble(str);
            } else {
                value = null;
            }
        } catch (NumberFormatException ex) {
            return null;
        }
        return value;
    }

    public static boolean contains(CharSequence charSequence, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        // Bit 2 means ignoreCase was left at its default, which makes the search case-sensitive;
        // marker is not read.
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        ParamChecks.checkNotNullParameter(charSequence, "$this$contains");
        // other must be a String, since it is cast before either search.
        String text = (String) other;
        // A String receiver with case-sensitive matching uses String.indexOf. Anything else
        // searches the full range through StringSearch.indexOfRange, and an index of 0 or more
        // means found.
        return (!ignoreCase && charSequence instanceof String ? ((String) charSequence).indexOf(text, 0)
                : StringSearch.indexOfRange(charSequence, text, 0, charSequence.length(), ignoreCase, false, 16)) >= 0;
    }

    public static boolean endsWith$default(String _this, String suffix, boolean ignoreCase, int mask, Object marker) {
        // The case-insensitive path compares the suffix with the region starting at length minus
        // suffix length, so "Name.TXT" with ".txt" compares from offset 4.
        return ((mask & 2) != 0 || !ignoreCase) ? _this.endsWith(suffix) : StringSearch.regionMatches(_this, _this.length() - suffix.length(), suffix, 0, suffix.length(), true);
    }

    public static boolean startsWith$default(String str, String prefix, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }

        ParamChecks.checkNotNullParameter(str, "$this$startsWith");
        ParamChecks.checkNotNullParameter(prefix, "prefix");
        return !ignoreCase ? str.startsWith(prefix) : StringSearch.regionMatches(str, 0, prefix, 0, prefix.length(), ignoreCase);
    }

    // Set bits in mask mark parameters that were left at their default values.
    public static int indexOf$default(CharSequence sequence, char ch, int startIndex, boolean ignoreCase, int mask, Object marker) {
        // Bit 2 resets startIndex to 0 and bit 4 resets ignoreCase to false.
        if ((mask & 2) != 0) {
            startIndex = 0;
        }

        if ((mask & 4) != 0) {
            ignoreCase = false;
        }

        int result;
        if (!ignoreCase) {
            result = ((String)sequence).indexOf(ch, startIndex);
        } else {
            char[] chars = new char[]{ch};
            result = -1;
            if (!ignoreCase) {
                result = ((String)sequence).indexOf(chars[0], startIndex);
            } else {
                // Negative starts are clamped to 0, and a start past the last index returns -1
                // without scanning.
                int start = startIndex;
                if (startIndex < 0) {
                    start = 0;
                }

                int lastIndex = sequence.length() - 1;
                if (start > lastIndex) {
                    return result;
                }

                int index = start;

                while(true) {
                    char current = sequence.charAt(index);
                    int count = chars.length;
                    int k = 0;

                    boolean matched;
                    while(true) {
                        if (k >= count) {
                            matched = false;
                            break;
                        }

                        // Each char from start onward is compared through CharUtils.equalsChar;
                        // for "abC" and 'c', indexes 0 and 1 fail and 2 is returned.
                        if (CharUtils.equalsChar(chars[k], current, ignoreCase)) {
                            matched = true;
                            break;
                        }

                        ++k;
                    }

                    if (matched) {
                        result = index;
                        break;
                    }

                    // Ends once the last index has been checked, leaving -1 when nothing matched.
                    if (index == lastIndex) {
                        break;
                    }

                    ++index;
                }
            }
        }

        return result;
    }

    @NotNull
    public static String removePrefix(@NotNull String str, @NotNull CharSequence prefix) {
        ParamChecks.checkNotNullParameter(prefix, "prefix");
        if (prefix instanceof String) {
            // Mask 2 keeps ignoreCase at its default, so a String prefix matches case-sensitively,
            // like the regionMatchesImpl call for other CharSequences.
            if (StringUtils.startsWith$default(str, (String)prefix, false, 2, null)) {
                str = str.substring(prefix.length());
                ParamChecks.checkNotNullExpressionValue(str, "(this as java.lang.String).substring(startIndex)");
            }
        } else if (StringSearch.regionMatchesImpl(str, 0, prefix, 0, prefix.length(), false)) {
            str = str.substring(prefix.length());
            ParamChecks.checkNotNullExpressionValue(str, "(this as java.lang.String).substring(startIndex)");
        }

        // Without a match, str is returned unchanged; "id_name" with prefix "id_" becomes "name".
        return str;
    }
}
