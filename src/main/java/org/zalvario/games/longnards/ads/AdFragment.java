/*
 * Shows one banner at a time from a list of ad networks and picks which one to request every 30
 * seconds by a weighted random draw. onActivityCreated builds the networks and applies the server
 * weights from AdConfig if they are loaded; otherwise it sums the built-in weights and asks for
 * the config again. onResume starts a timer whose task makes the pick on the UI thread. Each
 * network reports back through AdHandler: a success shows only the current network, and a failure
 * falls back to the default or the highest-rated network. onPause stops the timer, and onDestroy
 * releases the views and the handler's reference.
 */
package org.zalvario.games.longnards.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.zalvario.games.longnards.R;

/**
 * AdFragment is encapsulation of different ad networks ad views<br />
 * managing logic of displaying banner and requesting the default ad network in case of error
 */
public class AdFragment extends Fragment {
    /**
     * Index into ads of the network last requested. The timer pick and the fallback write it, and
     * MESSAGE_RESET reads it to choose the visible view.
     */
    public volatile int currentIndex;
    /**
     * Stays 0, which is the Admob position, when there is no config or no tag matches.
     */
    private volatile int defaultIndex = 0;
    private volatile int maxRateIndex = 0;
    /**
     * Upper bound for the random draw, set in onActivityCreated.
     */
    private volatile int totalWeight;
    private AdHandler handler;
    private FrameLayout adFrame;
    private AdmobBanner admobAd;
    List<AdNetwork> ads = new ArrayList<>();
    Random random = new Random();
    /**
     * Created in onResume and cancelled and nulled in onPause.
     */
    Timer refreshTimer;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler = new AdHandler(this);
        // The order of adding fixes the indices: Admob is 0 and Appodeal is 1. defaultIndex,
        // maxRateIndex and currentIndex all refer to these positions. adFrame was set in
        // onCreateView, which runs before this method, so attachAdView receives the frame.
        ads.add(admobAd = new AdmobBanner(getActivity(), handler, AdConfig.getInstance().getAdmobNo()));
        ads.add(new AppodealBanner(getActivity(), handler));

        for (AdNetwork ad : ads) {
            ad.attachAdView(adFrame);
        }
        if (AdConfig.getInstance().isLoaded()) {
            Map<String, Integer> adWeights = AdConfig.getInstance().getWeights();
            String defTag = AdConfig.getInstance().getDefaultTag();
            String maxRateTag = AdConfig.getInstance().getMaxRateTag();

            for (int i = 0; i < ads.size(); i++) {
                AdNetwork ad = ads.get(i);
                // Tags are lower-cased to match the keys AdConfig stores. A network missing from
                // the map keeps its constructor weight, and an unmatched default or max tag leaves
                // that index unchanged.
                String tag = ad.getTag().toLowerCase();
                if (adWeights.containsKey(tag)) {
                    ad.setWeight(adWeights.get(tag));
                }
                if (tag.equalsIgnoreCase(defTag)) {
                    defaultIndex = i;
                }
                if (tag.equalsIgnoreCase(maxRateTag)) {
                    maxRateIndex = i;
                }
            }
            // The config total sums every weighted key in the response, including tags no network
            // here has. It can therefore exceed the sum of these networks' weights, and a draw
            // above that sum falls to the default network.
            totalWeight = AdConfig.getInstance().getTotalWeight();
        } else {
            // Without a config, the draw uses the built-in weights. The load call only helps a
            // fragment created later, because this instance does not read the config again.
            totalWeight = 0;
            defaultIndex = 0;
            maxRateIndex = 0;
            for (AdNetwork ad : ads) {
                totalWeight += ad.getWeight();
            }
            AdConfig.getInstance().load();
        }

    }

    /**
     * Called after a fallback ad request
     */
    public static void onRequestFallback() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ad_empty_frame, container, false);
        adFrame = (FrameLayout) v.findViewById(R.id.ad_frame_layout);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each view is removed before its network is destroyed. Then pending messages are dropped
        // and the weak reference is cleared, so any message still queued finds no fragment and
        // returns.
        for (AdNetwork ad : ads) {
            ad.removeAdView(adFrame);
            ad.onDestroy();
        }
        adFrame = null;
        ads.clear();
        handler.removeMessages(AdHandler.MESSAGE_REPEAT_REQUEST);
        handler.removeMessages(AdHandler.MESSAGE_RESET);
        handler.fragmentRef.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops future ticks, but a pick already posted to the UI thread may still run.
        refreshTimer.cancel();
        refreshTimer = null;
        Log.e("AD fragment", "PAUSED");
        for (AdNetwork ad : ads) {
            ad.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Timer is needed on every resume because a cancelled java.util.Timer cannot
        // schedule again.
        refreshTimer = new Timer("AdTimer");
        TimerTask task = new TimerTask() {
            @Override
            public final void run() {
                try {
                    // The task runs on the timer thread. If the fragment is detached, getActivity
                    // returns null, and the resulting exception is caught below, so that tick is
                    // skipped.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (ads.size() == 0) return;
                            // Weighted pick: with weights 60 and 40 (total 100), rand 70 skips
                            // index 0 (60 < 70) and lands on index 1 (100). Because the test is
                            // "<", rand 60 picks index 0. With no positive total, no draw is
                            // made and the pick falls to the default network.
                            int rand = totalWeight > 0 ? random.nextInt(totalWeight) : Integer.MAX_VALUE;
                            int currW = 0;
                            int index = 0;
                            AdNetwork ad = null;
                            boolean found = false;
                            for (AdNetwork adw : ads) {
                                ad = adw;
                                currW += ad.getWeight();
                                if (currW < rand) {
                                    index++;
                                    continue;
                                } else {
                                    currentIndex = index;
                                    if (AdNetwork.DEBUG) {
                                        Log.d("AD fragment", "Random " + String.valueOf(rand) + "( " + totalWeight + " ) ad= " + ad.getTag());
                                    }
                                    found = true;
                                    break;
                                }
                            }
                            // Reached when the draw exceeds the cumulative weight of every
                            // network, which always happens when totalWeight is 0 and the draw is
                            // Integer.MAX_VALUE.
                            if (!found) {
                                currentIndex = defaultIndex;
                                if (ads.size() == 0) {
                                    ad = null;
                                } else {
                                    Log.d("AD fragment", "Random defauld ad= " + ads.get(defaultIndex).getTag());
                                    ad = ads.get(defaultIndex);
                                }
                            }
                            // Errors thrown by requestAd are dropped; fallback is driven only by
                            // the network's own failure callback.
                            if (ad != null) {
                                try {
                                    ad.requestAd();
                                } catch (Throwable t) {
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                } catch (Throwable t) {
                }
            }
        };
        // The first pick runs immediately, then one runs every 30000 ms.
        refreshTimer.schedule(task, 0, 30000);
        for (AdNetwork ad : ads) {
            ad.onResume();
        }

    }


    /**
     * Receives the messages that AdNetwork posts on load success or failure. It holds the fragment
     * weakly, so queued messages do not keep the fragment alive. It is created in
     * onActivityCreated with the no-argument Handler constructor, so it is bound to that thread's
     * Looper.
     */
    public static final class AdHandler extends Handler {
        public static final int MESSAGE_RESET = 0;
        public static final int MESSAGE_REPEAT_REQUEST = 1;


        private WeakReference<AdFragment> fragmentRef;

        public AdHandler(AdFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            AdFragment fragment = fragmentRef.get();

            if (fragment == null || fragment.ads.size() == 0) return;
            switch (msg.what) {
                case MESSAGE_RESET: {
                    for (int i = 0; i < fragment.ads.size(); i++) {
                        AdNetwork ad = fragment.ads.get(i);
                        // Only the view at currentIndex is shown and every other network's view is
                        // set to GONE, whichever network reported the success.
                        ad.setVisibility(i == fragment.currentIndex ? View.VISIBLE : View.GONE);
                    }
                }
                break;

                case MESSAGE_REPEAT_REQUEST: {
                    // Fallback trace with default 1 and max-rate 0: a failure while current is 0
                    // requests 1, and a failure at 1 requests 0. Repeated failures therefore
                    // alternate between the two, each after AdNetwork's one-second delay. If the
                    // default and max-rate indices are equal and current is that index, nothing is
                    // requested until the next timer tick.
                    if (fragment.currentIndex != fragment.defaultIndex) {
                        fragment.currentIndex = fragment.defaultIndex;
                        AdNetwork ad = fragment.ads.get(fragment.defaultIndex);
                        try {
                            ad.requestAd();
                        } catch (Throwable t) {
                        }
                        new StringBuilder("AD Recived error -> request for default ")
                                .append(fragment.ads.get(fragment.defaultIndex).getTag());
                        onRequestFallback();
                    } else {
                        if (fragment.currentIndex != fragment.maxRateIndex) {
                            fragment.currentIndex = fragment.maxRateIndex;
                            AdNetwork ad = fragment.ads.get(fragment.maxRateIndex);
                            try {
                                ad.requestAd();
                            } catch (Throwable t) {
                            }
                            new StringBuilder("AD Recived error -> request for maxRate ")
                                    .append(fragment.ads.get(fragment.maxRateIndex).getTag());
                            onRequestFallback();
                        }
                    }
                }
                break;
            }
        }
    }

}
