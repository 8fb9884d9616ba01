// Stand-in for Google Play Services' Wearable DataMapItem: a data item seen through its DataMap.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataMapItem {
    private final Uri uri;
    private final DataMap dataMap;

    private DataMapItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    /** The item's DataMap, or an empty DataMap when the item had none. */
    public static DataMapItem fromDataItem(DataItem dataItem) {
        DataMap map = null;
        // Other DataItems give an empty map; their bytes are never parsed.
        if (dataItem instanceof DataLayer.Item) {
            map = ((DataLayer.Item) dataItem).dataMap;
        }
        return new DataMapItem(dataItem.getUri(), map != null ? map : new DataMap());
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}
