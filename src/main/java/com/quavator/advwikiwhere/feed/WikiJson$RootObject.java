package com.quavator.advwikiwhere.feed;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class WikiJson$RootObject {
	/**
	 * Null when the response has no "query" object.
	 */
	@JsonField public WikiJson$QObject query;
}
