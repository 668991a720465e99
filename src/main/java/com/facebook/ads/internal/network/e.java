/*
 * Sends a JSON payload from callback c to a server endpoint, one attempt at a time, on a
 * single-thread executor. a() and b() post runnable j on the main-looper handler after delay h or
 * i. When j fires with an empty executor queue, it queues a task that counts the attempt, sleeps m
 * ms, and runs d(). d() checks connectivity, posts the payload, and on success resets through e().
 * On failure it calls c(), which doubles the back-off and reschedules, or after five attempts
 * resets and falls back to b(). Flag k marks a pending post so that b() does not replace it.
 */
package com.facebook.ads.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.facebook.ads.internal.j_2;
import com.facebook.ads.internal.util.y;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class e {
    private static final String a = e.class.getSimpleName();
    /**
     * Endpoint that every post in d() targets.
     */
    private static final String b_3 = com.facebook.ads.internal.server.b.b();
    /**
     * h is the delay used by a(); i is used by b() and when the device is offline.
     */
    private final long h;
    private final long i;
    /**
     * One thread with an unbounded queue, so sends never overlap.
     */
    final private ThreadPoolExecutor d;
    final private ConnectivityManager e_3;
    final private com.facebook.ads.internal.i.a.a f;
    final private a c;
    final private Handler g;
    /**
     * Written from both the main thread and the worker thread, hence volatile.
     */
    private volatile boolean k;
    /**
     * l counts attempts in the current cycle, and m is the sleep in ms before the next send.
     */
    private int l;
    private long m;
    private final Runnable j = new Runnable() {
        public void run() {
            // Cleared so that a later b() may schedule again.
            e.this.k = false;
            // Skips queuing when a send is already waiting, which avoids duplicate tasks.
            if(e.this.d.getQueue().isEmpty()) {
                (new AsyncTask() {
                    protected Void a(Void ... params) {
                        // Incremented before sending, so the first attempt is 1, the value c()
                        // checks for.
                        ++e.this.l;
                        if(e.this.m > 0L) {
                            try {
                                Thread.sleep(e.this.m);
                            } catch (InterruptedException interrupted) {
                                // An interrupt only shortens the wait; the send still runs.
                                ;
                            }
                        }

                        e.this.d();
                        return null;
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        // Routes the raw AsyncTask's doInBackground to the typed a(Void...).
                        return a((Void[]) params);
                    }
                }).executeOnExecutor(e.this.d, new Void[0]);
            }

        }
    };

    e(Context context, a callback) {
        this.c = callback;
        this.d = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        this.e_3 = (ConnectivityManager)context.getSystemService("connectivity");
        this.f = y.b(context);
        this.g = new Handler(Looper.getMainLooper());
        this.h = j_2.g(context);
        this.i = j_2.h(context);
    }

    private void a(long delay) {
        this.g.postDelayed(this.j, delay);
    }

    // exponential backoff starting at 2 s; after five attempts fall back to the long delay
    private void c() {
        // Trace: l=1 gives m=2000, l=2 gives 4000, l=3 gives 8000, and l=4 gives 16000. At l=5 the
        // counters reset and the long delay takes over. Each retry waits h on the handler plus m
        // on the worker.
        if(this.l >= 5) {
            this.e();
            this.b();
        } else {
            if(this.l == 1) {
                this.m = 2000L;
            } else {
                this.m *= 2L;
            }

            this.a();
        }

    }

    @WorkerThread
    private void d() {
        try {
            NetworkInfo networkInfo = this.e_3.getActiveNetworkInfo();
            // false when offline, so sending is rescheduled
            boolean networkConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if(!networkConnected) {
                // Posts directly, leaving k and l untouched, so the attempt count carries over
                // once the device is back online.
                this.a(this.i);
                return;
            }

            JSONObject jsonerror = this.c.a();
            // A null payload means there is nothing to send, so the cycle ends.
            if(jsonerror == null) {
                this.e();
                return;
            }

            JSONObject data = new JSONObject();
            data.put("attempt", String.valueOf(this.l));
            jsonerror.put("data", data);
            com.facebook.ads.internal.i.a.p postParameters = new com.facebook.ads.internal.i.a.p();
            postParameters.a("payload", jsonerror.toString());
            com.facebook.ads.internal.i.a.n httpResponse = this.f.b(b_3, postParameters);
            String responseString = null;
            if(httpResponse != null) {
                responseString = httpResponse.e();
            }

            if(TextUtils.isEmpty(responseString)) {
                this.c();
                return;
            }

            // httpResponse is non-null here, because a null response leaves responseString empty
            // and returns above.
            if(httpResponse.a() != 200) {
                this.c();
                return;
            }

            // The callback judges the parsed reply; a reply that is not a JSON array throws and is
            // retried through the catch.
            if(!this.c.a(new JSONArray(responseString))) {
                this.c();
                return;
            }

            // When c.c() returns true, the cycle goes through c() again instead of ending.
            if(this.c.c()) {
                this.c();
                return;
            }

            this.e();
        } catch (Exception exception) {
            this.c();
        }

    }

    /**
     * Resets back-off state and calls c.b() only when no other send is queued.
     */
    private void e() {
        this.l = 0;
        this.m = 0L;
        if(this.d.getQueue().size() == 0) {
            this.c.b();
        }

    }

    /**
     * Always replaces any pending post with one after h.
     */
    void a() {
        this.k = true;
        this.g.removeCallbacks(this.j);
        this.a(this.h);
    }

    /**
     * Does nothing while a post is already pending.
     */
    void b() {
        if(!this.k) {
            this.k = true;
            this.g.removeCallbacks(this.j);
            this.a(this.i);
        }

    }

    /**
     * Callbacks for d() and e(): a() supplies the payload, a(JSONArray) accepts or rejects the
     * reply, c() forces another round, and b() is called when a cycle ends.
     */
    interface a {
        boolean c();

        JSONObject a();

        boolean a(JSONArray response);

        void b();
    }
}
