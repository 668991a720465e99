/*
 * Supplies threads whose names are a shared prefix plus a running count. Each thread gets a
 * handler that logs any exception its task leaves uncaught.
 */
package com.yahoo.yadsdk.util;

import com.yahoo.yadsdk.Constants.LogSensitivity;

import java.util.concurrent.ThreadFactory;

/**
 * Creates numbered threads named after the given prefix, which log any
 * uncaught exception.
 */

public class YAdSDKThreadFactory implements ThreadFactory {
	private int threadCount = 0;
	private String namePrefix;

	public YAdSDKThreadFactory(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	@Override
	public Thread newThread(Runnable r) {
		YAdLog.i("yadsdk_log", "Created Thread: " + namePrefix, LogSensitivity.YAHOO_SENSITIVE);
        // The pre-increment starts numbering at 1, so with the prefix "ad-" the first two threads
        // are "ad-1" and "ad-2".
        Thread thread = new Thread(r, namePrefix + ++threadCount);
        thread.setUncaughtExceptionHandler(new UncaughtExceptionLogger());
        return thread;
    }

	private class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread t, Throwable ex) {
			// A Throwable that is not an Exception, such as an Error, is wrapped so that the
			// logger, which takes an Exception, still receives its stack trace.
			Exception exception = ex instanceof Exception ? (Exception) ex : new Exception(ex);
			YAdLog.e("yadsdk_log", "Caught Exception: " + ex.getMessage(), LogSensitivity.YAHOO_SENSITIVE, exception);
		}
	}

}
