package com.quavator.advwikiwhere.feed;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Map;

@JsonObject
public class WikiJson$QObject {
	/**
	 * Keyed by the page key from the response.
	 */
	@JsonField public Map<String, WikiJson$WikiPlace> pages;
}
