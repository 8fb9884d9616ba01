// Stand-in for Google Play Services' Api: names an API to add to a GoogleApiClient (not generic here).
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
