/*
 * Every log call goes both to android.util.Log and, as a time-stamped line, into a static queue
 * capped at 500 lines, which getLogText joins with <br>. The alias methods only forward to d or i,
 * and the nested subclasses add nothing, so each path ends in keep plus one platform call.
 */
package org.zalvario.games.longnards;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger: writes to android.util.Log and keeps the last lines in memory, so the
 * report dialogs can send them (getLogText / getLogs).
 */
public class AppLog {

    private static final int MAX_LINES = 500;
    private static final ArrayDeque<String> lines = new ArrayDeque<String>();
    private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    private static void keep(String level, String tag, String msg) {
        // The lock also guards TIME, a SimpleDateFormat shared by every logging thread.
        synchronized (lines) {
            String time = TIME.format(new Date());
            // At 500 lines each new line drops the oldest.
            if (lines.size() >= MAX_LINES) {
                lines.removeFirst();
            }
            // E.g. "14:03:07.042 D/Game: moved"; a null msg appears as "null".
            lines.addLast(time + " " + level + "/" + tag + ": " + msg);
        }
    }

    public static void d(String tag, String msg) {
        keep("D", tag, msg);
        // String.valueOf hands the platform a "null" text instead of a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        keep("E", tag, msg);
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        keep("I", tag, msg);
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        keep("W", tag, msg);
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * Always logs under the fixed tag "LongNards".
     */
    public static void v(String msg) {
        keep("V", "LongNards", msg);
        Log.v("LongNards", String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void append(String tag, String msg) {
        d(tag, msg);
    }

    public static void append2(String tag, String msg) {
        d(tag, msg);
    }

    /** The kept lines, oldest first, each ending in "<br>" like the report headers. */
    public static String getLogText() {
        StringBuilder sb = new StringBuilder();
        // Same lock as keep, so lines added meanwhile cannot disturb the iteration.
        synchronized (lines) {
            for (String line : lines) {
                sb.append(line).append("<br>");
            }
        }
        return sb.toString();
    }

    public static String getLogs() {
        return getLogText();
    }

    /** Other names the code uses for this logger. */
    public static class Logger extends AppLog {
    }

    public static class AppLogger extends AppLog {
    }
}
