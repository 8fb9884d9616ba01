/*
 * When the phone's reply arrives, it unregisters itself from the local broadcast manager and stops
 * the TriggerPhone service it was built for, the same two steps StopServiceTask takes on its
 * timer.
 */
package com.quavator.advwikiwhere;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The phone has replied: stop listening and stop the trigger service.
 */
public class TriggerReplyReceiver extends BroadcastReceiver {
    private final TriggerPhone service;

    public TriggerReplyReceiver(TriggerPhone service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Removing itself first means a second reply broadcast cannot reach this receiver again.
        LocalBroadcastManager.getInstance(service).unregisterReceiver(this);
        service.stopSelf();
    }
}
