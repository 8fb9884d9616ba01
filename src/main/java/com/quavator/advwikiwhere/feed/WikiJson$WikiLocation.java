package com.quavator.advwikiwhere.feed;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class WikiJson$WikiLocation {
	// current device location; a longitude of -1 means it has not been set yet
	public static double currentLat = 0.0;
	/**
	 * The -1 longitude marks "not set"; a real longitude of exactly -1 would be taken as unset
	 * too.
	 */
	public static double currentLon = -1.0;
	@JsonField public double lat;
	@JsonField public double lon;
}
