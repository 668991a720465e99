/*
 * Runs outgoing sends on one shared fixed-size thread pool. sendMessage hands a SendMessage to the
 * executor, which calls its run on a pool thread; the thread object is never started on its own.
 */
package org.zalvario.games.longnards.web;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SendMsgThreadPool {
    private final static TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private final static int KEEP_ALIVE_TIME = 1;
    /**
     * With four processors, for example, the pool keeps four worker threads.
     */
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();
    /**
     * The queue has no bound, so execute queues extra sends behind busy workers instead of
     * rejecting them.
     */
    private final BlockingQueue<Runnable> mRunableQueue =
            new LinkedBlockingQueue<Runnable>();
    /**
     * Core and maximum sizes are equal, so the one-second keep-alive never removes core threads
     * unless core timeout is enabled.
     */
    private ThreadPoolExecutor mThreadPoolSend = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT, mRunableQueue);

    private SendMsgThreadPool(){
    }

    public void sendMessage(String msg) {
        mThreadPoolSend.execute(new SendMessage(msg));
    }

    private static volatile SendMsgThreadPool instance;

    /**
     * Double-checked creation on a volatile field, as in MessageToSendQueue.
     */
    public static SendMsgThreadPool getInstance() {//double-checked synchronization
        SendMsgThreadPool localInstance = instance;
        if (localInstance == null) {
            synchronized (SendMsgThreadPool.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SendMsgThreadPool();
                }
            }
        }
        return localInstance;
    }

}
