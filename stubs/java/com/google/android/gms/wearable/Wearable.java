// Stand-in for Google Play Services' Wearable entry point: the data-layer APIs.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    private static final DataLayer LAYER = new DataLayer();

    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = LAYER;
    public static final MessageApi MessageApi = LAYER;
    public static final NodeApi NodeApi = LAYER;

    private Wearable() {
    }
}
