/*
 * Holds the newest device location for the whole app and announces each new fix with a local
 * LOCATION_ACTION broadcast. getCurrentLocation registers one listener on every location provider
 * the first time it is called with a location permission held. Until a fix arrives, it answers
 * with getLastLocation, which prefers GPS over the network provider. Both paths share the
 * permission check, which accepts either fine or coarse location.
 */
package com.quavator.advwikiwhere;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * The application: keeps the newest device location and tells the screens, through a local
 * broadcast, when a new one arrives.
 */
public class WikiWearApp extends Application {
    /**
     * The action of the local broadcast sent on every new fix; receivers register for this string.
     */
    public static final String LOCATION_ACTION = "WikiWearApp.LOCATION";

    /**
     * Volatile so a fix written by the listener on the main looper is seen by reads made on any
     * other thread.
     */
    private volatile Location currentLocation;
    private LocationListener locationListener;

    /**
     * Starts location updates once the permission is held, and returns the newest fix, or else the
     * system's last known location.
     */
    public static Location getCurrentLocation(Context context) {
        final WikiWearApp app = (WikiWearApp) context.getApplicationContext();
        // The listener is built at most once; without permission nothing is registered, so a later
        // call after the grant still starts updates.
        if (app.locationListener == null && hasLocationPermission(app)) {
            app.locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    app.currentLocation = location;
                    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(LOCATION_ACTION));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // Each provider is asked with 0 ms and 0 m minimums, so every update is delivered,
            // always on the main looper.
            for (String provider : manager.getAllProviders()) {
                manager.requestLocationUpdates(provider, 0, 0, app.locationListener, Looper.getMainLooper());
            }
        }
        // Before the first callback, or with no permission at all, the answer comes from
        // getLastLocation, which may be null.
        return app.currentLocation != null ? app.currentLocation : getLastLocation(app);
    }

    /**
     * The system's last known location, from GPS or else the network; null without permission.
     */
    public static Location getLastLocation(Context context) {
        if (!hasLocationPermission(context)) {
            Log.w("WikiWearApp", "no location permission");
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    private static boolean hasLocationPermission(Context context) {
        // Either permission is enough; coarse alone still passes.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
