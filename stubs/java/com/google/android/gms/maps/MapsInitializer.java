// Stand-in for Google Play Services' MapsInitializer: nothing to initialise in the stand-in.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0 (ConnectionResult.SUCCESS). */
    public static int initialize(Context context) {
        return 0;
    }
}
