// Stand-in for com.ironsource.mediationsdk.logger.ThreadExceptionHandler (ironSource mediation SDK, not on
// Maven Central): the uncaught-exception handler of the in-tree EventExecutorThread; it only writes the
// exception to the Android log.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("ThreadExceptionHandler", "Thread " + thread.getName() + " failed", throwable);
    }
}
