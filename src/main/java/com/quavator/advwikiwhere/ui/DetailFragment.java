package com.quavator.advwikiwhere.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.feed.WikiJson;
import com.quavator.advwikiwhere.utils.Utils;

/**
 * Detail View for Selected Page Item
 */
public class DetailFragment extends Fragment
{
    private TextView addressView, titleView, bodyView, sponsoredView;
    private ImageView sponsoredImage, postImage;
    private View dividerLine;
    /**
     * Exactly one of place and nativeAd is set by the factory methods; onActivityCreated binds whichever
     * one is present.
     */
    public WikiJson.WikiPlace place = null;
    private FlurryAdNative nativeAd = null;

    private void showSponsoredAd()
    {
        // An ad that has not finished loading leaves the views as the layout inflated them.
        if (nativeAd == null || !nativeAd.isReady())
        {//not initialized or null
            return;
        }
        //source
        FlurryAdNativeAsset asset = nativeAd.getAsset("source");
        asset.loadAssetIntoView(addressView);
        //headline
        titleView.setVisibility(View.VISIBLE);
        asset = nativeAd.getAsset("headline");
        asset.loadAssetIntoView(titleView);
        //summary
        asset = nativeAd.getAsset("summary");
        asset.loadAssetIntoView(bodyView);
        //branding logo
        asset = nativeAd.getAsset("secHqBrandingLogo");
        // The logo and main image are loaded by URL through the image loader rather than through
        // loadAssetIntoView. An ad may come without the logo.
        if (asset != null)
            Picasso.with(getActivity()).load(asset.getValue()).into(sponsoredImage);
        //image
        asset = nativeAd.getAsset("secHqImage");
        Picasso.with(getActivity()).load(asset.getValue()).into(postImage);

        sponsoredView.setText(R.string.sponsored_text);
        // Ad colours are set here, while pages set their own divider colour in bindPlace, so views
        // reused for one do not keep the other's style.
        addressView.setTextColor(getResources().getColor(R.color.sponsored_text_color));
        dividerLine.setBackgroundResource(R.color.sponsored_text_color);
    }

    /**
     * Create detail fragment for ad
     * @param nativeAd ad to show
     * @return new fragment
     */
    public static DetailFragment forAd(FlurryAdNative nativeAd)
    {
        DetailFragment result = new DetailFragment();
        result.nativeAd = nativeAd;
        return result;
    }

    /**
     * Create detail fragment for page data
     * @param place page to show
     * @return new fragment
     */
    public static DetailFragment forPlace(WikiJson.WikiPlace place)
    {
        DetailFragment result = new DetailFragment();
        result.place = place;
        // The arguments outlive the fields when the system builds the fragment again, e.g. after
        // a rotation; onCreate reads the place back from them.
        Bundle arguments = new Bundle();
        arguments.putString("place", new Gson().toJson(place));
        result.setArguments(arguments);
        return result;
    }

    /**
     * Assign fetched page data
     * @param place page to show
     */
    private void bindPlace(WikiJson.WikiPlace place)
    {
        addressView.setText(place.title);
        // Html.fromHtml is needed because the extract holds markup.
        bodyView.setText(Html.fromHtml(place.extract));
        //image bitmap may have been fetched already
        if (place.thumbnail == null || place.thumbnail.source == null)
        {
            postImage.setImageResource(R.drawable.photo);
        }
        else
        {
            // A bitmap already fetched by the map screen's loader is reused; otherwise it is
            // loaded by URL with the photo as place holder.
            if (place.thumbnail.bitmap == null)
            { //image not fetched yet
                Picasso.with(getActivity()).load(place.thumbnail.source).placeholder(R.drawable.photo).into(postImage);
            }
            else
            {//use fetched image
                postImage.setImageBitmap(place.thumbnail.bitmap);
            }

        }
        //show or hide summary and distance text
        if (place.summary != null)
        {
            titleView.setVisibility(View.VISIBLE);
            String distanceStr = place.formatDistance();
            if (distanceStr != null)
            {
                titleView.setText(place.summary + "\n" + distanceStr);
            }
            else
            {
                titleView.setText(place.summary);
            }
        }
        else
        {
            titleView.setVisibility(View.GONE);
        }
        dividerLine.setBackgroundResource(R.color.accent_color);
    }

    void openWikiPage()
    {//Open wikimedia page web view activity
        Intent intent = new Intent(getActivity(), OpenWikiPage.class);
        Log.i("DetailFragment", "opening page? " + place.pageId);
        // Opens the mobile page by page id, so the title is not needed in the URL.
        intent.putExtra("OpenWikiPage", "https://en.m.wikipedia.org/?curid=" + place.pageId);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        addressView = (TextView) rootView.findViewById(R.id.place_addr);
        titleView = (TextView) rootView.findViewById(R.id.post_title);
        bodyView = (TextView) rootView.findViewById(R.id.post_body);
        //sponsored, supported for advertise mode
        sponsoredView = (TextView) rootView.findViewById(R.id.sponsored_text);
        sponsoredImage = (ImageView) rootView.findViewById(R.id.sponsored_image);
        postImage = (ImageView) rootView.findViewById(R.id.post_image);
        dividerLine = rootView.findViewById(R.id.divider_line);
        if (nativeAd != null)
        {
            // Ties ad impressions and clicks to the whole card view.
            nativeAd.setTrackingView(rootView);
        }
        return rootView;
    }

    void openDirections()
    {//page has location data
        if (place != null && place.summary != null)
        {
            Intent navigation = new Intent(Intent.ACTION_VIEW);
            // The summary doubles as the navigation query and mode=w asks for walking; it is
            // encoded, so that an ampersand or hash in it stays part of the query.
            Uri navUri = Uri.parse("google.navigation:q=" + Uri.encode(place.summary) + "&mode=w");
            navigation.setData(navUri);
            startActivity(navigation);
        }
        else
        {
            Toast.makeText(getActivity(), R.string.addr_err, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (place == null && getArguments() != null)
            place = new Gson().fromJson(getArguments().getString("place"), WikiJson.WikiPlace.class);
        // Without this the fragment's menu callbacks below are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
        //hide near me this screen
        MenuItem item = menu.findItem(R.id.menu_nearby);
        item.setVisible(false);
        //check if page is for ad
        if (nativeAd != null)
        {//hide these menu actions for ads
            // Ads have no location or page to open, so these actions are hidden.
            menu.findItem(R.id.menu_nav).setVisible(false);
            menu.findItem(R.id.menu_pg).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_nav:
                FlurryAgent.logEvent("app_got_directions");
                openDirections();
                break;
            case R.id.menu_pg:
                FlurryAgent.logEvent("app_opened_wiki_page");
                openWikiPage();
                break;
            default:
            {
                Utils.startMenuActivity(item.getItemId(), getActivity());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // A place wins if both are set; views exist by this point, since they are created in
        // onCreateView(LayoutInflater...).
        if (place != null)
        {//initialize non-ads with data
            bindPlace(place);
        }
        else if (nativeAd != null)
        {//show ad
            showSponsoredAd();
        }
    }

}
