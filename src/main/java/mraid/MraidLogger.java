/*
 * Static logging front for the MraidLog tag. Info, debug, exception and level changes go through
 * one shared Logger2 instance, while errors and warnings ask Logger2.canLog and then write to
 * Android's Log directly.
 */
package mraid;

import android.util.Log;

import adutils.Logger2;

public class MraidLogger {

    private static final Logger2 logger = new Logger2("MraidLog");

    public static void logError(String str) {

        if(Logger2.canLog(Logger2.LogLevel.error, str)) {
            Log.e("MraidLog", str);
        }
    }

    public static void logException(String tag, Throwable th) {
        logger.logException(tag, th);
    }

    public static void logInfo(String tag, String str) {
        logger.logInfo(tag, str);
    }

    /**
     * The tag becomes a bracketed prefix in the message, since the Android log tag stays MraidLog.
     */
    public static void logWarning(String tag, String str) {

        if(Logger2.canLog(Logger2.LogLevel.warning, str)) {
            Log.w("MraidLog", "[" + tag + "] " + str);
        }
    }

    public static void logDebug(String tag, String str) {
        logger.logDebug(tag, str);
    }

    public static void setLogLevel(Logger2.LogLevel logLevel) {
        logger.setLogLevel(logLevel);
    }



}
