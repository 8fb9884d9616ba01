package com.quavator.advwikiwhere;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.l;
import com.google.android.gms.common.api.m;
import com.google.android.gms.wearable.q;
import com.google.android.gms.wearable.s;
import com.google.android.gms.wearable.u;
import com.google.android.gms.wearable.x;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Sends an empty trigger message to each nearby phone node, then listens for the local
 * "TriggerPhone" broadcast. A timer task is scheduled to run after 45 seconds.
 */
public class TriggerPhone extends IntentService implements l,m {
  com.google.android.gms.common.api.i apiClient;
  BroadcastReceiver replyReceiver = new TriggerReplyReceiver(this);
  private boolean connected = false;

  public TriggerPhone() {
    super("TriggerPhone");
  }

  @Override
  public void a(int i) {
    Log.w("TriggerPhone", "suspended");
  }

  @Override
  public void a(Bundle bundle) {
    Log.v("TriggerPhone", "connected, good thing");
    // onHandleIntent reads this flag on its worker thread while the connection callback sets it,
    // and the field is not volatile.
    connected = true;
  }

  @Override
  public void a(ConnectionResult connectionResult) {
    Log.e("TriggerPhone", "connect failed");
  }
  /**
   * collect the ids of the connected nodes that are nearby.
   */
  String[] getNodeIds() {
    ArrayList<String> results = new ArrayList<>();
    u nodes =
      x.d.a(apiClient).a();
    for (s node : nodes.a()) {
      if (node.b()) {
        results.add(node.a());
      }
    }
    String[] ret = new String[results.size()];
    results.toArray(ret);
    Log.v("TriggerPhone", "got node ids " + ret.length);
    return ret;
  }

  /**
   * build and connect the Wearable API client.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    apiClient = new com.google.android.gms.common.api.j(this).
      a(x.l).
      a((l) this).
      a((m) this)
      .b();
    apiClient.b();
  }

  /**
   * disconnect the client explicitly
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (apiClient != null && apiClient.d()) {
      apiClient.c();
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    //blocking calls are fine here: this runs on a background thread.
    String[] nodes = getNodeIds();
    Log.i("TriggerPhone", "device node check " + connected);
    // Waits up to 2 seconds for a connection when the callback has not yet reported one.
    if (connected || apiClient.a(2, TimeUnit.SECONDS).b()) {

        if (nodes != null && nodes.length > 0) {
          for (String node : nodes) {
            // Sends a message with an empty path and empty payload to each node, waiting up to 10
            // seconds per node.
            q r = x.c.a(
              apiClient, node, "", new byte[0])
              .a(10, TimeUnit.SECONDS);
            Log.i("TriggerPhone", node + " connect results? " + r.b().c());
          }
        } else {
          Log.e("TriggerPhone", "no nodes found! Big problem");
        }
        Log.i("TriggerPhone", "trigger message sent! now wait");
        // The receiver is registered only after all the sends have finished, so a reply that
        // arrives before this point is not received.
        android.support.v4.b.f.a(this).a(replyReceiver, new IntentFilter("TriggerPhone"));

        Timer stopSvc = new Timer();
        // StopServiceTask gets this service and runs after 45000 ms, which is 45 seconds.
        stopSvc.schedule(new StopServiceTask(this), 45000);
        //the timer stops the service later if it isn't done
        Log.i("TriggerPhone", "disconnecting client");
    } else {
      Log.e("TriggerPhone", "error connecting API client");
    }
  }
}
