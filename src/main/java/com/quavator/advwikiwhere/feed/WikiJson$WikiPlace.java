package com.quavator.advwikiwhere.feed;

import android.location.Location;
import android.util.Log;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject
public class WikiJson$WikiPlace
{
	@JsonField public ArrayList<WikiJson$WikiLocation> coordinates;
	@JsonField public String extract;
	@JsonField public String pageId;
	@JsonField public volatile WikiJson$WikiThumbnail thumbnail;
	@JsonField public String title;
	public String summary = "";
	public String distanceText = "";

	public String formatDistance()
	{

		// Uses only the first coordinate; a place without any returns an empty string.
		if ( (coordinates != null) && (coordinates.size() > 0) )
		{
			final float[] fArray = {0f};
			final WikiJson$WikiLocation wikiLoc = coordinates.get(0);
			Location.distanceBetween(
					WikiJson$WikiLocation.currentLat, WikiJson$WikiLocation.currentLon
					, wikiLoc.lat, wikiLoc.lon
					, fArray);
			// A zero distance falls through to the warning and returns an empty string.
			if (fArray[0] > 0)
			{
				String adj;
				if (fArray[0] > 1000)
				{
					adj = " mi";
					// Metres to kilometres, e.g. 2500 m becomes 2.5 km, about 1.55 mi.
					fArray[0] = fArray[0] / 1000;
					// kilometres to miles
					distanceText = ""+(0.621371*fArray[0]);
				}
				else
				{
					// metres to feet
					distanceText = ""+(3.28084*fArray[0]);
					adj = " ft";
				}
				// Truncates, not rounds, to two decimals, e.g. "1.5534275" becomes "1.55".
				final int dig = distanceText.indexOf(".");
				if ( (dig > 0) && ((dig + 3) < distanceText.length()) )
					distanceText = distanceText.substring(0, (dig + 3));
				return "("+distanceText+adj+")";
			}
		}
		Log.w(WikiJson.TAG, "problem with distance calculations");
		return "";
	}

}
