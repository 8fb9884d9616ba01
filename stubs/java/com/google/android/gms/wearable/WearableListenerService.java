// Stand-in for Google Play Services' WearableListenerService: receives messages and data items that the
// stand-in data layer (DataLayer) delivers by starting this service with an intent.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Collections;

public abstract class WearableListenerService extends Service {

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Hands the data layer's intent on to onMessageReceived or onDataChanged, then stops. */
    @Override
    @SuppressWarnings("deprecation")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread; Play Services calls these methods on a background thread.
        String action = intent.getAction();
        String path = intent.getStringExtra(DataLayer.EXTRA_PATH);
        if (DataLayer.ACTION_MESSAGE_RECEIVED.equals(action)) {
            onMessageReceived(new DataLayer.Message(path, intent.getByteArrayExtra(DataLayer.EXTRA_DATA),
                    intent.getStringExtra(DataLayer.EXTRA_SOURCE_NODE_ID)));
        } else if (DataLayer.ACTION_DATA_CHANGED.equals(action)) {
            DataMap dataMap = (DataMap) intent.getSerializableExtra(DataLayer.EXTRA_DATA_MAP);
            DataEvent event = new DataLayer.Event(new DataLayer.Item(path, null, dataMap),
                    DataEvent.TYPE_CHANGED);
            onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
