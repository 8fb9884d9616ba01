package com.quavator.advwikiwhere.ui.adapter;

import android.content.Context;
import android.view.View;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.quavator.advwikiwhere.feed.DoneCallback;
import com.quavator.advwikiwhere.feed.NativeAdLoader;
import com.quavator.advwikiwhere.feed.WikiJson;

/**
 * Merges a place array with loaded native ads into one list: with interval 3, positions 0-2 are
 * places, 3 is an ad, 4-6 are places, 7 is an ad, and so on. Subclasses get onDone when ads finish
 * loading and must refresh their view.
 */
abstract class AdInterleavingAdapter implements DoneCallback {

    private NativeAdLoader adLoader;

    /**
     * Volatile so a new array set on one thread is seen by reads on another; null means no places
     * yet, and getCount then returns 0.
     */
    private volatile WikiJson.WikiPlace[] places = null;
    private int adInterval;

    protected AdInterleavingAdapter(Context context) {
        // Insert an ad after every 3 places
        setAdInterval(3);
        // Create the loader, register this as its callback and start loading ads.
        adLoader = new NativeAdLoader();
        adLoader.setCallback(this);
        // The application context is passed so the loader does not hold on to an activity.
        adLoader.loadAds(context.getApplicationContext());
    }

    /**
     * Returns the index of the native ad shown at a list position.
     *
     * @param pos the position of the list
     * @return the index of the ad
     */
    private int toAdIndex(int pos) {
        // Valid only for ad slots: with interval 3, position 3 gives 0 and position 7 gives 1.
        // Positions below the interval give -1.
        return (pos + 1) / (getAdInterval() + 1) - 1;
    }

    /**
     * Checks if the item at the specified position is an {@link com.quavator.advwikiwhere.ui.adapter.AdViewHolder}.
     * The default interval is 3 items are regular Places then inserting an ad.
     *
     * @param pos the position of the list
     * @return {@code true} if the item at the specified pos is a {@link
     * com.quavator.advwikiwhere.ui.adapter.AdViewHolder}, otherwise {@code false}
     */
    private boolean isAdSlot(int pos) {
        // With interval 3 this is true for positions 3, 7, 11, which are every fourth position.
        return ((pos + 1) % (getAdInterval() + 1)) == 0;
    }

    /**
     * Checks that the item with the specified pos should be an ad
     *
     * @param pos the position of the list
     * @return {@code true} if we already loaded this ad for this position, otherwise {@code false}
     */
    private boolean hasAdAt(int pos) {
        int adIndex = toAdIndex(pos);
        // An ad slot with no loaded ad behind it is treated as a place, so the layout still works
        // while ads are loading.
        return pos >= getAdInterval() && adIndex >= 0 && adLoader.getAdCount() > adIndex;
    }

    /**
     * Returns item for a given position. Check if the item is an ad to return the FlurryNativeAd, or
     * a WikiPlace.
     */
    protected Object getItem(int pos) {
        // Places must be set before this is called, because places[...] would throw on null.
        return isAdItem(pos) ? adLoader.getAd(toAdIndex(pos)) : places[toPlaceIndex(pos)];
    }

    /**
     * Returns the count of the items and number of ads that loader loaded
     *
     * @return The count of the items plus the # of ads.
     */
    protected int getCount() {
        int result = 0;

        if (places != null) {
            // No need to have more ads than there really are.
            int maxAds = places.length / getAdInterval();

            // No need to call more ad places than ad slots, or more ads than we have places to show.
            result = Math.min(adLoader.getAdCount(), maxAds) + places.length;

            // show nothing when there are no places
            if (places.length <= 0) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Binds the asset to the view that will display it, or hides the view when the ad has no such asset
     */
    protected void bindAsset(FlurryAdNative nativeAd, String assetName, View assetView) {
        FlurryAdNativeAsset asset = nativeAd.getAsset(assetName);
        if (asset != null) {
            assetView.setVisibility(View.VISIBLE);
            asset.loadAssetIntoView(assetView);
        } else {
            assetView.setVisibility(View.GONE);
        }
    }

    /**
     * Set the preloaded places
     */
    protected void setPlaces(WikiJson.WikiPlace[] places) {
        this.places = places;
    }

    /**
     * True whenever the generic adapter returns an ad to display
     */
    protected boolean isAdItem(int position) {
        return isAdSlot(position) && hasAdAt(position);
    }

    /**
     * Converts from the adapter position to the places index without ads.
     *
     * @param position The position from the adapter
     * @return The index in the original array
     */
    protected int toPlaceIndex(int position) {
        int adCount = adLoader.getAdCount();
        // Subtracts the ads shown before this position, capped by the number loaded. Position 5
        // with interval 3 is place 5 - min(1, ads) = 4 when an ad is loaded, and place 5 when none
        // is.
        return position - Math.min(position / (getAdInterval() + 1), adCount);
    }

    protected int getAdInterval() {
        return adInterval;
    }

    protected void setAdInterval(int adInterval) {
        this.adInterval = adInterval;
    }
}
