package com.quavator.advwikiwhere.utils;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Thin static wrappers so callers reach Flurry through one class.
 */
public class FlurryReporter {
	public static void reportError(String k, String v, Throwable e) {
		FlurryAgent.onError(k, v, e);
	}

	public static void logEventWithParams(String k, Map<String, String> params, boolean b) {
		FlurryAgent.logEvent(k,params,b);
	}
	
}
