/*
 * Listener service that answers watch requests by putting nearby place data into the Wearable Data
 * API. A message with an empty path, or the connected callback of the static GoogleApiClient,
 * starts fetchTask on a new thread. fetchTask searches around lastLocation when it can, or falls
 * back to Utils.lastPlaces, stores the result in places and calls sendDataToWatch. sendDataToWatch
 * puts a "/names" item made of parallel string arrays, then sends thumbnails as JPEG assets under
 * "/<index>", either directly or through ThumbnailLoader threads. When no data can be produced, an
 * empty "/names" item is sent instead.
 */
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
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.quavator.advwikiwhere.R;
import com.quavator.advwikiwhere.WikiWearApp;
import com.quavator.advwikiwhere.ui.Main;
import com.quavator.advwikiwhere.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@SuppressLint("InlinedApi")
public class WikiWearListener extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Opened in onCreate from the "Settings" file; fetchTask reads the result count (default 7)
     * and the search distance (default 10000) from it.
     */
    SharedPreferences preferences;

    // tell the client whether to show a warning notification
    private boolean noLocationPermission = false;

    /**
     * Null until the first fetch; sendDataToWatch treats null the same as an empty array, so a
     * search that returns null leads to an empty send.
     */
    volatile WikiJson.WikiPlace[] places;
    /**
     * Set in onCreate from WikiWearApp and, if still null there, from the fused location provider
     * in onConnected; read by fetchTask on its worker thread.
     */
    Location lastLocation;

    /**
     * Returns null for a null bitmap, so callers must handle a missing asset; otherwise the bitmap
     * is compressed to JPEG at quality 33 in memory.
     */
    static Asset createAsset(Bitmap bitmap) {
        Asset asset = null;
        if (bitmap == null) {
            Log.e(TAG, "no bitmap asset to send");
        } else {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 33, byteStream);
            asset = Asset.createFromBytes(byteStream.toByteArray());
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
     * Static so ThumbnailLoader threads can call it through the shared client. For index 3, for
     * example, the urgent item goes to path "/3" with the asset under key "Villanova3".
     */
    static void sendBitmap(Bitmap bitmap, int index) {
        Asset asset = createAsset(bitmap);
        if (googleApiClient.isConnected()) {
            PutDataMapRequest putDataReq = PutDataMapRequest.create("/" + index).setUrgent();
            // A null asset still produces an item at the path, carrying only the timestamp, so
            // that slot is updated without an image.
            if (asset != null) {
                putDataReq.getDataMap().putAsset("Villanova" + index, asset);
            }
            // The timestamp gives each put new content, even when the image is unchanged.
            putDataReq.getDataMap().putLong("time", System.currentTimeMillis());
            PutDataRequest request = putDataReq.asPutDataRequest();
            // Sent without a result callback, unlike the "/names" puts.
            Wearable.DataApi.putDataItem(googleApiClient, request);
            Log.d(TAG, "sending bitmap " + index);
        } else {
            // Log an error
            Log.e(TAG, "cannot send bitmap, client is not ready!");
        }
    }

    /**
     * Entry k of each array, and the "/<k>" thumbnail item, describe places[k], so the arrays must
     * stay parallel. Numbers become strings by concatenation, for example 40.5 becomes "40.5".
     */
    PutDataRequest buildPlacesRequest() {
        int size = places.length;
        Log.i(TAG, "send " + size + " place names to watch");

        String[] addresses = new String[size];
        String[] names = new String[size];
        String[] latitudes = new String[size];
        String[] longitudes = new String[size];

        for (int k = 0; k < size; k++) {
            WikiJson.WikiPlace place = places[k];
            names[k] = place.title;
            // When formatDistance returns null the summary alone is sent; otherwise the distance
            // text is appended after a space.
            if (place.formatDistance() != null)
                addresses[k] = place.summary + " " + place.formatDistance();
            else {
                addresses[k] = place.summary;
            }
            // Only the first coordinate is used; a place with an empty coordinates list would
            // throw here.
            WikiJson.WikiLocation loc = place.coordinates.get(0);
            latitudes[k] = loc.lat + "";
            longitudes[k] = loc.lon + "";
        }
        // Same path as the empty data set in sendDataToWatch, so each put replaces the other.
        PutDataMapRequest putDataReq = PutDataMapRequest.create("/names").setUrgent();
        putDataReq.getDataMap().putStringArray("key_names", names);
        putDataReq.getDataMap().putStringArray("key_addresses", addresses);
        putDataReq.getDataMap().putStringArray("key_latitude", latitudes);
        putDataReq.getDataMap().putStringArray("key_longitude", longitudes);
        putDataReq.getDataMap().putLong("time", System.currentTimeMillis());
        return putDataReq.asPutDataRequest();
    }

    /**
     * Runs on a worker thread because searchPlaces does network I/O; places is volatile so the new
     * array is seen by the sending code. Runs are synchronized, so a second fetch thread cannot
     * replace places while the first one sends them.
     */
    final Runnable fetchTask = new Runnable() {
        @Override
        public synchronized void run(){
            //go ahead and fetch some results around the last location
            if (lastLocation != null && Utils.isNetworkAvailable(WikiWearListener.this)) {
                // The search result replaces places outright; if it is null or empty,
                // sendDataToWatch falls through to the empty send.
                places = Utils.searchPlaces(WikiWearListener.this, preferences.getInt("results_value", 7),
                        new double[]{lastLocation.getLatitude(), lastLocation.getLongitude()}, preferences.getInt("distance_value", 10000));
                Log.v(TAG, "get new data from the last location...");
                sendDataToWatch(false);
            } else { // utilize the last fetched data by the preview/loader activity
                // No location or no network: reuse results the loader activity already fetched, if
                // there are any.
                if (Utils.lastPlaces != null && Utils.lastPlaces.length > 0) {
                    places = Utils.lastPlaces;
                    Log.v(TAG, "send existing data from loader");
                    sendDataToWatch(false);
                } else {
                    // Nothing to offer, so the watch gets an empty result set.
                    sendDataToWatch(true);
                }
            }
        }
    };

    /**
     * Shared with ThumbnailLoader for its log lines.
     */
    static final String TAG = "WikiWearListener";
    /**
     * Static so the static sendBitmap can reach it from loader threads; onCreate replaces it only
     * when it is absent or not connected.
     */
    private static GoogleApiClient googleApiClient = null;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            // the client is static and shared between instances of the service; one that is still
            // connecting or has lost its connection is disconnected before it is replaced
            if (googleApiClient != null) googleApiClient.disconnect();
            // On API 23+ without coarse location permission, the client is built with only the
            // Wearable API and a notification points the user to settings. noLocationPermission
            // then keeps onConnected away from the fused location provider, which this client
            // lacks.
            if(Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED){
                noLocationPermission = true;
                    Log.e(TAG, "No permission, show dialog");
                    showLocationError();
                    googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).
                            addConnectionCallbacks(this).
                            addOnConnectionFailedListener(this).
                                    build();
            }else {
                // Location permission is available, so the fused location API is added for
                // onConnected to use.
                googleApiClient = new GoogleApiClient.Builder(this).
                        addApi(Wearable.API).
                        addApi(LocationServices.API).
                        addConnectionCallbacks(this).
                        addOnConnectionFailedListener(this).
                                build();
            }
            // Connecting is asynchronous; work continues in the connected callback, onConnected(Bundle).
            googleApiClient.connect();
        }
        //lastLocation should normally be there
        lastLocation = WikiWearApp.getLastLocation(getApplicationContext());
    }

    /**
     * Called from fetchTask's worker thread and directly from callbacks; it does not check that
     * the client is connected. With sendEmpty, or with no places, it puts a bare "/names" item
     * with null data.
     */
    void sendDataToWatch(boolean sendEmpty) {
        Log.v(TAG, "should be connected! Ready to send data to the watch");
        if (places == null || places.length == 0 || sendEmpty) {//send an empty data set
            PutDataRequest empty = PutDataRequest.create("/names");
            empty.setData(null);
            Wearable.DataApi.putDataItem(googleApiClient, empty).setResultCallback(dataSendCallback);
            Log.e(TAG, "error results");
        } else {//we have data with the last known location
            // The names go first; thumbnails follow as separate items, some of them sent later
            // from loader threads.
            Wearable.DataApi.putDataItem(googleApiClient, buildPlacesRequest()).setResultCallback(dataSendCallback);
            WikiJson.WikiPlace place = places[0];
            // Slot 0 always gets an item, with only a timestamp when the first place has no
            // thumbnail source, so that slot is refreshed either way.
            if (place.thumbnail == null || TextUtils.isEmpty(place.thumbnail.source)) {
                PutDataMapRequest putDataReq = PutDataMapRequest.create("/" + 0).setUrgent();
                putDataReq.getDataMap().putLong("time", System.currentTimeMillis());
                PutDataRequest request = putDataReq.asPutDataRequest();
                Wearable.DataApi.putDataItem(googleApiClient, request);
            } else {//else send the thumbnail asset
                // A cached bitmap is sent here at whatever size it has; only ThumbnailLoader
                // rescales.
                if (place.thumbnail.bitmap != null) {// the bitmap is already cached
                    sendBitmap(place.thumbnail.bitmap, 0);
                } else {
                    //load asset and show it
                    new ThumbnailLoader(0, place.thumbnail, this).start();
                }
            }
            // Each remaining place with a thumbnail source gets its own thread; with 7 results
            // that is up to 6 more threads, finishing in any order. Places without a source send
            // nothing for their index.
            for (int i = 1; i < places.length; i++) {
                place = places[i];
                if (place.thumbnail != null && !TextUtils.isEmpty(place.thumbnail.source)) {
                    new ThumbnailLoader(i, place.thumbnail, this).start();
                }
            }
            Log.v(TAG, "assets completed");
        }
    }

    /**
     * Fixed notification id 111, so a repeated call replaces the earlier notification instead of
     * adding another. Its action, extended to the watch, opens Main.
     */
    void showLocationError() {
        Intent intent = new Intent(this, Main.class);
        PendingIntent mainPending = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Action mainAction = new NotificationCompat.Action.Builder(R.drawable.ic_launcher, getString(R.string.menuSettings),
                mainPending).build();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).
                setSmallIcon(R.drawable.ic_launcher).
                setContentTitle(getString(R.string.menuSettings)).
                setContentText(getString(R.string.wear_location_err)).
                extend(new NotificationCompat.WearableExtender().addAction(mainAction));
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(this);
        notificationManager.notify(111, notificationBuilder.build());
    }

    /**
     * Attached only to the "/names" puts; a failure is logged and a success is counted as an
     * analytics event.
     */
    ResultCallback<DataApi.DataItemResult> dataSendCallback = new ResultCallback<DataApi.DataItemResult>() {
        @Override public void onResult(DataApi.DataItemResult dataItemResult) {
            if (!dataItemResult.getStatus().isSuccess()) {
                // data transactions failed
                Log.w(TAG, "Data failed to send to watch: " + dataItemResult.getDataItem().getUri());
            } else {
                FlurryAgent.logEvent("data_returned_to_watch");
            }
        }
    };

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The message path serves as the command: only an empty path starts a fetch, and any other
        // path is only logged.
        String message = messageEvent.getPath();
            Log.d(TAG, "message received " + message);
        if(message.isEmpty()){
            // it's time to invoke the service to pull some results
            FlurryAgent.logEvent("watch_invoked_service");
            // A request that arrives before the client connects gets no reply here; onConnected
            // sends data on its own once connected.
            if(googleApiClient == null || !googleApiClient.isConnected()){
                Log.w(TAG, "Client not ready");
            }else {
                // With cached places, fetchTask still picks its own branch: it searches if network
                // and lastLocation are both present, and otherwise reuses the cache.
                if (!Utils.isNetworkAvailable(this) || noLocationPermission) {
                    Log.w(TAG, "no network? Permission setting is: " + noLocationPermission);
                    if (Utils.lastPlaces != null && Utils.lastPlaces.length != 0) {
                        new Thread(fetchTask).start();
                    } else {
                        sendDataToWatch(true);
                    }
                } else { //network works and we have permission
                    if (lastLocation != null)
                        new Thread(fetchTask).start();
                    else {
                        // No reply is sent in this case.
                        Log.w(TAG, "waiting for location...");
                    }
                }
            }
        }
    }
    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "client connected");

        // Without permission, fetchTask runs with whatever lastLocation onCreate found and falls
        // back to cached places or an empty send.
        if(lastLocation != null || noLocationPermission){
            if(Utils.isNetworkAvailable(this)) {
                new Thread(fetchTask).start();
            }else {
                Log.w(TAG, "network unavailable");
                sendDataToWatch(true); //no internet
            }
        } else {
            try {
                // Requires location permission at runtime; the SecurityException below turns a
                // refusal into an empty send.
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if(lastLocation == null || !Utils.isNetworkAvailable(this)){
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
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged; nothing retries, so later messages find the client not connected.
        Log.e(TAG, "connection failed " + connectionResult.getErrorCode());
    }

    @Override
    public void onPeerConnected(Node peer) {
        // Logging only; the sending logic doesn't depend on peers.
        super.onPeerConnected(peer);
        Log.v(TAG, "peer connected:" + peer.getDisplayName());
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        Log.w(TAG, "peer disconnected: " + peer.getDisplayName());
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; while isConnected() is false, onMessageReceived and sendBitmap skip their
        // work.
        Log.w(TAG, "on suspended");
    }
}
