/*
 * Models a page search response and turns a response stream into a sorted array of places.
 * readJsonStream records the device position once in WikiLocation's static fields and parses the
 * stream through the mappers into the static root. It then collects the page entries, starts an
 * address lookup thread for each entry with coordinates, and sorts the array. formatDistance
 * measures a place from that stored position.
 */
package com.quavator.advwikiwhere.feed;

import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.quavator.advwikiwhere.utils.AddressService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

@JsonObject
public class WikiJson
{
	/**
	 * Holds the most recently parsed response, and each readJsonStream call replaces it.
	 */
	public static WikiJson.RootObject root;

	public static final String TAG = "WikiJson";
	/**
	 * Orders places by their distanceText strings compared in reverse character order, so "9"
	 * sorts before "10".
	 */
	static final Comparator<WikiJson.WikiPlace> ORDER = new Comparator<WikiJson.WikiPlace>()
	{
		@Override
		public int compare(final WikiJson.WikiPlace place1, final WikiJson.WikiPlace place2)
		{
			return place2.distanceText.compareTo(place1.distanceText);
		}
	};

	/**
	 * Returns at once because the lookup runs on a new thread for each call. It may still be
	 * running when readJsonStream returns.
	 */
	public static void fetchAddressFromWebSvc(final WikiJson.WikiPlace place)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				AddressService.setAddress(place);
			}
		}).start();
	}
	/**
	 * curLoc must hold latitude at index 0 and longitude at index 1. The array has one slot per
	 * map key and keeps null page values.
	 */
	public static WikiJson.WikiPlace[] readJsonStream(final InputStream in, final double[] curLoc)
	throws IOException
	{
		// the current location is only taken over once
		if (WikiJson.WikiLocation.currentLon == -1)
		{
			WikiJson.WikiLocation.currentLat = curLoc[0];
			WikiJson.WikiLocation.currentLon = curLoc[1];
		}
		root = LoganSquare.parse(in, WikiJson.RootObject.class);
		// A search that finds no page answers without "query": no places.
		if (root.query == null) return new WikiJson.WikiPlace[0];
		final WikiJson.WikiPlace[] placeArr = new WikiJson.WikiPlace[root.query.pages.size()];
		int i = 0;
		for (final String key : root.query.pages.keySet())
		{
			final WikiJson.WikiPlace place = root.query.pages.get(key);
			placeArr[i++] = place;
			if ( (place != null) && (place.coordinates != null) 
					&& (place.coordinates.size() > 0) )
			{
				fetchAddressFromWebSvc(place);
			}
		}
		Arrays.sort(placeArr, ORDER);
		return placeArr;
	}

@JsonObject
public static class WikiPlace
{
	@JsonField public ArrayList<WikiJson.WikiLocation> coordinates;
	@JsonField public String extract;
	@JsonField public String pageId;
	@JsonField public volatile WikiJson.WikiThumbnail thumbnail;
	@JsonField public String title;
	public String summary = "";
	public String distanceText = "";

	/**
	 * Measures only from the stored device position to the first coordinate. It also leaves the
	 * number in distanceText, which ORDER compares.
	 */
	public String formatDistance()
	{

		if ( (coordinates != null) && (coordinates.size() > 0) )
		{
			final float[] distance = {0f};
			final WikiJson.WikiLocation wikiLoc = coordinates.get(0);
			Location.distanceBetween(
					WikiJson.WikiLocation.currentLat, WikiJson.WikiLocation.currentLon
					, wikiLoc.lat, wikiLoc.lon
					, distance);
			if (distance[0] > 0)
			{
				String unit;
				// Example: 1609 m becomes 1.609 km, then about 0.9998 mi, shown as (0.99 mi). 100
				// m becomes about 328.084 ft, shown as (328.08 ft).
				if (distance[0] > 1000)
				{
					unit = " mi";
					distance[0] = distance[0] / 1000;
					// kilometres to miles
					distanceText = ""+(0.621371*distance[0]);
				}
				else
				{
					// metres to feet
					distanceText = ""+(3.28084*distance[0]);
					unit = " ft";
				}
				final int dot = distanceText.indexOf(".");
				// Keeps at most two digits after the point by cutting off the rest, not by
				// rounding.
				if ( (dot > 0) && ((dot + 3) < distanceText.length()) )
					distanceText = distanceText.substring(0, (dot + 3));
				return "("+distanceText+unit+")";
			}
		}
		// Reached when there are no coordinates or the distance is zero, for example a place at
		// the stored position.
		Log.w(WikiJson.TAG, "problem with distance calculations");
		return "";
	}

}

@JsonObject
public static class WikiLocation {
	// current device location; a longitude of -1 means it has not been set yet
	public static double currentLat = 0.0;
	public static double currentLon = -1.0;
	@JsonField public double lat;
	@JsonField public double lon;
}

@JsonObject
public static class WikiThumbnail {
	@JsonField public int height;
	@JsonField public String source = "";
	@JsonField public int width;

	/**
	 * Not annotated, so the mappers neither read nor write it.
	 */
	public transient Bitmap bitmap;
}

@JsonObject
public static class QObject {
	@JsonField public Map<String, WikiJson.WikiPlace> pages;
}

@JsonObject
public static class RootObject {
	@JsonField public WikiJson.QObject query;
}
}
