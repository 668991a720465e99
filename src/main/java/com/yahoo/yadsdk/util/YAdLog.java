package com.yahoo.yadsdk.util;

import android.content.Context;
import android.util.Log;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.Constants.LogSensitivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The logger of the SDK. Every message carries a sensitivity: WHOLE_WORLD messages always go to
 * android.util.Log, YAHOO_SENSITIVE ones only while the current sensitivity is YAHOO_SENSITIVE.
 * Shared messages (log_share) go to the share tag and, once initializeLogFile has run, to a file.
 */
public class YAdLog {

	private static final String LOG_FILE_NAME = "yadsdk_log.txt";

	private static File sLogFile = null;

	private YAdLog() {
	}

	private static boolean isLoggable(LogSensitivity sensitivity) {
		return sensitivity == LogSensitivity.WHOLE_WORLD
				|| LogSensitivity.getCurrentLogSensitivity() == LogSensitivity.YAHOO_SENSITIVE;
	}

	public static void v(String tag, String msg, LogSensitivity sensitivity) {
		if (isLoggable(sensitivity)) Log.v(tag, msg);
	}

	public static void v(String tag, String msg, LogSensitivity sensitivity, Throwable tr) {
		if (isLoggable(sensitivity)) Log.v(tag, msg, tr);
	}

	public static void d(String tag, String msg, LogSensitivity sensitivity) {
		if (isLoggable(sensitivity)) Log.d(tag, msg);
	}

	public static void d(String tag, String msg, LogSensitivity sensitivity, Throwable tr) {
		if (isLoggable(sensitivity)) Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg, LogSensitivity sensitivity) {
		if (isLoggable(sensitivity)) Log.i(tag, msg);
	}

	public static void i(String tag, String msg, LogSensitivity sensitivity, Throwable tr) {
		if (isLoggable(sensitivity)) Log.i(tag, msg, tr);
	}

	public static void w(String tag, String msg, LogSensitivity sensitivity) {
		if (isLoggable(sensitivity)) Log.w(tag, msg);
	}

	public static void w(String tag, String msg, LogSensitivity sensitivity, Throwable tr) {
		if (isLoggable(sensitivity)) Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg, LogSensitivity sensitivity) {
		if (isLoggable(sensitivity)) Log.e(tag, msg);
	}

	public static void e(String tag, String msg, LogSensitivity sensitivity, Throwable tr) {
		if (isLoggable(sensitivity)) Log.e(tag, msg, tr);
	}

	/**
	 * Opens (creates) the log file in the application's files directory; later log_share calls
	 * append to it.
	 */
	public static synchronized void initializeLogFile(Context context) {
		// Only the first call with a context sets the file; later calls, and calls with null,
		// change nothing.
		if (context != null && sLogFile == null) {
			// Building the File creates nothing on disk; the file appears at the first append in
			// log_share.
			sLogFile = new File(context.getFilesDir(), LOG_FILE_NAME);
		}
	}

	/**
	 * Logs a message meant to be shared (e.g. in a bug report): to the share tag and, if the log
	 * file is initialized, appended to it with a time stamp. The context may be null.
	 */
	public static void log_share(Context context, String msg) {
		Log.i(Constants.Util.LOG_TAG_SHARE, msg);
		// Without an explicit initializeLogFile, file logging starts on its own only while the
		// sensitivity is YAHOO_SENSITIVE and a context is given.
		if (sLogFile == null && context != null
				&& LogSensitivity.getCurrentLogSensitivity() == LogSensitivity.YAHOO_SENSITIVE) {
			initializeLogFile(context);
		}
		// Uses the same lock as the synchronized initializeLogFile, so writes never interleave
		// with each other or with setting the file.
		synchronized (YAdLog.class) {
			if (sLogFile != null) {
				FileWriter writer = null;
				try {
					// The true argument opens the file in append mode; each message adds one line.
					writer = new FileWriter(sLogFile, true);
					// Locale.US keeps the time stamp in ASCII digits whatever the device locale.
					writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
							+ " " + msg + "\n");
				} catch (IOException e) {
					Log.w(Constants.Util.LOG_TAG, "YAdLog: Unable to write to the log file!", e);
				} finally {
					// A failed close is ignored.
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}
}
