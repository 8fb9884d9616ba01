/*
 * Thin static wrappers that forward error reports and parameterized, optionally timed events
 * straight to FlurryAgent.
 */
package com.quavator.advwikiwhere.utils;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryReporter {
	public static void reportError(String errorId, String message, Throwable exception) {
		FlurryAgent.onError(errorId, message, exception);
	}

	public static void logEventWithParams(String eventId, Map<String, String> params, boolean timed) {
		FlurryAgent.logEvent(eventId,params,timed);
	}
	
}
