package com.quavator.advwikiwhere.ui.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdNative;

/**
 * A view holder to assist in view recycling and holding FlurryNativeAd
 */
public class AdViewHolder {
    /**
     * The views of one ad row, kept with the view through setTag.
     */
    ImageView image;
    ViewGroup videoContainer;
    TextView title;
    TextView summary;
    TextView publisher;
    ImageView sponsoredImage;
    // A reference to FlurryAd to support tracking events from views
    FlurryAdNative ad;
}
