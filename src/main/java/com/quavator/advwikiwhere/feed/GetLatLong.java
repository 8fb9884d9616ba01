package com.quavator.advwikiwhere.feed;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quavator.advwikiwhere.utils.AddressService;

/**
 * Defines an {@link IntentService}. Accepts a String value input
 * and returns the corresponding lat/lon values.
 */
public class GetLatLong
extends IntentService {

	/**
	 * Creates an IntentService with the name GetLatLong
	 */
	public GetLatLong() {
		super("GetLatLong");
	}

	/**
	 * Geocodes the location string of the received intent and broadcasts
	 * the results to any receiver registered with a {@link LocalBroadcastManager}.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// Whitespace in the location becomes '+' so the string can be placed in a query; a missing
		// extra makes getStringExtra return null and this line throws.
		final String location = intent
				.getStringExtra("GetLatLong")
				.replaceAll("\\s","+");
		Log.i("GetLatLong",
				"starting geocode service: " + location);
		final double[] latLong = AddressService
				.fetchCoordinatesFromWebSvc(location);

		// The action and the extra key are both "GetLatLong", so receivers must register for that
		// action and read that key.
		final Intent localIntent = new Intent("GetLatLong");
		// The array may be null when geocoding fails; the broadcast is still sent so receivers
		// always hear back.
		localIntent.putExtra("GetLatLong",	latLong);
		Log.v("GetLatLong", "found location? " + (latLong != null));

		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

}
