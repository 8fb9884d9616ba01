package com.quavator.advwikiwhere.feed;

import android.graphics.Bitmap;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class WikiJson$WikiThumbnail {
	@JsonField public int height;
	/**
	 * Starts empty, but parsing a missing or non-string source sets it to null.
	 */
	@JsonField public String source = "";
	@JsonField public int width;

	/**
	 * Not mapped to JSON; it is filled in separately after parsing.
	 */
	public transient Bitmap bitmap;
}
