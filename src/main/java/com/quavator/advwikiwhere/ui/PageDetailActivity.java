/*
 * Shows places as swipeable pages in a ViewPager. It starts at the place whose title arrives as
 * "currentName". Places come from Utils.lastPlaces, then from the saved places, and when neither
 * has any, the location permission is checked instead. A granted permission answer restarts Main,
 * which can then load places. Each page selection is reported as an analytics event.
 */
package com.quavator.advwikiwhere.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.feed.WikiJson.WikiPlace;
import com.quavator.advwikiwhere.ui.adapter.PlaceFragmentPagerAdapter;
import com.quavator.advwikiwhere.utils.FlurryReporter;
import com.quavator.advwikiwhere.utils.Utils;

public class PageDetailActivity extends AppCompatActivity {
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;
    private PlaceFragmentPagerAdapter pagerAdapter;
    /**
     * Only a page selection is reported; scroll callbacks do nothing.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // report the swipe
            FlurryReporter.logEventWithParams("carousel_content_swipe", null, false);
        }
    };



    /**
     * The pager adapter is rebuilt on every call, that is on every resume, and the start page is
     * set without a scroll animation.
     */
    void showPlaces(WikiPlace[] places) {
        // show instructions for the first few visits
        if (getPreferences(MODE_PRIVATE).getInt("DetailActivity", 1) < 4) {
            Snackbar.make(viewPager, R.string.navPrompt, Snackbar.LENGTH_LONG).show();
            getPreferences(MODE_PRIVATE).edit().putInt("DetailActivity", getPreferences(MODE_PRIVATE).getInt("DetailActivity", 0) + 1).commit();
        }

        pagerAdapter = new PlaceFragmentPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        pagerAdapter.setPlaces(places);
        viewPager.setAdapter(pagerAdapter);

        String startTitle = getIntent().getStringExtra("currentName");
        if (startTitle != null) {
            // Jumps to the page whose title matches the one clicked in Main.
            viewPager.setCurrentItem(pagerAdapter.indexOfPlace(startTitle), false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);


        viewPager = (ViewPager) findViewById(R.id.post_view_pager);
        // Page transitions are handled by DetailPageTransformer, which receives the post_image
        // view id.
        viewPager.setPageTransformer(true, new DetailPageTransformer(this, new int[]{R.id.post_image}));
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any grant here restarts Main so it can load places; an empty results array, from a
        // cancelled request, changes nothing.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(PageDetailActivity.this, Main.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null or empty in-memory list falls back to the saved places. When those are also
        // empty, the permission check runs, since there is nothing to show.
        if(Utils.lastPlaces == null || Utils.lastPlaces.length == 0){
            // load from shared prefs
            WikiPlace[] storedPlaces = Utils.loadSavedPlaces(this);
            if(storedPlaces != null && storedPlaces.length > 0){
                showPlaces(storedPlaces);
            } else {
                Utils.checkLocationPermission(this);
            }
        }  else {
            showPlaces(Utils.lastPlaces);
        }
    }
}
