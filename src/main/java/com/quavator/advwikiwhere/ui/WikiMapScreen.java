/*
 * Shows the last fetched places as coloured pins on a Google map with an info card each, and opens
 * the detail screen when a card is tapped. onResume asks for the map only when Utils.lastPlaces
 * holds data; otherwise it checks the location permission, and a granted one restarts Main.
 * onMapReady stores the map, adds one pin per place with coordinates and collects their bounds,
 * then fits the camera to them once the map has loaded. Each pin's title is its place's index,
 * which the card and click handlers use to find the place in Utils.lastPlaces.
 */
package com.quavator.advwikiwhere.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.feed.ThumbnailLoader;
import com.quavator.advwikiwhere.feed.WikiJson;
import com.quavator.advwikiwhere.utils.Utils;

/**
 * Google Maps Activity
 */
public class WikiMapScreen extends AppCompatActivity implements OnMapReadyCallback
{
    /**
     * Three tints shared by all instances, refilled by initPaints on each addMarkers call and
     * picked in turn by marker index.
     */
    private static Paint markerPaints[] = new Paint[3];
    /**
     * Null until onMapReady; loadMap uses this to request the map only once.
     */
    GoogleMap map;

    /**
     * Decodes a fresh copy of the pin for each marker, so the tint of one marker never changes
     * another's icon. The bitmap is drawn onto itself through the paint's filter: multiplying by
     * black zeroes the colour and adding the tint leaves every pixel the tint colour, while the
     * pin's alpha keeps its shape. options must be mutable, since a Canvas can only draw into a
     * mutable bitmap.
     */
    private BitmapDescriptor createMarkerIcon(BitmapFactory.Options options, Resources resources, Paint paint)
    {
        Bitmap image = BitmapFactory.decodeResource(resources, R.drawable.ic_pin, options);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(image, 0, 0, paint);
        return BitmapDescriptorFactory.fromBitmap(image);
    }

    /**
     * Configure map fragment
     */
    private void loadMap()
    {
        // Asks for the map only once; the callback onMapReady(...) stores it, so later resumes do nothing.
        if (map == null)
        {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.wikimap)).getMapAsync(this);
        }
    }

    private void configureMap()
    {
        // configure map settings
        UiSettings setting = map.getUiSettings();
        setting.setZoomControlsEnabled(true);
        setting.setCompassEnabled(true);
        setting.setAllGesturesEnabled(true);
        setting.setMapToolbarEnabled(false);
        // Sets up the maps library before addMarkers builds icons with BitmapDescriptorFactory.
        MapsInitializer.initialize(this);//initialize maps

    }

    /**
     * Add marker points location to map
     * @param lastPlaces places to show
     * @return bounds builder including every marker
     */
    LatLngBounds.Builder addMarkers(WikiJson.WikiPlace[] lastPlaces)
    {
        // Each pin's point is added here, so the result covers every marker and nothing else.
        final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        Resources resources = getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        initPaints(resources);
        // The loop index, not a count of pins added, sets both the colour and the title, so it
        // stays equal to the place's position in the array.
        for (int index = 0; index < lastPlaces.length; index++)
        {
            WikiJson.WikiPlace place = lastPlaces[index];
            if (place.thumbnail != null && !TextUtils.isEmpty(place.thumbnail.source))
            {
                // Done for every place with a thumbnail source, whether or not it gets a pin.
                new ThumbnailLoader(place.thumbnail, this).start();
            }
            //add marker if location data exists
            if (place.coordinates != null && place.coordinates.size() > 0)
            {
                // Only the first coordinate of a place is used for its pin.
                WikiJson.WikiLocation location = place.coordinates.get(0);
                LatLng point = new LatLng(location.lat, location.lon);
                boundsBuilder.include(point);
                // Colours cycle by index: places 0, 3, 6 get the first tint, 1, 4, 7 the second
                // and so on.
                Paint paint = markerPaints[index % markerPaints.length];
                // The title carries the index as text, e.g. "4", read back by the info window
                // handlers below.
                map.addMarker(new MarkerOptions()
                                .position(point)
                                .visible(true)
                                .title(String.valueOf(index))
                                .icon(createMarkerIcon(options, resources, paint))
                );
            }

        }
        return boundsBuilder;
    }

    void initPaints(Resources resources)
    {//rotate icons to vary marker color
        markerPaints[0] = new Paint();
        markerPaints[0].setColorFilter(new LightingColorFilter(Color.BLACK, resources.getColor(R.color.primary_alpha)));
        markerPaints[1] = new Paint();
        markerPaints[1].setColorFilter(new LightingColorFilter(Color.BLACK, resources.getColor(R.color.primary_dark_alpha)));
        markerPaints[2] = new Paint();
        markerPaints[2].setColorFilter(new LightingColorFilter(Color.BLACK, resources.getColor(R.color.accent_color)));
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {//create markers with custom InfoWindow
        // Stored before anything else, since configureMap and addMarkers both use the field.
        map = googleMap;
        configureMap();
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
        {
            @Override
            public void onInfoWindowClick(Marker marker)
            {
                // Turns the title back into the place index set by addMarkers.
                int position = Integer.valueOf(marker.getTitle());
                String pageTitle = Utils.lastPlaces[position].title;
                // A place without a title opens nothing.
                if (!TextUtils.isEmpty(pageTitle))
                {
                    Intent intent = new Intent(WikiMapScreen.this, PageDetailActivity.class);
                    intent.putExtra("currentName", pageTitle);
                    startActivity(intent);
                }
            }
        });
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
        {
            @Override
            public View getInfoContents(Marker marker)
            {
                // Called by the map for the default window frame, since getInfoWindow returns
                // null.
                View result = getLayoutInflater().inflate(R.layout.map_item_wiki_card, null);
                WikiJson.WikiPlace place = Utils.lastPlaces[Integer.valueOf(marker.getTitle())];
                ((TextView) result.findViewById(R.id.map_name))
                        .setText(place.title + (TextUtils.isEmpty(place.summary) ? "" : "\n" + place.summary));
                //cached thumbnail, show image
                if (place.thumbnail != null && !TextUtils.isEmpty(place.thumbnail.source) && place.thumbnail.bitmap != null)
                    ((ImageView) result.findViewById(R.id.map_icon))
                            .setImageBitmap(place.thumbnail.bitmap);
                else//show place holder
                    ((ImageView) result.findViewById(R.id.map_icon))
                            .setImageResource(R.drawable.photo);
                return result;
            }

            @Override
            public View getInfoWindow(Marker marker)
            {
                // Null keeps the map's own window frame and asks getInfoContents for the inside.
                return null;
            }
        });
        final LatLngBounds.Builder boundsBuilder;
        // With no fetched data in memory, places saved by an earlier fetch are tried instead.
        if (Utils.lastPlaces == null || Utils.lastPlaces.length == 0)
        {
            Log.e("WikiMapScreen", "error reading shared data");
            //alternate place to read pages from
            WikiJson.WikiPlace[] places = Utils.loadSavedPlaces(this);
            if (places == null || places.length == 0)
            {
                Toast.makeText(this, R.string.loader_err, Toast.LENGTH_SHORT).show();
                // Nothing to show: no markers are added and no camera callback is set.
                return;
            }
            else
            {
                boundsBuilder = addMarkers(places);
            }
        }
        else
        {//data is available pages fetched
            boundsBuilder = addMarkers(Utils.lastPlaces);
        }
        //re-position camera to show all markers
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
        {
            @Override
            public void onMapLoaded()
            {
                // Built only after the map has loaded, when its size is known for fitting the
                // bounds; 75 is the padding. Places without coordinates leave no bounds to build.
                try {
                    final LatLngBounds bounds = boundsBuilder.build();
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 75));
                } catch (IllegalStateException e) {
                    Log.w("WikiMapScreen", "no marker to show");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must hold the map fragment with id wikimap, which loadMap looks up.
        setContentView(R.layout.activity_wikimap);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        // Directions and the page link work on a single place, so they are hidden on this screen.
        MenuItem item = menu.findItem(R.id.menu_nav);
        item.setVisible(false);
        //hide page from this screen
        menu.findItem(R.id.menu_pg).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Utils.startMenuActivity(item.getItemId(), this);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {//permission granted for location
        // Only the first result is checked; a granted permission starts Main again to fetch
        // places, and this screen closes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            startActivity(new Intent(this, Main.class));
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        //check last data saved
        if (Utils.lastPlaces != null && Utils.lastPlaces.length > 0)
        {//data loaded, fetch map
            // Markers are built from Utils.lastPlaces, so the map is only requested once places
            // are in memory.
            loadMap();
        }
        else
        {//ask for permission as needed
            // Without places there is nothing to map, so the screen waits on the location
            // permission instead.
            Utils.checkLocationPermission(this);
        }
    }
}
