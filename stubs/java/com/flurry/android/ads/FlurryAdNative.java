// Stand-in for the Flurry ads SDK's FlurryAdNative: there is no ad server, so a fetch gets
// no ad unless a test has queued one with giveAdForTest.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class FlurryAdNative {

    private static final Queue<Map<String, String>> TEST_ADS = new ArrayDeque<Map<String, String>>();

    private FlurryAdNativeListener listener;
    private Map<String, FlurryAdNativeAsset> assets = new HashMap<String, FlurryAdNativeAsset>();
    private boolean ready;

    public FlurryAdNative(Context context, String adSpaceName) {
    }

    /**
     * Stand-in only, not part of the Flurry SDK: queues one ad, made of the given asset
     * name/value pairs, for the next {@link #fetchAd()} of any FlurryAdNative.
     */
    public static void giveAdForTest(Map<String, String> assets) {
        synchronized (TEST_ADS) {
            TEST_ADS.add(new HashMap<String, String>(assets));
        }
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    /**
     * On the main looper: takes a queued test ad and calls onFetched, or else calls
     * onError(FETCH, 0).
     */
    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> ad;
                synchronized (TEST_ADS) {
                    ad = TEST_ADS.poll();
                }
                if (ad != null) {
                    Map<String, FlurryAdNativeAsset> fetched = new HashMap<String, FlurryAdNativeAsset>();
                    for (Map.Entry<String, String> entry : ad.entrySet()) {
                        fetched.put(entry.getKey(),
                                new FlurryAdNativeAsset(entry.getKey(), entry.getValue()));
                    }
                    assets = fetched;
                    ready = true;
                    if (listener != null) {
                        listener.onFetched(FlurryAdNative.this);
                    }
                } else if (listener != null) {
                    listener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, 0);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Returns the named asset, or null if the ad has none. */
    public FlurryAdNativeAsset getAsset(String name) {
        return assets.get(name);
    }

    public boolean isVideoAd() {
        return assets.containsKey("videoUrl");
    }

    /** Nothing to track without an ad server. */
    public void setTrackingView(View view) {
    }

    public void removeTrackingView() {
    }
}
