package com.quavator.advwikiwhere.feed;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

@JsonObject
public class WikiJson
{
	public static WikiJson$RootObject root;

	public static final String TAG = "WikiJson";
	static final Comparator<WikiJson$WikiPlace> ORDER = new WikiJson$1();

	public static void fetchAddressFromWebSvc(final WikiJson$WikiPlace place)
	{
		new Thread(new WikiJson$2(place)).start();
	}
	/**
	 * Parses a page list, starts an address lookup per place with coordinates, and returns the
	 * places ordered by distance text.
	 */
	public static WikiJson$WikiPlace[] readJsonStream(final InputStream in, final double[] curLoc)
	throws IOException
	{
		// the current location is only taken over once
		if (WikiJson$WikiLocation.currentLon == -1)
		{
			// curLoc must hold at least two values, latitude then longitude.
			WikiJson$WikiLocation.currentLat = curLoc[0];
			WikiJson$WikiLocation.currentLon = curLoc[1];
		}
		root = LoganSquare.parse(in, WikiJson$RootObject.class);
		// Array size equals the map size, so null page entries stay in the array as null elements.
		final WikiJson$WikiPlace[] placeArr = new WikiJson$WikiPlace[root.query.pages.size()];
		int i = 0;
		for (final String key : root.query.pages.keySet())
		{
			final WikiJson$WikiPlace place = root.query.pages.get(key);
			placeArr[i++] = place;
			if ( (place != null) && (place.coordinates != null) 
					&& (place.coordinates.size() > 0) )
			{
				// Each call starts its own thread, so addresses arrive after this method returns.
				fetchAddressFromWebSvc(place);
			}
		}
		// The comparator reads distanceText on every element, so a null entry in the array throws
		// here.
		Arrays.sort(placeArr, ORDER);
		return placeArr;
	}
}
