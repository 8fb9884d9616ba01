package com.quavator.advwikiwhere;

/**
 * One nearby place as the watch gets it from the phone.
 */
public class Place {
    public final String name;
    public final String address;
    public final double latitude;
    public final double longitude;

    /**
     * All fields are final. In the tests the address ends with a distance text such as "(268.51
     * ft)".
     */
    public Place(String name, String address, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
