/*
 * Runs posted tasks one at a time on a single background looper thread that exists once per
 * process, created lazily by getInstance. The constructor starts the inner HandlerThread and only
 * then builds a Handler on its looper. post hands each Runnable to that Handler, so tasks run in
 * posting order away from the caller's thread.
 */
package com.ironsource.mediationsdk.events;

import android.os.Handler;
import android.os.HandlerThread;

import com.ironsource.mediationsdk.logger.ThreadExceptionHandler;

public final class EventExecutorThread extends Thread {
    
    private static EventExecutorThread instance = null;
    
    private LooperThread handlerThread;
    
    private EventExecutorThread() {
        handlerThread = new LooperThread("i");
        handlerThread.start();
        // getLooper waits until the started thread has prepared its looper, which is why start
        // must come before this line.
        handlerThread.handler = new Handler(handlerThread.getLooper());
    }
    
    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static synchronized EventExecutorThread getInstance() {
        if (instance == null) {
            instance = new EventExecutorThread();
        }
        return instance;
    }
    
    /**
     * Post.
     *
     * @param runnable the runnable
     */
    public final synchronized void post(Runnable runnable) {
        // If the thread or its handler is missing, post does nothing instead of throwing.
        if (handlerThread == null) {
            return;
        }
        LooperThread looperThread = handlerThread;
        if (looperThread.handler != null) {
            looperThread.handler.post(runnable);
        }
    }
    
    final class LooperThread extends HandlerThread {
        Handler handler;
        
        LooperThread(String name) {
            super(name);
            
            this.setUncaughtExceptionHandler(new ThreadExceptionHandler());
        }
    }
    
}
