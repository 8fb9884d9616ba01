// Stand-in for Google Play Services' Wearable DataItem: an item on the data layer, named by a Uri.
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();

    byte[] getData();
}
