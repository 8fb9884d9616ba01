// Stand-in for Google Play Services' Marker: a marker on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private final LatLng position;

    /** Stand-in only: used by GoogleMap.addMarker (the real Marker has no public constructor). */
    public Marker(MarkerOptions options) {
        this.title = options.getTitle();
        this.position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
