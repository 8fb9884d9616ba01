// Stand-in for Google Play Services' Wearable MessageEvent: a message received from another node.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
