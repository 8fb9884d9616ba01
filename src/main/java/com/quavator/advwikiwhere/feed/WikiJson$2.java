package com.quavator.advwikiwhere.feed;

import com.quavator.advwikiwhere.utils.AddressService;

final class WikiJson$2 implements Runnable {
	final WikiJson.WikiPlace place;
	WikiJson$2(final WikiJson.WikiPlace place)
	{
		this.place = place;
	}
	@Override
	public void run() {
		// Runs on a background thread and writes into the shared place object.
		AddressService.setAddress(place);
	}
}
