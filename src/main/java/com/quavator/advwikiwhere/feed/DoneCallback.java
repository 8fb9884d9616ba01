/*
 * Callback interface with one no-argument method that signals some work has finished.
 */
package com.quavator.advwikiwhere.feed;

public interface DoneCallback {
    void onDone();
}
