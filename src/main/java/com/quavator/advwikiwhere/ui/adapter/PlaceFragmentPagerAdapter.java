package com.quavator.advwikiwhere.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.flurry.android.ads.FlurryAdNative;
import com.quavator.advwikiwhere.feed.WikiJson;
import com.quavator.advwikiwhere.ui.DetailFragment;

/**
 * Pager adapter that shows a detail fragment for each place, with native ads interleaved.
 */
public class PlaceFragmentPagerAdapter extends FragmentPagerAdapter {
    private AdInterleavingAdapter interleaver;

    public PlaceFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // Ads that arrive after places are set change the count, so the pager is refreshed here.
        interleaver = new AdInterleavingAdapter(context) {
            @Override
            public void onDone() {
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Get the index of a place
     * Assuming the list does not contain any duplicates, this may return a suitable index
     */
    public int indexOfPlace(String title) {
        // getCount and getItem are each called on every step, so the list is walked with its
        // current ads.
        for (int i = 0; i < interleaver.getCount(); ++i) {
            if (interleaver.getItem(i) instanceof WikiJson.WikiPlace) {
                if (((WikiJson.WikiPlace) interleaver.getItem(i)).title.equals(title)) {
                    // The first match wins if titles repeat.
                    return i;
                }
            }
        }
        // An unknown title falls back to the first page, not -1.
        return 0;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment getItem(int position) {
        Object item = interleaver.getItem(position);
        if (item instanceof FlurryAdNative) {
            // Anything that is not an ad is cast to a place; getItem only returns these two types.
            return DetailFragment.forAd((FlurryAdNative)item);
        } else {
            return DetailFragment.forPlace((WikiJson.WikiPlace)item);
        }
    }

    public void setPlaces(WikiJson.WikiPlace[] places) {
        interleaver.setPlaces(places);
        notifyDataSetChanged();
    }

    /**
     * A page is known by its place or ad, so a page whose position shifts when ads arrive gets
     * the fragment of its new item.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(interleaver.getItem(position));
    }

    /**
     * Every page is looked up again after a change, since ads that arrive shift the places.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Get the number of views available in this adapter.
     */
    @Override
    public int getCount() {
        return interleaver.getCount();
    }
}
