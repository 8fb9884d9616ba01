// Stand-in for Google Play Services' UiSettings: the map's UI switches, only kept.
package com.google.android.gms.maps;

/**
 * Setters only store the values; unlike the real UiSettings, the map's UI never changes.
 */
public final class UiSettings {
    private boolean allGesturesEnabled = true;
    private boolean compassEnabled = true;
    private boolean zoomControlsEnabled;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
