package com.quavator.advwikiwhere;

import android.support.v4.content.LocalBroadcastManager;

import java.util.TimerTask;

/**
 * The fallback when no reply comes: stop listening and stop the trigger service.
 */
public class StopServiceTask extends TimerTask {
    private final TriggerPhone service;

    public StopServiceTask(TriggerPhone service) {
        this.service = service;
    }

    @Override
    public void run() {
        // This does the same as TriggerReplyReceiver. Whichever of the two runs first unregisters
        // the reply receiver and stops the service.
        LocalBroadcastManager.getInstance(service).unregisterReceiver(service.replyReceiver);
        service.stopSelf();
    }
}
