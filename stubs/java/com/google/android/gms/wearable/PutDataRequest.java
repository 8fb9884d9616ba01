// Stand-in for Google Play Services' Wearable PutDataRequest: a data item to put, by path.
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    /** The item's DataMap; null when none. */
    DataMap dataMap;
    byte[] data;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path, null);
    }

    /** Replaces the payload: the bytes are kept and any DataMap is dropped. Returns this. */
    public PutDataRequest setData(byte[] data) {
        this.data = data;
        this.dataMap = null;
        return this;
    }
}
