package com.quavator.advwikiwhere.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * A view holder to assist in view recycling and holding wiki item fields
 */
public class WikiCardViewHolder {

    /**
     * The views of one place row, kept with the view through setTag.
     */
    ImageView image;
    TextView title;
    TextView summary;
}
