/*
 * Feeds a list with wiki place cards and native ad cards mixed together, handing all position
 * arithmetic to an anonymous AdInterleavingAdapter. Both the interleaver's onDone and setPlaces
 * call notifyDataSetChanged, so the list asks again for count and view types when ads finish
 * loading or places change. getItemViewType decides for each position which of two layouts getView
 * inflates or recycles. Each layout keeps its holder in the view tag, so a recycled row skips the
 * findViewById lookups.
 */
package com.quavator.advwikiwhere.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.feed.WikiJson;
import com.quavator.advwikiwhere.utils.FlurryReporter;

public class PageListAdapter extends BaseAdapter {
    /**
     * Owns the places array and the ad loader; every count, item and view-type answer given to the
     * list comes from it.
     */
    private AdInterleavingAdapter interleaver;

    public PageListAdapter(Context context) {
        // The anonymous subclass is needed because AdInterleavingAdapter is abstract. Constructing
        // it starts loading ads at once, and when the loader reports done the list refreshes, so
        // ad slots that now have an ad turn from place rows into ad rows.
        interleaver = new AdInterleavingAdapter(context) {
            @Override
            public void onDone() {
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Fills the text views through bindAsset, which hides any view whose asset the ad lacks, then
     * loads the logo and the main image asynchronously with Picasso.
     */
    public void bindAdView(AdViewHolder viewHolder, FlurryAdNative nativeAd) {
        // A missing main image or a failed image load is only logged and reported. The ad row keeps
        // whatever it showed before, which may be recycled content.
        try {
            interleaver.bindAsset(nativeAd, "headline", viewHolder.title);
            interleaver.bindAsset(nativeAd, "summary", viewHolder.summary);
            interleaver.bindAsset(nativeAd, "source", viewHolder.publisher);

            Context context = viewHolder.image.getContext();

            // Setting image url after it's available
            FlurryAdNativeAsset secHqBrandingLogo = nativeAd.getAsset("secHqBrandingLogo");
            // An ad may come without the logo; its main image is bound all the same.
            if (secHqBrandingLogo != null)
                Picasso.with(context).load(secHqBrandingLogo.getValue()).into(viewHolder.sponsoredImage);

            // A video ad binds its video asset into the container, and the main image view is left
            // as it was; any other ad loads its high-quality image.
            if(nativeAd.isVideoAd()){
                interleaver.bindAsset(nativeAd, "videoUrl", viewHolder.videoContainer);
            } else{
                FlurryAdNativeAsset secHqImage = nativeAd.getAsset("secHqImage");
                Picasso.with(context).load(secHqImage.getValue()).into(viewHolder.image);
            }
        } catch (Exception e) {
            Log.i("PageListAdapter", "Exception in fetching an Ad");
            FlurryReporter.reportError("PageListAdapter", "Exception in fetching an ad", e);
        }
    }

    /**
     * Replaces the interleaver's array and refreshes, so getCount is recomputed from the new
     * length and the current ad count.
     */
    public void setPlaces(WikiJson.WikiPlace[] places) {
        interleaver.setPlaces(places);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return interleaver.getCount();
    }

    @Override
    public Object getItem(int pos) {
        return interleaver.getItem(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is just the position, so once ads arrive and shift the places, an id no longer
        // names the same item.
        return pos;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for an ad row and 0 for a place row; these must match the case labels in
        // getView and stay below getViewTypeCount.
        return interleaver.isAdItem(position) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // The list recycles a convertView only into rows of the same type, which is why each
        // branch of getView can cast the tag to its own holder class.
        return 2;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        switch (getItemViewType(pos)) {
            //get place view
            case 0:
                WikiCardViewHolder cardHolder;
                if(convertView == null){
                    cardHolder = new WikiCardViewHolder();

                    // The parent is passed so the layout params resolve, and false keeps the list,
                    // not the inflater, in charge of attaching the row.
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_wiki_card, viewGroup, false);

                    cardHolder.image = (ImageView) view.findViewById(R.id.post_image);
                    cardHolder.title = (TextView) view.findViewById(R.id.post_title);
                    cardHolder.summary = (TextView) view.findViewById(R.id.post_summary);

                    view.setTag(cardHolder);

                } else {
                    cardHolder = (WikiCardViewHolder) convertView.getTag();
                    view = convertView;
                }

                WikiJson.WikiPlace place = (WikiJson.WikiPlace) getItem(pos);
                cardHolder.title.setText(place.title);
                // The extract holds HTML markup, so it is rendered as styled text rather than
                // shown raw.
                cardHolder.summary.setText(Html.fromHtml(place.extract));

                // An explicit placeholder is set when there is no thumbnail, so a recycled row
                // does not keep the previous place's picture.
                if (place.thumbnail == null || TextUtils.isEmpty(place.thumbnail.source)) {
                    cardHolder.image.setImageResource(R.drawable.photo);
                } else {
                    Picasso.with(viewGroup.getContext())
                            .load(place.thumbnail.source)
                            .placeholder(R.drawable.photo)
                            .into(cardHolder.image);
                }
                break;

            //get ad view
            case 1:
                // For view type 1 the interleaver returns the loaded ad for this slot, not a
                // place.
                FlurryAdNative postAd = (FlurryAdNative) getItem(pos);
                AdViewHolder viewHolder;

                if (convertView == null) {
                    viewHolder = new AdViewHolder();
                    // Inflate view the first time we get ad
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_ad_card, viewGroup, false);

                    viewHolder.image = (ImageView) view.findViewById(R.id.ad_image);
					viewHolder.videoContainer = (ViewGroup) view.findViewById(R.id.ad_video);
                    viewHolder.title = (TextView) view.findViewById(R.id.ad_title);
                    viewHolder.summary = (TextView) view.findViewById(R.id.ad_summary);
                    viewHolder.publisher = (TextView) view.findViewById(R.id.ad_publisher);
                    viewHolder.sponsoredImage = (ImageView) view.findViewById(R.id.sponsored_image);

                    view.setTag(viewHolder);

                } else {
                    viewHolder = (AdViewHolder) view.getTag();
                    // remove old tracking view in case it's been assigned
                    viewHolder.ad.removeTrackingView();
                }

                // Track ads events
                viewHolder.ad = postAd;
                // Link to tracking view
                viewHolder.ad.setTrackingView(view);
                // Binding runs after the tracking view is attached, whether the row was new or
                // recycled.
                bindAdView(viewHolder, postAd);

                break;
            default:
                break;
        }
        // For the unused default branch the recycled view, possibly null, is returned unchanged.
        return view;
    }
}
