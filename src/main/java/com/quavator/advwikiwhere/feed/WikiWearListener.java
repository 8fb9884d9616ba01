package com.quavator.advwikiwhere.feed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.a.a_2;
import android.support.v4.app.ay;
import android.support.v4.app.az;
import android.support.v4.app.bc;
import android.support.v4.app.bq;
import android.support.v4.app.cg;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.o;
import com.google.android.gms.common.api.p;
import com.google.android.gms.common.api.q;
import com.google.android.gms.common.api.w;
import com.google.android.gms.location.h;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.g;
import com.google.android.gms.wearable.u;
import com.google.android.gms.wearable.v;
import com.google.android.gms.wearable.y;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.WikiWearApp;
import com.quavator.advwikiwhere.ui.Main;
import com.quavator.advwikiwhere.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@SuppressLint("InlinedApi")
public class WikiWearListener extends y implements p, q {
    SharedPreferences preferences;

    // tell the client whether to show a warning notification
    private boolean noLocationPermission = false;

    volatile com.quavator.advwikiwhere.feed.WikiJson.WikiPlace[] places;
    Location lastLocation;

    /**
     * Returns null when bitmap is null; callers must still send the data item without the asset in
     * that case.
     */
    static Asset createAsset(Bitmap bitmap) {
        Asset asset = null;
        if (bitmap == null) {
            Log.e(TAG, "no bitmap asset to send");
        } else {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // JPEG at quality 33 keeps the asset small for the watch link; a 256x256 thumbnail is
            // the usual input.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 33, byteStream);
            asset = Asset.a(byteStream.toByteArray());
            try {
                byteStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "error closing stream " + e.getMessage());
            }
        }
        return asset;
    }

    /**
     * Static so ThumbnailLoader threads can call it; it relies on the shared static client, so
     * nothing is sent before onCreate has built and connected it.
     */
    static void sendBitmap(Bitmap bitmap, int index) {
        Asset asset = createAsset(bitmap);
        if (googleApiClient.d()) {
            // Each thumbnail goes to its own path "/<index>", e.g. "/3", keyed "Villanova3", so
            // the watch can match it to the place at that index.
            u putDataReq = u.a("/" + index).b();
            if (asset != null) {
                putDataReq.a().a("Villanova" + index, asset);
            }
            // The timestamp makes every put differ from the last, so the data layer reports a
            // change even when the bitmap is unchanged.
            putDataReq.a().a("time", System.currentTimeMillis());
            PutDataRequest request = putDataReq.c();
            v.a.a(googleApiClient, request);
            Log.d(TAG, "sending bitmap " + index);
        } else {
            // Log an error
            Log.e(TAG, "cannot send bitmap, client is not ready!");
        }
    }

    /**
     * Precondition: places is non-null and every place has at least one coordinate, since get(0)
     * is read unguarded.
     */
    PutDataRequest buildPlacesRequest() {
        int size = places.length;
        Log.i(TAG, "send " + size + " place names to watch");

        // The four arrays are parallel: entry k of each describes places[k], so their order must
        // stay matched.
        String[] addresses = new String[size];
        String[] names = new String[size];
        String[] latitudes = new String[size];
        String[] longitudes = new String[size];

        for (int k = 0; k < size; k++) {
            com.quavator.advwikiwhere.feed.WikiJson.WikiPlace place = places[k];
            names[k] = place.name;
            if (place.getAddressSuffix() != null)
                addresses[k] = place.address + " " + place.getAddressSuffix();
            else {
                addresses[k] = place.address;
            }
            com.quavator.advwikiwhere.feed.WikiJson.WikiLocation loc = place.coordinates.get(0);
            latitudes[k] = loc.latitude + "";
            longitudes[k] = loc.longitude + "";
        }
        u putDataReq = u.a("/names").b();
        putDataReq.a().a("key_names", names);
        putDataReq.a().a("key_addresses", addresses);
        putDataReq.a().a("key_latitude", latitudes);
        putDataReq.a().a("key_longitude", longitudes);
        putDataReq.a().a("time", System.currentTimeMillis());
        return putDataReq.c();
    }

    /**
     * Runs on a worker thread because searchPlaces does network I/O; places is volatile so the new
     * array is seen by the sending code.
     */
    final Runnable fetchTask = new Runnable() {
        @Override
        public void run(){
            //go ahead and fetch some results around the last location
            if (lastLocation != null) {
                // Defaults are 7 results within 10000 when the settings were never saved.
                places = com.quavator.advwikiwhere.utils.Utils.searchPlaces(WikiWearListener.this, preferences.getInt("results_value", 7),
                        new double[]{lastLocation.getLatitude(), lastLocation.getLongitude()}, preferences.getInt("distance_value", 10000));
                Log.v(TAG, "get new data from the last location...");
                sendDataToWatch(false);
            } else { // utilize the last fetched data by the preview/loader activity
                if (com.quavator.advwikiwhere.utils.Utils.lastPlaces != null && com.quavator.advwikiwhere.utils.Utils.lastPlaces.length > 0) {
                    places = com.quavator.advwikiwhere.utils.Utils.lastPlaces;
                    Log.v(TAG, "send existing data from loader");
                    sendDataToWatch(false);
                } else {
                    // An empty set tells the watch there are no results instead of leaving it
                    // waiting.
                    sendDataToWatch(true);
                }
            }
        }
    };

    static final String TAG = "WikiWearListener";
    private static n googleApiClient = null;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Only the first instance, or one after a lost connection, builds the client; later
        // instances reuse it.
        if (googleApiClient == null || !googleApiClient.d()) {
            // the client is static and shared between instances of the service
            if(Build.VERSION.SDK_INT >= 23 && a_2.a(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED){
                // Without coarse location the client is built without the location API, so no
                // location is asked for on connect.
                noLocationPermission = true;
                    Log.e(TAG, "No permission, show dialog");
                    showLocationError();
                    googleApiClient = new o(this).a(v.l).
                            a((p) this). //connectionCallbacks
                            a((q) this). //OnConnectionFailedListener
                                    b();
            }else {
                googleApiClient = new o(this).
                        a(v.l).
                        a(h.a).
                        a((p) this). //connectionCallbacks
                        a((q) this). //OnConnectionFailedListener
                                b();
            }
            // Connecting is asynchronous; work continues in the connected callback, a(Bundle).
            googleApiClient.b();
        }
        //lastLocation should normally be there
        lastLocation = WikiWearApp.getLastLocation(getApplicationContext());
    }

    /**
     * Passing true forces the empty "/names" item even when places holds data.
     */
    void sendDataToWatch(boolean b) {
        Log.v(TAG, "should be connected! Ready to send data to the watch");
        if (places == null || places.length == 0 || b) {//send an empty data set
            PutDataRequest empty = PutDataRequest.a("/names");
            empty.a((byte[]) null);
            v.a.a(googleApiClient, empty).a(dataSendCallback);
            Log.e(TAG, "error results");
        } else {//we have data with the last known location
            v.a.a(googleApiClient, buildPlacesRequest()).a(dataSendCallback);
            // Place 0 always gets a "/0" item, with or without an image, so the watch gets a first
            // thumbnail update; later indexes only get one when a source exists.
            com.quavator.advwikiwhere.feed.WikiJson.WikiPlace place = places[0];
            if (place.thumbnail == null || TextUtils.isEmpty(place.thumbnail.source)) {
                u putDataReq = u.a("/" + 0).b();
                putDataReq.a().a("time", System.currentTimeMillis());
                PutDataRequest request = putDataReq.c();
                v.a.a(googleApiClient, request);
            } else {//else send the thumbnail asset
                if (place.thumbnail.bitmap != null) {// the bitmap is already cached
                    sendBitmap(place.thumbnail.bitmap, 0);
                } else {
                    //load asset and show it
                    new ThumbnailLoader(0, place.thumbnail, this).start();
                }
            }
            for (int i = 1; i < places.length; i++) {
                place = places[i];
                if (place.thumbnail != null && !TextUtils.isEmpty(place.thumbnail.source)) {
                    new ThumbnailLoader(i, place.thumbnail, this).start();
                }
            }
            Log.v(TAG, "assets completed");
        }
    }

    void showLocationError() {
        Intent intent = new Intent(this, Main.class);
        // Request code 0 and flags 0 mean repeated calls reuse the same PendingIntent.
        PendingIntent mainPending = PendingIntent.getActivity(this, 0, intent, 0);
        ay mainAction = new az(R.drawable.ic_launcher, getString(R.string.menuSettings),
                mainPending).a();
        bc notificationBuilder = new bc(this).
                a(R.drawable.ic_launcher).
                a(getString(R.string.menuSettings)).
                b(getString(R.string.wear_location_err)).
                a(new bq().a(mainAction));
        cg notificationManager =
                cg.a(this);
        // Fixed id 111 replaces an earlier warning instead of stacking a new one.
        notificationManager.a(111, notificationBuilder.b());
    }

    w<g> dataSendCallback = new w<g>() {
        @Override public void a(g dataItemResult) {
            if (!dataItemResult.a().e()) {
                // data transactions failed
                Log.w(TAG, "Data failed to send to watch: " + dataItemResult.b().a());
            } else {
                FlurryAgent.logEvent("data_returned_to_watch");
            }
        }
    };

    @Override
    public void a(com.google.android.gms.wearable.p messageEvent) {
        String message = messageEvent.a();
            Log.d(TAG, "message received " + message);
        // Only an empty message triggers a refresh; any other message is logged and ignored.
        if(message.isEmpty()){
            // it's time to invoke the service to pull some results
            FlurryAgent.logEvent("watch_invoked_service");
            if(googleApiClient == null || !googleApiClient.d()){
                Log.w(TAG, "Client not ready");
            }else {
                // Offline or without permission, cached loader results are sent when present,
                // because fetchTask then falls back to Utils.lastPlaces.
                if (!com.quavator.advwikiwhere.utils.Utils.isNetworkAvailable(this) || noLocationPermission) {
                    Log.w(TAG, "no network? Permission setting is: " + noLocationPermission);
                    if (com.quavator.advwikiwhere.utils.Utils.lastPlaces != null && com.quavator.advwikiwhere.utils.Utils.lastPlaces.length != 0) {
                        new Thread(fetchTask).start();
                    } else {
                        sendDataToWatch(true);
                    }
                } else { //network works and we have permission
                    if (lastLocation != null)
                        new Thread(fetchTask).start();
                    else {
                        // No reply is sent here; the watch gets data only once a later trigger
                        // finds a location.
                        Log.w(TAG, "waiting for location...");
                    }
                }
            }
        }
    }
    @Override
    public void a(Bundle bundle) {
        Log.i(TAG, "client connected");

        // With no permission there is no location to query, so fetchTask uses cached data.
        if(lastLocation != null || noLocationPermission){
            if(com.quavator.advwikiwhere.utils.Utils.isNetworkAvailable(this)) {
                new Thread(fetchTask).start();
            }else {
                Log.w(TAG, "network unavailable");
                sendDataToWatch(true); //no internet
            }
        } else {
            try {
                // Can throw SecurityException if the permission was revoked after the client was
                // built.
                lastLocation = h.b.a(googleApiClient);
                if(lastLocation == null || !com.quavator.advwikiwhere.utils.Utils.isNetworkAvailable(this)){
                    sendDataToWatch(true);
                }else{
                    new Thread(fetchTask).start();
                }
            }catch(SecurityException se){
                Log.e(TAG, "no permission for location");
                sendDataToWatch(true);
            }
        }
    }

    @Override
    public void a(ConnectionResult connectionResult) {
        Log.e(TAG, "connection failed " + connectionResult.c());
    }

    @Override
    public void a(com.google.android.gms.wearable.q peer) {
        super.a(peer);
        Log.v(TAG, "peer connected:" + peer.a());
    }

    @Override
    public void b(com.google.android.gms.wearable.q peer) {
        super.b(peer);
        Log.w(TAG, "peer disconnected: " + peer.a());
    }

    @Override
    public void a(int i) {
        Log.w(TAG, "on suspended");
    }
}
