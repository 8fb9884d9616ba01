// Stand-in for Google Play Services' Wearable Asset: a blob of bytes sent along with a data item.
package com.google.android.gms.wearable;

import java.io.Serializable;

public final class Asset implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The asset's bytes; read by the data layer. */
    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data);
    }
}
