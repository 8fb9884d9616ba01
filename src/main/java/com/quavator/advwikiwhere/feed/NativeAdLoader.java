/*
 * Starts AD_COUNT separate Flurry native ad fetches for one ad space, with itself as the listener
 * of each. Every ad that arrives is appended to a list, which callers read by index, and the
 * callback is told once per arrival. Failed fetches are only logged, so the list may hold fewer
 * than AD_COUNT ads, or none.
 */
package com.quavator.advwikiwhere.feed;

import android.content.Context;
import android.util.Log;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Flurry for a few native ads of one ad space and keeps those that arrive, telling its
 * callback each time one does.
 */
public class NativeAdLoader implements FlurryAdNativeListener {
    static final String AD_SPACE = "NearbyPagesNative";
    static final int AD_COUNT = 3;

    /**
     * Grows in arrival order and is never cleared; getAd indexes into it.
     */
    private final List<FlurryAdNative> ads = new ArrayList<>();
    private DoneCallback callback;

    /**
     * Set this before loadAds so that no onDone is missed for an early ad.
     */
    public void setCallback(DoneCallback callback) {
        this.callback = callback;
    }

    public void loadAds(Context context) {
        for (int i = 0; i < AD_COUNT; i++) {
            FlurryAdNative ad = new FlurryAdNative(context, AD_SPACE);
            ad.setListener(this);
            ad.fetchAd();
        }
    }

    public int getAdCount() {
        return ads.size();
    }

    public FlurryAdNative getAd(int index) {
        return ads.get(index);
    }

    @Override
    public void onFetched(FlurryAdNative nativeAd) {
        ads.add(nativeAd);
        // Runs for each fetched ad, not once at the end, so onDone may fire up to three times.
        if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    public void onError(FlurryAdNative nativeAd, FlurryAdErrorType type, int errorCode) {
        // Nothing is retried or counted here; a failed fetch just leaves the count lower.
        Log.w("NativeAdLoader", "no ad: " + type + " " + errorCode);
    }
}
