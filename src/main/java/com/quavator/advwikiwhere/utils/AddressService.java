/*
 * Calls a geocoding web service over HttpURLConnection in both directions: an address to latitude
 * and longitude, and a place's first coordinate to a shortened address stored in its summary. Both
 * methods block on the network, parse the body with LoganSquare into the nested GeeResults,
 * ResultsObject, GeeGeometry and GeeCoords types, use only the first result and disconnect in
 * finally. The endpoint base is read from the system property geocode.api.url, with a default used
 * when it is unset.
 */
package com.quavator.advwikiwhere.utils;

import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.quavator.advwikiwhere.feed.WikiJson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class AddressService {

    public static final String TAG = "AddressService";
    /**
     * The two URLs share one base and differ only in the query key; callers append the value right
     * after the equals sign.
     */
    public static final String GEOCODE_URL = System.getProperty("geocode.api.url", "https://maps.googleapis.com/maps/api/geocode/json") + "?address=";
    public static final String REVERSE_GEOCODE_URL = System.getProperty("geocode.api.url", "https://maps.googleapis.com/maps/api/geocode/json") + "?latlng=";

    /**
     * Returns {latitude, longitude} of the first result, or null when the status is not 200, there
     * are no results or an I/O error occurs. The address is appended as given, without encoding.
     */
    public static double[] fetchCoordinatesFromWebSvc(String address) {

        URL url;
        HttpURLConnection urlConnection = null;

        try {
            url = new URL(GEOCODE_URL + address);     // url needs NO spaces

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                Log.i(TAG, "geocoder status: " + urlConnection.getResponseMessage());
                InputStream in = urlConnection.getInputStream();
                GeeResults response = LoganSquare.parse(in, GeeResults.class);
                in.close();

                // Process the response using LoganSquare
                if (response != null && !response.results.isEmpty()) {
                    GeeCoords location = response.results.get(0).geometry.location;

                    double[] retCoords = new double[2];
                    // Coordinates arrive as strings, so "48.85" becomes 48.85 here.
                    retCoords[0] = Double.parseDouble(location.latitude);
                    retCoords[1] = Double.parseDouble(location.longitude);
                    return retCoords;
                } else {
                    Log.w(TAG, "no lat/long here! " + GEOCODE_URL + address);
                    return null;
                }
            } else {
                Log.e(TAG, "error getting lat/long " + url.toString());
                return null;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "error geocoding " + e.getMessage());

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "error geocoding " + e.getMessage());

        } finally {
            // Disconnecting closes the stream as well, on success, an error status or a failed parse.
            if (urlConnection != null) urlConnection.disconnect();
        }
        // Reached only after one of the catch blocks has logged an exception.
        return null;
    }

    /**
     * Reverse-geocodes the first entry of p.coordinates and stores the shortened address in
     * p.summary. A bad status, no results or no address sets the summary to an empty string; an
     * I/O error leaves the summary as it was.
     */
    public static void setAddress(WikiJson.WikiPlace p) {
        URL url;
        HttpURLConnection urlConnection = null;

        WikiJson.WikiLocation l = p.coordinates.get(0);

        try {
            // The query is the latitude and longitude joined by a comma.
            url = new URL(REVERSE_GEOCODE_URL + l.lat + "," + l.lon );
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                Log.i(TAG, "server status: " + urlConnection.getResponseMessage());
                InputStream in = urlConnection.getInputStream();
                GeeResults response = LoganSquare.parse(in, GeeResults.class);

                in.close();

                // Process the response using LoganSquare
                if (response != null && !response.results.isEmpty()) {
                    ResultsObject result = response.results.get(0);
                    String address;
                    if (result.formattedAddress != null) {
                        address = result.formattedAddress;
                    } else {
                        Log.w(TAG, "no address!");
                        p.summary = "";
                        return;
                    }
                    // The last comma-separated segment is dropped twice, so "A, B, C, D" becomes
                    // "A, B, C" and then "A, B"; an address without commas stays whole.
                    if (address.lastIndexOf(",") >= 0) {
                        address = address.substring(0, address.lastIndexOf(","));
                    }
                    if (address.lastIndexOf(",") >= 0) {
                        address = address.substring(0, address.lastIndexOf(","));
                    }
                    // Only when distanceText is set, a comma left at the very end is removed as
                    // well, so "A," becomes "A".
                    if (p.distanceText != null)
                        if (address.lastIndexOf(",") >= 0)
                            if (address.lastIndexOf(",") == address.length() - 1) {
                                address = address.substring(0, address.lastIndexOf(","));
                            }
                    p.summary = address;
                } else {
                    Log.w(TAG, "no address!");
                    p.summary = "";
                }
            } else {
                Log.e(TAG, "error getting lat/long " + url.toString());
                p.summary = "";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "error geocoding " + e.getMessage());

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "error geocoding " + e.getMessage());
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * Top of the response tree; the list holds the results in the order the service sent them.
     */
    @JsonObject
    static public class GeeResults {
        // Fetch the list of results
        @JsonField
        public List<ResultsObject> results;
    }

    @JsonObject
    static public class ResultsObject {
        // Fetch the formatted address
        @JsonField(name = "formatted_address")
        public String formattedAddress;

        @JsonField
        public GeeGeometry geometry;
    }

    @JsonObject
    static public class GeeGeometry {
        @JsonField
        public GeeCoords location;
    }

    @JsonObject
    static public class GeeCoords {
        /**
         * Latitude and longitude are kept as text; fetchCoordinatesFromWebSvc converts them to
         * doubles.
         */
        @JsonField(name = "lat")
        public String latitude;
        @JsonField(name = "lng")
        public String longitude;
    }

}
