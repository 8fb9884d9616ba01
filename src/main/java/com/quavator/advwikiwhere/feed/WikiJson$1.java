package com.quavator.advwikiwhere.feed;

import java.util.Comparator;

final class WikiJson$1 implements Comparator<WikiJson.WikiPlace>
{
	@Override
	public int compare(final WikiJson.WikiPlace place1, final WikiJson.WikiPlace place2)
	{
		// Compares as strings in reverse, so "9" sorts ahead of "10"; this is text order, not
		// numeric.
		return place2.distanceText.compareTo(place1.distanceText);
	}
}
